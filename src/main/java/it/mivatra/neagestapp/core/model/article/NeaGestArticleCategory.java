/*
 * Maps an article category from JSON. It nests its articles and its child categories as lists of
 * the same types, so a whole tree can arrive in one payload. The parent id is read from the JSON
 * key IDCategory. Two categories are equal when their ids match.
 */
package it.mivatra.neagestapp.core.model.article;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NeaGestArticleCategory {

	@SerializedName("ID")
	public String id;
	
	@SerializedName("IDCategory")
	public String idParent;
	
	@SerializedName("Title")
	public String title;
	
	@SerializedName("Description")
	public String description;
	
	@SerializedName("Image")
	public String image;
	
	@SerializedName("NumberOfArticles")
	public int numberOfArticles;
	
	@SerializedName("NumberOfSubcategories")
	public int numberOfSubcategories;
	
	@SerializedName("Articles")
	public List<NeaGestArticle> articles;
	
	@SerializedName("Subcategories")
	public List<NeaGestArticleCategory> subcategories;
	
	@SerializedName("HasFullData")
	public boolean hasFullData;
	
	@Override
	public boolean equals(Object o) {
		return (o != null && o instanceof NeaGestArticleCategory) ?
				equalsToArticleCategory((NeaGestArticleCategory)o) :
				false;
	}
	
	/**
	 * The argument's id must be non-null. A null id on this object only gives false.
	 */
	private boolean equalsToArticleCategory(NeaGestArticleCategory category) {
		return category.id.equals(this.id);
	}
}

/*
 * Maps one article from JSON through the Gson key names. Two articles are equal when their ids
 * match, even if their other fields differ.
 */
package it.mivatra.neagestapp.core.model.article;

import com.google.gson.annotations.SerializedName;

public class NeaGestArticle {

	@SerializedName("ID")
	public String id;
	
	@SerializedName("IDCategory")
	public String idCategory;
	
	@SerializedName("Title")
	public String title;
	
	@SerializedName("Fulltext")
	public String fullText;
	
	@SerializedName("PublishDown")
	public String publishDown;
	
	@SerializedName("HasFullData")
	public boolean hasFullData;
	
	@SerializedName("Icon")
	public String icon;
	
	@SerializedName("Image")
	public String image;
	
	@SerializedName("CategoryTitle")
	public String categoryTitle;
	
	@Override
	public boolean equals(Object o) {
		return (o != null && o instanceof NeaGestArticle) ?
				equalsToArticle((NeaGestArticle)o) :
				false;
	}
	
	/**
	 * The other article's id must be non-null. A null id on this object only gives false.
	 */
	private boolean equalsToArticle(NeaGestArticle article) {
		return article.id.equals(this.id);
	}
}

/*
 * Holds a payload that Gson maps from JSON into three lists, keyed ArticleCategories,
 * ProductCategories and Articles. A list whose key is absent stays null, so callers must check it
 * before iterating.
 */
package it.mivatra.neagestapp.core.model;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.model.article.NeaGestArticle;
import it.mivatra.neagestapp.core.model.article.NeaGestArticleCategory;
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategory;

import java.util.List;

public class NeaGestHomeContents {

	@SerializedName("ArticleCategories")
    public List<NeaGestArticleCategory> articleCategories;
	
	@SerializedName("ProductCategories")
    public List<NeaGestProductCategory> productCategories;
	
	@SerializedName("Articles")
    public List<NeaGestArticle> articles;

}

/*
 * Product category returned by the server, possibly with its products; numberOfProducts drives the
 * filtering in NeaGestProductCategories.
 */
package it.mivatra.neagestapp.core.model.product;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NeaGestProductCategory {

    @SerializedName("Products")
    public List<NeaGestProduct> products;
    @SerializedName("HasFullData")
    public boolean hasFullData;
    @SerializedName("ID")
    public String id;
    @SerializedName("NG_ID")
    public String ng_id;
    @SerializedName("NumberOfProducts")
    public int numberOfProducts;
    @SerializedName("Image")
    public String image;
    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;

    /**
     * Categories are equal when their ids match exactly, whatever their title, products or counts.
     * The argument's id is dereferenced, so it must be set.
     */
    @Override
    public boolean equals(Object o) {
        if(o==null)
            return false;
        if(o instanceof NeaGestProductCategory==false)
            return false;
        return equalsToProductCategory((NeaGestProductCategory)o);
    }
    private boolean equalsToProductCategory(NeaGestProductCategory productCategory){
        return productCategory.id.equals(this.id);
    }
}

/*
 * Catalog product as delivered by the server. The id field alone decides equality, which is how
 * NeaGestBuying.removeProduct finds cart lines.
 */
package it.mivatra.neagestapp.core.model.product;

import com.google.gson.annotations.SerializedName;

import it.mivatra.helper.NLHtmlHelper;

public class NeaGestProduct {

    @SerializedName("Acquistabile")
    public boolean acquistabile;
    @SerializedName("CostoSpedizione")
    public double costoSpedizione;
    @SerializedName("HasFullData")
    public boolean hasFullData;
    @SerializedName("ID")
    public String id;
    @SerializedName("IDCategory")
    public String idCategory;
    @SerializedName("Image")
    public String image;
    @SerializedName("NG_ID")
    public String ng_id;
    @SerializedName("Price")
    public double price;
    @SerializedName("PriceOffer")
    public double priceOffer;
    @SerializedName("Title")
    public String title;
    @SerializedName("UnityMeasure")
    public String unityMeasure;
    @SerializedName("Description")
    public String description;
    @SerializedName("Code")
    public String code;
    @SerializedName("Availability")
    public double availability;
    @SerializedName("Prenotabile")
    public boolean prenotabile;


    /**
     * Two products are equal when their ids are equal, compared case-sensitively, whatever their
     * price or other fields.
     */
    @Override
    public boolean equals(Object o) {
        if(o==null)
            return false;
        if(o instanceof NeaGestProduct==false)
            return false;
        return equalsToProduct((NeaGestProduct)o);
    }
    /**
     * Reached only after the type check in equals, so the cast has already succeeded. The
     * argument's id is dereferenced, so it must be set.
     */
    private boolean equalsToProduct(NeaGestProduct product){
        return product.id.equals(this.id);
    }

    public String getDescriptionPreview(){
        // Strips HTML tags from the description and turns every line break into a single space.
        // The CR LF pair is replaced first so that it yields one space rather than two, e.g. "a CR
        // LF b" becomes "a b".
        String newDesc = NLHtmlHelper.getStringWithoutTags(description);
        newDesc = newDesc.replace("\r\n", " ");
        newDesc = newDesc.replace("\r", " ");
        newDesc = newDesc.replace("\n", " ");
        return newDesc;
    }
}

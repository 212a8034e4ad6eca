/*
 * Server reply wrapping a single order, with a result flag, an error text and a code.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

public class NeaGestBuyingWebResponse {

    @SerializedName("Result")
    public boolean result;
    @SerializedName("Errore")
    public String errore;
    @SerializedName("Code")
    public String code;
    @SerializedName("Buying")
    public NeaGestBuying buying;

}

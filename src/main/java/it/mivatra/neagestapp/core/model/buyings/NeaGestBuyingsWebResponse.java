/*
 * Server reply carrying an array of orders, with the same result flag, error text and code.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

public class NeaGestBuyingsWebResponse {

    @SerializedName("Result")
    public boolean result;
    @SerializedName("Errore")
    public String errore;
    @SerializedName("Code")
    public String code;
    @SerializedName("Buyings")
    public NeaGestBuying[] buyings;

}

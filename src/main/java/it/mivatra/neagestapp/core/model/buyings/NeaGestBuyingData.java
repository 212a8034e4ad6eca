/*
 * Server reply to a buying-data request: a code, the user, a result flag, an error text and the
 * array of regions, all filled by Gson from the keys shown.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.model.user.NeaGestRegione;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;

public class NeaGestBuyingData {

    @SerializedName("Code")
    public String code;
    @SerializedName("User")
    public NeaGestUser user;
    @SerializedName("ResultUserRequest")
    public boolean resultUserRequest;
    @SerializedName("Errore")
    public String errore;
    @SerializedName("Regioni")
    public NeaGestRegione[] regioni;
}

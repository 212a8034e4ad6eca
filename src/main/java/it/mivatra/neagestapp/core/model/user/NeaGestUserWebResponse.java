/*
 * Gson target for a user-service reply, holding a Code string, a Result flag, a User object and an
 * Errore message.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

public class NeaGestUserWebResponse {
    
    @SerializedName("Code")
    public String code;
    
    @SerializedName("Result")
    public boolean result;
    
    @SerializedName("User")
    public NeaGestUser user;
    
    @SerializedName("Errore")
    public String errore;

}

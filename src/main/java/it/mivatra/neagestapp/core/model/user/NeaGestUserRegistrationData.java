/*
 * Gson target for registration lookups: arrays of NeaGestSesso and NeaGestNazione read from the
 * JSON keys Sessi and Nazioni.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

public class NeaGestUserRegistrationData {
    
    @SerializedName("Sessi")
    public NeaGestSesso[] sessi;
    
    @SerializedName("Nazioni")
    public NeaGestNazione[] nazioni;
    
}

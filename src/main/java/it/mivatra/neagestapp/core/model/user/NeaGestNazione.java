/*
 * Carries the Id and Nome JSON keys through Gson, and can build a default instance whose id and
 * nome come from NeaGestConfigManager's registration defaults for a given Context.
 */
package it.mivatra.neagestapp.core.model.user;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.NeaGestConfigManager;

public class NeaGestNazione {

    @SerializedName("Id")
    public String id;
    
    @SerializedName("Nome")
    public String nome;
    
    
    /**
     * Builds a new instance on each call, so callers may change the returned object without
     * touching shared state.
     */
    public static NeaGestNazione getDefaultNazione(Context context) {
        
        NeaGestNazione nazione = new NeaGestNazione();
        nazione.id = NeaGestConfigManager.getApiUserRegistrationNazioneDefaultId(context);
        nazione.nome = NeaGestConfigManager.getApiUserRegistrationNazioneDefaultName(context);
        
        return nazione;
        
    }
    
}

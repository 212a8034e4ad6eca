/*
 * Holds the JSON keys Id, Nome and CAP as strings, mapped by Gson through SerializedName.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

public class NeaGestComune {

    @SerializedName("Id")
    public String id;
    
    @SerializedName("Nome")
    public String nome;
    
    @SerializedName("CAP")
    public String cap;

}

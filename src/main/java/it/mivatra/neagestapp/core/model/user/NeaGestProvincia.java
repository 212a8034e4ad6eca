/*
 * Gson-mapped pair of strings read from the JSON keys Id and Nome.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

public class NeaGestProvincia {

    @SerializedName("Id")
    public String id;
    
    @SerializedName("Nome")
    public String nome;

}

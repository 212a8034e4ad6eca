/*
 * Gson-mapped pair of strings read from the JSON keys Id and Sesso.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

public class NeaGestSesso {

    @SerializedName("Id")
    public String id;
    
    @SerializedName("Sesso")
    public String sesso;

}

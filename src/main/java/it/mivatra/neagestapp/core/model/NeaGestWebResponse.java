/*
 * Carries a reply mapped by Gson: a success flag, an error text under the key Errore, and a code.
 */
package it.mivatra.neagestapp.core.model;

import com.google.gson.annotations.SerializedName;

public class NeaGestWebResponse {

	@SerializedName("Result")
	public boolean result;

	@SerializedName("Errore")
	public String errore;
	
	@SerializedName("Code")
	public String code;

}

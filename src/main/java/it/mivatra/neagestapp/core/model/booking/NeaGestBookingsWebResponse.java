/*
 * Server reply mapped by Gson that carries an array of bookings, with Result, Errore and Code. The
 * array stays null when the Bookings key is absent.
 */
package it.mivatra.neagestapp.core.model.booking;

import com.google.gson.annotations.SerializedName;

public class NeaGestBookingsWebResponse {

	@SerializedName("Result")
    public boolean result;
	
	@SerializedName("Errore")
    public String errore;
    
	@SerializedName("Code")
    public String code;
    
	@SerializedName("Bookings")
    public NeaGestBooking[] bookings;
	
}

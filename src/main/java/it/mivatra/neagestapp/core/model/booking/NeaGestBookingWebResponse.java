/*
 * Server reply mapped by Gson that carries one booking, next to the same Result, Errore and Code
 * fields as NeaGestWebResponse.
 */
package it.mivatra.neagestapp.core.model.booking;

import com.google.gson.annotations.SerializedName;

public class NeaGestBookingWebResponse {

	@SerializedName("Result")
	public boolean result;

	@SerializedName("Errore")
	public String errore;

	@SerializedName("Code")
	public String code;

	@SerializedName("Booking")
	public NeaGestBooking booking;

}

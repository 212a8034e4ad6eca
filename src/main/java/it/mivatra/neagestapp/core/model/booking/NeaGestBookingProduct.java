/*
 * Pairs a product with its quantity in a booking. getTotal multiplies the quantity by the
 * product's priceOffer and gives 0 when no product is set; for example, 3 × 2.5 = 7.5.
 */
package it.mivatra.neagestapp.core.model.booking;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.model.product.NeaGestProduct;

public class NeaGestBookingProduct {

	@SerializedName("Quantita")
	public int quantita;

	@SerializedName("Prodotto")
	public NeaGestProduct prodotto;
	
	public double getTotal() {
		return prodotto == null ?
				0 :
				quantita * prodotto.priceOffer;
	}

}

/*
 * One cart line, pairing a product with its quantity; NeaGestBuying adds up these per-line totals.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.model.product.NeaGestProduct;

public class NeaGestBuyingProduct {

    // campi server
    @SerializedName("Prodotto")
    public NeaGestProduct prodotto;
    @SerializedName("Quantita")
    public int quantita;

    // ----------------------------------------------- totali
    public double getTotaleNetto(){
        // The net line total is quantity times the offer price, not the list price, e.g. 3 x 2.5 =
        // 7.5; with no product it is 0.
        return (prodotto==null)?0:quantita*prodotto.priceOffer;
    }
    public double getTotaleSpedizione(){
        return (prodotto==null)?0:quantita*prodotto.costoSpedizione;
    }
}

/*
 * Delivery address of an order, nested under the ShippingInfo key of NeaGestBuying. The geographic
 * levels (nation, region, province, comune) are nested objects, while the recipient name, street
 * address, CAP and phone are plain strings.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

import it.mivatra.neagestapp.core.model.user.NeaGestComune;
import it.mivatra.neagestapp.core.model.user.NeaGestNazione;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;

public class NeaGestShippyingInfo {

    // campi server
    @SerializedName("Regione")
    public NeaGestRegione regione;
    @SerializedName("Provincia")
    public NeaGestProvincia provincia;
    @SerializedName("Comune")
    public NeaGestComune comune;
    @SerializedName("Nazione")
    public NeaGestNazione nazione;
    @SerializedName("NomeDestinatario")
    public String nomeDestinatario;
    @SerializedName("Indirizzo")
    public String indirizzo;
    @SerializedName("CAP")
    public String cap;
    @SerializedName("RecapitoTelefonico")
    public String recapitoTelefonico;

}

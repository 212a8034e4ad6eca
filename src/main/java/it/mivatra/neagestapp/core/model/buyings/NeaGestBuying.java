/*
 * Holds one order as exchanged with the server, and the same object serves as the shopping cart
 * while it is being filled. Gson maps each field to the JSON key in its @SerializedName. The cart
 * calls edit the prodotti list, which is created lazily on the first addition, so every reader
 * treats a null list as an empty cart. Counts and totals walk that list, skip null entries and add
 * up the per-line results of NeaGestBuyingProduct. The two JSON builders put only non-null fields
 * into a map and serialize it, so fields that are not set are left out of the request rather than
 * sent as null.
 */
package it.mivatra.neagestapp.core.model.buyings;

import com.google.gson.annotations.SerializedName;

import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.json.NLJsonBooleanSerializerHelper;
import it.mivatra.helper.json.NLJsonGregorianCalendarSerializerHelper;
import it.mivatra.helper.json.NLJsonHelper;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NeaGestBuying {

    // campi server
    @SerializedName("Id")
    public String id;
    @SerializedName("User")
    public NeaGestUser user;
    @SerializedName("ChiavePagamento")
    public String ChiavePagamento;
    @SerializedName("ShippingInfo")
    public NeaGestShippyingInfo shippingInfo;
    @SerializedName("Prodotti")
    public List<NeaGestBuyingProduct> prodotti;
    @SerializedName("NoteCliente")
    public String noteCliente;
    @SerializedName("NoteGestore")
    public String noteGestore;
    @SerializedName("Origine")
    public String origine;

    @SerializedName("DataCreazione")
    public Calendar dataCreazione;
    @SerializedName("DataPagamento")
    public Calendar dataPagamento;
    @SerializedName("DataSpedizione")
    public Calendar dataSpedizione;
    @SerializedName("DataChiusura")
    public Calendar dataChiusura;
    @SerializedName("Stato")
    public String stato;
    @SerializedName("CodiceStato")
    public String codiceStato;
    @SerializedName("Barcode")
    public String barcode;
    @SerializedName("DataRichiestaAnnullamento")
    public Calendar dataRichiestaAnnullamento;
    @SerializedName("DataAnnullamento")
    public Calendar dataAnnullamento;

    // ------------------------------------------------------------- formattazione
    public String getDataCreazione(Locale locale){
        // Formats the creation date in the long style of the given locale; dataCreazione must be
        // set, because getTime() is called on it directly.
        DateFormat df = DateFormat.getDateInstance( DateFormat.LONG , locale );
        return df.format(dataCreazione.getTime());
    }
    public String getOraCreazione(Locale locale){
        // Uses the same timestamp as getDataCreazione but gives only the time, in the short style
        // of the locale.
        DateFormat df = DateFormat.getTimeInstance( DateFormat.SHORT , locale );
        return df.format(dataCreazione.getTime());
    }




    // ----------------------------------------------------------------- json
    /**
     * Creo una versione json dell'oggetto (solo id e utente) da passare al server
     */
    public String getJsonObjectID(){
        // Only the identity fields go into the map, so the server receives a minimal reference to
        // the order; a null id or user is simply not included.
        HashMap<String,Object> dict = new HashMap<String,Object>();
        NLJsonHelper<HashMap<String,Object>> jsonSerializer = new NLJsonHelper<HashMap<String,Object>>(null);
        jsonSerializer.registerTypeAdapter(GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper());
        jsonSerializer.registerTypeAdapter(Calendar.class, new NLJsonGregorianCalendarSerializerHelper());
        jsonSerializer.registerTypeAdapter(Boolean.class, new NLJsonBooleanSerializerHelper());
        // adesso mappo i valori
        if(id!=null)
            dict.put("Id",id);
        if(user!=null)
            dict.put("User",user);
        return jsonSerializer.serialize(dict);
    }

    /**
     * Creo una versione json dell'oggetto da passare al server
     */
    public String getJsonObject(){
        // Builds the request body for sending the order. Only id, user, payment key, shipping
        // info, products, creation date, customer notes and origin are mapped, so status, the
        // other dates, barcode and manager notes are never sent by this method even when set.
        HashMap<String,Object> dict = new HashMap<String,Object>();
        NLJsonHelper<HashMap<String,Object>> jsonSerializer = new NLJsonHelper<HashMap<String,Object>>(null);
        jsonSerializer.registerTypeAdapter(GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper());
        jsonSerializer.registerTypeAdapter(Calendar.class, new NLJsonGregorianCalendarSerializerHelper());
        jsonSerializer.registerTypeAdapter(Boolean.class, new NLJsonBooleanSerializerHelper());
        // adesso mappo i valori
        if(id!=null)
            dict.put("Id",id);
        if(user!=null)
            dict.put("User",user);
        if(ChiavePagamento!=null)
            dict.put("ChiavePagamento",ChiavePagamento);
        if(shippingInfo!=null)
            dict.put("ShippingInfo",shippingInfo);
        if(prodotti!=null)
            dict.put("Prodotti",prodotti);
        if(dataCreazione!=null)
            dict.put("DataCreazione",dataCreazione);
        if(noteCliente!=null)
            dict.put("NoteCliente",noteCliente);
        if(origine!=null)
            dict.put("Origine",origine);
        return jsonSerializer.serialize(dict);
    }


    // --------------------------------------------------------------------------- shopping cart
    /**
     * Aggiungo il prodotto al carrello della spesa
     * @param quantita +/- se aggiungere alla quantità esistente se è > 0 oppure rimuoverli se è < 0
     */
    public void addProduct(NeaGestProduct prodotto, int quantita){
        // A null product or a zero delta changes nothing, so no empty line is created for it.
        if(prodotto==null || quantita==0)
            return;
        // aggiungo il prodotto o rimuovo un'unità
        // devo vedere prima se l'ho già in elenco
        NeaGestBuyingProduct buyingProduct = getBuyingProductWith(prodotto);
        if(buyingProduct==null){
            // non c'è -> lo aggiungo
            buyingProduct = new NeaGestBuyingProduct();
            // The list is created only here, when the first line is added to an empty cart.
            if(this.prodotti==null)
                this.prodotti = new LinkedList<NeaGestBuyingProduct>();
            // aggiungo
            this.prodotti.add(buyingProduct);
        }
        // The stored product is replaced by the argument each time. The quantity is then shifted
        // by the signed delta, e.g. 3 plus -1 gives 2. A line whose quantity reaches 0 or below
        // stays in the list, because only removeProduct drops lines.
        buyingProduct.prodotto = prodotto;
        // posso aggiungere alla quantità
        buyingProduct.quantita+=quantita;
    }

    /**
     * Linear search for the line holding a product with the same id, compared ignoring case. A
     * null or empty id on either side never matches, so a product without an id always gets a new
     * line from addProduct. Returns null when the cart is empty or no line matches.
     */
    public NeaGestBuyingProduct getBuyingProductWith(NeaGestProduct prodotto){
        if(prodotti==null)
            return null;
        // faccio cmq il check anche sull'id per evitare confusione con l'oggetto non inizializzato
        for (int i = 0; i < prodotti.size(); i++) {
            NeaGestBuyingProduct buyingProduct = prodotti.get(i);
            if(buyingProduct==null || buyingProduct.prodotto==null || NLStringHelper.isNullOrEmpty(prodotto.id) || NLStringHelper.isNullOrEmpty(buyingProduct.prodotto.id))
                continue;
            if(buyingProduct.prodotto.id.equalsIgnoreCase(prodotto.id))
                return buyingProduct;
        }
        return null;
    }

    /**
     * Conteggio il numero di prodotti distinti acquistati
     */
    public int getBuyingProductCount(){
        // Counts lines, not units: two lines with quantities 3 and 2 give 2 here and 5 from
        // getBuyingProductItemsCount.
        return (prodotti==null)?0:prodotti.size();
    }

    /**
     * Conteggio il numero di item con le quantità selezionate
     */
    public int getBuyingProductItemsCount(){
        if(prodotti==null)
            return 0;
        int buyProducts = 0;
        for (int i = 0; i < prodotti.size(); i++) {
            NeaGestBuyingProduct buyingProduct = prodotti.get(i);
            if(buyingProduct==null)
                continue;
            buyProducts += buyingProduct.quantita;
        }
        return buyProducts;
    }

    /**
     * Calcolo il totale netto
     */
    public double getTotaleNetto(){
        // Adds each line's quantity times its offer price, e.g. 2 units at 10.0 plus 1 unit at 4.5
        // give 24.5.
        double total = 0;
        if(prodotti==null)
            return total;
        for (int i = 0; i < prodotti.size(); i++) {
            NeaGestBuyingProduct buyingProduct = prodotti.get(i);
            if(buyingProduct!=null)
                total +=buyingProduct.getTotaleNetto();
        }
        return total;
    }

    /**
     * Calcolo il totale della spadizione sommando per ogni prodotto il costo dello stesso
     */
    public double getTotaleSpedizione(){
        // Shipping is charged per unit, not per order: 2 units with a shipping cost of 1.5 add
        // 3.0.
        double total = 0;
        if(prodotti==null)
            return total;
        for (int i = 0; i < prodotti.size(); i++) {
            NeaGestBuyingProduct buyingProduct = prodotti.get(i);
            if(buyingProduct!=null)
                total +=buyingProduct.getTotaleSpedizione();
        }
        return total;
    }

    /**
     * Ritorno il totale dell'ordine (quindi compreso spese spedizione)
     */
    public double getTotale(){
        // Walks the list once for each sum, e.g. net 24.5 plus shipping 3.0 gives 27.5.
        return getTotaleNetto()+getTotaleSpedizione();
    }

    /**
     * rimuovo il prodotto acquistato
     */
    public void removeProduct(NeaGestProduct product) {
        // Unlike addProduct, this method finds lines through NeaGestProduct.equals, which compares
        // ids case-sensitively. Ids that differ only in case are therefore matched when adding but
        // not when removing.
        if(prodotti==null)
            return;
        for (int i = 0; i < prodotti.size(); i++) {
            NeaGestBuyingProduct buyingProduct  = prodotti.get(i);
            if(buyingProduct==null || buyingProduct.prodotto==null)
                continue;
            if(buyingProduct.prodotto.equals(product)==true){
                prodotti.remove(i);
            }
        }
    }
}

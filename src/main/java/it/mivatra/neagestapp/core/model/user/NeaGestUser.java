/*
 * Models a user record exchanged as JSON through Gson, with nested objects for Sesso, Comune,
 * Provincia, Regione and Nazione and a Calendar for DataNasc. getIndirizzoCompleto joins whichever
 * address parts are present into one display string, and clone makes a shallow field-by-field
 * copy.
 */
package it.mivatra.neagestapp.core.model.user;

import com.google.gson.annotations.SerializedName;

import it.mivatra.helper.NLStringHelper;

import java.util.Calendar;

public class NeaGestUser implements Cloneable {

    @SerializedName("WebId")
    public String id;

    @SerializedName("WebDataRegistrazione")
    public String webDataRegistrazione;

    @SerializedName("Nome")
    public String nome;

    @SerializedName("Cognome")
    public String cognome;

    @SerializedName("Sesso")
    public NeaGestSesso sesso;

    @SerializedName("DataNasc")
    public Calendar dataNascita;

    @SerializedName("Indirizzo")
    public String indirizzo;

    @SerializedName("Comune")
    public NeaGestComune comune;

    @SerializedName("Provincia")
    public NeaGestProvincia provincia;

    @SerializedName("CAP")
    public String cap;

    @SerializedName("Regione")
    public NeaGestRegione regione;

    @SerializedName("Nazione")
    public NeaGestNazione nazione;

    @SerializedName("Telefono")
    public String telefono;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("CF")
    public String cf;

    @SerializedName("PIVA")
    public String piva;

    @SerializedName("Fax")
    public String fax;

    @SerializedName("Email")
    public String email;

    @SerializedName("SitoWeb")
    public String sitoWeb;

    @SerializedName("RagioneSociale")
    public String ragioneSociale;

    @SerializedName("Username")
    public String username;

    @SerializedName("Password")
    public String password;

    @SerializedName("CodiceRichiestaCarta")
    public String codiceRichiestaCarta;

    @SerializedName("Punti")
    public String punti;

    @SerializedName("UltimoCodiceCarta")
    public String ultimoCodiceCarta;

    /**
     * Unlike the fields above, this one has no SerializedName, so Gson uses its Java name unless
     * the Gson instance sets a naming policy.
     */
    public String confermaEmail;

    public String confermaPassword;

    public boolean systemAdmin;


    /**
     * Appends each non-empty part in a fixed order: indirizzo, comune name, provincia name in
     * parentheses, regione name, then nazione name. A space goes before comune and provincia, and
     * a comma plus space before regione and nazione, but only when the text built so far is
     * non-empty. This means missing parts leave no stray separators. Example: indirizzo "Via A 1",
     * comune "B", no provincia, regione "C" gives "Via A 1 B, C".
     */
    public String getIndirizzoCompleto() {

        // Starts empty, so the result is "" rather than null when every part is missing or empty.
        String indirizzo = "";

        if (!NLStringHelper.isNullOrEmpty(this.indirizzo))
            indirizzo = this.indirizzo;

        if ((comune != null) && (!NLStringHelper.isNullOrEmpty(comune.nome))) {

            if (!NLStringHelper.isNullOrEmpty(indirizzo))
                indirizzo += " ";

            indirizzo += comune.nome;
        }

        if ((provincia != null) && (!NLStringHelper.isNullOrEmpty(provincia.nome))) {

            if (!NLStringHelper.isNullOrEmpty(indirizzo))
                indirizzo += " ";

            indirizzo += "(" + provincia.nome + ")";
        }

        if ((regione != null) && (!NLStringHelper.isNullOrEmpty(regione.nome))) {

            if (!NLStringHelper.isNullOrEmpty(indirizzo))
                indirizzo += ", ";

            indirizzo += regione.nome;
        }

        if ((nazione != null) && (!NLStringHelper.isNullOrEmpty(nazione.nome))) {

            if (!NLStringHelper.isNullOrEmpty(indirizzo))
                indirizzo += ", ";

            indirizzo += nazione.nome;
        }

        return indirizzo;

    }

    /**
     * Object.clone copies fields shallowly, so the nested objects and the Calendar stay shared
     * with the original. The catch would leave null, but because the class implements Cloneable,
     * Object.clone does not throw here.
     */
    @Override
    public Object clone() {

        Object clone = null;

        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

}

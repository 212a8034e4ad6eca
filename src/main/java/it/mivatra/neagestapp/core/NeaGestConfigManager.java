/*
 * Reads app settings from Android string and drawable resources through static getters and returns
 * them as text, flags, integers, byte arrays or full endpoint URLs. Most getters take a Context
 * and return a fallback instead of reading when it is null: "", false, 0, null or an empty array.
 * Endpoint getters join the base address from getHostname with a path resource. Several of them
 * choose between a plain and an encrypted path by calling useApiCrypted first. Nothing is cached
 * here; each call reads the resources again, and the runtime host comes from NeaGestManager.
 */
package it.mivatra.neagestapp.core;

import android.content.Context;

import it.mivatra.helper.NLStringHelper;
import it.mivatra.neagestapp.R;

/**
 * All members are static and no instance state exists, so the getters can be called in any order
 * from any component that holds a Context.
 */
public class NeaGestConfigManager {

	/**
	 * Returns true only when the api_crypt resource reads "true" in any letter case; "1", "yes" or
	 * an empty text give false. It has no null-context branch, and each caller in this class
	 * checks the context before calling it.
	 */
	public static boolean useApiCrypted(Context context){
		String result = context.getString(R.string.api_crypt);
		Boolean value = Boolean.valueOf(result);
		return value;
	}

	/**
	 * Parses the hk32 resource as exactly 32 semicolon-separated integers, each narrowed to one
	 * byte by the cast. For example "200" becomes -56, "300" becomes 44 and "-1" stays -1. A null
	 * context, an empty resource, a count other than 32, or any part that fails to parse gives
	 * null, never a partly filled array.
	 */
	public static byte[] getCryptHK32(Context context){
		if(context==null) return null;
		String hk = context.getString(R.string.hk32);
		if(NLStringHelper.isNullOrEmpty(hk)) return null;
		// split drops trailing empty parts, so "1;2;" yields 2 parts and fails the count check. An
		// empty middle part, as in "1;;2", is kept and fails parsing, as does a part with spaces
		// such as " 5".
		String[] codici = hk.split(";");
		
		byte[] hk32 = new byte[32];
		if(codici.length!=32) return null;
		try{
			for(int i=0; i<codici.length; i++){
				hk32[i] = (byte)Integer.parseInt(codici[i]);
			}
		}catch(Exception e){
			return null;
		}
		
		return hk32;
	}
	/**
	 * Follows the same parsing rules as getCryptHK32 but expects exactly 16 parts, and returns
	 * null on a null context, an empty resource, a wrong count or any unparsable part.
	 */
	public static byte[] getCryptIV16(Context context){
		if(context==null) return null;
		String iv16str = context.getString(R.string.iv16);
		if(NLStringHelper.isNullOrEmpty(iv16str)) return null;
		String[] codici = iv16str.split(";");
		
		byte[] iv16 = new byte[16];
		if(codici.length!=16) return null;
		try{
			for(int i=0; i<codici.length; i++){
				iv16[i] = (byte)Integer.parseInt(codici[i]);
			}
		}catch(Exception e){
			return null;
		}
		
		return iv16;
	}
	
	public static String getCodiceRichiestaCartaNonDisponibile(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.customer_card_non_disponibile);
		return result;
	}
	
	// header street
	public static String getStreetGoogleMapsSiteUrl(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_site_url);
		return result;
	}
	
	public static String getStreetGoogleMapsTitle(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_title);
		return result;
	}
	// 2
	public static String getStreetGoogleMapsSiteUrl2(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_site_url_2);
		return result;
	}
	
	public static String getStreetGoogleMapsTitle2(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_title_2);
		return result;
	}
	// 3
	public static String getStreetGoogleMapsSiteUrl3(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_site_url_3);
		return result;
	}
	public static String getStreetGoogleMapsTitle3(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_title_3);
		return result;
	}
	// 4
	public static String getStreetGoogleMapsSiteUrl4(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_site_url_4);
		return result;
	}
	public static String getStreetGoogleMapsTitle4(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_google_maps_title_4);
		return result;
	}

	// system credentials
	public static String getSystemUsername(Context context){
		if(context==null) return "admin";
		String result = context.getString(R.string.system_username);
		return result;
	}
	/**
	 * Like getSystemUsername, a null context yields a built-in literal rather than "", and
	 * otherwise the system_password resource is returned as it is.
	 */
	public static String getSystemPassword(Context context){
		if(context==null) return "SYSTEM_PASSWORD_PLACEHOLDER";
		String result = context.getString(R.string.system_password);
		return result;
	}
	
	// Articoli
	public static String getKeyArticleCategory(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.key_article_category);
		return result;
	}
	public static String getKeyArticle(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.key_article);
		return result;
	}
	
	// Prodotti
	public static String getKeyProductCategory(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.key_product_category);
		return result;
	}
	public static String getKeyProduct(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.key_product);
		return result;
	}

	// Booking
	public static String getKeyBooking(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.key_booking);
		return result;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" ignoring case, so any other resource text,
	 * including "1", turns the option off.
	 */
	public static boolean getShowProductCategoryEmpty(Context context){
		if(context==null) return false;
		String showEmpty = context.getString(R.string.show_product_category_empty);
		
		return Boolean.parseBoolean(showEmpty);
	}
	
	// push
	public static String getPushSenderId(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.push_sender_id);
		return result;
	}
	public static String getPushRegistrationUrl(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.push_registration_url);
		// The registration path is appended directly after the normalized host. With host "h" and
		// path "push/reg" the result is "h/push/reg".
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}

    /**
     * Same boolean rule as the other flags: only "true" in any case enables it, and a null context
     * gives false.
     */
    public static boolean logInfo(Context context){
        if(context==null) return false;
        String log = context.getString(R.string.log_info);

        return Boolean.parseBoolean(log);
    }

	
	// ui
	public static boolean uiTableViewRounded(Context context){
		if(context==null) return false;
		String showEmpty = context.getString(R.string.ui_table_view_row_rounded);
		
		return Boolean.parseBoolean(showEmpty);
	}
	
	// thumb
	public static int getHeaderLogo(){
		return R.drawable.home_logo;
	}
	
	public static int getCellThumbEmpty(){
		return R.drawable.cell_thumb_empty;
	}
	
	public static int getHeaderIconThumbEmpty(){
		return R.drawable.header_icon_thumb_empty;
	}
	
	public static int getHeaderThumbEmpty(){
		return R.drawable.header_thumb_empty;
	}
	
	public static String getHeaderRedirectSiteURL(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.header_redirect_site_url);
		return result;
	}

    /**
     * Reads the same hostname resource that getHostname falls back to, but returns it raw: no
     * runtime override is applied, no trimming is done and no trailing "/" is added.
     */
    public static String getSiteMivatra(Context context){
        if(context==null) return "";
        String result = context.getString(R.string.hostname);
        return result;
    }

    // hostname: the one set at runtime, else the configured one, always ending with "/"
	public static String getHostname(Context context){
		if(context==null) return "";
		// A non-empty host held by NeaGestManager takes precedence, so every endpoint getter below
		// follows it once it is set. A null or "" host falls through to the resource.
		String result = NeaGestManager.getInstance().getHostname(context);
		if(NLStringHelper.isNullOrEmpty(result)) result = context.getString(R.string.hostname);
		
		// Trimmed first, then the "/" is added only when missing. "h " becomes "h/" and "h/"
		// stays as it is.
		result = result.trim();
		if(!result.endsWith("/")) result += "/";
		return result;
	}
	
	// api home
	public static String getApiHomeContents(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_home_contents);
		// The path is placed right after the normalized host. With host "h" and path "api/home"
		// the result is "h/api/home", while a path written as "/api/home" would give
		// "h//api/home".
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	// buyings
	public static String getApiBuyingSave(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_buying_save);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiBuyingData(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_buying_data);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiBuying(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_buying);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiBuyings(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_buyings);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	// bookings
	public static String getApiBooking(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_nocrypt_booking);
		// The plain path is read first and then replaced by the crypt path when api_crypt is
		// "true", so both resources must exist. For example, api_crypt "TRUE" selects
		// api_crypt_booking.
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_booking);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiBookings(Context context){
		if(context==null) return "";
		// Uses the same crypt/no-crypt choice as getApiBooking, here with the bookings list paths.
		String paramater = context.getString(R.string.api_nocrypt_bookings);
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_bookings);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiBookingAskDelete(Context context){
		if(context==null) return "";
		// Uses the same crypt/no-crypt choice, here with the delete-request paths.
		String paramater = context.getString(R.string.api_nocrypt_booking_ask_delete);
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_booking_ask_delete);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}

	public static String getApiBookingSave(Context context){
		if(context==null) return "";
		// Uses the same crypt/no-crypt choice, here with the save paths.
		String paramater = context.getString(R.string.api_nocrypt_booking_save);
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_booking_save);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getBookingCodeTavolo(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.booking_code_tavolo);
		return result;
	}
	
	public static String getBookingCodeProdotto(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.booking_code_prodotto);
		return result;
	}
	
	// quantità
	public static String getBookingQuantitaKeyName(Context context){
		if(context==null) return "";
		String result = context.getString(R.string.booking_quantity_key_name);
		return result;
	}
	
	/**
	 * Parses booking_max_quantity as a decimal int. Text that is not a plain integer, such as "",
	 * "5.0" or " 5", or a value outside the int range, gives 0. So 0 is the result both for a null
	 * context and for a bad value.
	 */
	public static int getBookingMaxQuantita(Context context){
		if(context==null) return 0;
		String valore = context.getString(R.string.booking_max_quantity);
		int maxQuantita = 0;
		try{
			maxQuantita = Integer.parseInt(valore);
		}catch(Exception e){
			maxQuantita = 0;
		}
		return maxQuantita;
	}
	/**
	 * Applies the same parsing and the same 0 fallback as getBookingMaxQuantita, here to the
	 * buying_max_quantity resource.
	 */
	public static int getBuyingMaxQuantita(Context context){
		if(context==null) return 0;
		String valore = context.getString(R.string.buying_max_quantity);
		int maxQuantita = 0;
		try{
			maxQuantita = Integer.parseInt(valore);
		}catch(Exception e){
			maxQuantita = 0;
		}
		return maxQuantita;
	}
	
	// products
	public static String getApiProductCategories(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_product_categories);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiProductCategory(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_product_category);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiProduct(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_product);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	// products oper
	public static boolean getProductShowDisponibilita(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_disponibilita);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowDisponibilitaValue(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_disponibilita_value);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowDisponibilitaValueWithDecimal(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_disponibilita_value_with_decimal);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowDisponibilitaUnityMeasure(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_disponibilita_unity_measure);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowPrezzo(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_prezzo);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowPrezzoIvato(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_prezzo_ivato);
		return Boolean.parseBoolean(valore);
	}
	public static boolean getProductShowPrezzoZero(Context context){
		if(context==null) return false;
		String valore = context.getString(R.string.product_show_prezzo_zero);
		return Boolean.parseBoolean(valore);
	}
	public static String getProductDefaultValuta(Context context){
		if(context==null) return "";
		String valore = context.getString(R.string.product_default_valuta);
		return valore;
	}
	/**
	 * Applies the same integer parsing and 0 fallback as the booking and buying limits, here to
	 * product_max_quantity.
	 */
	public static int getProductMaxQuantita(Context context){
		if(context==null) return 0;
		String valore = context.getString(R.string.product_max_quantity);
		int maxQuantita = 0;
		try{
			maxQuantita = Integer.parseInt(valore);
		}catch(Exception e){
			maxQuantita = 0;
		}
		return maxQuantita;
	}
		
		
	// articoli
	public static String getApiArticleCategories(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_article_categories);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiArticleCategory(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_article_category);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
		
	public static String getApiArticle(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_article);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	// user
	public static String getApiUserRegistration(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_nocrypt_user_user_registration);
		// The registration endpoint switches to its crypt path under the same api_crypt rule as
		// the booking endpoints.
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_user_user_registration);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	/**
	 * Returns the raw resource value, not a URL: no host is prepended.
	 */
	public static String getApiUserRegistrationNazioneDefaultId(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data_nazione_default_id);
		return paramater;
	}
	
	public static String getApiUserRegistrationNazioneDefaultName(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data_nazione_default_name);
		return paramater;
	}
	
	/**
	 * Unlike getApiUserRegistration, this path and the regioni, province and comuni paths below
	 * have a single resource each with no crypt variant. Each is appended to the normalized host.
	 */
	public static String getApiUserRegistrationData(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data);
		
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiUserRegistrationDataRegioni(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data_regioni);
		
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiUserRegistrationDataProvince(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data_province);
		
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiUserRegistrationDataComuni(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_user_user_registration_data_comuni);
		
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiUserLogin(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_nocrypt_user_login);
		// Login, logout and profile each choose between a crypt and a plain path by reading
		// api_crypt again on every call.
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_user_login);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	public static String getApiUserLogout(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_nocrypt_user_logout);
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_user_logout);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	public static String getApiUserProfile(Context context){
		if(context==null) return "";
		String paramater = context.getString(R.string.api_nocrypt_user_profile);
		if(useApiCrypted(context)){
			paramater = context.getString(R.string.api_crypt_user_profile);
		}
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	
	// image thumber
	public static String getApiThumbnailer(Context context){
		// NeaGestThumbnailerURLFactory uses this URL as its base and appends its query parameters
		// to it.
		if(context==null) return "";
		String paramater = context.getString(R.string.api_thumbnailer);
		String url = String.format("%s%s", NeaGestConfigManager.getHostname(context), paramater);
		return url;
	}
	
	
	// cart label
	public static String getBookingCartEmptyLabel(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.booking_cart_empty_label);
		return label;
	}

    public static boolean isEnableBuying(Context context){
        if(context==null) return false;
        String enable = context.getString(R.string.enable_buying);

        return Boolean.parseBoolean(enable);
    }

    public static boolean isEnableBooking(Context context){
        if(context==null) return false;
        String enable = context.getString(R.string.enable_booking);

        return Boolean.parseBoolean(enable);
    }
	
	public static boolean isEnableBookingProduct(Context context){
		if(context==null) return false;
		String enable = context.getString(R.string.enable_booking_product);
		
		// Both enable_booking_product and enable_booking must read "true". For example, "true"
		// together with enable_booking "false" gives false.
		return Boolean.parseBoolean(enable) && isEnableBooking(context);
	}
	
	/**
	 * Reads only its own flag; unlike isEnableBookingProduct, it does not also require booking to
	 * be enabled.
	 */
	public static boolean isEnableBookingProductWithoutAvailability(Context context){
		if(context==null) return false;
		String enable = context.getString(R.string.enable_booking_product_without_availability);
		
		return Boolean.parseBoolean(enable);
	}
	
	// stati prenotazioni
	public static int getBookingThumbStatusAnnullato(){
		return R.drawable.cell_booking_feedback_annullato;
	}
	
	public static int getBookingThumbStatusAttesaAnnullamento(){
		return R.drawable.cell_booking_feedback_attesa_annullamento;
	}
	
	public static int getBookingThumbStatusConfermato(){
		return R.drawable.cell_booking_feedback_confermato;
	}
	
	public static int getBookingThumbStatusAttesaConferma(){
		return R.drawable.cell_booking_feedback_attesa_conferma;
	}
	
	// privacy
	public static String getPrivacyPolicy(Context context){
		// The privacy texts in this group are returned as stored, with no formatting, and each is
		// "" for a null context.
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy);
		return label;
	}
	public static String getPrivacyPolicyCompanyOwner(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_owner);
		return label;
	}
	public static String getPrivacyPolicyCompanyHeadquarters(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_headquarters);
		return label;
	}
	public static String getPrivacyPolicyCompanyPhone(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_phone);
		return label;
	}
	public static String getPrivacyPolicyCompanyFax(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_fax);
		return label;
	}
	public static String getPrivacyPolicyCompanyEmail(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_email);
		return label;
	}	
	public static String getPrivacyPolicyCompanyName(Context context){
		if(context==null) return "";
		String label = context.getString(R.string.privacy_policy_company_name);
		return label;
	}
		

	// home invert
	public static boolean invertArticlesWithProducts(Context context){
		if(context==null) return false;
		String invert = context.getString(R.string.home_invert_articles_with_products);
		return Boolean.parseBoolean(invert);
	}
	
	// HomeLogo Only
	public static boolean homeLogoOnly(Context context){
		if(context==null) return false;
		String show = context.getString(R.string.home_logo_only);
		return Boolean.parseBoolean(show);
	}
	
	// HomeLogo Custom
	public static boolean homeCustom(Context context){
		if(context==null) return false;
		String show = context.getString(R.string.home_custom);
		return Boolean.parseBoolean(show);
	}
	/**
	 * Returns the resource text as an id without parsing or checking it.
	 */
	public static String homeCustomArticleIdInfo(Context context){
		if(context==null) return "";
		String idArticle = context.getString(R.string.home_custom_article_info);
		return idArticle;
	}
	public static String homeCustomArticleCategoryIdPromo(Context context){
		if(context==null) return "";
		String idArticleCategoria = context.getString(R.string.home_custom_article_category_promo);
		return idArticleCategoria;
	}
	public static String homeCustomArticleIdContacts(Context context){
		if(context==null) return "";
		String idArticle = context.getString(R.string.home_custom_article_contacts);
		return idArticle;
	}
	public static String homeCustomArticleIdFeatured(Context context){
		if(context==null) return "";
		String idArticle = context.getString(R.string.home_custom_article_featured);
		return idArticle;
	}
	public static String[] homeCustomSpecialCategoriesIds(Context context){
		if(context==null) return new String[] {};
		String values = context.getString(R.string.home_custom_special_categories);

		// Values are split on "," with no trimming: "1, 2" gives "1" and " 2", and "1,2," gives
		// "1" and "2". An empty resource gives a one-element array holding "", while a null
		// context gives an empty array.
		return values.split(",");
	}
	
}

/*
 * Builds and starts every HTTP call the app makes to its NeaGest backend, and keeps login,
 * hostname and device-token values in the app's private SharedPreferences. Each public
 * get...WithDelegate method follows the same path: it reads an endpoint URL from
 * NeaGestConfigManager, builds an HttpGet or a form-encoded HttpPost with 30-second timeouts, and,
 * for several POST calls, replaces the form fields with the output of NLCryptHelper when the
 * config turns encryption on. It then stores the request in mUriRequest and hands it to a
 * NeaGestUrlConnectionAsyncJsonObjectDelegate, which parses the reply with an NLJsonHelper built
 * for the expected type and reports to the caller's NeaGestObjectDelegate. Because mUriRequest is
 * shared, releaseRequest can only abort the most recently started call. The preference helpers
 * decide the static LOGIN_AUTH flag through lazyLoginAuthRefresh, and supply the device token that
 * login and logout send.
 */
package it.mivatra.neagestapp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.crypt.NLCryptHelper;
import it.mivatra.helper.json.NLJsonBooleanSerializerHelper;
import it.mivatra.helper.json.NLJsonGregorianCalendarSerializerHelper;
import it.mivatra.helper.json.NLJsonHelper;
import it.mivatra.neagestapp.core.connectiondelegate.NeaGestUrlConnectionAsyncJsonObjectDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.NeaGestHomeContents;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;
import it.mivatra.neagestapp.core.model.article.NeaGestArticle;
import it.mivatra.neagestapp.core.model.article.NeaGestArticleCategory;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingWebResponse;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingsWebResponse;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuying;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingData;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingWebResponse;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingsWebResponse;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategory;
import it.mivatra.neagestapp.core.model.user.NeaGestComune;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.neagestapp.core.model.user.NeaGestUserRegistrationData;
import it.mivatra.neagestapp.core.model.user.NeaGestUserWebResponse;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Single shared object reached through getInstance; the private constructor stops other classes
 * from creating it, so all callers share the same mUriRequest and the same preference helpers.
 */
public class NeaGestManager {
	// THIS CLASS IS A SINGLETON
	
	private static NeaGestManager instance = null;
	/**
	 * Holds only the request built by the most recent get...WithDelegate call; each call
	 * overwrites it, so a request started earlier can no longer be aborted through releaseRequest
	 * once a later call has run.
	 */
	private HttpUriRequest mUriRequest;
	
	/**
	 * Preference key for the hostname written by setHostname and read by getHostname.
	 */
	public final static String HOSTNAME = "neagest_hostname";
	/**
	 * Name of the private SharedPreferences file that every preference helper in this class opens
	 * with MODE_PRIVATE.
	 */
	public final static String NEAGESTAPP_PREFERENCES = "neagestapp_preferences";
	public final static String LOGIN_USERNAME = "neagest_login_username";
	public final static String LOGIN_PASSWORD = "neagest_login_password";
	/**
	 * Preference key for the systemAdmin boolean of the saved user; deleteUserInfoOnUserDefaults
	 * removes it together with the username and password.
	 */
	public final static String LOGIN_SYSTEM_ADMIN = "neagest_login_system_admin";
	/**
	 * Preference key for the device token; login and logout send its stored value as the
	 * DeviceToken form field.
	 */
	public final static String DEVICE_TOKEN = "neagest_device_token";
	/**
	 * Fixed value sent as the DeviceBrand form field with the DeviceToken in login and logout.
	 */
	public final static String DEVICE_BRAND = "ANDROID";
	
	/**
	 * Static login flag that lazyLoginAuthRefresh sets to true only when both a username and a
	 * password are saved in preferences; it stays false until that method runs.
	 */
	public static boolean LOGIN_AUTH = false;
	
	/**
	 * Abort the request executed in the last call.
	 */
	public void releaseRequest() {
		// Does nothing when no call has run yet; otherwise it aborts whichever request was stored
		// last, even if that request has already finished.
		if(mUriRequest != null) mUriRequest.abort();
	}
	
	/**
	 * Fetches the home screen contents with a plain GET that carries no parameters and no
	 * encryption, and delivers the parsed NeaGestHomeContents to the delegate.
	 */
	public void getHomeContentsWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestHomeContents> delegate) {
		// Home Contents URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiHomeContents(anyContext);
		// The log tag is the simple class name of the passed Context, so log entries are grouped
		// under the calling screen rather than under this class.
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("HomeContents URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		// Both values are in milliseconds: the first limits how long opening the connection may
		// take, and the second limits how long a read may wait for data, 30 seconds each. Every
		// method in this class uses the same pair.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// The request is stored before execute so that releaseRequest can abort it while it is
		// still running.
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestHomeContents> jsonSerializer = new NLJsonHelper<NeaGestHomeContents>(NeaGestHomeContents.class);		
		// The caller's delegate is wrapped here; the wrapper runs the request and passes the
		// object parsed by the serializer set on the next line back to that delegate.
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestHomeContents> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestHomeContents>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		// The parameters object travels with the request rather than being set on it, so the
		// timeouts only apply through the async delegate.
		urlConnDelegate.execute(httpGet, httpParameters);		
	}

	/**
	 * Sends a whole purchase to the server as one JSON form field and expects a generic
	 * NeaGestWebResponse. This POST is never encrypted, whatever useApiCrypted returns.
	 */
	public void getBuyingSaveWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestWebResponse> delegate, NeaGestBuying buyingInfo) throws UnsupportedEncodingException {
		// Buying Save URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBuyingSave(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Buying Save URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				
		// Serialize json object as string data
		String jsonBuying = buyingInfo.getJsonObject();
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		// The whole purchase travels as a single form field named Buying, holding the JSON string
		// produced by getJsonObject.
		nameValuePairs.add(new BasicNameValuePair("Buying", jsonBuying));
		
		// Encodes the fields as application/x-www-form-urlencoded in UTF-8; this constructor is
		// where the declared UnsupportedEncodingException can come from.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestWebResponse>(NeaGestWebResponse.class);
		// The reply parser gets adapters for GregorianCalendar and Calendar and a separate one for
		// Boolean, so fields of those types in the response are read through these helpers instead
		// of the default mapping.
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}
	
	/**
	 * Requests the data needed to complete a purchase, posting the user's credentials and the id
	 * of the shipping country. buyingInfo, its user and its shippingInfo.nazione must all be
	 * non-null, or a NullPointerException is thrown before any request is built or stored.
	 */
	public void getBuyingDataWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestBuyingData> delegate, NeaGestBuying buyingInfo) throws UnsupportedEncodingException {
		// Buying Data URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBuyingData(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("BuyingData URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		
		// Username and password are read directly from the user object of the purchase and are
		// sent as plain form fields, since this method has no encryption step.
		nameValuePairs.add(new BasicNameValuePair("Username", buyingInfo.user.username));
		nameValuePairs.add(new BasicNameValuePair("Password", buyingInfo.user.password));
		// The country is sent by its id alone, under the field name Nazione.
		nameValuePairs.add(new BasicNameValuePair("Nazione", buyingInfo.shippingInfo.nazione.id));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestBuyingData> jsonDeserializer = new NLJsonHelper<NeaGestBuyingData>(NeaGestBuyingData.class);
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingData> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingData>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);				
	}
	
	/**
	 * Loads one purchase by posting the string from getJsonObjectID, instead of the full object
	 * that getBuyingSaveWithDelegate sends; the reply is parsed as a NeaGestBuyingWebResponse.
	 */
	public void getBuyingWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestBuyingWebResponse> delegate, NeaGestBuying buyingInfo) throws UnsupportedEncodingException {
		// Buying Infos URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBuying(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Buying info URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Serialize json object as string data
		String jsonBooking = buyingInfo.getJsonObjectID();
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		// The field is named Buying, as in the save call, so the server can only tell the two
		// apart by the URL they are posted to.
		nameValuePairs.add(new BasicNameValuePair("Buying", jsonBooking));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestBuyingWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestBuyingWebResponse>(NeaGestBuyingWebResponse.class);
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}
	
	/**
	 * Lists the purchases of a user by posting that user's username and password unencrypted, and
	 * returns a NeaGestBuyingsWebResponse.
	 */
	public void getBuyingsWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestBuyingsWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException {
		// Buyings Infos URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBuyings(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Buyings list URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("Username", userInfo.username));
		nameValuePairs.add(new BasicNameValuePair("Password", userInfo.password));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestBuyingsWebResponse> jsonSerializer = new NLJsonHelper<NeaGestBuyingsWebResponse>(NeaGestBuyingsWebResponse.class);
		// Only Calendar and Boolean adapters are registered here, so fields declared as
		// GregorianCalendar in the response fall back to the parser's default handling.
		jsonSerializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonSerializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingsWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBuyingsWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}
	
	/**
	 * Loads one booking by posting the getJsonObjectID string. When the config turns encryption
	 * on, the form fields are encrypted before sending and the reply parser is given the same key
	 * material; the crypto exceptions in the throws clause come from that encryption step.
	 */
	public void getBookingWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestBookingWebResponse> delegate, NeaGestBooking bookingInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Booking Infos URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBooking(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Booking URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Serialize json object as string data
		String jsonBooking = bookingInfo.getJsonObjectID();
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		nameValuePairs.add(new BasicNameValuePair("Booking", jsonBooking));
		
		// Both arrays stay null when encryption is off, and are then passed as null to the
		// NLJsonHelper constructor further down.
		byte[] HK32 = null;
		byte[] IV16 = null;
		// The encryption flag is read from config on every call rather than cached, so a change in
		// config takes effect on the next request.
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			// The encrypted list replaces the plain one, so only the values returned by
			// encryptNameValuePairs reach the form entity. The cast is unchecked and relies on the
			// helper returning a list of NameValuePair; if encryption throws, the method exits
			// before mUriRequest is touched.
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		// Built after the optional encryption, so the entity always holds whichever list, plain or
		// encrypted, was chosen above.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		// Assigned only after encryption succeeded; if an exception was thrown earlier,
		// releaseRequest still refers to the previous call's request.
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestBookingWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestBookingWebResponse>(NeaGestBookingWebResponse.class,crypt,HK32,IV16);
		// The parser built just above receives the same crypt flag and the same two byte arrays
		// used for the request, which are false and nulls when encryption is off.
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBookingWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBookingWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
		
	}
	
	/**
	 * Asks the server to delete a booking, identified by the string from getJsonObjectID, with the
	 * same optional encryption as the other booking calls; the answer is a generic
	 * NeaGestWebResponse.
	 */
	public void getBookingAskDeleteWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestWebResponse> delegate, NeaGestBooking bookingInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Booking Ask Delete URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBookingAskDelete(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Booking Ask Delete URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Serialize json object as string data
		String jsonBooking = bookingInfo.getJsonObjectID();
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		// Same field name and value as getBookingWithDelegate; only the endpoint URL tells the
		// server that a delete is being requested.
		nameValuePairs.add(new BasicNameValuePair("Booking", jsonBooking));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestWebResponse>(NeaGestWebResponse.class,crypt,HK32,IV16);
		// Calendar, GregorianCalendar and Boolean fields of the reply all go through the
		// registered helpers; the order of registration has no effect because each adapter is tied
		// to a different type.
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
		
	}
	
	/**
	 * Lists a user's bookings by posting username and password, encrypted when config asks for it,
	 * and parses the reply as NeaGestBookingsWebResponse.
	 */
	public void getBookingsWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestBookingsWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Bookings URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBookings(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Booking Save URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
							
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		// The credentials come straight from the passed user object; a null userInfo throws a
		// NullPointerException here, before any request exists.
		nameValuePairs.add(new BasicNameValuePair("Username", userInfo.username));
		nameValuePairs.add(new BasicNameValuePair("Password", userInfo.password));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestBookingsWebResponse> jsonSerializer = new NLJsonHelper<NeaGestBookingsWebResponse>(NeaGestBookingsWebResponse.class,crypt,HK32,IV16);
		// As in getBuyingsWithDelegate, only Calendar and Boolean adapters are added for this list
		// response.
		jsonSerializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonSerializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBookingsWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestBookingsWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpPost, httpParameters);		
	}
	
	/**
	 * Saves a booking by posting the full JSON from getJsonObject under the field Booking, with
	 * the same optional encryption and reply handling as the other booking calls.
	 */
	public void getBookingSaveWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestWebResponse> delegate, NeaGestBooking bookingInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Booking Save URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiBookingSave(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Booking Save URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Serialize json object as string data
		String jsonBooking = bookingInfo.getJsonObject();
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		// Unlike the get and delete booking calls, this field carries the full object JSON, not
		// the string from getJsonObjectID.
		nameValuePairs.add(new BasicNameValuePair("Booking", jsonBooking));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestWebResponse>(NeaGestWebResponse.class,crypt,HK32,IV16);
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Boolean.class, new NLJsonBooleanSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
		
	}
	
	/**
	 * Fetches all product categories with a GET and parses the reply as a JSON array into
	 * NeaGestProductCategory[]; no adapters and no encryption are involved.
	 */
	public void getProductCategoriesWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestProductCategory[]> delegate) {
		// Product Categories URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiProductCategories(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Product Categories URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestProductCategory[]> jsonSerializer = new NLJsonHelper<NeaGestProductCategory[]>(NeaGestProductCategory[].class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProductCategory[]> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProductCategory[]>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);		
	}
	
	/**
	 * Fetches one product category. The URL is built by appending id, showPrezzo and
	 * showPrezzoIvato with '&', so the configured base must already contain a query string: for a
	 * base ending in ?op=cat, id 12 and both flags returning true, the URL ends in
	 * ?op=cat&id=12&showPrezzo=true&showPrezzoIvato=true. The id is inserted as given, with no URL
	 * encoding.
	 */
	public void getProductCategoryWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestProductCategory> delegate, String productCategoryId) {
		// Product Category URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s&showPrezzo=%s&showPrezzoIvato=%s", NeaGestConfigManager.getApiProductCategory(anyContext), productCategoryId, NeaGestConfigManager.getProductShowPrezzo(anyContext), NeaGestConfigManager.getProductShowPrezzoIvato(anyContext));
		// Logging the fully built URL, not the base from config, shows exactly which id and
		// display flags were sent.
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("ProductCategory URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestProductCategory> jsonSerializer = new NLJsonHelper<NeaGestProductCategory>(NeaGestProductCategory.class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProductCategory> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProductCategory>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);
	}
	
	/**
	 * Fetches one product by appending id, showDisponibilita, showPrezzo and showPrezzoIvato to
	 * the configured base with '&', in that order; each flag is formatted with %s, so whatever the
	 * config getters return appears in the URL as text.
	 */
	public void getProductWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestProduct> delegate, String productId) {
		// Product URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s&showDisponibilita=%s&showPrezzo=%s&showPrezzoIvato=%s", NeaGestConfigManager.getApiProduct(anyContext), productId, NeaGestConfigManager.getProductShowDisponibilita(anyContext), NeaGestConfigManager.getProductShowPrezzo(anyContext), NeaGestConfigManager.getProductShowPrezzoIvato(anyContext));
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Product URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestProduct> jsonSerializer = new NLJsonHelper<NeaGestProduct>(NeaGestProduct.class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProduct> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProduct>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);
	}
	
	/**
	 * Fetches all article categories with a GET and parses the reply directly into a
	 * NeaGestArticleCategory[] array.
	 */
	public void getArticleCategoriesWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestArticleCategory[]> delegate) {
		// Article Categories URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiArticleCategories(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Article Categories URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestArticleCategory[]> jsonSerializer = new NLJsonHelper<NeaGestArticleCategory[]>(NeaGestArticleCategory[].class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticleCategory[]> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticleCategory[]>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);
	}
	
	/**
	 * Fetches one article category; only &id=<articleCategoryId> is appended to the base URL, so
	 * for id 3 the URL ends in &id=3.
	 */
	public void getArticleCategoryWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestArticleCategory> delegate, String articleCategoryId) {
		// Article Category URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s", NeaGestConfigManager.getApiArticleCategory(anyContext), articleCategoryId);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Article Categories URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestArticleCategory> jsonSerializer = new NLJsonHelper<NeaGestArticleCategory>(NeaGestArticleCategory.class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticleCategory> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticleCategory>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);
	}
	
	/**
	 * Fetches one article by appending &id=<articleId> to the configured base; a null articleId is
	 * formatted by %s as the text null.
	 */
	public void getArticleWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestArticle> delegate, String articleId) {
		// Article URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s", NeaGestConfigManager.getApiArticle(anyContext), articleId);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Article URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestArticle> jsonSerializer = new NLJsonHelper<NeaGestArticle>(NeaGestArticle.class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticle> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestArticle>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);
	}
	
	/**
	 * Loads the reference data for the registration form with a plain GET; the narrower lists for
	 * regions, provinces and municipalities are loaded by the three methods below.
	 */
	public void getUserRegistrationDataWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestUserRegistrationData> delegate) {
		// UserRegistrationData URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiUserRegistrationData(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("User Registration Data URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestUserRegistrationData> jsonSerializer = new NLJsonHelper<NeaGestUserRegistrationData>(NeaGestUserRegistrationData.class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserRegistrationData> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserRegistrationData>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);		
	}
	
	/**
	 * Loads the regions of one country, whose id is appended as &id=; the province and
	 * municipality calls below are chained the same way, each taking the id picked from the
	 * previous list.
	 */
	public void getUserRegistrationDataRegioniWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestRegione[]> delegate, String nazioneId) {
		// Regioni URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s", NeaGestConfigManager.getApiUserRegistrationDataRegioni(anyContext), nazioneId);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Regioni Data URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestRegione[]> jsonSerializer = new NLJsonHelper<NeaGestRegione[]>(NeaGestRegione[].class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestRegione[]> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestRegione[]>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);		
	}

	/**
	 * Loads the provinces of the region whose id is passed, parsing the reply as
	 * NeaGestProvincia[].
	 */
	public void getUserRegistrationDataProvinceWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestProvincia[]> delegate, String regioneId) {
		// Province URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s", NeaGestConfigManager.getApiUserRegistrationDataProvince(anyContext), regioneId);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Province Data URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestProvincia[]> jsonSerializer = new NLJsonHelper<NeaGestProvincia[]>(NeaGestProvincia[].class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProvincia[]> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestProvincia[]>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);	
	}
	
	/**
	 * Loads the municipalities of the province whose id is passed, parsing the reply as
	 * NeaGestComune[].
	 */
	public void getUserRegistrationDataComuniWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestComune[]> delegate, String provinciaId) {
		// Comuni URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = String.format("%s&id=%s", NeaGestConfigManager.getApiUserRegistrationDataComuni(anyContext), provinciaId);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Province Data URL: %s",libraryURL));
		
		// Gen HttpGet with url ------------------------------------------------------------------------------------------------------ /
		HttpGet httpGet = new HttpGet(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		mUriRequest = httpGet;
		
		// Creating UrlConnectionAsyncJsonObject --------------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestComune[]> jsonSerializer = new NLJsonHelper<NeaGestComune[]>(NeaGestComune[].class);		
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestComune[]> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestComune[]>(delegate);
		urlConnDelegate.setJsonSerializer(jsonSerializer);
		urlConnDelegate.execute(httpGet, httpParameters);	
	}

	/**
	 * Registers a new user by serializing the whole NeaGestUser to JSON, sending it in the User
	 * field, optionally encrypted, and parsing the reply as NeaGestUserWebResponse.
	 */
	public void getUserRegistrationWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestUserWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// User Registration URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiUserRegistration(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("User Profile URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Define the Serializer
		NLJsonHelper<NeaGestUser> jsonSerializer = new NLJsonHelper<NeaGestUser>(NeaGestUser.class);
		// These adapters are set on the serializer that builds the request body, so date fields of
		// the user are written in the same format the response parser reads back.
		jsonSerializer.registerTypeAdapter(GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper());
		jsonSerializer.registerTypeAdapter(Calendar.class, new NLJsonGregorianCalendarSerializerHelper());
		
		// Serialization happens before encryption, so when encryption is on the whole JSON text
		// becomes the single value that gets encrypted.
		String jsonData = jsonSerializer.serialize(userInfo);
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		
		// The user travels as one field, so the server receives every serialized field of
		// NeaGestUser, including any password set on it.
		nameValuePairs.add(new BasicNameValuePair("User", jsonData));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestUserWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestUserWebResponse>(NeaGestUserWebResponse.class,crypt,HK32,IV16);
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
		
	}
	
	/**
	 * Loads the profile of the user whose username and password are posted, with the same optional
	 * encryption and NeaGestUserWebResponse parsing as registration.
	 */
	public void getUserProfileWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestUserWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// User Profile URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiUserProfile(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("User Profile URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		nameValuePairs.add(new BasicNameValuePair("Username", userInfo.username));
		nameValuePairs.add(new BasicNameValuePair("Password", userInfo.password));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestUserWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestUserWebResponse>(NeaGestUserWebResponse.class,crypt,HK32,IV16);
		jsonDeserializer.registerTypeAdapter( GregorianCalendar.class, new NLJsonGregorianCalendarSerializerHelper() );		
		jsonDeserializer.registerTypeAdapter( Calendar.class, new NLJsonGregorianCalendarSerializerHelper() );		

		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestUserWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}
	
	/**
	 * Logs a user in by posting four fields, Username, Password, DeviceToken and DeviceBrand,
	 * optionally encrypted, and parses the reply as a generic NeaGestWebResponse with no type
	 * adapters.
	 */
	public void getUserLoginWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		
		// User Login URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiUserLogin(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("User Login URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		// The message text mentions login data, but the value logged is the URL, not the username
		// or password.
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Setting User Login Data on User Login Delegate: %s", libraryURL));
		nameValuePairs.add(new BasicNameValuePair("Username", userInfo.username));
		nameValuePairs.add(new BasicNameValuePair("Password", userInfo.password));
		
		// Device Token
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Setting Device Token on User Login Delegate: %s", libraryURL));
		// The token is read from preferences through the shared instance; if none has been saved
		// it is sent as an empty string, so login still proceeds without one.
		nameValuePairs.add(new BasicNameValuePair("DeviceToken", getInstance().getDeviceTokenInfoFromUserDefaults(anyContext)));
		// The brand always goes with the token, and before encryption, so both are encrypted along
		// with the credentials when encryption is on.
		nameValuePairs.add(new BasicNameValuePair("DeviceBrand", DEVICE_BRAND));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestWebResponse>(NeaGestWebResponse.class,crypt,HK32,IV16);
		
		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse>(delegate);
		// No adapters are registered on this parser, so any Calendar or Boolean fields in the
		// reply use the parser's default mapping.
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}	

	/**
	 * Logs a user out with the same four fields and the same optional encryption as login, posted
	 * to the logout URL.
	 */
	public void getUserLogoutWithDelegate(Context anyContext, NeaGestObjectDelegate<NeaGestWebResponse> delegate, NeaGestUser userInfo) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		
		// User Logout URL --------------------------------------------------------------------------------------------------------- /
		String libraryURL = NeaGestConfigManager.getApiUserLogout(anyContext);
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("User Login URL: %s",libraryURL));
		
		// Gen HttpPost with url ------------------------------------------------------------------------------------------------------ /
		HttpPost httpPost = new HttpPost(libraryURL);
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		// Add parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Setting User Logout Data on User Logout Delegate: %s", libraryURL));
		nameValuePairs.add(new BasicNameValuePair("Username", userInfo.username));
		nameValuePairs.add(new BasicNameValuePair("Password", userInfo.password));
		
		// Device Token
		NLLoggerHelper.log(Log.INFO, anyContext.getClass().getSimpleName(), String.format("Setting Device Token on User Login Delegate: %s", libraryURL));
		// Sending the stored device token lets the server tell which device is logging out; it is
		// an empty string when none was saved.
		nameValuePairs.add(new BasicNameValuePair("DeviceToken", getInstance().getDeviceTokenInfoFromUserDefaults(anyContext)));
		nameValuePairs.add(new BasicNameValuePair("DeviceBrand", DEVICE_BRAND));
		
		byte[] HK32 = null;
		byte[] IV16 = null;
		boolean crypt = NeaGestConfigManager.useApiCrypted(anyContext);
		if(crypt) {
			HK32 = NeaGestConfigManager.getCryptHK32(anyContext);
			IV16 = NeaGestConfigManager.getCryptIV16(anyContext);
			nameValuePairs = (List<NameValuePair>) NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", nameValuePairs);
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		httpPost.setEntity(entity);
		
		mUriRequest = httpPost;
		
		// Creating New UrlConnectionAsyncJsonObject ---------------------------------------------------------------------------------- /
		NLJsonHelper<NeaGestWebResponse> jsonDeserializer = new NLJsonHelper<NeaGestWebResponse>(NeaGestWebResponse.class,crypt,HK32,IV16);
		
		// Set the Delegate
		NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse> urlConnDelegate = new NeaGestUrlConnectionAsyncJsonObjectDelegate<NeaGestWebResponse>(delegate);
		urlConnDelegate.setJsonSerializer(jsonDeserializer);
		urlConnDelegate.execute(httpPost, httpParameters);
	}		
	
	/**
	 * Stores the device token in the shared preferences file so that later login and logout calls
	 * can send it.
	 */
	public void setDeviceTokenInfoOnUserDefaults(Context anyContext, String deviceTokenInfo) {
		// Set Device Token Info
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ndp.edit();
	
		editor.putString(DEVICE_TOKEN, deviceTokenInfo);
		// commit writes to disk synchronously and returns whether the write succeeded; the result
		// is ignored here, as in the other setters.
		editor.commit();
	}
	
	/**
	 * Returns the stored device token, or an empty string when none has been saved, so callers
	 * never receive null.
	 */
	public String getDeviceTokenInfoFromUserDefaults(Context anyContext) {
		// Get Device Token Info
		String deviceTokenInfo = null;
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);
		// The default "" covers a missing key; the check on the next line also turns an empty
		// stored value into "".
		deviceTokenInfo = ndp.getString(DEVICE_TOKEN, "");
		
		// Both branches end up with the stored value or "", so the second read of the preference
		// yields the same string as the first.
		return (NLStringHelper.isNullOrEmpty(deviceTokenInfo) ? "" : ndp.getString(DEVICE_TOKEN, ""));
	}
	
	/**
	 * Removes the saved login so that getUserInfoFromUserDefaults returns null afterwards; the
	 * hostname and device token are left in place.
	 */
	public void deleteUserInfoOnUserDefaults(Context anyContext) {
		// Delete User Info
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ndp.edit();
	
		// The three keys are removed in one editor and saved by one commit, so the file never
		// holds a partial login.
		editor.remove(LOGIN_USERNAME);
		editor.remove(LOGIN_PASSWORD);
		editor.remove(LOGIN_SYSTEM_ADMIN);
		editor.commit();		
	}
	
	/**
	 * Saves the username, password and systemAdmin flag of the given user under the LOGIN_ keys; a
	 * null userInfo throws a NullPointerException before anything is written.
	 */
	public void setUserInfoOnUserDefaults(Context anyContext, NeaGestUser userInfo) {
		// Set User Info
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ndp.edit();
	
		editor.putString(LOGIN_USERNAME, userInfo.username);
		editor.putString(LOGIN_PASSWORD, userInfo.password);
		// The systemAdmin value is stored as a boolean, which is why getUserInfoFromUserDefaults
		// reads it back with getBoolean.
		editor.putBoolean(LOGIN_SYSTEM_ADMIN, userInfo.systemAdmin);
		editor.commit();		
	}
	
	/**
	 * Rebuilds a NeaGestUser from preferences, or returns null when no complete login is saved.
	 */
	public NeaGestUser getUserInfoFromUserDefaults(Context anyContext) {
		// Get User Info
		NeaGestUser userInfo = null;
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);

		// A user is rebuilt only when both username and password are non-empty; a saved username
		// without a password counts as logged out.
		if(!NLStringHelper.isNullOrEmpty(ndp.getString(LOGIN_USERNAME, "")) && !NLStringHelper.isNullOrEmpty(ndp.getString(LOGIN_PASSWORD, ""))) {
			userInfo = new NeaGestUser();
			
			userInfo.username = ndp.getString(LOGIN_USERNAME, "");
			userInfo.password = ndp.getString(LOGIN_PASSWORD, "");
			userInfo.systemAdmin = ndp.getBoolean(LOGIN_SYSTEM_ADMIN, false);
		}
		
		// null here means no complete login is saved; lazyLoginAuthRefresh relies on this to set
		// LOGIN_AUTH.
		return userInfo;
	}

	/**
	 * Saves the hostname under the HOSTNAME key in the same preferences file as the login data.
	 */
	public void setHostname(Context anyContext, String hostname) {
		// Set Hostname
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ndp.edit();

		editor.putString(HOSTNAME, hostname);
		editor.commit();
	}
	
	/**
	 * Returns the saved hostname, or an empty string if none was set, never null for a missing
	 * key.
	 */
	public String getHostname(Context anyContext) {
		// Get Hostname
		String hostname = null;
		SharedPreferences ndp = anyContext.getSharedPreferences(NEAGESTAPP_PREFERENCES, Context.MODE_PRIVATE);		
		// The default "" covers the case where setHostname has never been called.
		hostname = ndp.getString(HOSTNAME, "");
		
		return hostname;
	}
	
	/**
	 * Recomputes LOGIN_AUTH from what is saved in preferences, without contacting the server, so
	 * the flag only reflects whether credentials are stored.
	 */
	public void lazyLoginAuthRefresh(Context anyContext) {
		// Get User Info
		NeaGestUser userInfo = getUserInfoFromUserDefaults(anyContext);
		
		// true only when getUserInfoFromUserDefaults rebuilt a user, meaning both username and
		// password are non-empty.
		LOGIN_AUTH = (userInfo != null);
	}
	
	// Static Methods
	public static NeaGestManager getInstance() {
		// Creates the instance on first use and returns that same object on every later call.
		if (instance == null) {
			instance = new NeaGestManager();
		}
		return instance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private NeaGestManager() {
	}
}

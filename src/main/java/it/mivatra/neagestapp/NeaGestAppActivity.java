package it.mivatra.neagestapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.media.ImageCache;
import it.mivatra.neagestapp.activity.article.NeaGestArticleActivity;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoriesFragment;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoryActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingModuleActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestCartFragment;
import it.mivatra.neagestapp.activity.core.NeaGestRootActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoriesFragment;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoryActivity;
import it.mivatra.neagestapp.activity.user.NeaGestUserFragment;
import it.mivatra.neagestapp.activity.user.NeaGestUserLoginActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuying;
import it.mivatra.neagestapp.core.model.buyings.NeaGestShippyingInfo;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.user.NeaGestNazione;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.neagestapp.push.GCMServerRegistrationTask;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

/**
 * Main tabbed screen. It owns the static tab manager, the booking and buying carts and the
 * login-caller marker, so static helpers elsewhere reach them through this class.
 */
public class NeaGestAppActivity extends NeaGestRootActivity {
	
	/* Gestore dei tab */
	public static NeaGestFragmentsTabManager mTabManager;
	
	/* Helpers for Push Notification */
	private String gcm_key = null;
	/**
	 * A pending push message. A non-null, non-empty value makes processPushNotification show a
	 * dialog, and the value is cleared once the dialog is shown.
	 */
	private String gcm_alert = null;
	private String gcm_acme1 = null;
	private String gcm_acme2 = null;
	
	/* Push Notification properties	*/
	public static String mPushSenderId = null;
	/**
	 * Filled in onCreate from configuration and kept static, so it outlives this instance.
	 */
	public static String mPushRegistrationUrl = null;

	private TabHost mTabHost;
	
	/**
	 * Enum che identifica il modulo cui riferirsi a seguito di una risposta a 
	 * richiesta di autorizzazione da parte di login.
	 *
	 */
	public enum NeaGestLoginCaller {
		NeaGestBookingModule,
		NeaGestBuyingModule,
		NeaGestBookingPush
	}
	
	/* @see l'ultimo modulo che ha richiesto il login */
	public static NeaGestLoginCaller mLoginCaller;
	
	
	/**
	 * Indica se l'utente può effettuare operazioni sul carrello.
	 * @return true - ok, l'utente può fare operazioni sul carrello; altrimenti false.
	 * 
	 */
	public static boolean CanUserCart(Context context) {
		// The cart tab and cart features are on when either buying or booking is enabled.
		return
			NeaGestConfigManager.isEnableBuying(context) ||
			NeaGestConfigManager.isEnableBooking(context);
	}
	
	
	/**
	 * Indica se l'utente può effettuare acquisti.
	 * 
	 */
	public static boolean CanBuying(Context context) {
		return NeaGestConfigManager.isEnableBuying(context);
	}
	
	
	/**
	 * Indica se l'utente può effettuare prenotazioni.
	 * 
	 */
	public static boolean CanBooking(Context context) {
		return NeaGestConfigManager.isEnableBooking(context);
	}
	
	
	/**
	 * Indica se l'utente può effettuare prenotazioni di prodotti.
	 * 
	 */
	public static boolean CanBookingProduct(Context context) {
		// Product booking needs both the general booking switch and its own switch.
		return (CanBooking(context) && NeaGestConfigManager.isEnableBookingProduct(context));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        /* clear images cache	*/
        ImageCache.clearCaches(this);
        
        /* Set LOG directive	*/
		NLLoggerHelper.ACTIVE = NeaGestConfigManager.logInfo(this);
        
        /* refresh login data with server site			*/
        NeaGestManager.getInstance().lazyLoginAuthRefresh(this);
        
        setContentView(R.layout.neagest_fragment_tabs);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        
        // The static manager is replaced on every onCreate. Static helpers such as
        // goToBookingModule use whichever instance was created last.
        mTabManager = new NeaGestFragmentsTabManager(this, mTabHost, R.id.realtabcontent);
        
        /******************************************************/
        /* TAB HOME ***************************************/
        /******************************************************/
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Below API 11 the indicator is a custom view with the icon as its background. From
			// API 11 an empty label plus a drawable is used instead.
			final View tabIndicator = LayoutInflater.from(this).inflate(
		            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
		    
		    /* icon	*/
		    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
		    tabImage.setBackgroundResource(R.drawable.toolbar_home);
		    tabImage.setVisibility(View.VISIBLE);
		    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestHome.toString())
		    		.setIndicator(tabIndicator), NeaGestHomeFragment.class, null);
        
		} else {
			mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestHome.toString())
				.setIndicator("", getResources().getDrawable(R.drawable.toolbar_home)), NeaGestHomeFragment.class, null);
		}
		
        /******************************************************/
        /* TAB PRODOTTI ***************************************/
        /******************************************************/
		
        /*
		 * @see Se la prima tab sono i contatti, creo la tab info (e la collego al primo articolo - contatti);
		 * 	altrimenti creo la tab products
         */
		if (NeaGestConfigManager.homeCustom(this)) {
            /* bundle	*/
            final Bundle bundle_products = new Bundle();
            // With homeCustom the NeaGestProducts tag hosts the contacts article rather than
            // product categories. Anything switching to this tag lands on that article tab.
            bundle_products.putString("article_id", NeaGestConfigManager.homeCustomArticleIdContacts(this));
            
            /* mTabHost	*/
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    			final View tabIndicator = LayoutInflater.from(this).inflate(
    		            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
    		    
    		    /* icon	*/
    		    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
    		    tabImage.setBackgroundResource(R.drawable.toolbar_info);
    		    tabImage.setVisibility(View.VISIBLE);
    		    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString())
    		    		.setIndicator(tabIndicator), NeaGestArticleActivity.class, bundle_products);
            
    		} else {
    			mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString())
    				.setIndicator("", getResources().getDrawable(R.drawable.toolbar_info)), NeaGestArticleActivity.class, bundle_products);
    		}
        	
		} else {
		    /* mTabHost	*/
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				final View tabIndicator = LayoutInflater.from(this).inflate(
			            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
			    
			    /* icon	*/
			    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
			    tabImage.setBackgroundResource(R.drawable.toolbar_prodotto);
			    tabImage.setVisibility(View.VISIBLE);
			    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString())
			    		.setIndicator(tabIndicator), NeaGestProductCategoriesFragment.class, null);
	        
			} else {
				mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString())
					.setIndicator("", getResources().getDrawable(R.drawable.toolbar_prodotto)), NeaGestProductCategoriesFragment.class, null);
			}
		    
		}
		
        /******************************************************/
        /* TAB MAPPA / ARTICOLI *******************************/
        /******************************************************/
		
        /*
		 * @see Se la prima tab sono i contatti, creo la tab mappa (e la collego alla mappa);
		 * 	altrimenti creo la tab articolo
         */
		if (NeaGestConfigManager.homeCustom(this)) {
		    /* mTabHost	*/
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				final View tabIndicator = LayoutInflater.from(this).inflate(
			            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
			    
			    /* icon	*/
			    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
			    tabImage.setBackgroundResource(R.drawable.toolbar_map);
			    tabImage.setVisibility(View.VISIBLE);
			    // With homeCustom the NeaGestNews tag hosts the map. Push pages of article type
			    // still switch to this tag.
			    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString())
			    		.setIndicator(tabIndicator), NeaGestMapFragment.class, null);
	        
			} else {
				mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString())
					.setIndicator("", getResources().getDrawable(R.drawable.toolbar_map)), NeaGestMapFragment.class, null);
			}
		    
		} else {
		    /* mTabHost	*/
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				final View tabIndicator = LayoutInflater.from(this).inflate(
			            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
			    
			    /* icon	*/
			    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
			    tabImage.setBackgroundResource(R.drawable.toolbar_articolo);
			    tabImage.setVisibility(View.VISIBLE);
			    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString())
			    		.setIndicator(tabIndicator), NeaGestArticleCategoriesFragment.class, null);
	        
			} else {
				mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString())
					.setIndicator("", getResources().getDrawable(R.drawable.toolbar_articolo)), NeaGestArticleCategoriesFragment.class, null);
			}
		}
		
        /******************************************************/
        /* TAB CARRELLO ***************************************/
        /******************************************************/
        if (CanUserCart(this)) {
            /* mTabHost	*/
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    			// This tab exists only when CanUserCart is true. goToBookingModule,
    			// goToBuyingModule and booking pushes still switch to the NeaGestCart tag.
    			final View tabIndicator = LayoutInflater.from(this).inflate(
    		            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
    		    
    		    /* icon	*/
    		    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
    		    tabImage.setBackgroundResource(R.drawable.toolbar_carrello);
    		    tabImage.setVisibility(View.VISIBLE);
    		    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestCart.toString())
    		    		.setIndicator(tabIndicator), NeaGestCartFragment.class, null);
            
    		} else {
    			mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestCart.toString())
    				.setIndicator("", getResources().getDrawable(R.drawable.toolbar_carrello)), NeaGestCartFragment.class, null);
    		}
        }
        
        /******************************************************/
        /* TAB PROFILO ****************************************/
        /******************************************************/
        /* mTabHost	*/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final View tabIndicator = LayoutInflater.from(this).inflate(
		            R.layout.tab_indicator_holo, mTabHost.getTabWidget(), false);
		    
		    /* icon	*/
		    ImageView tabImage = (ImageView) tabIndicator.findViewById(android.R.id.icon);
		    tabImage.setBackgroundResource(R.drawable.toolbar_profilo);
		    tabImage.setVisibility(View.VISIBLE);
		    mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProfile.toString())
		    		.setIndicator(tabIndicator), NeaGestUserFragment.class, null);
        
		} else {
			mTabManager.addTab(mTabHost.newTabSpec(NeaGestFragmentsTabManager.mTabEnum.NeaGestProfile.toString())
				.setIndicator("", getResources().getDrawable(R.drawable.toolbar_profilo)), NeaGestUserFragment.class, null);
		}
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	// setStripEnabled exists only from API 8, hence the version check.
        	mTabHost.getTabWidget().setStripEnabled(true);
        }
        
        // Called after every tab has been added, so the listener covers the whole tab widget.
        mTabManager.initTabTouchListener();
        
        /* initialize properties	*/
        mPushSenderId = NeaGestConfigManager.getPushSenderId(this);
        mPushRegistrationUrl = NeaGestConfigManager.getPushRegistrationUrl(this);
        
        /* AsyncTask Initialization	*/
        AsyncTask<Void, Void, Void> mRegisterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		};
        
        /* start async task	*/
        mRegisterTask.execute();
        
        /********************************************************/
        /* Push Notification Handler ****************************/
        /********************************************************/
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - CREATE");
        try {
            // These checks throw when the device or manifest does not support GCM. The exception
            // is only printed, so the app starts anyway.
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        final String regId = GCMRegistrar.getRegistrationId(this);
        
        // GCMRegistrar returns an empty string when there is no stored registration id. In that
        // case registration starts here, and its result does not come back through this method.
        if (regId.equals("")) {
        	// Automatically registers application on startup.
        	NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - Registering...");
        	GCMRegistrar.register(getApplicationContext(), mPushSenderId);
        
        } else {
        	// Device is already registered on GCM
        	// Saves the device token to user defaults
        	NeaGestManager.getInstance().setDeviceTokenInfoOnUserDefaults(this, regId);
        	// An id already exists, so it is stored locally and resent to the push server off the
        	// UI thread.
        	NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - Already registered: " + regId);
            
        	// The device id travels with the registration id so the server can pair them.
        	final String deviceId = NLDeviceHelper.getDeviceID(getApplicationContext());
            /* device sends its registration ID to the server, not in the UI thread.	*/
            new GCMServerRegistrationTask(deviceId, this).execute(regId);
        }
        
        /*
         * GCM - Nella activity di lancio andrò a sopprassedere eventuali messaggi
         * 		che sono riuscito a catturare:
         * 			- messaggi che indicano un avvenimento;
         * 			- messaggi che indicano un articolo;
         * 			- messaggi che indicano un prodotto.
         * 
         */
        processPushIntent(getIntent());
        
        /* initialize booking cart	*/
        initBookingCart(this);
        
        /* initialize buying cart	*/
        initBuyingCart(this);
	}

	
	@Override
	protected void onResume() {
    	super.onResume();
    	NLLoggerHelper.log(Log.INFO, getClass().getName(), "onResume");
	}
	
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "onPostResume");
		
        /* Viene caricato il fragment nella tab corrente	*/
        try {
			// The current tab's fragment is loaded here, after resume, on every return to this
			// activity.
			mTabManager.loadCurrentFragment();
			
		} catch (NLFragmentsTabManagerException e) {
			mTabManager.manageTabException(e);
		}
		
		/* azzero l'ultimo modulo che ha richiesto il login	*/
		mLoginCaller = null;
		
		/* Prendo in mano l'evento di Push Notification a seguito di un tap ricevuto
		 * 	fuori dall'applicazione
		 */
		if (gcm_alert != null) {
			// Any message taken from the launch intent was already shown and cleared by onCreate,
			// so this branch only sees alerts that are still pending.
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - RESUME");
		}
		
		/* process eventuali notifiche push	*/
		this.processPushNotification();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    
	    /* Imposto il nuovo intent	*/
	    this.processPushIntent(intent);
	}
	
	
	/**
	 * Method used to prepare params field following an activity call from a push notification
	 * @param intent
	 */
	private void processPushIntent(Intent intent) {
		/* GEST PUSH NOTIFICATION	*/
	    if (intent != null) {
	    	final Bundle extras = intent.getExtras();
	    	if (extras != null) {
	    		/* extraxt params	*/
				NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - Parsing extras");
				// All four fields are overwritten from any intent that carries extras. A key
				// absent from the bundle sets its field to null, which discards any earlier
				// pending push data.
				gcm_key = extras.getString("k");
				gcm_alert = extras.getString("alert");
				gcm_acme1 = extras.getString("acme1");
				gcm_acme2 = extras.getString("acme2");
	    		
				if (gcm_key != null)
					NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - Key: "+gcm_key);
				
				if (gcm_alert != null)
					NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - Alert: "+gcm_alert);
					
				if (gcm_acme1 != null)
					NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - ACME1: "+gcm_acme1);
					
				if (gcm_acme2 != null)
					NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - ACME2: "+gcm_acme2);
	    		
	    		/* process eventuali notifiche push	*/
	    		this.processPushNotification();
				
				/* remove param from intent bundle	*/
				intent.removeExtra("k");
				// Removing the keys keeps this same intent object from replaying the notification
				// if it is parsed again.
				intent.removeExtra("alert");
				intent.removeExtra("acme1");
				intent.removeExtra("acme2");
			}
	    }
	}
	
	
	@Override
	protected void onPause() {
    	NLLoggerHelper.log(Log.INFO, getClass().getName(), "onPause");
		super.onPause();
		
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - PAUSE");
	}	
	
	
	@Override
	public void onDestroy() {
    	NLLoggerHelper.log(Log.INFO, getClass().getName(), "onDestroy");
		NLLoggerHelper.log(Log.INFO, "GCM", "DESTROY");
        try {
			// Releases the GCM registrar's resources for this context. Failures are only printed,
			// so super.onDestroy always runs.
			GCMRegistrar.onDestroy(getApplicationContext());
		
        } catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Method used to process push notification message
	 */
	public void processPushNotification() {
		// Called from both processPushIntent and onPostResume. Clearing gcm_alert after show is
		// what keeps the same message from opening two dialogs.
		if (gcm_alert != null && gcm_alert.length() != 0) {
			/* refresh login status       */
            NeaGestManager.getInstance().lazyLoginAuthRefresh(this);
			
			// The OK handler reads gcm_key when tapped, not when the dialog is built. The key is
			// consumed at the first OK tap.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.app_name));
			alertDialog.setMessage(gcm_alert);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String keyPageType = "";        // es. P
					String keyPageId = "";          // es. 215506518123981238
					
					/* check validity    */
					if (gcm_key != null && gcm_key.length() >= 2) {
						/* get keyType e keyId    */
						keyPageType = gcm_key.substring(0, 1);
						// The first character is the page type and the rest is the id. For
						// example, "A42" gives type "A" and id "42". The length of at least 2
						// guarantees both parts are non-empty.
						keyPageId = gcm_key.substring(1, gcm_key.length());
						
						/* azzero la chiave	*/
						gcm_key = null;
					}
					
					/* process    */
					if (keyPageType != null
							&& keyPageType.length() > 0
								&& keyPageId != null
									&& keyPageId.length() > 0)
						NeaGestAppActivity.this.openPageFromPushNotification(keyPageType, keyPageId);
				}
			});
			
			/* show dialogue */
			alertDialog.show();
			
			/* azzero message	*/
			gcm_alert = null;
		}
	}


    /**
     * Apre la pagina corrispondente alla Push Notification.
     * @param keyPageType tipo di pagina da aprire (vedi NeaGestConfigManager keyArticle...)
     * @param keyPageId identificativo della pagina da aprire
     */
    public void openPageFromPushNotification(String keyPageType, String keyPageId) {
        Fragment fragment;
        try {
            // Types are matched case-insensitively against configured keys. A type matching none
            // of them does nothing.
            if (keyPageType.equalsIgnoreCase(NeaGestConfigManager.getKeyArticleCategory(getApplicationContext()))) {
                NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString(), true);
                final Bundle command_info = new Bundle();
                command_info.putString("article_category_id", keyPageId);
                fragment = Fragment.instantiate(this, NeaGestArticleCategoryActivity.class.getName(), command_info); 
                NeaGestAppActivity.mTabManager.showFragment(fragment, true);

            } else if (keyPageType.equalsIgnoreCase(NeaGestConfigManager.getKeyArticle(getApplicationContext()))) {
                NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestNews.toString(), true);
                final Bundle command_info = new Bundle();
                command_info.putString("article_id", keyPageId);
                fragment = Fragment.instantiate(this, NeaGestArticleActivity.class.getName(), command_info); 
                NeaGestAppActivity.mTabManager.showFragment(fragment, true);

            } else if (keyPageType.equalsIgnoreCase(NeaGestConfigManager.getKeyProductCategory(getApplicationContext()))) {
                NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString(), true);
                final Bundle command_info = new Bundle();
                command_info.putString("product_category_id", keyPageId);
                fragment = Fragment.instantiate(this, NeaGestProductCategoryActivity.class.getName(), command_info); 
                NeaGestAppActivity.mTabManager.showFragment(fragment, true);

            } else if (keyPageType.equalsIgnoreCase(NeaGestConfigManager.getKeyProduct(getApplicationContext()))) {
                NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestProducts.toString(), true);
                final Bundle command_info = new Bundle();
                command_info.putString("product_id", keyPageId);
                fragment = Fragment.instantiate(this, NeaGestProductActivity.class.getName(), command_info); 
                NeaGestAppActivity.mTabManager.showFragment(fragment, true);

            } else if (keyPageType.equalsIgnoreCase(NeaGestConfigManager.getKeyBooking(getApplicationContext()))) {
            	// A booking page opens only with a stored user and booking enabled. Otherwise the
            	// push is ignored without any message.
            	final NeaGestUser user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this);
            	if (user != null && CanBooking(this)) {
                    NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestCart.toString(), true);
            		final Bundle command_info = new Bundle();
            		command_info.putString("booking_id", keyPageId);
            		fragment = Fragment.instantiate(this, NeaGestBookingActivity.class.getName(), command_info); 
            		NeaGestAppActivity.mTabManager.showFragment(fragment, true);
            	}
            }
        
        } catch (NLFragmentsTabManagerException e) {
            // Any tab-manager failure, from switching or from showing a fragment, goes to the
            // manager's own handler.
            NeaGestAppActivity.mTabManager.manageTabException(e);
        }

    }
	
	
	@Override
	public void refresh() {
	}

	
    @Override
	public Intent manageBackPressed() {
		/* Recupero il backstack	*/
		final FragmentManager fm = getSupportFragmentManager();
		
		/* Se sono sull'ultima schermata, fornendo backPress un dialogue di uscita
		 * 	in modo da consentire all'utente un'eventuale scelta di uscita;
		 * altrimenti torno al fragment precedente.
		 */
		if(fm.getBackStackEntryCount() == 1) {
			NLDialogueHelper.confirm(this,
						getString(R.string.label_vuoiuscire),
						getString(R.string.label_si),
						getString(R.string.label_no),
						
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								// Only the "yes" button finishes the activity. "No" has no
								// listener and just closes the dialog.
								NeaGestAppActivity.this.finish();
							}
						},
						null
					);
			
        } else {
        	try {
 				mTabManager.popToPreviousFragment();
        	
        	} catch (NLFragmentsTabManagerException e) {
    			mTabManager.manageTabException(e);
        	}
        }
		
		// Always null. Back handling is done entirely inside this method.
		return null;
	}
	
	
	@Override
	public void onBackPressed() {
        this.manageBackPressed();
	}
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item, including the home/up button, acts as back and is reported as
		// consumed.
		onBackPressed();
		return true;
	}
    
    
    /**
	 * Restituisce l'intent della home, impostando i parametri necessari affinchè
	 * l'activity sia presente allo stato iniziale.
	 * 
	 * @param context il Context.
	 * @return l'intent.
	 */
	public static Intent getHomeIntent(Context context) {
		final Intent intent = new Intent(context, NeaGestAppActivity.class);
		// CLEAR_TOP drops activities stacked above an existing instance. NEW_TASK lets callers
		// without an activity context start it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
    
    
	/**
	 * Lancia l'activity di tag NeaGestAppActivity.
	 * 
	 * @param context
	 */
	public static void goToHomeActivity(Context context) {
		final Intent intent = getHomeIntent(context);
		context.startActivity(intent);
	}
	
	/** manage booking	**/
	public static NeaGestBooking mBookingCart;
	
	
	/**
	 * Idempotent. The cart is static, so it survives recreation of this activity and is rebuilt
	 * only when null.
	 */
	public static void initBookingCart(Context context) {
		if (mBookingCart == null) {
			mBookingCart = new NeaGestBooking();
		}
	}
	
	/**
	 * Aggiunge un prodotto al carrello.
	 * 
	 * @param mProduct - prodotto da aggiungere.
	 * @param mQuantity - quantità del prodotto.
	 */
	public static void addProduct(NeaGestProduct mProduct, int mQuantity) {
		// Assumes initBookingCart has already run. onCreate calls it, and resetBookingCart
		// rebuilds it.
		mBookingCart.addProduct(mProduct, mQuantity);
	}
	
	
	/**
	 * Azzera il carrello prodotti.
	 * 
	 */
	public static void resetBookingCart(Context context) {
		// Nulling first makes initBookingCart create a fresh cart, not keep the old one.
		mBookingCart = null;
		initBookingCart(context);
	}
	
	
	/**
	 * Rimuove un prodotto dal carrello.
	 * 
	 * @param product - prodotto da rimuovere.
	 */
	public static void removeProduct(NeaGestProduct product) {
		mBookingCart.removeProduct(product);
	}
	

	/**
	 * Lancia il modulo carrello della prenotazione.
	 */
	public static void goToBookingModule(Context context) {
        try {
            /* switch to correct tab	*/
            mTabManager.switchTabByTag(
				NeaGestFragmentsTabManager.mTabEnum.NeaGestCart.toString(), true);
			
			/* Se sono già autorizzato ad inviare la richiesta,
			 * 		mando a video il modulo della prenotazione.
			 */
			if (NeaGestManager.LOGIN_AUTH) {
				// NeaGestManager.LOGIN_AUTH decides at call time whether to skip the login screen.
				Fragment fragment = Fragment.instantiate(context, NeaGestBookingModuleActivity.class.getName(), null);
				mTabManager.showFragment(fragment, true);
				
			/* Carico dapprima il login dell'utente	*/
			} else {
				// Records which module asked for login so the login result can route back.
				// onPostResume clears this marker.
				mLoginCaller = NeaGestLoginCaller.NeaGestBookingModule;
				Fragment fragment = Fragment.instantiate(context, NeaGestUserLoginActivity.class.getName(), null);
				mTabManager.showFragment(fragment, true);
			}
			
        } catch (NLFragmentsTabManagerException e) {
			mTabManager.manageTabException(e);
		}
	}
	
	
	/**** manage buying ********/
	public static NeaGestBuying mBuyingKart;
	
	
	public static void initBuyingCart(Context context) {
		if (mBuyingKart == null) {
			mBuyingKart = new NeaGestBuying();
			mBuyingKart.shippingInfo = new NeaGestShippyingInfo();
			// A new buying cart starts with the default country already set in its shipping info.
			mBuyingKart.shippingInfo.nazione = NeaGestNazione.getDefaultNazione(context);
		}
	}
	
	/**
	 * Aggiunge un prodotto al carrello.
	 * 
	 * @param mProduct - prodotto da aggiungere.
	 * @param mQuantity - quantità del prodotto.
	 */
	public static void addProductToBuiyingKart(NeaGestProduct mProduct, int mQuantity) {
		// Assumes initBuyingCart has already run. onCreate calls it, and resetBuyingCart rebuilds
		// it.
		mBuyingKart.addProduct(mProduct, mQuantity);
	}
	
	
	/**
	 * Azzera il carrello prodotti.
	 * 
	 */
	public static void resetBuyingCart(Context context) {
		// Nulling first makes initBuyingCart create a fresh cart with default shipping info.
		mBuyingKart = null;
		initBuyingCart(context);
	}
	
	
	/**
	 * Rimuove un prodotto dal carrello.
	 * 
	 * @param product - prodotto da rimuovere.
	 */
	public static void removeProductToBuiyingKart(NeaGestProduct product) {
		mBuyingKart.removeProduct(product);
	}
	

	/**
	 * Lancia il modulo carrello dell'Acquisto.
	 */
	public static void goToBuyingModule(Context context) {
        try {
            /* switch to correct tab	*/
            mTabManager.switchTabByTag(
				NeaGestFragmentsTabManager.mTabEnum.NeaGestCart.toString(), true);
			
			/* Se sono già autorizzato ad inviare la richiesta,
			 * 		mando a video il modulo dell'Acquisto.
			 */
			if (NeaGestManager.LOGIN_AUTH) {
				Fragment fragment = Fragment.instantiate(context, NeaGestBuyingModuleActivity.class.getName(), null);
				mTabManager.showFragment(fragment, true);
				
			/* Carico dapprima il login dell'utente	*/
			} else {
				// Same routing marker as the booking module, set here for buying.
				mLoginCaller = NeaGestLoginCaller.NeaGestBuyingModule;
				Fragment fragment = Fragment.instantiate(context, NeaGestUserLoginActivity.class.getName(), null);
				mTabManager.showFragment(fragment, true);
			}
			
        } catch (NLFragmentsTabManagerException e) {
			mTabManager.manageTabException(e);
		}
	}
	
	
	/**
	 * Controlla la validità dell'oggetto NeaGestBuying:
	 * 		- elementi in lista;
	 * 		- dati di spedizione compilati.
	 * 
	 * @param context
	 * @return true se il carrello è valido; altrimenti false.
	 */
	public static boolean checkBuyingCartValue(Context context) {
		// Returns false when the cart was null (an empty cart is created and no alert is shown),
		// or when the first failing check shows its alert. Only one alert is shown per call.
		boolean value = false;
		
		/* controllo che ci sia dentro qualcosa	*/
		if (mBuyingKart == null)
			initBuyingCart(context);
		
		/* check value	*/
		else if (mBuyingKart.prodotti == null || mBuyingKart.prodotti.size() == 0)
			NLDialogueHelper.alert(context, "Non puoi continuare l'acquisto senza aver scelto dei prodotti!");
			
		/* controllo i dati	*/
		else {
			// Missing shipping info is created empty, so the checks below then fail on the first
			// field.
			if (mBuyingKart.shippingInfo == null)
				mBuyingKart.shippingInfo = new NeaGestShippyingInfo();
			
			// Text fields must be non-null and non-empty. Region, province, town and postcode are
			// checked only for null.
			if (NLStringHelper.isNullOrEmpty(mBuyingKart.shippingInfo.nomeDestinatario))
				NLDialogueHelper.alert(context, "Il campo Nome Destinatario non può essere vuoto!");
			
			else if (NLStringHelper.isNullOrEmpty(mBuyingKart.shippingInfo.indirizzo))
				NLDialogueHelper.alert(context, "Il campo Indirizzo Spedizione non può essere vuoto!");
			
			else if (NLStringHelper.isNullOrEmpty(mBuyingKart.shippingInfo.recapitoTelefonico))
				NLDialogueHelper.alert(context, "Il campo Recapito Telefonico non può essere vuoto!");
			
			else if (mBuyingKart.shippingInfo.regione == null)
				NLDialogueHelper.alert(context, "Il campo Regione non può essere vuoto!");
			
			else if (mBuyingKart.shippingInfo.regione == null)
				NLDialogueHelper.alert(context, "Il campo Regione non può essere vuoto!");
			
			else if (mBuyingKart.shippingInfo.provincia == null)
				NLDialogueHelper.alert(context, "Il campo Provincia non può essere vuoto!");
			
			else if (mBuyingKart.shippingInfo.comune == null)
				NLDialogueHelper.alert(context, "Il campo Comune non può essere vuoto!");
			
			else if (mBuyingKart.shippingInfo.cap == null)
				NLDialogueHelper.alert(context, "Il campo Cap non può essere vuoto!");
			
			else
				value = true;
		}
		
		return value;
	}

}

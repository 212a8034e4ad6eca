/*
 * Shows web map pages in a WebView, with one toggle button for each configured map source that has
 * both a title and a URL, up to four. onCreateView builds the buttons through addButton, which
 * records them in mButtons. If the first source is valid, its button is checked and its page is
 * loaded. A button click unchecks every recorded button, re-checks the clicked one and loads its
 * URL. The Refresh menu item reuses that click path to reload the current map, and a progress
 * overlay is shown from page start to page finish.
 */
package it.mivatra.neagestapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.nlacttionbarsherlockhelper.NLCreditsActivity;

import java.util.ArrayList;

public class NeaGestMapFragment extends SherlockFragment 
{
	/**
	 * Overlay made visible in onPageStarted and invisible in onPageFinished, so it covers every
	 * load, including links followed inside the page.
	 */
	private RelativeLayout mProgressBar;
	/**
	 * Every button created by addButton, in creation order; the click handler and the Refresh item
	 * both walk this list to find or clear the checked state.
	 */
	private ArrayList<ToggleButton> mButtons = new ArrayList<ToggleButton>();
	private com.actionbarsherlock.view.MenuItem mMenuItemInfo;
	private com.actionbarsherlock.view.MenuItem mMenuItemRefresh;	
	/**
	 * Single WebView shared by the initial load, the button clicks and the link handler below.
	 */
	private WebView mWebView;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
		// setHasOptionsMenu is required, or onCreateOptionsMenu is never called and the Credits
		// and Refresh items do not appear.
		super.onCreateView( inflater, container, savedInstanceState );
		
		//OPTIONS MENU -- START
        setHasOptionsMenu( true );
		//OPTIONS MENU -- END
		final View view = inflater.inflate( R.layout.neagest_map_fragment, container, false );
		mProgressBar = (RelativeLayout) view.findViewById( R.id.mapProgressBar );
		LinearLayout layoutButtons = (LinearLayout) view.findViewById( R.id.mapButtonsLayout );
		mWebView = (WebView) view.findViewById( R.id.mapWebView );
		
		/*
		 * WEB VIEW
		 */
		// Javascript enabled on webview 
		mWebView.getSettings().setJavaScriptEnabled( true ); 

		/* 
		 * Override webview on shouldoverrideurlloading function 
		 */
        mWebView.setWebViewClient( new WebViewClient() 
        {
			/* (non-Javadoc)
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) 
			{  
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing the URL to another app.
				view.loadUrl( url );
				return true;            
			}
			
			/* (non-Javadoc)
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{				
				super.onPageStarted( view, url, favicon );
				mProgressBar.setVisibility( View.VISIBLE );
			}
			
			/* (non-Javadoc)
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public void onPageFinished( WebView view, String url )
			{
				super.onPageFinished( view, url );
				mProgressBar.setVisibility( View.INVISIBLE );
			}
		});
        
		/*
		 * Get first map source
		 * Check if it is valid and instanziate a button if so
		 * If so, check the button and load the map in web view
		 */
        String title = NeaGestConfigManager.getStreetGoogleMapsTitle( getActivity() );
        // Declared final because only a checked first button triggers the initial load below; if
        // its title or URL is null or empty, no button is made and the WebView stays empty until
        // the user taps another source.
        final String url = NeaGestConfigManager.getStreetGoogleMapsSiteUrl( getActivity() );
        ToggleButton button = addButton( title, url, layoutButtons );
        if( button != null )
        {
        	button.setChecked( true );
        	mWebView.loadUrl( url );
        }
		
        /*
		 * Add buttons for the other 3 maps
		 */
    	addButton( NeaGestConfigManager.getStreetGoogleMapsTitle2( getActivity() ), 
    			NeaGestConfigManager.getStreetGoogleMapsSiteUrl2( getActivity() ), layoutButtons );
    	// The other sources give buttons but load nothing until clicked; an invalid source is
    	// skipped, so fewer than four buttons can appear.
    	addButton( NeaGestConfigManager.getStreetGoogleMapsTitle3( getActivity() ), 
    			NeaGestConfigManager.getStreetGoogleMapsSiteUrl3( getActivity() ), layoutButtons );
    	addButton( NeaGestConfigManager.getStreetGoogleMapsTitle4( getActivity() ), 
    			NeaGestConfigManager.getStreetGoogleMapsSiteUrl4( getActivity() ), layoutButtons );
        
        return view;
    }
	
	/**
	 * Returns the new button, or null when the title or URL is null or empty, in which case
	 * nothing is added to the layout or to mButtons.
	 */
	private ToggleButton addButton( final String title, final String url, LinearLayout layoutButtons )
	{ 
		ToggleButton toggleButton = null;
		if( title != null 
			&& title.length() > 0 
			&& url != null 
			&& url.length() > 0 )
		{
			toggleButton = new ToggleButton( getActivity() );		
			toggleButton.setText( title );
			// Same text for both states, so a ToggleButton's default on/off captions never replace
			// the map title.
			toggleButton.setTextOn( title );
			toggleButton.setTextOff( title );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			toggleButton.setLayoutParams( params );	
			toggleButton.setOnClickListener( new View.OnClickListener() 
			{
				@Override
				public void onClick( View v ) 
				{
					// ToggleButton has already flipped its own state before this runs, so clearing
					// all and re-checking v keeps exactly one button checked even when the user
					// taps the one that is already on.
					for( ToggleButton button : mButtons )
					{
						button.setChecked( false );
					}
					((ToggleButton)v).setChecked( true );
					mWebView.loadUrl( url );	
				}
			});
			layoutButtons.addView( toggleButton );
			mButtons.add( toggleButton );
		}
		return toggleButton;
	}
	
	/**
	 * Creates two items, both shown in the action bar when there is room.
	 */
	@Override
    public void onCreateOptionsMenu( com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater ) 
    {    	
    	super.onCreateOptionsMenu( menu, inflater );
    	/*
		 * INFO MENU ITEM
		 */
		mMenuItemInfo = menu.add( "Credits" );
		mMenuItemInfo.setIcon( android.R.drawable.ic_menu_info_details );
		mMenuItemInfo.setShowAsAction( com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM );
		mMenuItemInfo.setOnMenuItemClickListener( new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick( com.actionbarsherlock.view.MenuItem item )
			{
				Intent intentCredits = new Intent( getActivity(), NLCreditsActivity.class );
				startActivity( intentCredits );
				return true;
			}
		});
		/**
		 * REFRESH MENU
		 */
		mMenuItemRefresh = menu.add( "Refresh" );
		mMenuItemRefresh.setIcon( R.drawable.ic_menu_refresh );
		mMenuItemRefresh.setShowAsAction( com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_IF_ROOM );
		mMenuItemRefresh.setOnMenuItemClickListener( new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick( com.actionbarsherlock.view.MenuItem item )
			{
				// performClick on the checked button toggles it off, then runs the click listener,
				// which checks it again and reloads its URL. If no button is checked, nothing
				// happens.
				for( ToggleButton button : mButtons )
				{
					if( button.isChecked() )
					{
						button.performClick();
						break;
					}
				}
				return true;
			}
		});
    }	
}

/*
 * Shows a privacy policy stored in the app configuration. getPrivacyPolicy fills company
 * placeholders from configured values. The result is wrapped as an HTML page and loaded into a
 * WebView, and the progress bar is hidden when the page finishes.
 */
package it.mivatra.neagestapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import it.mivatra.helper.NLHtmlHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.neagestapp.activity.core.NeaGestRootFragmentActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;

public class NeaGestPrivacyPolicyActivity extends NeaGestRootFragmentActivity 
{
	private ProgressBar mProgress;
	private WebView mWebView;
	
	@Override 
	protected void onCreate( Bundle savedInstanceState ) 
	{ 
		super.onCreate( savedInstanceState );
		setContentView( R.layout.neagest_activity_privacy_policy );

		//WEBVIEW
		mWebView = (WebView) findViewById( R.id.WebViewPrivacyPolicy ); 
		mWebView.setWebViewClient( new WebViewClient() 
	    {
			@Override
			public void onPageFinished( WebView view, String url )
			{
				super.onPageFinished( view, url );
				// mLoadingData is cleared only when the page has finished rendering.
				mLoadingData = false;
				mProgress.setVisibility( View.GONE );
			}
		});
		
		//PROGRESS BAR
		mProgress = (ProgressBar) findViewById( R.id.ProgresBarPrivacyPolicy );
		// Hidden from the start, and hidden again in onPageFinished, so it is never shown while
		// this screen is open.
		mProgress.setVisibility( View.GONE ); 
		
		//DISPLAY HTML
		String html = NLHtmlHelper.getCreatedHTMLPage( "Privacy Policy", getPrivacyPolicy(), true );
		// Loaded as UTF-8 text, not as a data: URL, so non-ASCII text stays readable and a '%' or
		// '#' in the policy is shown as it is.
		mWebView.loadDataWithBaseURL( null, html, "text/html", "UTF-8", null );
	} 
	
	public String getPrivacyPolicy()
	{
		// A null policy becomes an empty string and skips all substitution, so the page shows only
		// the wrapper from NLHtmlHelper.
		String html = NeaGestConfigManager.getPrivacyPolicy( this );
		if( html == null )
		{
			html = "";
		}
		else
		{
			// Each placeholder is replaced only when its value is non-empty; otherwise the literal
			// token, such as {@COMPANY_FAX@}, stays visible in the page. replace changes every
			// occurrence, not just the first.
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyName( this ) ) )
			{
				html = html.replace( "{@COMPANY_NAME@}", NeaGestConfigManager.getPrivacyPolicyCompanyName( this ) );
			}
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyOwner( this ) ) )
			{
				html = html.replace( "{@COMPANY_OWNER@}", NeaGestConfigManager.getPrivacyPolicyCompanyOwner( this ) );
			}
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyHeadquarters( this ) ) )
			{
				html = html.replace( "{@COMPANY_HEADQUARTERS@}", NeaGestConfigManager.getPrivacyPolicyCompanyHeadquarters( this ) );
			}
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyPhone( this ) ) )
			{
				html = html.replace( "{@COMPANY_PHONE@}", NeaGestConfigManager.getPrivacyPolicyCompanyPhone( this ) );
			}
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyFax( this ) ) )
			{
				html = html.replace( "{@COMPANY_FAX@}", NeaGestConfigManager.getPrivacyPolicyCompanyFax( this ) );
			}
			if( ! NLStringHelper.isNullOrEmpty( NeaGestConfigManager.getPrivacyPolicyCompanyEmail( this ) ) )
			{
				html = html.replace( "{@COMPANY_MAIL@}", NeaGestConfigManager.getPrivacyPolicyCompanyEmail( this ) );
			}
		}
		
		return html;
	}

	/**
	 * Nothing to reload; the content is fixed once onCreate has loaded it.
	 */
	@Override
	public void refresh(){}
	
	@Override
	public Intent manageBackPressed() 
	{
		// Returns no Intent for the back action.
		return null;
	}
	
}

/*
 * Credits screen whose publisher logo, credits image and site text all open the publisher's web
 * page, and whose more-apps image opens the publisher's store listing. The store address is built
 * by putting the publisher name into a placeholder in a string resource, with a second address
 * passed along when the first one is defined.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.mivatra.helper.NLUIHelper;

public class NLCreditsActivity extends NLBaseActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and must be, since the findViewById lookups
		// below only work once the content view exists.
		setContentView(R.layout.nl_credits);

		// One listener object is shared by the three views below, so all of them open the same
		// publisher page.
		View.OnClickListener nealogiclistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NLUIHelper.browser(NLCreditsActivity.this, getString(R.string.nl_publisher_url));
			}
		};
		
		ImageView nlLogo = (ImageView)findViewById(R.id.ImgViewMivatra);		
		nlLogo.setOnClickListener(nealogiclistener);

		ImageView creditslink = (ImageView)findViewById(R.id.ImgViewCredits);		
		creditslink.setOnClickListener(nealogiclistener);
		
		TextView site = (TextView)findViewById(R.id.TxtViewSite);		
		site.setOnClickListener(nealogiclistener);
		
		ImageView moreapps = (ImageView)findViewById(R.id.ImgViewMoreApps);		
		moreapps.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				pubblisherMoreApps();
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Replaces {%publisher_name%} in each template, so a template "pub:{%publisher_name%}" with
	 * name "demo" becomes "pub:demo".
	 */
	public boolean pubblisherMoreApps() {
		String baseurl = getString(R.string.nl_market_publisher_intent_url);
		String alternateurl = getString(R.string.nl_market_publisher_url);
		String publishername = getString(R.string.nl_publisher_name);

		// An empty or null intent template uses only the alternate address; otherwise both are
		// passed, the alternate as the second argument.
		if(baseurl!=null && baseurl.length()!=0)
			return NLUIHelper.browser(NLCreditsActivity.this, baseurl.replace("{%publisher_name%}",publishername), alternateurl.replace("{%publisher_name%}",publishername));
		else
			return NLUIHelper.browser(NLCreditsActivity.this, alternateurl.replace("{%publisher_name%}",publishername));
	}	
}

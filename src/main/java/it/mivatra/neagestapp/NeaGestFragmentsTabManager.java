/*
 * Maps the app's five tabs to tag strings and screen positions, and adapts the shared fragment tab
 * manager to this app. Tags are the enum constant names, so toString and getTabByTag convert
 * between constants and tags. Positions depend on whether the cart tab exists, which is checked
 * through NeaGestAppActivity.CanUserCart on every lookup. The manager overrides supply the home
 * tag and the position-to-tag lookup, toggle the action bar's up arrow by back-stack depth, and
 * handle tab errors by restarting NeaGestAppActivity.
 */
package it.mivatra.neagestapp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TabHost;

import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManager;

public class NeaGestFragmentsTabManager extends NLFragmentsTabManager{	
	
	public static enum mTabEnum {
		NeaGestHome,
		NeaGestProducts,
		NeaGestNews,
		NeaGestCart,
		NeaGestProfile;
		
		/**
		 * Returns a fixed number for each constant whether or not the cart tab exists, unlike
		 * getTabByPos. Profile gives 5, so the values skip 4.
		 */
		public int getValue(){
			int res = 0;
			if (this.equals(NeaGestHome))
				res = 0;
			else if (this.equals(NeaGestProducts))
				res = 1;
			else if (this.equals(NeaGestNews))
				res = 2;
			else if (this.equals(NeaGestCart))
				res = 3;
			else if (this.equals(NeaGestProfile))
				res = 5;
			return res;
		}
		
		@Override
		public String toString(){
			return name();
		}
		
		public static mTabEnum getHome(){
			return NeaGestHome;
		}
		
		/**
		 * Compares the tag with each constant's name. An unknown tag returns null, and a null tag
		 * throws NullPointerException from tag.equals.
		 */
		public static mTabEnum getTabByTag(String tag){
			mTabEnum mte = null;
			if (tag.equals(NeaGestHome.toString()))
				mte = NeaGestHome;
			else if (tag.equals(NeaGestProducts.toString()))
				mte =  NeaGestProducts;
			else if (tag.equals(NeaGestNews.toString()))
				mte =  NeaGestNews;
			else if(tag.equals(NeaGestCart.toString()))
				mte = NeaGestCart;
			else if (tag.equals(NeaGestProfile.toString()))
				mte = NeaGestProfile;
			return mte;
		}
		
		/**
		 * Positions shift with the cart tab, which exists when buying or booking is on: then 3 is
		 * Cart and 4 is Profile. Without it, Cart has no position and 3 is Profile. Any other
		 * position returns null.
		 */
		public static mTabEnum getTabByPos(Context context, int pos){
			mTabEnum mte = null;
			if (pos == 0)
				mte = NeaGestHome;
			else if (pos == 1)
				mte = NeaGestProducts;
			else if (pos == 2)
				mte = NeaGestNews;
			else if (NeaGestAppActivity.CanUserCart(context)) {
				if (pos == 3)
					mte = NeaGestCart;
				else if (pos == 4)
					mte = NeaGestProfile;
			} else if (pos == 3)
				mte = NeaGestProfile;
			return mte;
		}
    }

	public NeaGestFragmentsTabManager(FragmentActivity activity,
			TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
	}

	@Override
	public void manageBackDisplayAtHome() {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		// This is true for zero or one back-stack entries, so the up arrow appears only from two
		// entries on. For example, with one entry on the stack it stays hidden.
		if (count - 1 <= 0) {
			((NeaGestAppActivity) mActivity).setDisplayHomeAsUpEnabled(false);
		} else {
			((NeaGestAppActivity) mActivity).setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void manageTabException(Exception ex) {
		final Intent intent = new Intent(mActivity, NeaGestAppActivity.class);
		// CLEAR_TOP finishes any activities above an existing NeaGestAppActivity in the task,
		// instead of stacking a new copy over them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.startActivity(intent);
	}

	@Override
	public String getTabByPos(Context context, int pos) {
		// Turns the position into an enum constant, which depends on the cart setting, and returns
		// that constant's name as the tag.
		return mTabEnum.getTabByPos(context, pos).toString();
	}

	@Override
	public String getTagHome() {
		return mTabEnum.getHome().toString();
	}
	
}

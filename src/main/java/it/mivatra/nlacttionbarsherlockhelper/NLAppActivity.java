/*
 * Abstract activity base that routes Back and Up navigation through one subclass-supplied intent
 * and offers option-menu helpers that act on mMenu by item id. It also holds static UI helpers any
 * context can call: one turns a failed request's exception into a localized alert dialog, one
 * recursively installs touch listeners that hide the soft keyboard, and one recursively enables or
 * disables a view tree. The nested MenuFragment inflates the shared menu and stores its refresh
 * item in a static field that every instance of the activity reads.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonSyntaxException;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.nlacttionbarsherlockhelper.core.NLAppConfigManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * This is the activity Base called by all activities of your Android Application.
 *
 */
public abstract class NLAppActivity extends NLBaseActivity{
	
	/**
	 * Static, so it is shared by every instance and holds the refresh item of whichever
	 * MenuFragment last built its menu.
	 */
	protected static MenuItem mActionRefresh;

	protected Fragment mMenuFragment;
	
	/**
	 * Menu the option helpers below search by id; it must be non-null and contain the item before
	 * any of them is called.
	 */
	protected Menu mMenu;
	
	/**
	 * Cleared in onStop so a stopped activity is not treated as still loading.
	 */
	protected boolean mLoadingData;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Fragment that only contributes menu items; setHasOptionsMenu(true) is what makes the host
	 * call its onCreateOptionsMenu.
	 */
	public static class MenuFragment extends SherlockFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
        	// Go ahead and add our options to the menu.
			setHasOptionsMenu(true);
	    }

	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    	// We can add the options in the fragment's onCreateOptionsMenu() method.
	    	// If we have a refresh fragment we take care of it here with MenuItem refresh as an instance variable
	    	
	        inflater.inflate(R.menu.nl_menu, menu);
	        
	        // Written to the outer class's static field, so the host activity can show or change
	        // the refresh item later.
	        mActionRefresh = menu.findItem(R.id.action_refresh);
	    }
	    
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Reset after super.onStop(); any load still running is no longer counted as in progress.
		mLoadingData = false;
	}
		
	/* Activity Navigation Stack Management Start Here */
	
	public abstract Intent manageBackPressed();

	/**
	 * Up navigation uses the same intent as Back, so both go to one destination.
	 */
	public Intent getSupportParentActivityIntent() {
		return manageBackPressed();
	}	
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so this method does not finish the activity; a null
		// intent makes Back do nothing.
		Intent b = manageBackPressed();
		if(b!=null){
			startActivity(b);
		}
	}
	
	/* Activity Navigation Stack Management Stop Here */
	
	/* OPTION MENU Management Start Here */
	
	public abstract void refresh();
	
	protected void hideOption(int menuID) {
		// findItem returns null for an id missing from mMenu, so the id must exist in the inflated
		// menu.
		mMenu.findItem(menuID).setVisible(false);
	}

	protected void showOption(int menuID) {
		mMenu.findItem(menuID).setVisible(true);
	}

	protected void setOptionTitle(int menuID, String title) {
		MenuItem m = mMenu.findItem(menuID);
		m.setTitle(title);
	}
	
	protected void setOptionIcon(int menuID, int resourceID) {
		MenuItem m = mMenu.findItem(menuID);
		m.setIcon(resourceID);
	}	
	
	/* OPTION MENU Management Stop Here */
	
	
	public static void loadHeader(Context activity, UITableView tableView)
	{
		 // Only logs native heap figures in KB, each byte count divided by 1024 (5242880 bytes
		 // logs as 5120); the table view is not touched.
		 NLLoggerHelper.log(Log.INFO, activity.getClass().getName(),"loadHeader " + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 +" | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(activity));
	}	
	
	public static void openClientURL(Context activity) {
		NLLoggerHelper.log(Log.INFO, activity.getClass().getName(),"openClientURL " + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 +" | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(activity));
	}	
	
	/**
	 * Picks an alert text by exception type, testing in this order; only the first matching branch
	 * shows a dialog, and the activity is passed to NLDialogueHelper.alert.
	 */
	public static void manageException(Context activity, Exception e) {
		// HttpHostConnectException extends ConnectException, a SocketException, so one
		// connection-error text covers all three types.
		if(e instanceof UnknownHostException || e instanceof HttpHostConnectException || e instanceof SocketException)
		{
			NLDialogueHelper.alert(activity, NLAppConfigManager.getLabelErrorConnection(activity));			
		}
		else if(e instanceof SocketTimeoutException)
		{
			NLDialogueHelper.alert(activity, NLAppConfigManager.getLabelErrorConnectionTimeout(activity));
		}
		else if(e instanceof JsonSyntaxException)
		{
			NLDialogueHelper.alert(activity, NLAppConfigManager.getLabelErrorSyntaxDataReceved(activity));
		}
		else if(e instanceof NullPointerException)
		{
			NLDialogueHelper.alert(activity, NLAppConfigManager.getLabelErrorConnectionInterrupted(activity));
		}
		else {			
			// Fallback text is the generic label, a space, then the message; a null message is
			// formatted as the word "null".
			NLDialogueHelper.alert(activity, String.format("%s %s", NLAppConfigManager.getLabelErrorGeneric(activity), e.getMessage()));
		}
	}	
	

	/**
	 * Walks the tree depth first from view; touching any view that is not an EditText hides the
	 * keyboard and moves focus to originalView, which takes focus off the text box.
	 */
	public static void setupUI(final Context activity, final View originalView, View view) {

	    // Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	    	view.setOnTouchListener(new View.OnTouchListener() {
	    		
	    		@Override
	    		public boolean onTouch(View v, MotionEvent event) {
	    			// The cast means activity must be an Activity, not just any Context, or the
	    			// touch throws ClassCastException.
	    			NLKeyboardHelper.hideSoftKeyboard((Activity) activity);
	    			originalView.requestFocus();
	    			// Returning false leaves the touch unconsumed, so the view's own click and
	    			// touch handling still runs.
	    			return false;
	    		}
	    	});
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(activity, originalView, innerView);
	        }
	    }
	}

	/**
	 * Sets enabled on view and, for a ViewGroup, on every descendant; disabling a form container
	 * disables all its children too.
	 */
	public static void enableGUI(boolean enable, View view) {
		if(!(view instanceof ViewGroup))
	    	view.setEnabled(enable);

		if (view instanceof ViewGroup) {
			view.setEnabled(enable);
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            enableGUI(enable, innerView);
	        }
	    }
	}	
    
}

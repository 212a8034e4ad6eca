package it.mivatra.neagestapp.activity.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.JsonSyntaxException;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.nlacttionbarsherlockhelper.NLBaseActivity;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Base for screens built on NLBaseActivity. Subclasses supply the back-navigation target and the
 * reload logic.
 */
public abstract class NeaGestRootActivity extends NLBaseActivity {

	protected Menu mMenu;
	protected Fragment mMenuFragment;
	//Just for the refresh menu
	protected static MenuItem mActionRefresh;
	/**
	 * Set back to false whenever the activity stops.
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

	@Override
	protected void onStop() {
		super.onStop();
		mLoadingData = false;
	}

	/**
	 * Returns the screen to open on back or up. A null result makes a back press do nothing here.
	 */
	public abstract Intent manageBackPressed();

	public abstract void refresh();

	/**
	 * Up navigation reuses the back target, so both lead to the same screen.
	 */
	public Intent getSupportParentActivityIntent() {
		return manageBackPressed();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so with a null intent the user stays on this
		// screen.
		Intent i = manageBackPressed();
		if(i != null){
			startActivity(i);
		}
	}

	/**
	 * Hide a menu item on the screen
	 * 
	 * @param id
	 */
	protected void hideOption(int id) {
		// mMenu must already be assigned and contain an item with this id before any of these
		// option helpers is called.
		MenuItem item = mMenu.findItem(id);
		item.setVisible(false);
	}

	/**
	 * Set a menu item visibile on the screen
	 * 
	 * @param id
	 */
	protected void showOption(int id) {
		MenuItem item = mMenu.findItem(id);
		item.setVisible(true);
	}

	/**
	 * Set a new title for a specific Menu Item
	 * 
	 * @param id
	 * @param title
	 */
	protected void setOptionTitle(int id, String title) {
		MenuItem item = mMenu.findItem(id);
		item.setTitle(title);
	}

	/**
	 * Set a new icon for a specific Menu Item
	 * 
	 * @param id
	 * @param iconRes
	 */
	protected void setOptionIcon(int id, int iconRes) {
		MenuItem item = mMenu.findItem(id);
		item.setIcon(iconRes);
	}

	/**
	 * This method loads the header view into the given table view
	 * 
	 * @param context
	 * @param tableView
	 */
	public static void loadHeader(Context context, UITableView tableView) {

		// Heap sizes are divided by 1024 and logged in KB. For example, 8388608 bytes is logged as
		// 8192.
		NLLoggerHelper.log(Log.INFO, context.getClass().getName(),
				"loadHeader " + Debug.getNativeHeapAllocatedSize() / 1024 + "/" + Debug.getNativeHeapSize() / 1024 + " | Free: " + Debug.getNativeHeapFreeSize() / 1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(context));

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. It is attached only when it is wrapped and set as the table
		// header below.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.neagest_header_view, null);

		UIAsyncImageView imageViewLogo = (UIAsyncImageView) view.findViewById(R.id.UIAsyncImageViewNeagestHeader);
		imageViewLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the clicked view's context, which redirectToSite casts to Activity.
				redirectToSite(v.getContext());
			}
		});

		UITableViewCellView vi = new UITableViewCellView(view);

		tableView.setTableHeaderView(vi);
	}

	/**
	 * Opens the configured header redirect site in the browser
	 * 
	 * @param c
	 */
	public static void redirectToSite(Context c) {
		// With no URL configured, a tap on the logo does nothing. c must be an Activity, or the
		// cast on the next line throws.
		if(!NLStringHelper.isNullOrEmpty(NeaGestConfigManager.getHeaderRedirectSiteURL(c))){
			NLUIHelper.browser((Activity)c, NeaGestConfigManager.getHeaderRedirectSiteURL(c));
		}
	}

	/**
	 * This method manage exceptions e display message to end user
	 * 
	 * @param c
	 * @param e
	 */
	public static void manageException(Context c, Exception e){
		
		// HttpHostConnectException is a ConnectException, and so also a SocketException. Every
		// connection failure therefore lands here. SocketTimeoutException is not a
		// SocketException, so it reaches the next branch.
		if (( e instanceof UnknownHostException ) || ( e instanceof HttpHostConnectException ) || ( e instanceof SocketException )) {
			NLDialogueHelper.alert(c, String.format("Impossibile connettersi al Server! Controlla se sei connesso a Internet."));
		} else if ( e instanceof SocketTimeoutException ) {
			NLDialogueHelper.alert(c, String.format("Il server non ha risposto nel tempo previsto!" ));
		} else if ( e instanceof JsonSyntaxException ) {
			// A malformed JSON reply is shown to the user as a connection failure.
			NLDialogueHelper.alert(c, String.format( "Impossibile connettersi al Server!" ));
		} else if ( e instanceof NullPointerException ) {
			// Any NullPointerException, wherever it was thrown, is reported as an interrupted
			// transfer.
			NLDialogueHelper.alert(c, String.format( "Comunicazione dati interrotta! Controlla se sei connesso a Internet" ));
		} else {
			// If e.getMessage() is null, String.format prints the text "null".
			NLDialogueHelper.alert(c, String.format("Errore avvenuto durante l'esecuzione della richiesta: %s", e.getMessage()));
		}
	}

	/**
	 * This method allow us to setup our UI in order to hide keyboards on touch event and in each screen
	 * we can use it

	 * @param context
	 * @param tableView
	 * @param view
	 */
	public static void setupUI(final Context context,final UITableView tableView,View view) {

		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {
			// Every view except an EditText gets this listener, containers included. Touching
			// outside a text field hides the keyboard, while touching a field keeps it open.
			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// context must be an Activity for this cast.
					NLKeyboardHelper.hideSoftKeyboard((Activity)context);
					// Moving focus to the table takes it away from the field being edited.
					tableView.requestFocus();//requestFocus from tableview
					// Returning false leaves the touch unconsumed, so clicks and scrolling still
					// reach the view.
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {

				View innerView = ((ViewGroup)view).getChildAt(i);

				// Walks the whole subtree as it exists now. Children added later get no listener.
				setupUI(context,tableView,innerView);
			}
		}
	}

	/**
	 * Enable or disable all gui
	 * 
	 * @param enable
	 * @param view
	 */
	public static void enableGUI(boolean enable, View view) {

		// Every view, leaf or container, is enabled or disabled once. Containers then recurse into
		// their children.
		if(!(view instanceof ViewGroup)){

			view.setEnabled(enable);
		}

		if (view instanceof ViewGroup) {

			view.setEnabled(enable);

			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				enableGUI(enable, innerView);
			}
		}
	}

	/**
	 * This public class is a Menu fragment using the action bar
	 *
	 */
	public static class MenuFragment extends SherlockFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this, onCreateOptionsMenu below is never called.
			setHasOptionsMenu(true);
		}

		@Override    
		public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {

			inflater.inflate(R.menu.neagest_menu, menu);
			// Stored in a static field, so every instance sees the refresh item of the most
			// recently inflated menu.
			mActionRefresh = menu.findItem(R.id.action_refresh);
		}
	}

}

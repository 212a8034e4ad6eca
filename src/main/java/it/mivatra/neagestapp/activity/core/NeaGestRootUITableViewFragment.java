/*
 * Abstract base for fragments built around a UITableView. Subclasses must set mTableView before
 * onResume, because onResume applies the configured rounded-section setting to it and onPause
 * unbinds its drawables. onPause always asks NeaGestManager to release its request and resets
 * mLoadingData, whether or not a load was running. A private detached flag gates enableGUI and
 * manageException, so errors that arrive after detach are only logged. The options menu adds an
 * optional Location item, then Credits and Refresh, each handled by its own listener.
 */
package it.mivatra.neagestapp.activity.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.nlacttionbarsherlockhelper.NLCreditsActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;

public abstract class NeaGestRootUITableViewFragment extends SherlockFragment {

	/**
	 * Own attachment flag, separate from Fragment.isDetached(); false from onAttach and onResume,
	 * true from onDetach.
	 */
	private boolean mDetached;
	/**
	 * Kept so hideMenuItemRefresh() can reach it; null until onCreateOptionsMenu has run.
	 */
	private MenuItem mMenuItemRefresh;
	private MenuItem mMenuItemInfo;
	private MenuItem mMenuItemLocation;
	protected boolean mLoadingData;
	/**
	 * Not assigned here; subclasses must set it before onResume, onPause, loadHeader or enableGUI
	 * use it.
	 */
	protected UITableView mTableView;
	protected LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		// The superclass view is returned unchanged; only the inflater is kept, for subclasses.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		//Reinitialize this flags for updated data(Like UITableView rounded)
		mDetached = false;
		// Reset because onPause already released any pending request, so no load is in progress on
		// return.
		mLoadingData = false;
		
		// Read again on every resume, so a changed configuration takes effect when the user
		// returns to this screen.
		mTableView.setHasRoundedSection(NeaGestConfigManager.uiTableViewRounded(getActivity()));

		NLKeyboardHelper.hideSoftKeyboard(getActivity());

	}

	/**
	 * Method that will be called when the Activity's Fragment is currently being paused.
	 */
	@Override
	public void onPause() {

		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "on Pause");

		NLKeyboardHelper.hideSoftKeyboard(getActivity());

		//Always release immediately this request
		NeaGestManager.getInstance().releaseRequest();

		mLoadingData = false;

		// Drawables are unbound on every pause, after the request release and before the GC hint.
		NeaGestAppActivity.unbindDrawables(mTableView);

		//Say to Gc to free objects and space memory
		System.gc();

		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {

		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "on Attach");
		super.onAttach(activity);
		mDetached = false;
	}

	@Override
	public void onDetach() {

		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "on Detach");

		NLKeyboardHelper.hideSoftKeyboard(getActivity());

		// In the usual order onPause has already cleared mLoadingData, so this release runs only
		// if a load was started after the pause.
		if(!isDetached() && mLoadingData){

			NeaGestManager.getInstance().releaseRequest();
			mLoadingData = false;
		}

		//Say to Gc to free objects and space memory
		mDetached = true;
		if(!isDetached()){
			System.gc();
		}

		super.onDetach();
	}

	public abstract void refresh();

	/**
	 * 
	 * @param tableView
	 */
	public void setupUI(UITableView tableView) {

		// The table view is both the focus target and the root whose descendants get the touch
		// handling.
		NeaGestAppActivity.setupUI(getActivity(),tableView,tableView);
	}

	public void loadHeader() {

		NeaGestAppActivity.loadHeader(getActivity(),mTableView);
	}

	/**
	 * Enable or disable the view on the screen.
	 * 
	 * @param enable
	 */
	public void enableGUI(boolean enable) {

		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"enableGUI");
		if(!mDetached){

			// mTableView is the root passed on, so only the table and its children are toggled.
			NeaGestAppActivity.enableGUI(enable,mTableView);
		}
	}

	/**
	 * Just a centralization of the execption in order to improve code control
	 * 
	 * @param e
	 */
	public void manageException(Exception e){

		mLoadingData = false;

		//If is detached only log it, otherwise show an alert and re-enable the GUI
		if(mDetached == true){

			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		}else{

			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
			NeaGestAppActivity.manageException(getActivity(), e);
			// Re-enabled so that a screen disabled while the request ran becomes usable again
			// after the alert.
			enableGUI(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {

		// Location is added only when the home screen is not custom and a maps URL is configured;
		// with an empty URL the menu holds just Credits and Refresh, and mMenuItemLocation stays
		// null.
		if(!NeaGestConfigManager.homeCustom(getActivity()) && !NLStringHelper.isNullOrEmpty(NeaGestConfigManager.getStreetGoogleMapsSiteUrl(getActivity()))){

			mMenuItemLocation = menu.add("Location");
			mMenuItemLocation.setIcon(R.drawable.ic_menu_pin);
			mMenuItemLocation.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			mMenuItemLocation.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					// The URL is read again at click time, so the current configuration is used.
					NLUIHelper.browser(getActivity(), NeaGestConfigManager.getStreetGoogleMapsSiteUrl(getActivity()));
					return true;
				}
			});
		}

		mMenuItemInfo = menu.add("Credits");
		mMenuItemInfo.setIcon(android.R.drawable.ic_menu_info_details);
		mMenuItemInfo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mMenuItemInfo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Credits opens a separate NLCreditsActivity on top of the host activity.
				Intent intent = new Intent(getActivity(), NLCreditsActivity.class);
				startActivity(intent);
				return true;
			}
		});

		mMenuItemRefresh = menu.add("Refresh");
		mMenuItemRefresh.setIcon(R.drawable.ic_menu_refresh);
		mMenuItemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mMenuItemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				refresh();
				return true;
			}
		});

	}

	public void hideMenuItemRefresh(){

		// Throws NullPointerException if called before onCreateOptionsMenu has created the item.
		mMenuItemRefresh.setVisible(false);
	}

}

/*
 * Abstract base for the app's Sherlock fragments. It keeps the inflater and view, a loading flag,
 * and its own detached flag, which onAttach, onResume and onDetach keep current. When the fragment
 * pauses or detaches, it hides the keyboard; if mLoadingData is set, it also asks the shared
 * NeaGestManager to release its request and clears the flag. The options menu adds one Refresh
 * item that calls the subclass's refresh(). enableGUI and manageException pass work to static
 * helpers on NeaGestAppActivity only while the fragment is attached.
 */
package it.mivatra.neagestapp.activity.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.core.NeaGestManager;

public abstract class NeaGestRootFragment extends SherlockFragment {

	protected View mView;
	protected LayoutInflater mInflater;
	/**
	 * Read by onPause and onDetach to decide whether a request must be released; this class only
	 * ever sets it back to false.
	 */
	protected boolean mLoadingData;
	/**
	 * Own attachment flag, separate from Fragment.isDetached(), which reports only a
	 * FragmentTransaction detach; cleared on attach and resume, set in onDetach.
	 */
	protected boolean mDetached;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		// Kept exactly as the superclass returns it, so it stays null unless a subclass supplies a
		// view; enableGUI passes this field on.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this flag onCreateOptionsMenu below is never called and the Refresh item does
		// not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mDetached = false;

		NLKeyboardHelper.hideSoftKeyboard(getActivity());
	}

	/**
	 * Method that will be called when the Activity's Fragment is currently being paused.
	 */
	@Override
	public void onPause() {

		NLKeyboardHelper.hideSoftKeyboard(getActivity());

		// Releases only when a load was started, so pausing an idle fragment leaves the shared
		// manager's request alone.
		if(mLoadingData){

			NeaGestManager.getInstance().releaseRequest();
			mLoadingData = false;
		}

		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mDetached = false;
	}

	@Override
	public void onDetach() {

		NLKeyboardHelper.hideSoftKeyboard(getActivity());

		if(!isDetached() && mLoadingData){

			NeaGestManager.getInstance().releaseRequest();
			mLoadingData = false;
		}

		//Say to Gc to free objects and space memory
		if(!isDetached()){
			System.gc();
		}
		mDetached = true;

		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		MenuItem menuItemRefresh = menu.add("Refresh");
		menuItemRefresh.setIcon(R.drawable.ic_menu_refresh);
		menuItemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				refresh();
				return true;
			}
		});

	}

	/**
	 * Enable or disable the view on the screen.
	 * 
	 * @param enable
	 */
	public void enableGUI(boolean enable) {

		NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"enableGUI");
		// Skips the view walk once onDetach has set mDetached.
		if(!mDetached){

			NeaGestAppActivity.enableGUI(enable,mView);
		}
	}

	/**
	 * Just a centralization of the execption in order to improve code control
	 * 
	 * @param e
	 */
	public void manageException(Exception e){

		// Cleared first, so a later pause or detach will not try to release a request that has
		// already failed.
		mLoadingData = false;

		//If is detached only log it, otherwise show an alert
		if(mDetached){

			// Once detached, getActivity() returns null, so no dialog is attempted, only a log
			// line.
			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		}else{

			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
			NeaGestAppActivity.manageException(getActivity(),e);
		}
	}

	public abstract void refresh();

}

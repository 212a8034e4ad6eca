/*
 * Abstract fragment base that keeps a flag of whether it is attached and a flag of whether it is
 * loading, and uses the two to decide whether to cancel the app manager's request and whether
 * error handling may touch the UI. The manager is fetched once the activity exists and released on
 * pause, and on detach while loading. Each resume, pause and detach hides the soft keyboard.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.nlacttionbarsherlockhelper.core.NLAppManager;

/**
 * This is an abstract fragment to use on the activity for fragments specific behavior
 *
 */
public abstract class NLRootFragment extends SherlockFragment {

	protected LayoutInflater mInflater;

	protected View mView;

	protected MenuItem mRefresh;
	
	/**
	 * Filled from getAppManager in onActivityCreated; each use checks it for null first.
	 */
	private NLAppManager mAppManager;
	
	/**
	 * This fragment's own attachment flag, separate from the framework's isDetached(); it is
	 * cleared in onAttach and onResume and set at the end of onDetach.
	 */
	private boolean mDetached;
	
	protected boolean mLoadingData;
	
	public abstract NLAppManager getAppManager();

	public abstract void refresh();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;

		// The returned view is also kept in mView, which enableGUI later passes to the recursive
		// enable helper.
		mView = super.onCreateView(inflater, container, savedInstanceState);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		mAppManager = this.getAppManager();

		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		
		mDetached=false;
		
		super.onResume();
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
	}
	
	@Override
	public void onPause() {
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
		if(mAppManager!=null)
		{
			// Any running request is released on every pause, whether or not a load is marked as
			// in progress.
			mAppManager.releaseRequest();
		}
		
		mLoadingData=false; 
				
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mDetached=false;
		
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
		// isDetached() is the framework's flag, not mDetached; the request is released here only
		// while a load is marked as running.
		if (!isDetached() && mLoadingData) {			
			
			if(mAppManager!=null)
			{				
				mAppManager.releaseRequest();
			}
		
			mLoadingData=false;
		}
		
		mDetached = true;
		
		super.onDetach();
	}

	
	/**
	 * Always ends the load; once detached it only logs, since there is no activity to show an
	 * alert in or views to re-enable.
	 */
	public void manageException(Exception e) {
		
		mLoadingData=false;
		
		if(mDetached)
		{
			NLLoggerHelper.log(android.util.Log.INFO, this.getClass().getName(), "manageException");	
		}
		else
		{
			NLLoggerHelper.log(android.util.Log.INFO, this.getClass().getName(), "manageException");
						
			NLAppActivity.manageException(getActivity(), e);
			
			// Turns the UI back on, which lets a screen disabled for a load accept input again
			// after the error alert.
			enableGUI(true);			
		}
	}		

	protected void hideOption(MenuItem m) {
		if (m != null)
			m.setVisible(false);
	}

	protected void showOption(MenuItem m) {
		if (m != null)
			m.setVisible(true);
	}
	
	public void enableGUI(boolean enable)
	{
		NLLoggerHelper.log(android.util.Log.INFO, this.getClass().getName(),"enableGUI");
		if(!mDetached)
		{
			// mView must be non-null here, because the helper calls setEnabled on it.
			NLAppActivity.enableGUI(enable,mView);
		}
	}
}

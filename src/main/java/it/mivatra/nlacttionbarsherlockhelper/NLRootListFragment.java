/*
 * Base list fragment that ties an app manager's pending request to the fragment lifecycle.
 * onActivityCreated takes the manager from the subclass and caches the list view. Pause and detach
 * abort the request and clear the loading flag, and resume and pause hide the soft keyboard.
 * manageException clears the loading flag and passes the error to NLAppActivity only while the
 * fragment is attached.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.nlacttionbarsherlockhelper.core.NLAppManager;

public abstract class NLRootListFragment extends SherlockListFragment {

	protected ListView mListView;
	/**
	 * Set true in onDetach and false in onAttach and onResume; manageException reads it to skip UI
	 * error handling once detached.
	 */
	private boolean mDetached = false;
	protected MenuItem mRefresh;
	
	//Is Loading data
	protected boolean mLoadingData = false;	
	
	protected int mPositionSelected;
	
	private NLAppManager mAppManager;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Until this runs mAppManager stays null, and the null checks in onPause and onDetach then
        // skip releaseRequest.
        mAppManager = getAppManager();
                
        setHasOptionsMenu(true);
        
        mListView = getListView();
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		mDetached = false;
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "Attach");
		super.onAttach(activity);
		mDetached = false;
	}
	
	@Override
	public void onPause() {
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "Pause");
		
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "on Pause");
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
		//abandon any connection
		if (mAppManager != null){
			mAppManager.releaseRequest();
		}
		
		mLoadingData = false;
		
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "Detach");
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());

		// isDetached is the framework flag, separate from mDetached; here the request is released
		// only if loading was still in progress.
		if (!isDetached()){
			if (mLoadingData){
				//abandon any connection
				if (mAppManager != null){
					mAppManager.releaseRequest();
				}
				
				mLoadingData = false;				
			}
		}
		mDetached = true;
		super.onDetach();
	}
	
	public abstract NLAppManager getAppManager();
	
	public abstract void refresh();

	/**
	 * May be called after detach, for example from a request callback; then it only logs and shows
	 * nothing through the activity.
	 */
	public void manageException(Exception e){
		//Not loading data
		mLoadingData = false;
		
		if (mDetached){
			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		}else{
			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
			NLAppActivity.manageException(getActivity(), e);
		}		
	}

	/**
	 * Hide this option from menu
	 * @param item
	 */
	protected void hideOption(MenuItem item){
		if (item!=null)item.setVisible(false);
	}
	
	/**
	 * Show this option from menu
	 * @param item
	 */
	protected void showOption(MenuItem item){
		if (item!=null)item.setVisible(true);
	}	

}

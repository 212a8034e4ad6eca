/*
 * Base fragment for a UITableView screen, with the same request and keyboard lifecycle handling as
 * the list fragment plus a Refresh action bar item that calls the subclass's refresh. onResume
 * applies hasRoundedSection to mTableView, and onPause unbinds the table's drawables and calls
 * System.gc. enableGUI and manageException touch the table only while mDetached is false, and
 * after an error the table is enabled again. setupUI and loadHeader delegate to NLAppActivity with
 * the current activity.
 */
package it.mivatra.nlacttionbarsherlockhelper;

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
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.nlacttionbarsherlockhelper.core.NLAppManager;

public abstract class NLRootUITableViewFragment extends SherlockFragment {

	/**
	 * Not assigned in this class; a subclass must set it before onResume, which calls
	 * setHasRoundedSection on it.
	 */
	protected UITableView mTableView;
	private boolean mDetached;
	
	//Is Loading data
	protected boolean mLoadingData = false;
	private MenuItem mMenuItemRefresh;
	private NLAppManager mAppManager;
	
	protected LayoutInflater mInflater;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// Kept so subclasses can inflate views later; the returned view is whatever the superclass
		// gives.
		mInflater = inflater;
		
		return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mAppManager = getAppManager();
        
        setHasOptionsMenu(true);                
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		mDetached = false;
		// Unlike the list fragment, resume also resets the loading flag, so a request left over
		// from before the pause is not treated as running.
		mLoadingData = false;
		mTableView.setHasRoundedSection(hasRoundedSection());		
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
	}
	
	@Override
	public void onPause() {
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "on Pause");
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
		//abandon any connection
		if (mAppManager != null){
			mAppManager.releaseRequest();
		}
		
		mLoadingData = false;
				
		// Runs on every pause, not only on teardown, and comes before System.gc so the unbound
		// drawables can be collected.
		NLAppActivity.unbindDrawables(mTableView);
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
		// isDetached is read before super.onDetach, so it still reports the framework state from
		// before this call.
		if (!isDetached()){
			System.gc();
		}
		super.onDetach();
	}
	
	public abstract NLAppManager getAppManager();
	
	public abstract void refresh();
	public abstract boolean hasRoundedSection();	
	
	public void setupUI(UITableView tableView){
		// The same table is passed as both the second and the third argument.
		NLAppActivity.setupUI(getActivity(), tableView, tableView);
	}
	
	public void loadHeader(){
		NLAppActivity.loadHeader(getActivity(), mTableView);
	}
	
	public void enableGUI(boolean enable){	
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "enableGUI");
		// After onDetach has run, enable calls are ignored and the table of a detached fragment is
		// left as it is.
		if (!mDetached){
			NLAppActivity.enableGUI(enable, mTableView);
		}		
	}	
	
	public void manageException(Exception e){
		//Not loading data
		mLoadingData = false;
		
		if (mDetached){
			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		}else{
			NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
			NLAppActivity.manageException(getActivity(), e);
			// Re-enables the table after the error is reported, so controls disabled during a
			// request become usable again.
			enableGUI(true);
		}		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// A new item is added each time the menu is created, and the field is replaced, so
		// hideMenuItemRefresh affects only the latest item.
		mMenuItemRefresh =  menu.add("Refresh");
		mMenuItemRefresh.setIcon(R.drawable.ic_menu_refresh);		
		mMenuItemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		mMenuItemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			public boolean onMenuItemClick(MenuItem item) {				
				refresh();
				// Returning true marks the click as handled.
				return true;
			}
		});
		
	}
	
	/**
	 * Does nothing before onCreateOptionsMenu has run.
	 */
	public void hideMenuItemRefresh(){
		if (mMenuItemRefresh!=null)mMenuItemRefresh.setVisible(false);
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

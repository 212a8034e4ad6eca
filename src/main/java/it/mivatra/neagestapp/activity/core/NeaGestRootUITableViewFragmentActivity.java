/*
 * Base activity for screens built around a UITableView. It forwards header loading, enabling,
 * setup and error handling to static helpers on NeaGestAppActivity. Any options item that reaches
 * onOptionsItemSelected and the back key both go through the subclass's manageBackPressed. A
 * headless fragment adds a Refresh action that calls the subclass's refresh. createMenu must run
 * before showMenu or hideMenu, since those use the fragment it stores in mFragment.
 */
package it.mivatra.neagestapp.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;

public abstract class NeaGestRootUITableViewFragmentActivity extends SherlockFragmentActivity {
	protected UITableView mTableView;
	protected boolean mLoadingData;
	protected Fragment mFragment;
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Runs on every resume, so returning to this screen never leaves the soft keyboard open.
		NLKeyboardHelper.hideSoftKeyboard(this);
	}
	
	public void loadHeader(){
		NeaGestAppActivity.loadHeader(this, mTableView);
	}
	
	public void enableGUI(boolean flag){
		NeaGestAppActivity.enableGUI(flag, mTableView);
	}
	
	public void manageException(Exception ex){
		// Resets mLoadingData first, so the failed load is no longer marked as in progress.
		mLoadingData = false;
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		NeaGestAppActivity.manageException(this, ex);
	}

	public void setupUI(UITableView tableView){
		NeaGestAppActivity.setupUI(this, tableView, tableView);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every item that reaches here, including the home-as-up button, acts as back; the Refresh
		// item's own listener returns true, so it does not reach this method.
		onBackPressed();
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// A null intent falls back to the default back behaviour; a non-null intent starts that
		// activity instead.
		Intent intent = manageBackPressed();
		if(intent != null){
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}
	
	public abstract Intent manageBackPressed();
	
	public abstract void refresh();
	
	public Intent getHomeIntent(){
		return NeaGestAppActivity.getHomeIntent(this);
	}
	
	public void goToHomeActivity() {
		NeaGestAppActivity.goToHomeActivity(this);
	}
	
	public void setDisplayHomeAsUpEnabled(boolean flag){
		getSupportActionBar().setDisplayHomeAsUpEnabled(flag);
	}
	
	public void createMenu(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Reuses an existing fragment tagged "menu", such as one restored after recreation, so the
		// Refresh action is not added twice.
		mFragment = fm.findFragmentByTag("menu");
		if(mFragment == null){
			mFragment = new MenuFragment();
			ft.add(mFragment,"menu");
		}		
		ft.show(mFragment);
		ft.commit();
	}
	
	public void showMenu(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// mFragment is null unless createMenu has run first.
		ft.show(mFragment);
		ft.commit();
	}
	
	public void hideMenu(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(mFragment);
		ft.commit();
	}
	
	public static class MenuFragment extends SherlockFragment {
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Without this flag, onCreateOptionsMenu below is not called.
	        setHasOptionsMenu(true);
	    }
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
			MenuItem miRefresh = menu.add("Refresh");
			miRefresh.setIcon(R.drawable.ic_menu_refresh);
			miRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			// The listener casts the host, so it only works when the fragment is attached to a
			// NeaGestRootUITableViewFragmentActivity.
			miRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem mi) {
					((NeaGestRootUITableViewFragmentActivity)getActivity()).refresh();
					return true;
				}				
			});
		}
	}
}

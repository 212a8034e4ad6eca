/*
 * Abstract base for the app's Sherlock fragment activities; subclasses supply manageBackPressed()
 * and refresh(). Both back presses and selected options items go through manageBackPressed(): a
 * non-null Intent is started, and null falls back to the default back behaviour. createMenu() must
 * run before showMenu() or hideMenu(), because those two use the fragment it stores in mFragment.
 * Exceptions clear the loading flag and are passed to NeaGestAppActivity, which shows the user
 * message.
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
import com.actionbarsherlock.view.MenuItem;

import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;

public abstract class NeaGestRootFragmentActivity extends SherlockFragmentActivity {

	/**
	 * Headless menu fragment, found or added under the tag "menu" by createMenu(); null until
	 * then.
	 */
	protected Fragment mFragment;
	protected boolean mLoadingData;

	@Override
	protected void onResume() {
		super.onResume();
		NLKeyboardHelper.hideSoftKeyboard(this);
	}

	public void manageException(Exception e){

		mLoadingData = false;
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "manageException");
		NeaGestAppActivity.manageException(this,e);
	}

	/**
	 * 
	 * @param tableView
	 */
	public void setupUI(UITableView tableView) {

		// The same table view serves as the focus target and as the root of the view walk.
		NeaGestAppActivity.setupUI(this,tableView,tableView);
	}

	public abstract Intent manageBackPressed();

	public abstract void refresh();

	/**
	 * The Refresh item's own listener returns true and consumes its click, so in practice this
	 * handles the remaining items such as home/up, all treated as back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {

		Intent i = manageBackPressed();
		if(i != null){

			// The current activity is not finished, so it stays on the back stack beneath the one
			// just started.
			startActivity(i);
		}
		else{
			super.onBackPressed();
		}
	}

	public Intent getHomeIntent(){

		return NeaGestAppActivity.getHomeIntent(this);
	}

	public void goToHomeActivity(){

		NeaGestAppActivity.goToHomeActivity(this);
	}

	/**
	 * 
	 * @param enable
	 */
	public void setDisplayHomeAsUpEnabled(boolean enable){

		getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
	}

	public void createMenu() {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Reusing a fragment already registered under "menu", for example one the manager
		// restored, avoids a second fragment and a duplicate Refresh item.
		mFragment = fm.findFragmentByTag("menu");
		if(mFragment == null){
			mFragment = new MenuFragment();
			// Added without a container, so the fragment has no view and only contributes menu
			// items.
			ft.add(mFragment,"menu");
		}
		ft.show(mFragment);
		// commit() is scheduled rather than run at once, so the menu appears on a later pass of
		// the main thread.
		ft.commit();
	}

	public void showMenu(){

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(mFragment);
		ft.commit();
	}

	public void hideMenu(){

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(mFragment);
		ft.commit();
	}

	/**
	 * This public class is a Menu fragment using the action bar
	 *
	 */
	public static class MenuFragment extends SherlockFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override    
		public void onCreateOptionsMenu(Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {

			MenuItem menuItemRefresh = menu.add("Refresh");
			menuItemRefresh.setIcon(R.drawable.ic_menu_refresh);
			menuItemRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			// The click handler casts the host to this class, so the fragment works only inside a
			// NeaGestRootFragmentActivity.
			menuItemRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					((NeaGestRootFragmentActivity)getActivity()).refresh();
					return true;
				}
			});
		}
	}

}

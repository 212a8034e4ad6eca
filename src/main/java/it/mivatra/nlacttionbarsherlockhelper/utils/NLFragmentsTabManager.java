package it.mivatra.nlacttionbarsherlockhelper.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import it.mivatra.helper.NLLoggerHelper;

import java.util.HashMap;

/**
 * This class helps to create tabs and manage fragments, using the root
 * fragment present in each tab.
 * 
 */
public abstract class NLFragmentsTabManager implements OnTabChangeListener {

    /**
     * Static inner class which keeps info about tab
     * 
     */
    static final class TabInfo {
	private final String tag;
	private final Class<?> clss;
	private final Bundle args;
	/**
	 * Null until the tab's fragment is found by tag in addTab or instantiated on first load.
	 */
	private Fragment fragment;

	TabInfo(String _tag, Class<?> _class, Bundle _args) {
	    tag = _tag;
	    clss = _class;
	    args = _args;
	}
    }

    /**
     * TabHost needs content for every tab, but the real content lives in the fragment container,
     * so each tab gets an empty zero-size view.
     */
    static class DummyTabFactory implements TabContentFactory {
	private final Context mContext;

	public DummyTabFactory(Context context) {
	    mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
	    View v = new View(mContext);
	    v.setMinimumWidth(0);
	    v.setMinimumHeight(0);
	    return v;
	}
    }

    /**
     * Keyed by tab tag. A duplicate tag replaces the earlier TabInfo.
     */
    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
    protected final TabHost mTabHost;
    protected final FragmentActivity mActivity;
    protected final int mContainerId;

    public NLFragmentsTabManager(FragmentActivity activity, TabHost tabHost,
	    int containerId) {
	mActivity = activity;
	mTabHost = tabHost;
	mContainerId = containerId;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
	tabSpec.setContent(new DummyTabFactory(mActivity));
	String tag = tabSpec.getTag();
	TabInfo info = new TabInfo(tag, clss, args);
	// Check to see if we already have a fragment for this tab, probably
	// from a previously saved state. If so, deactivate it, because our
	// initial state is that a tab isn't shown.
	info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(
		tag);
	if (info.fragment != null && !info.fragment.isDetached()) {
	    FragmentTransaction ft = mActivity.getSupportFragmentManager()
		    .beginTransaction();
	    ft.detach(info.fragment);
	    ft.commit();
	}

	mTabs.put(tag, info);
	mTabHost.addTab(tabSpec);
    }

    /**
     * Call after all tabs are added: only tab views that exist now get a listener. Each view's tag
     * is its tab tag, which is compared with the current fragment's tag.
     */
    public void initTabTouchListener() {
	TabWidget tabWidget = mTabHost.getTabWidget();
	for (int i = 0; i < tabWidget.getChildCount(); i++) {
	    View v = tabWidget.getChildAt(i);
	    v.setTag(getTabByPos(mActivity, i));
	    v.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    // Switch tab manually in order to detach the current
		    // fragment before the tab changes
		    try {
			// If fragment is present then continue
			if (getCurrentFragment() != null) {
			    // If the same tab is pressed there is nothing to do
			    if (getCurrentFragment().getTag() != null
				    && getCurrentFragment().getTag().equals(
					    v.getTag())) {
			    } else {
				// A child fragment's tag ("tab-...") never equals its tab tag, so pressing its own
				// tab also detaches it and returns to the tab's root.
				detachCurrentFragment();
				switchTabByTag(v.getTag().toString(), true);
			    }
			    // Consume the event so the tab host does not
			    // handle it again
			    return true;
			}
		    } catch (Exception e) {
			manageTabException(e);
		    }
		    // Also reached after an exception, so the TabHost still handles the touch itself.
		    return false;
		}
	    });
	}
    }

    /**
     * Left empty: switching is driven by the touch listener and the switch methods.
     */
    @Override
    public void onTabChanged(String tabId) {
    }

    public void loadCurrentFragment() throws NLFragmentsTabManagerException {
	try {
	    Fragment fragment = getCurrentFragment();
	    if (fragment == null) {
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// getTagHome() must name a tab already added with addTab; otherwise this lookup fails and
		// surfaces as NLFragmentsTabManagerException.
		TabInfo homeTab = mTabs.get(getTagHome());
		homeTab.fragment = Fragment.instantiate(mActivity,
			homeTab.clss.getName(), homeTab.args);
		ft.add(mContainerId, homeTab.fragment, homeTab.tag);
		// Every back stack entry is named with its fragment's tag; getCurrentFragment depends on
		// this to find the fragment.
		ft.addToBackStack(homeTab.fragment.getTag());
		ft.commit();
		// Run now so getCurrentFragment sees the new entry immediately.
		fm.executePendingTransactions();
	    } else {
		showFragment(fragment, false);
	    }
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    public void switchTab(int tab, boolean addToBackStack)
	    throws NLFragmentsTabManagerException {
	try {
	    // Detach before changing tab, while the back stack top still points at the outgoing
	    // fragment.
	    detachCurrentFragment();
	    mTabHost.setCurrentTab(tab);
	    loadTabFragment(getTabByPos(mActivity, tab), addToBackStack);
	    // Manage back button displayed on home
	    manageBackDisplayAtHome();
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    public abstract String getTabByPos(Context context, int position);

    public abstract String getTagHome();

    public void switchTabByTag(String tag, boolean addToBackStack)
	    throws NLFragmentsTabManagerException {
	try {
	    detachCurrentFragment();
	    mTabHost.setCurrentTabByTag(tag);
	    loadTabFragment(tag, addToBackStack);
	    // Manage back button displayed on home
	    manageBackDisplayAtHome();
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    public void loadTabFragment(String tag, boolean addToBackStack)
	    throws NLFragmentsTabManagerException {
	try {
	    FragmentManager fm = mActivity.getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    TabInfo newTab = mTabs.get(tag);
	    if (newTab != null) {
		if (newTab.fragment == null) {
		    newTab.fragment = Fragment.instantiate(mActivity,
			    newTab.clss.getName(), newTab.args);
		    // Root fragments use the bare tab tag (no '-'), which is what isTabFragment checks.
		    ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else if (fm.findFragmentByTag(newTab.tag) == newTab.fragment) {
		    // Still held by the manager, attached or detached: show the
		    // same instance again
		    ft.attach(newTab.fragment);
		} else {
		    // At this point I have the fragment's tag but the manager
		    // no longer holds the object, trying to recreate it
		    newTab.fragment = Fragment.instantiate(mActivity,
			    newTab.clss.getName(), newTab.args);
		    ft.add(mContainerId, newTab.fragment, newTab.tag);
		}
	    }

	    // Without a back stack entry the top stays unchanged, so getCurrentFragment keeps
	    // returning the previous fragment.
	    if (addToBackStack) {
		ft.addToBackStack(newTab.fragment.getTag());
	    }

	    ft.commit();
	    // Perform actions and show fragment immediately
	    mActivity.getSupportFragmentManager().executePendingTransactions();
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    /**
     * Show the fragment passed, switching to its tab if it is a root tab
     * fragment. <br>
     * Cases: <br>
     * A TAB ROOT: 1) switch to the tab <br>
     * NOT ADDED: 2) if it belongs to a tab, select the tab and attach it,
     * otherwise add it with a new tag <br>
     * ADDED: 3) select its tab and attach it
     * 
     * @param fragment
     * @throws NLFragmentsTabManagerException
     */
    public void showFragment(Fragment fragment, boolean addToBackStack)
	    throws NLFragmentsTabManagerException {
	try {
	    // Root fragments go through switchTabByTag, which loads the fragment held in TabInfo
	    // rather than this instance.
	    if (isTabFragment(fragment)) {
		switchTabByTag(fragment.getTag(), addToBackStack);
	    } else {
		detachCurrentFragment();
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (!fragment.isAdded()) {
		    String tabTag = getTabTagFrom(fragment);
		    if (tabTag != null) {
			// Is a fragment reference to an already present tab
			mTabHost.setCurrentTabByTag(tabTag);
			ft.attach(fragment);
		    } else {
			// I have to add the fragment instance with a new tag
			String fragmentTag = createTagFor(fragment);
			ft.add(mContainerId, fragment, fragmentTag);
		    }
		}else{
		    String tabTag = getTabTagFrom(fragment);
		    mTabHost.setCurrentTabByTag(tabTag);
		    ft.attach(fragment);
		}

		if (addToBackStack) {
		    ft.addToBackStack(fragment.getTag());
		}

		ft.commit();
		// Perform actions and show fragment immediately
		fm.executePendingTransactions();
		// Manage back button displayed on home
		manageBackDisplayAtHome();
	    }
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }
    
    /**
     * Detach fragment visible
     * @throws NLFragmentsTabManagerException 
     */
    public void detachCurrentFragment() throws NLFragmentsTabManagerException{
	try {
	    Fragment fragment = getCurrentFragment();
	    if (fragment != null) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(),
			"Detach Fragment having name " + fragment.getTag());
		// Detach the current fragment before adding the new one
		FragmentManager fm = mActivity.getSupportFragmentManager();
		FragmentTransaction fts = fm.beginTransaction();
		// Detach keeps the instance in the FragmentManager, so findFragmentByTag can still return
		// it later for re-attaching.
		fts.detach(fragment);
		fts.commit();
		// Executed at once so a following transaction or getCurrentFragment sees the fragment
		// already detached.
		fm.executePendingTransactions();
	    }
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    /**
     * Pop the current fragment and show the previous one
     * 
     * @throws NLFragmentsTabManagerException
     */
    public void popToPreviousFragment() throws NLFragmentsTabManagerException {
	try {
	    // After the pop, the top entry names the previous, detached fragment. showFragment
	    // re-attaches it without pushing another entry.
	    popCurrentFragment();
	    Fragment fragment = getCurrentFragment();
	    if (fragment != null) {
		showFragment(fragment, false);
	    }
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    /**
     * Detach the current fragment and pop it from the backstack
     * 
     * @throws NLFragmentsTabManagerException
     */
    public void popCurrentFragment() throws NLFragmentsTabManagerException {
	try {
	    detachCurrentFragment();
	    FragmentManager fm = mActivity.getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // popBackStack is asynchronous. The executePendingTransactions below applies it before
	    // returning.
	    fm.popBackStack();
	    ft.commit();
	    // Perform actions and show fragment immediately
	    fm.executePendingTransactions();
	} catch (Exception e) {
	    throw new NLFragmentsTabManagerException(e);
	}
    }

    /**
     * Create a unique tag to identify a fragment
     * 
     * @param fragment
     * @return unique string tag
     */
    private String createTagFor(Fragment fragment) {
	// Depends on the tab selected at call time. Two fragments of the same class in the same tab
	// get the same tag.
	int currentTab = mTabHost.getCurrentTab();
	return String.format("%s-%s", getTabByPos(mActivity, currentTab),
		fragment.getClass().toString());
    }

    /**
     * Try to get the tag for a specific fragment having a tag like "tag-01" or
     * just "tag"
     * 
     * @param fragment
     * @return
     */
    private String getTabTagFrom(Fragment fragment) {
	// "home-x" gives "home", "home" gives "home", "-x" (dash at index 0) gives "-x", and a null
	// tag gives null.
	String tag = null;
	if (fragment.getTag() != null) {
	    int position = fragment.getTag().indexOf("-");
	    if (position > 0) {
		tag = fragment.getTag().substring(0, position);
	    } else {
		tag = fragment.getTag();
	    }
	}
	return tag;
    }

    /**
     * Check if the fragment analyze is a root tab fragment
     * 
     * @param fragment
     * @return
     */
    private boolean isTabFragment(Fragment fragment) {
	// True when the tag has no '-' or starts with it. An untagged fragment is never a root.
	if (fragment.getTag() != null) {
	    int position = fragment.getTag().indexOf("-");
	    if (position <= 0) {
		return true;
	    }
	}
	return false;
    }

    public Fragment getCurrentFragment() {
	Fragment fragment = null;
	FragmentManager fm = mActivity.getSupportFragmentManager();
	// Empty back stack, or no fragment with the top entry's name, yields null.
	int count = fm.getBackStackEntryCount();
	if (count > 0) {
	    FragmentManager.BackStackEntry backEntry = fm
		    .getBackStackEntryAt(count - 1);
	    fragment = mActivity.getSupportFragmentManager().findFragmentByTag(
		    backEntry.getName());
	}
	return fragment;
    }

    /**
     * Catch the exception here might occur switching tab
     * 
     * @param e
     */
    public abstract void manageTabException(Exception e);

    /**
     * Manage if to show the back button when you are at home tab and home root
     * fragment
     */
    public abstract void manageBackDisplayAtHome();

    public void enableTabs(boolean enable) {
	mTabHost.getTabWidget().setEnabled(enable);
    }
}

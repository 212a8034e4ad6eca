/*
 * Drives a full launch against the test backend: the preloader activity is launched and followed
 * to the main activity, then the five tabs are tapped from last to first. Back presses then unwind
 * the fragment back stack until the exit prompt appears. Every check reads the static
 * NeaGestAppActivity.mTabManager, so it sees whichever fragment the tab manager shows at that
 * moment.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoriesFragment;
import it.mivatra.neagestapp.activity.cart.NeaGestCartFragment;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoriesFragment;
import it.mivatra.neagestapp.activity.user.NeaGestUserFragment;

import org.junit.Test;

public class AppStartTest extends WithBackend {
	@Test
	public void theSplashOpensTheTabsAndBackOnARootAsksToLeave() throws Exception {
		Activity preloader = AppDriver.launch();
		NeaGestAppActivity app = AppDriver.follow(preloader);

		ProgressBar progress = (ProgressBar) preloader.findViewById(R.id.preloader_progressbar);
		// The preloader's bar must be full, with max and progress both 3. The preloader must
		// already be finishing once the main activity has been followed.
		assertEquals(3, progress.getMax());
		assertEquals(3, progress.getProgress());
		assertTrue(preloader.isFinishing());

		TabHost tabHost = (TabHost) app.findViewById(android.R.id.tabhost);
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		// A tab's root is detached when another tab shows, and attached again when its tab does.
		android.support.v4.app.Fragment home = NeaGestAppActivity.mTabManager.getCurrentFragment();
		Class<?>[] roots = { NeaGestHomeFragment.class, NeaGestProductCategoriesFragment.class, NeaGestArticleCategoriesFragment.class, NeaGestCartFragment.class, NeaGestUserFragment.class };
		// Walking from tab 4 down to 0 ends on the home tab, so the loop checks every root and
		// also returns to the fragment captured before it.
		for (int tab = roots.length - 1; tab >= 0; tab--) {
			AppDriver.tapTab(app, tab);
			assertEquals(tab, tabHost.getCurrentTab());
			assertEquals(roots[tab], NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
			assertTrue(NeaGestAppActivity.mTabManager.getCurrentFragment().isVisible());
		}
		// This asserts the same instance, not only the same class: the home root was attached
		// again rather than built anew.
		assertSame(home, NeaGestAppActivity.mTabManager.getCurrentFragment());

		// Back pops to the previous fragment, and asks to leave only on the last one.
		app.onBackPressed();
		// Tab 1 was shown just before home, so the first back lands on its product categories
		// root.
		assertEquals(NeaGestProductCategoriesFragment.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		while (app.getSupportFragmentManager().getBackStackEntryCount() > 1)
			app.onBackPressed();
		assertEquals(NeaGestHomeFragment.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		// With one back stack entry left, back no longer pops a fragment but raises the leave
		// prompt, and confirming it finishes the activity.
		app.onBackPressed();
		AlertDialog dialog = AppDriver.latestAlert();
		assertEquals(app.getString(R.string.label_vuoiuscire), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(app.isFinishing());
	}
}

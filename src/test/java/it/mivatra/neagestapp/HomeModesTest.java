/*
 * Starts the app under several resource qualifiers, each giving a different home or tab set, and
 * checks where its buttons, tabs and menu items lead. Navigation is judged by the tab manager's
 * current fragment class together with a text on screen, which waitForPage polls for because pages
 * load asynchronously. find walks the view tree for widgets that have no text to tap by. Servers
 * from emptyServer and jsonServer are started where the reply itself is under test, and stopped at
 * the end.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import it.mivatra.neagestapp.activity.article.NeaGestArticleActivity;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoryActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoriesFragment;
import it.mivatra.nlacttionbarsherlockhelper.NLCreditsActivity;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HomeModesTest extends WithBackend {

	/**
	 * Polls until both the fragment and the text match, since either one alone could belong to the
	 * previous page; it then returns all the screen text for further checks.
	 */
	private static String waitForPage(final Class<?> page, final String text) {
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return NeaGestAppActivity.mTabManager.getCurrentFragment().getClass() == page && AppDriver.texts(AppDriver.screen()).contains(text);
			}
		});
		return AppDriver.texts(AppDriver.screen());
	}

	/**
	 * The first view of the type (showing the text, if one is given).
	 */
	private static View find(View view, Class<?> type, String text) {
		// A non-null text is read through a ToggleButton cast, so text may be given only when type
		// is ToggleButton or a subclass; the search is depth-first and returns the first match, or
		// null.
		if (type.isInstance(view) && (text == null || text.equals(((ToggleButton) view).getText().toString())))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	@Config(qualifiers = "mcc003")
	public void theCustomHomeButtonsOpenTheirPages() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.tap("Info");
		waitForPage(NeaGestArticleActivity.class, "Aperti anche la domenica");

		app.onBackPressed();
		AppDriver.tap("Brand");
		String brands = waitForPage(NeaGestProductCategoriesFragment.class, "Bevande");
		// Brand and Prodotti open the same fragment class, so only the category lists tell them
		// apart: Bevande without Frutta e Verdura here, and the reverse below.
		assertFalse(brands, brands.contains("Frutta e Verdura"));

		app.onBackPressed();
		AppDriver.tap("Prodotti");
		String products = waitForPage(NeaGestProductCategoriesFragment.class, "Frutta e Verdura");
		assertTrue(products, products.contains("Formaggi e Salumi") && !products.contains("Bevande"));

		app.onBackPressed();
		AppDriver.tap("Promo");
		waitForPage(NeaGestArticleCategoryActivity.class, "Tiramisù");

		app.onBackPressed();
		AppDriver.tap("In evidenza");
		waitForPage(NeaGestArticleActivity.class, "Risotto alla milanese");

		// An empty reply leaves the brands without rows.
		app.onBackPressed();
		HttpServer server = AppDriver.emptyServer();
		AppDriver.tap("Brand");
		waitForPage(NeaGestProductCategoriesFragment.class, "Prodotti momentaneamente non disponibili");
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	@Config(qualifiers = "mcc003")
	public void theCustomTabsShowTheContactsArticleAndTheMaps() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.tapTab(app, 1);
		waitForPage(NeaGestArticleActivity.class, "Offerte di primavera");

		AppDriver.tapTab(app, 2);
		// Tab 2 is the map, whose toggles start on the first place.
		assertEquals(NeaGestMapFragment.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		ToggleButton first = (ToggleButton) find(AppDriver.screen(), ToggleButton.class, "Sede");
		ToggleButton second = (ToggleButton) find(AppDriver.screen(), ToggleButton.class, "Magazzino");
		WebView map = (WebView) find(AppDriver.screen(), WebView.class, null);
		assertTrue(first.isChecked());
		assertEquals("https://maps.google.com/maps?q=Milano", shadowOf(map).getLastLoadedUrl());

		AppDriver.tap("Magazzino");
		// The toggles are exclusive: checking Magazzino clears Sede and loads Magazzino's map.
		assertFalse(first.isChecked());
		assertTrue(second.isChecked());
		assertEquals("https://maps.google.com/maps?q=Bergamo", shadowOf(map).getLastLoadedUrl());

		// Forget the last load, so that only a reload can bring the map back.
		map.loadUrl("about:blank");
		AppDriver.tapMenu(app, "Refresh");
		assertEquals("https://maps.google.com/maps?q=Bergamo", shadowOf(map).getLastLoadedUrl());

		// This home has no Location menu item, unlike the default one used in LinksTest.
		assertNull(AppDriver.menuItem(app, "Location"));
		AppDriver.tapMenu(app, "Credits");
		// Credits is checked by the class of the activity it starts, without opening that
		// activity.
		assertEquals(NLCreditsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "mcc006")
	public void theHomeWithProductsFirstShowsTheArticlesWhenNoCategoryHasProducts() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.waitForText("Frutta e Verdura");
		String home = AppDriver.texts(AppDriver.screen());
		// At first the product categories come before the articles.
		assertTrue(home, home.startsWith("Prodotti\nFrutta e Verdura\nFormaggi e Salumi\nIn evidenza\nAperti anche la domenica\n"));

		// A reply whose only category has 0 products.
		HttpServer server = AppDriver.jsonServer("{\"Articles\":[{\"ID\":\"1002\",\"Title\":\"Offerte di primavera\",\"CategoryTitle\":\"Notizie\"}],"
				+ "\"ProductCategories\":[{\"ID\":\"4\",\"Title\":\"Prodotti per la casa\",\"NumberOfProducts\":0}]}");
		AppDriver.tapMenu(app, "Refresh");
		AppDriver.waitForText("Offerte di primavera");
		// The whole text is compared: with no category holding products, only the articles' block
		// remains, with no Prodotti heading.
		assertEquals("In evidenza\nOfferte di primavera\nNotizie\n", AppDriver.texts(AppDriver.screen()));
		AppDriver.tap("Offerte di primavera");
		assertEquals(NeaGestArticleActivity.class, NeaGestAppActivity.mTabManager.getCurrentFragment().getClass());
		server.stop(0);
	}

	@Test
	@Config(qualifiers = "mcc004")
	public void theLogoOnlyHomeShowsTheLogoAlone() throws Exception {
		AppDriver.start();
		ImageView logo = (ImageView) find(AppDriver.screen(), ImageView.class, null);
		assertEquals(R.drawable.home_logo_only, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// No view shows any text, only the logo.
		assertEquals("", AppDriver.texts(AppDriver.screen()));
	}
}

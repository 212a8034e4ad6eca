/*
 * Walks the catalogue and news screens through the UI: the home's featured articles and
 * categories, product rows and pages with their prices, article categories and articles in a web
 * view, and thumbnails. It also checks the screens' answers to unusual, empty or missing replies.
 * Screens are either reached by tapping or pushed directly through the static tab manager with an
 * id argument, after which the test waits for loading to end. Single tests swap in a one-off JSON
 * or empty server and stop it at the end.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import it.mivatra.helper.media.ImageCache;
import it.mivatra.helper.media.ImageDownloader;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.neagestapp.activity.article.NeaGestArticleActivity;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoryActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoryActivity;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class BrowsingTest extends WithBackend {

	private static Class<?> current() {
		// The class of the fragment the tab manager currently shows, used to check which screen a
		// tap opened.
		return NeaGestAppActivity.mTabManager.getCurrentFragment().getClass();
	}

	private static String webPage() {
		// The page content AppDriver.shownPage reports for the screen's simple web view.
		return AppDriver.shownPage((WebView) AppDriver.screen().findViewById(R.id.WebView_simpleWebView));
	}

	private static void openProduct(NeaGestAppActivity app, String id) throws Exception {
		open(app, NeaGestProductActivity.class, "product_id", id);
	}

	/**
	 * Builds the screen from its class name, with the id stored under key, and shows it through
	 * the tab manager with true as the second argument. It then waits until the table's progress
	 * bar is gone, which also happens when loading fails.
	 */
	private static void open(NeaGestAppActivity app, Class<?> page, String key, String id) throws Exception {
		Bundle args = new Bundle();
		args.putString(key, id);
		NeaGestAppActivity.mTabManager.showFragment(Fragment.instantiate(app, page.getName(), args), true);
		AppDriver.settle();
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.screen().findViewById(R.id.ProgresBar_tableview).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void homeShowsFeaturedArticlesAndCategoriesThatOpenTheirScreens() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.waitForText("Frutta e Verdura");
		String home = AppDriver.texts(AppDriver.screen());
		// The text order puts the featured articles and their categories before the product
		// categories.
		assertTrue(home, home.contains("In evidenza\nAperti anche la domenica\nNotizie\nRisotto alla milanese\nRicette\nProdotti\nFrutta e Verdura\nFormaggi e Salumi\n"));

		AppDriver.tap("Aperti anche la domenica");
		AppDriver.waitForText("Aperti anche la domenica");
		assertEquals(NeaGestArticleActivity.class, current());
		// The article's HTML reaches the web view with its bold markup kept.
		assertTrue(webPage().contains("aperto <b>anche la domenica</b>"));

		app.onBackPressed();
		AppDriver.waitForText("Frutta e Verdura");
		AppDriver.tap("Frutta e Verdura");
		AppDriver.waitForText("Mele Golden");
		assertEquals(NeaGestProductCategoryActivity.class, current());

		// Home contents without an article list show the product categories alone. Back shows the
		// home again, and its action bar's menu once it is rebuilt.
		app.onBackPressed();
		AppDriver.settle();
		AppDriver.waitForText("Formaggi e Salumi");
		// The reply holds product categories only; the Refresh item from the rebuilt menu reads
		// it.
		HttpServer server = AppDriver.jsonServer("{\"ProductCategories\":[{\"ID\":\"3\",\"Title\":\"Bevande\",\"NumberOfProducts\":2}]}");
		AppDriver.tapMenu(app, "Refresh");
		AppDriver.waitForText("Bevande");
		// An exact match: neither the featured section nor any article text is left.
		assertEquals("Prodotti\nBevande\n", AppDriver.texts(AppDriver.screen()));
		AppDriver.tap("Bevande");
		assertEquals(NeaGestProductCategoryActivity.class, current());
		server.stop(0);
	}

	@Test
	public void productsGoFromCategoriesToProductRowsToTheProductPage() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.tapTab(app, 1);
		AppDriver.waitForText("Bevande");
		assertFalse(AppDriver.texts(AppDriver.screen()).contains("Prodotti per la casa"));

		AppDriver.tap("Bevande");
		AppDriver.waitForText("Chianti Classico DOCG");
		String rows = AppDriver.texts(AppDriver.screen());
		// Prices carry VAT (22%): 8.50 on offer is 10.37, shown in red; 2.40 at list price is 2.93.
		assertTrue(rows, rows.contains("Chianti Classico DOCG\nBottiglia da 0,75 l. Scheda\n€ 10.37\n al pz\n+1 Acquisto\nAcqua minerale naturale 6x1,5 l\nConfezione da sei bottiglie.\n€ 2.93\n al pz\n"));
		// The offer price is red, and the list price is not.
		assertEquals(Color.RED, ((TextView) AppDriver.find(AppDriver.screen(), "€ 10.37")).getCurrentTextColor());
		assertTrue(Color.RED != ((TextView) AppDriver.find(AppDriver.screen(), "€ 2.93")).getCurrentTextColor());

		AppDriver.tap("Chianti Classico DOCG");
		AppDriver.waitForText("Prezzo Offerta: € 10.37 al pz");
		assertEquals(NeaGestProductActivity.class, current());
		String page = AppDriver.texts(AppDriver.screen());
		// 12.08 is the VAT-inclusive list price, struck through, beside the offer of 10.37.
		// Availability shows the unit, then the amount with two decimals.
		assertTrue(page, page.contains("Chianti Classico DOCG\nPrezzo: € 12.08 al pz\nPrezzo Offerta: € 10.37 al pz\nDisponibilità: pz 60.00\n"));
		TextView listPrice = (TextView) AppDriver.find(AppDriver.screen(), "Prezzo: € 12.08 al pz");
		assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(Color.RED, ((TextView) AppDriver.find(AppDriver.screen(), "Prezzo Offerta: € 10.37 al pz")).getCurrentTextColor());
	}

	@Test
	public void newsGoFromCategoriesToArticlesAndSubcategories() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.tapTab(app, 2);
		AppDriver.waitForText("Ricette");

		AppDriver.tap("Notizie");
		AppDriver.waitForText("Offerte di primavera");
		String category = AppDriver.texts(AppDriver.screen());
		// An article category lists its articles, then its subcategories under Sotto Categorie,
		// with its description in the web view.
		assertTrue(category, category.contains("Aperti anche la domenica\nOfferte di primavera\nSotto Categorie\nEventi\n"));
		assertTrue(webPage().contains("Le novità del negozio."));

		AppDriver.tap("Eventi");
		AppDriver.waitForText("Degustazione di vini");
		assertEquals(NeaGestArticleCategoryActivity.class, current());

		AppDriver.tap("Degustazione di vini");
		// The article opens asynchronously, so both the screen class and its title are waited for.
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return current() == NeaGestArticleActivity.class && AppDriver.texts(AppDriver.screen()).contains("Degustazione di vini");
			}
		});
		assertTrue(webPage().contains("degustazione guidata di vini toscani"));

		// A '#' in the text is shown as text: the page goes on after it.
		HttpServer server = AppDriver.jsonServer("{\"ID\":\"1201\",\"Title\":\"Degustazione di vini toscani\",\"Fulltext\":\"<p>Sabato alle 18 #degustazione</p><p>Prenotazione consigliata.</p>\"}");
		AppDriver.tapMenu(app, "Refresh");
		AppDriver.waitForText("Degustazione di vini toscani");
		assertTrue(webPage(), webPage().contains("<p>Sabato alle 18 #degustazione</p><p>Prenotazione consigliata.</p>"));
		server.stop(0);
	}

	@Test
	public void thumbnailsAreFetchedAtTheViewSizeAndCached() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		AppDriver.waitForText("Frutta e Verdura");
		View row = AppDriver.find(AppDriver.screen(), "Frutta e Verdura");
		while (row.findViewById(it.mivatra.helper.R.id.image) == null)
			row = (View) row.getParent();
		final UIAsyncImageView image = (UIAsyncImageView) row.findViewById(it.mivatra.helper.R.id.image);
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});

		// The shown drawable is a TransitionDrawable, and its second layer holds the downloaded
		// bitmap.
		Bitmap shown = ((BitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
		assertTrue(image.getWidth() > 0);
		// The bitmap matches the view on both sides, so the thumbnail was asked for at the view's
		// size.
		assertEquals(image.getWidth(), shown.getWidth());
		assertEquals(image.getHeight(), shown.getHeight());

		// The thumbnailer URL carries the file name and the view's width and height. Encoding it
		// with ImageDownloader's CacheKey gives the disk cache key.
		String url = String.format("http://localhost:%d/api?action=thumbnailer&f=frutta.png&w=%d&h=%d", backend.getPort(), image.getWidth(), image.getHeight());
		Bitmap cached = ImageCache.findOrCreateCache(app).getBitmapFromDiskCache(new ImageDownloader(app).new CacheKey().encodeKey(url));
		assertNotNull(cached);
		assertEquals(image.getWidth(), cached.getWidth());

		// The same view downloads another image.
		final Drawable first = image.getDrawable();
		// A new thumbnailer URL factory for another file, downloaded into the same view.
		NeaGestThumbnailerURLFactory other = new NeaGestThumbnailerURLFactory(app);
		other.setUri("bevande.png");
		image.download(other);
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the drawable has been replaced and the view is visible.
				return image.getDrawable() != first && image.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	@Config(qualifiers = "mcc006")
	public void aProductWithAZeroPriceShowsItsAvailabilityAlone() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		// An offer price of 0 beside a list price yields no price line at all, only availability
		// as 'pz 200.00'.
		HttpServer server = AppDriver.jsonServer("{\"ID\":\"302\",\"Title\":\"Acqua minerale naturale 6x1,5 l\",\"Price\":2.93,\"PriceOffer\":0,\"UnityMeasure\":\"pz\",\"Availability\":200}");
		openProduct(app, "302");
		AppDriver.waitForText("Disponibilità: pz 200.00");
		assertFalse(AppDriver.texts(AppDriver.screen()).contains("Prezzo"));
		server.stop(0);
	}

	@Test
	@Config(qualifiers = "mcc007")
	public void aProductWithoutPriceOrKnownAvailabilityShowsItsDescription() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		// No price and an availability of -1: the description HTML is shown whole, '#' included.
		HttpServer server = AppDriver.jsonServer("{\"ID\":\"301\",\"Title\":\"Chianti Classico DOCG\",\"Description\":\"<p>Bottiglia da 0,75 l. #toscana</p><p>Annata 2019.</p>\",\"Availability\":-1}");
		openProduct(app, "301");
		AppDriver.waitForText("Chianti Classico DOCG");
		assertTrue(webPage().contains("<p>Bottiglia da 0,75 l. #toscana</p><p>Annata 2019.</p>"));
		server.stop(0);
	}

	@Test
	public void anUnknownProductShowsTheAppsMessage() throws Exception {
		// Id 999 gets the app's own unavailable message.
		openProduct(AppDriver.start(), "999");
		AppDriver.waitForText("Il prodotto non è momentaneamente disponibile.");
	}

	@Test
	public void emptyRepliesShowTheScreensWithoutContent() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		HttpServer server = AppDriver.emptyServer();
		// An empty reply gives the product page its unavailable text and the product category its
		// own message.
		openProduct(app, "301");
		AppDriver.waitForText("Il prodotto non è momentaneamente disponibile.");
		open(app, NeaGestProductCategoryActivity.class, "product_category_id", "1");
		AppDriver.waitForText("Prodotti momentaneamente non disponibili");
		open(app, NeaGestArticleActivity.class, "article_id", "1001");
		open(app, NeaGestArticleCategoryActivity.class, "article_category_id", "10");
		// The article and article category screens show no text at all.
		assertEquals("", AppDriver.texts(AppDriver.screen()));
		server.stop(0);
	}

	@Test
	public void anUnreachableServerShowsTheAppsMessage() throws Exception {
		// The backend is stopped before launch, so the app has no server to reach. The alert's
		// text is read from its whole decor view.
		backend.stop();
		AppDriver.start();
		AppDriver.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppDriver.latestAlert() != null && AppDriver.texts(AppDriver.latestAlert().getWindow().getDecorView()).contains("Impossibile connettersi al Server! Controlla se sei connesso a Internet.");
			}
		});
	}
}

package it.mivatra.neagestapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.ShopBackend;

import com.sun.net.httpserver.HttpServer;

import it.mivatra.neagestapp.core.NeaGestManager;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the app as its host does: the launcher activity first, then whatever it starts.
 */
public class AppDriver {
	/**
	 * Runs the main looper until the condition holds; background tasks run on their own threads.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Launches the manifest's launcher activity, the preloader.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
	}

	/**
	 * Waits for the activity to start another one and starts that.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(final Activity from) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		T activity = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		settle();
		return activity;
	}

	public static NeaGestAppActivity start() throws Exception {
		return follow(launch());
	}

	/**
	 * Starts the backend stand-in on a free loopback port and points the app at it through the
	 * app's own hostname setting.
	 */
	public static ShopBackend backend() throws Exception {
		ShopBackend backend = ShopBackend.start(0);
		NeaGestManager.getInstance().setHostname(RuntimeEnvironment.getApplication(), "http://localhost:" + backend.getPort() + "/");
		return backend;
	}

	/**
	 * Points the app at a loopback server that answers every call with an empty body, as a server
	 * in trouble may, and returns it to be stopped.
	 */
	public static HttpServer emptyServer() throws Exception {
		return jsonServer("");
	}

	/**
	 * Points the app at a loopback server that answers every call with the JSON, as a shop with
	 * other data than the stand-in's may, and returns it to be stopped.
	 */
	public static HttpServer jsonServer(String json) throws Exception {
		byte[] body = json.getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// The request is read to its end first, or closing may reset the connection.
			while (exchange.getRequestBody().read() != -1)
				;
			exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		NeaGestManager.getInstance().setHostname(RuntimeEnvironment.getApplication(), "http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	/**
	 * Logs in through the profile tab's login screen and waits for the profile tab to show the
	 * logged-in menu.
	 */
	public static void login(NeaGestAppActivity app, String username, String password) {
		tapTab(app, 4);
		tap("Login");
		type("Username", username);
		type("Password", password);
		tap("Login");
		waitForText("Logout");
	}

	/**
	 * The view of the fragment on top of the current tab.
	 */
	public static View screen() {
		return NeaGestAppActivity.mTabManager.getCurrentFragment().getView();
	}

	public static void waitForText(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(screen()).contains(text);
			}
		});
	}

	/**
	 * Taps the row or button that shows the text or hint, as a finger would, and waits for what it
	 * opens.
	 */
	public static void tap(String text) {
		View view = clickable(screen(), text);
		assertTrue("nothing to tap shows " + text + " in\n" + texts(screen()), view != null);
		view.performClick();
		settle();
	}

	/**
	 * The first clickable view that shows the text, itself or as an ancestor of a view that does.
	 */
	private static View clickable(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint()))))
			return view.isClickable() ? view : null;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickable(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
				if (find(((ViewGroup) view).getChildAt(i), text) != null && view.isClickable())
					return view;
			}
		return null;
	}

	/**
	 * Types into the field that shows the text or hint, focusing it first as a tap would; the
	 * field before it loses the focus.
	 */
	public static void type(String field, String text) {
		TextView view = (TextView) find(screen(), field);
		view.requestFocus();
		view.setText(text);
	}

	/**
	 * Taps a picker field, turns the dialog's wheel to the value shown as choice and confirms.
	 */
	public static void pick(String field, String choice) {
		tap(field);
		choose(choice);
	}

	/**
	 * Turns the wheel of the picker dialog on top to the value shown as choice and confirms.
	 */
	public static void choose(String choice) {
		AlertDialog dialog = latestAlert();
		android.widget.NumberPicker picker = (android.widget.NumberPicker) dialog.findViewById(R.id.numberPicker);
		String[] shown = picker.getDisplayedValues();
		int value = picker.getMinValue();
		while (shown == null ? !String.valueOf(value).equals(choice) : !shown[value - picker.getMinValue()].equals(choice))
			value++;
		picker.setValue(value);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * The first visible view that shows the text or hint.
	 */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint()))))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static void tapTab(NeaGestAppActivity activity, int position) {
		View tab = ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(position);
		tab.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		settle();
	}

	/**
	 * The HTML page that the WebView shows from its last data. Data given to loadData is the body
	 * of a data: URL, which ends at its first '#' (the rest is taken as a fragment).
	 */
	public static String shownPage(WebView webView) {
		ShadowWebView shadow = shadowOf(webView);
		return shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : shadow.getLastLoadData().data.split("#")[0];
	}

	public static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The texts shown in the view tree, one per line.
	 */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0)
				text = ((TextView) view).getHint();
			if (text != null && text.length() > 0)
				sb.append(text).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	/**
	 * Writes what the window draws to a PNG.
	 */
	public static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The first draw starts the images' fade-in; the second shows them faded in.
		root.draw(new android.graphics.Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * The item of the action bar's menu (shown or in the overflow) with the title, or null.
	 */
	public static android.view.MenuItem menuItem(Activity activity, String title) {
		android.view.Menu menu = menuView(activity.getWindow().getDecorView()).getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i);
		return null;
	}

	/**
	 * Taps the action bar's menu item with the title, as a finger on it or on its overflow row does.
	 */
	public static void tapMenu(Activity activity, String title) {
		android.view.MenuItem item = menuItem(activity, title);
		assertTrue("no menu item " + title, item != null);
		((com.android.internal.view.menu.MenuBuilder) menuView(activity.getWindow().getDecorView()).getMenu()).performItemAction(item, 0);
		settle();
	}

	private static android.widget.ActionMenuView menuView(View view) {
		if (view instanceof android.widget.ActionMenuView)
			return (android.widget.ActionMenuView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				android.widget.ActionMenuView found = menuView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}

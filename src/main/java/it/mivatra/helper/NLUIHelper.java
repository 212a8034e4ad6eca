/*
 * View and intent helpers: opening a URL through a view intent, clearing images and backgrounds,
 * converting dp to pixels and reading the display size from resource metrics.
 */
package it.mivatra.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class NLUIHelper {
	/**
	 * Opens the URL in whatever handles it, normally the browser. False when nothing does.
	 */
	public static boolean browser(Activity activity, String url) {
		try {
			// The only failure caught is having no activity to handle the intent; Uri.parse itself
			// does not reject malformed text.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tries url and falls back to alternateUrl.
	 */
	public static boolean browser(Activity activity, String url, String alternateUrl) {
		// || stops at the first success, so alternateUrl is opened only when url finds no handler.
		return browser(activity, url) || browser(activity, alternateUrl);
	}

	public static void clearImageView(ImageView imageView) {
		imageView.setImageDrawable(null);
	}

	public static void clearViewBackground(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		view.setBackgroundDrawable(null);
	}

	public static int convertDpToPx(Context context, int dp) {
		// For example, 3 dp at density 1.5 is 4.5, which rounds to 5 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Point getDisplaySize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}

/*
 * Checks NLBaseActivity.saveImageResource with Robolectric's content resolver. The method inserts
 * one MediaStore row with its dates and writes a non-empty JPEG into the stream registered for
 * that row's URI. It closes that stream and leaves the app's own drawable still drawable.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class NLBaseActivityTest {
	@Test
	public void aResourceGoesToTheMediaStoreAsAJpegWithItsDatesAndStillDraws() throws Exception {
		NLBaseActivity activity = Robolectric.buildActivity(NLBaseActivity.class).setup().get();
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// The one-element array lets the anonymous stream record that close was called, which the
		// assertion then checks.
		final boolean[] closed = { false };
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream() {
			public void close() {
				closed[0] = true;
			}
		};
		// The first row inserted is number 1.
		resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg);
		long now = 1700000000123L;
		assertNotNull(activity.saveImageResource(R.drawable.home_logo, "logo", "logo.jpg", "", now, 0, null));
		assertTrue(closed[0] && jpeg.size() > 0);
		ContentValues entry = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals(now, (long) entry.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
		// DATE_TAKEN keeps milliseconds, while DATE_ADDED holds seconds: 1700000000123 / 1000
		// gives 1700000000, and the integer division drops the 123 ms.
		assertEquals(now / 1000, (long) entry.getAsLong(MediaStore.Images.Media.DATE_ADDED));
		// A bitmap that is not recycled means saving left the resource's bitmap intact, so it can
		// still be drawn.
		assertFalse(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.home_logo)).getBitmap().isRecycled());
	}
}

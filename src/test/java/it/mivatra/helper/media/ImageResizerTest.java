/*
 * Checks ImageResizer in three ways. A resource loaded to fit 100x100 keeps its aspect ratio,
 * reaches the view and the listener, and lands in the disk cache. The crop factor falls back to
 * fitting when filling would cut too much away. A disk cache whose folder cannot be created
 * throws.
 */
package it.mivatra.helper.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import it.mivatra.helper.NLStorageHelper;
import it.mivatra.neagestapp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {
	@Test
	public void sizesAResourceToFitAndCachesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Bitmap[] refreshed = new Bitmap[1];
		ImageResizer resizer = new ImageResizer(activity, 100, 100);
		resizer.setImageWorkerListener(new ImageWorkerListener() {
			public void needRefresh(String url, Bitmap bitmap) {
				refreshed[0] = bitmap;
			}
		});
		// Emptying the caches first forces the load through processBitmap instead of an earlier
		// stored copy.
		ImageCache.clearCaches(activity);

		// home_logo is 400x150: the larger ratio, 4, keeps it inside 100x100.
		ImageView view = new ImageView(activity);
		// The data string is the resource id written in decimal.
		resizer.loadImageSync(String.valueOf(R.drawable.home_logo), view);
		assertNotNull(refreshed[0]);
		assertEquals(100, refreshed[0].getWidth());
		assertEquals(37, refreshed[0].getHeight());
		assertNotNull(view.getDrawable());

		// The key holds 38 for the height, though the bitmap is 37 pixels high; 400x150 at a
		// quarter is 100x37.5.
		Bitmap cached = ImageCache.findOrCreateCache(activity).getBitmapFromDiskCache(R.drawable.home_logo + "_100_38_false");
		assertNotNull(cached);
		assertEquals(100, cached.getWidth());
		assertSame(null, new ImageResizer(activity, 100, 100).loadImageSync(0));
	}

	@Test
	public void cropFillsTheAreaUntilTooMuchWouldBeCutAway() {
		BitmapFactory.Options tall = new BitmapFactory.Options();
		tall.outWidth = 1000;
		tall.outHeight = 3000;
		// Filling 500x500 would show a third of the height; a limit of 100 keeps all of it.
		assertEquals(6.0f, ImageResizer.calculateInSampleSize(tall, 500, 500, true, 100, 100), 0.001f);
	}

	@Test
	public void aDiskCacheWhoseFolderCannotBeMadeIsNotKept() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain file takes the folder's name, so the cache folder cannot be made.
		assertTrue(new File(NLStorageHelper.getExternalCacheDir(activity), "blocked").createNewFile());
		try {
			new DiskLruImageCache(activity, "blocked", 1024 * 1024, Bitmap.CompressFormat.PNG, 90);
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}

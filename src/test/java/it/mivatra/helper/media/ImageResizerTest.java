package it.mivatra.helper.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import it.mivatra.neagestapp.R;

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
		ImageCache.clearCaches(activity);

		// home_logo is 400x150: the larger ratio, 4, keeps it inside 100x100.
		ImageView view = new ImageView(activity);
		resizer.loadImageSync(String.valueOf(R.drawable.home_logo), view);
		assertNotNull(refreshed[0]);
		assertEquals(100, refreshed[0].getWidth());
		assertEquals(37, refreshed[0].getHeight());
		assertNotNull(view.getDrawable());

		Bitmap cached = ImageCache.findOrCreateCache(activity).getBitmapFromDiskCache(R.drawable.home_logo + "_100_38_false");
		assertNotNull(cached);
		assertEquals(100, cached.getWidth());
		assertSame(null, new ImageResizer(activity, 100, 100).loadImageSync(0));
	}
}

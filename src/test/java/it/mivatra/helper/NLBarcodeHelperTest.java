/*
 * Checks that a Code 39 barcode comes out at the requested 600x150 size, with plausible black bars
 * on its middle row.
 */
package it.mivatra.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLBarcodeHelperTest {
	@Test
	public void drawsCode39BarsAtTheAskedSize() throws Exception {
		Bitmap bitmap = NLBarcodeHelper.encodeAsBitmap("BK-0042", BarcodeFormat.CODE_39, 600, 150);

		assertEquals(600, bitmap.getWidth());
		assertEquals(150, bitmap.getHeight());
		// The leftmost pixel lies in the white margin before the first bar.
		assertEquals(Color.WHITE, bitmap.getPixel(0, 75));
		int black = 0;
		for (int x = 0; x < 600; x++)
			if (bitmap.getPixel(x, 75) == Color.BLACK)
				black++;
		// Loose bounds on the black pixels of row 75 keep the check independent of exact bar
		// widths.
		assertTrue(black > 100 && black < 500);
	}
}

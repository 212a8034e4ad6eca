/*
 * Checks that encryptNameValuePairs packs a form into one pair under the given name, whose value
 * decrypts to the form's URL-encoded text. It also checks that encrypt and decrypt round-trip a
 * JSON string.
 */
package it.mivatra.helper.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLCryptHelperTest {
	/**
	 * Fixed key and IV bytes, filled in the static block so that each run uses the same ones.
	 */
	private static final byte[] HK32 = new byte[32];
	private static final byte[] IV16 = new byte[16];
	static {
		for (int i = 0; i < 32; i++)
			HK32[i] = (byte) (i * 7 - 100);
		for (int i = 0; i < 16; i++)
			IV16[i] = (byte) (i * 3);
	}

	@Test
	public void encryptedFormRoundTrips() throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("Username", "mario rossi"));
		pairs.add(new BasicNameValuePair("Password", "città&1"));

		List<? extends NameValuePair> sent = NLCryptHelper.encryptNameValuePairs(HK32, IV16, "Neagest", pairs);

		assertEquals(1, sent.size());
		assertEquals("Neagest", sent.get(0).getName());
		assertNotEquals("", sent.get(0).getValue());
		// The body encodes a space as '+', 'à' as its UTF-8 bytes %C3%A0 and '&' as %26, and joins
		// the pairs with '&' in list order.
		assertEquals("Username=mario+rossi&Password=citt%C3%A0%261", NLCryptHelper.decrypt(HK32, IV16, sent.get(0).getValue()));
		assertEquals("{\"Result\":true}", NLCryptHelper.decrypt(HK32, IV16, NLCryptHelper.encrypt(HK32, IV16, "{\"Result\":true}")));
	}
}

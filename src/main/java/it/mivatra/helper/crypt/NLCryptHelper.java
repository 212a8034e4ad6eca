/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the caller's key
 * bytes and IV, and carries the ciphertext as Base64 text. encryptNameValuePairs builds on encrypt
 * to wrap a whole form into one parameter. decrypt is the path NLJsonHelper takes for encrypted
 * responses.
 */
package it.mivatra.helper.crypt;

import android.util.Base64;

import it.mivatra.helper.NLStringHelper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class NLCryptHelper {
	/**
	 * Key algorithm name for SecretKeySpec only; each method passes the full transformation string
	 * to Cipher on its own.
	 */
	private static final String ALGORITHM = "AES";

	/**
	 * Formats the pairs into one URL-encoded UTF-8 query string and encrypts it, then returns a
	 * one-element list with that ciphertext under the given name, so a=1&b=2 becomes a single
	 * key=<Base64 ciphertext> pair.
	 */
	@SuppressWarnings("unchecked")
	public static List<? extends NameValuePair> encryptNameValuePairs(byte[] HK32, byte[] IV16, String key, List<? extends NameValuePair> nameValuePairs) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		List<NameValuePair> result = new ArrayList<NameValuePair>(1);
		result.add(new BasicNameValuePair(key, NLCryptHelper.encrypt(HK32, IV16, URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8))));
		return result;
	}
	
	public static String encrypt(byte[] HK32, byte[] IV16, String inVal) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{		
		// A new Cipher on each call means no cipher state is shared between calls; init throws
		// InvalidKeyException for a key length AES rejects and InvalidAlgorithmParameterException
		// when the IV is not 16 bytes.
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HK32, ALGORITHM), new IvParameterSpec(IV16));

		byte[] cypherText = c.doFinal(inVal.getBytes(HTTP.UTF_8));
		return NLStringHelper.base64Encode(cypherText);
	}

	public static String decrypt(byte[] HK32, byte[] IV16, String inVal) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HK32, ALGORITHM), new IvParameterSpec(IV16));

		// Input must be Base64 of ciphertext made with the same key and IV; a wrong key or cut-off
		// data usually ends in BadPaddingException or IllegalBlockSizeException.
		byte[] plainText = c.doFinal(Base64.decode(inVal, Base64.DEFAULT));
		return new String(plainText, HTTP.UTF_8);
	}
}

/*
 * Builds an HTTP request body from form parameters: they are URL-encoded in the given charset,
 * scrambled by NLSimpleDesCryptHelper.encrypt into Base64 text, and sent as a string entity
 * labelled as form-urlencoded.
 */
package it.mivatra.helper.crypt;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class NLCryptUrlEncodedFormEntity extends StringEntity{
	public NLCryptUrlEncodedFormEntity(List<? extends NameValuePair> parameters, String charset) throws UnsupportedEncodingException {
		super(NLSimpleDesCryptHelper.encrypt(URLEncodedUtils.format(parameters, charset)), charset);
		// The header names ISO-8859-1 when charset is null, the same default the one-argument
		// constructor passes.
		setContentType(URLEncodedUtils.CONTENT_TYPE + HTTP.CHARSET_PARAM + (charset != null ? charset : HTTP.ISO_8859_1));
	}

	public NLCryptUrlEncodedFormEntity(List<? extends NameValuePair> parameters) throws UnsupportedEncodingException {
		this(parameters, HTTP.ISO_8859_1);
	}
}

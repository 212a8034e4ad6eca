/*
 * Receives the string read by NLInputStreamHelper, or null when the read yields none; errors
 * arrive through asyncExceptionReceived instead.
 */
package it.mivatra.helper.json;

import it.mivatra.helper.delegate.NLBaseDelegate;

public interface NLInputStreamHelperDelegate extends NLBaseDelegate {
	public void asyncStringReceived(String in);
}

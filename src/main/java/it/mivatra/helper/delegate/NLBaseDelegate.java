/*
 * Callback for failures of background work; NLInputStreamHelper and NLJsonHelper call it on the UI
 * thread with the exception caught in their task.
 */
package it.mivatra.helper.delegate;

public interface NLBaseDelegate {
	public void asyncExceptionReceived(Exception e);
}

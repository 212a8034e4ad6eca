/*
 * Receives the parsed object or errors from NLJsonHelper. isAborted is polled before the task
 * starts and before each delivery, so returning true stops all callbacks.
 */
package it.mivatra.helper.json;

import it.mivatra.helper.delegate.NLBaseDelegate;

public interface NLJsonHelperDelegate<T> extends NLBaseDelegate {
	public void asyncDeserializeReceived(T in);
	public boolean isAborted();
}

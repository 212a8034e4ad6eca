/*
 * Typed result callback; the error callback comes from NLBaseDelegate.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.helper.delegate.NLBaseDelegate;

public interface NeaGestObjectDelegate<T> extends NLBaseDelegate {

	public void asyncObjectReceived(T object);
}

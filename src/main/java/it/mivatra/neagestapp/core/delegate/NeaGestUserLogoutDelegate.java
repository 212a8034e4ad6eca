/*
 * Connects a logout request to NeaGestUserFragment; failures go to the fragment's common
 * asyncExceptionReceived handler.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserFragment;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;

public class NeaGestUserLogoutDelegate implements	NeaGestObjectDelegate< NeaGestWebResponse > {

	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserFragment mObserver;

	public NeaGestUserLogoutDelegate(NeaGestUserFragment obs) {
		mObserver = obs;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		// The exception is passed on unchanged.
		mObserver.asyncExceptionReceived(e);
	}

	@Override
	public void asyncObjectReceived(NeaGestWebResponse object) {
		// Success goes to asyncObjectLogoutReceived, not to the fragment's generic
		// asyncObjectReceived.
		mObserver.asyncObjectLogoutReceived(object);
		
	}

}

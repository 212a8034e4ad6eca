/*
 * Passes a NeaGestComune array result, or the failure, unchanged to the
 * NeaGestUserRegistrationActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserRegistrationActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestComune;

public class NeaGestUserRegistrationDataComuniDelegate implements NeaGestObjectDelegate<NeaGestComune[]> {
	
	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserRegistrationActivity mObserver;

	public NeaGestUserRegistrationDataComuniDelegate(NeaGestUserRegistrationActivity userRegistrationActivity) {
		this.mObserver = userRegistrationActivity;
	}


	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}


	@Override
	public void asyncObjectReceived(NeaGestComune[] object) {
		mObserver.asyncObjectReceived(object);
	}
}

/*
 * Passes a NeaGestUserRegistrationData result, or the failure, unchanged to the
 * NeaGestUserRegistrationActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserRegistrationActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestUserRegistrationData;

public class NeaGestUserRegistrationDataDelegate implements NeaGestObjectDelegate< NeaGestUserRegistrationData> {
	
	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserRegistrationActivity mObserver;

	public NeaGestUserRegistrationDataDelegate(NeaGestUserRegistrationActivity userRegistrationActivity) {
		this.mObserver = userRegistrationActivity;
	}


	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);
		
	}


	@Override
	public void asyncObjectReceived(NeaGestUserRegistrationData object) {
		mObserver.asyncObjectReceived(object);
	}

}

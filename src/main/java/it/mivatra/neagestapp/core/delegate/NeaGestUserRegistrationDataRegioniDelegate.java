/*
 * Passes a NeaGestRegione array result, or the failure, unchanged to the
 * NeaGestUserRegistrationActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserRegistrationActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;

public class NeaGestUserRegistrationDataRegioniDelegate  implements	NeaGestObjectDelegate< NeaGestRegione[] > {
	
	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserRegistrationActivity mObserver;

	public NeaGestUserRegistrationDataRegioniDelegate(NeaGestUserRegistrationActivity userRegistrationActivity) {
		this.mObserver = userRegistrationActivity;
	}


	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}


	@Override
	public void asyncObjectReceived(NeaGestRegione[] object) {
		mObserver.asyncObjectReceived(object);
	}
}

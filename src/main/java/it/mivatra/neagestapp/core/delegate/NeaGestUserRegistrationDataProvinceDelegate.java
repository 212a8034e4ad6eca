/*
 * Passes a NeaGestProvincia array result, or the failure, unchanged to the
 * NeaGestUserRegistrationActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserRegistrationActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;

public class NeaGestUserRegistrationDataProvinceDelegate  implements	NeaGestObjectDelegate< NeaGestProvincia[] > {
	
	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserRegistrationActivity mObserver;

	public NeaGestUserRegistrationDataProvinceDelegate(NeaGestUserRegistrationActivity userRegistrationActivity) {
		this.mObserver = userRegistrationActivity;
	}


	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}


	@Override
	public void asyncObjectReceived(NeaGestProvincia[] object) {
		mObserver.asyncObjectReceived(object);
	}
}

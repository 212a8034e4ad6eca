/*
 * Passes a NeaGestProvincia array result, or the failure, unchanged to the
 * NeaGestUserProfileActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserProfileActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;

public class NeaGestUserProfileRegistrationDataProvinceDelegate implements	NeaGestObjectDelegate< NeaGestProvincia[] > {

/**
 * Set once in the constructor; no setter exists.
 */
private NeaGestUserProfileActivity mObserver;

	public NeaGestUserProfileRegistrationDataProvinceDelegate(NeaGestUserProfileActivity userProfileActivity) {
		this.mObserver = userProfileActivity;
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

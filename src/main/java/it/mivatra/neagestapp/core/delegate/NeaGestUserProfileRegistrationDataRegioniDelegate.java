/*
 * Passes a NeaGestRegione array result, or the failure, unchanged to the
 * NeaGestUserProfileActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserProfileActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;

public class NeaGestUserProfileRegistrationDataRegioniDelegate  implements	NeaGestObjectDelegate< NeaGestRegione[] > {
	
	/**
	 * Set once in the constructor; no setter exists.
	 */
	private NeaGestUserProfileActivity mObserver;

	public NeaGestUserProfileRegistrationDataRegioniDelegate(NeaGestUserProfileActivity userProfileActivity) {
		this.mObserver = userProfileActivity;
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

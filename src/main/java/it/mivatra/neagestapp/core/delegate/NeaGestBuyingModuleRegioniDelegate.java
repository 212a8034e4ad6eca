/*
 * Passes a NeaGestRegione array result, or the failure, straight to the
 * NeaGestBuyingModuleActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;

public class NeaGestBuyingModuleRegioniDelegate implements	NeaGestObjectDelegate< NeaGestRegione[] > {

	private NeaGestBuyingModuleActivity mObserver;

	public NeaGestBuyingModuleRegioniDelegate(NeaGestBuyingModuleActivity obs) {
		mObserver = obs;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}

	@Override
	public void asyncObjectReceived(NeaGestRegione[] object) {
		// The array is forwarded as received, null included.
		mObserver.asyncObjectReceived(object);
	}

}

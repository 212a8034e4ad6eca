/*
 * Passes a NeaGestComune array result, or the failure, straight to the NeaGestBuyingModuleActivity
 * given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestComune;

public class NeaGestBuyingModuleComuniDelegate implements	NeaGestObjectDelegate< NeaGestComune[] > {

	private NeaGestBuyingModuleActivity mObserver;

	public NeaGestBuyingModuleComuniDelegate(NeaGestBuyingModuleActivity obs) {
		mObserver = obs;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}

	@Override
	public void asyncObjectReceived(NeaGestComune[] object) {
		// The array is forwarded as received, null included.
		mObserver.asyncObjectReceived(object);
	}

}

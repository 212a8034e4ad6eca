/*
 * Passes a NeaGestProvincia array result, or the failure, straight to the
 * NeaGestBuyingModuleActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;

public class NeaGestBuyingModuleProvinceDelegate implements	NeaGestObjectDelegate< NeaGestProvincia[] > {

	private NeaGestBuyingModuleActivity mObserver;

	public NeaGestBuyingModuleProvinceDelegate(NeaGestBuyingModuleActivity obs) {
		mObserver = obs;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}

	@Override
	public void asyncObjectReceived(NeaGestProvincia[] object) {
		// The array is forwarded as received, null included.
		mObserver.asyncObjectReceived(object);
	}

}

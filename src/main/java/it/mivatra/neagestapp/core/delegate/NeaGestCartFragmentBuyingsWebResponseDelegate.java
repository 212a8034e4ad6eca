/*
 * Routes a NeaGestBuyingsWebResponse result to NeaGestCartFragment's asyncObjectReceived and any
 * failure to its asyncExceptionReceived.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestCartFragment;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingsWebResponse;

public class NeaGestCartFragmentBuyingsWebResponseDelegate implements NeaGestObjectDelegate< NeaGestBuyingsWebResponse> {

	/**
	 * Public, so other classes can replace the fragment that receives the results.
	 */
	public NeaGestCartFragment mObserver;
	
	public NeaGestCartFragmentBuyingsWebResponseDelegate( NeaGestCartFragment cartFragment) {
		this.mObserver 	= cartFragment;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		this.mObserver.asyncExceptionReceived(e);

	}

	@Override
	public void asyncObjectReceived( NeaGestBuyingsWebResponse object) {
		// The same fragment method also receives bookings results from a sibling delegate.
		this.mObserver.asyncObjectReceived(object);
	}

}

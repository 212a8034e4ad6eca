/*
 * Routes a NeaGestBookingsWebResponse result to NeaGestCartFragment's asyncObjectReceived and any
 * failure to its asyncExceptionReceived.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestCartFragment;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingsWebResponse;

public class NeaGestCartFragmentBookingsWebResponseDelegate implements
		NeaGestObjectDelegate< NeaGestBookingsWebResponse> {
	/**
	 * Public, so other classes can replace the fragment that receives the results.
	 */
	public NeaGestCartFragment mObserver;
	
	public NeaGestCartFragmentBookingsWebResponseDelegate( NeaGestCartFragment cartFragment) {
		this.mObserver = cartFragment;
	}

	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);

	}

	@Override
	public void asyncObjectReceived( NeaGestBookingsWebResponse object) {
		// The same fragment method also receives buyings results from a sibling delegate.
		mObserver.asyncObjectReceived(object);
	}

}

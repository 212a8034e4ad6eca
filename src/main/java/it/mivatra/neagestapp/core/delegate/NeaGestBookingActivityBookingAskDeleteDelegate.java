/*
 * Forwards both callbacks of a delete-booking request unchanged to the NeaGestBookingActivity it
 * was built with.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.cart.NeaGestBookingActivity;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;

public class NeaGestBookingActivityBookingAskDeleteDelegate implements NeaGestObjectDelegate<NeaGestWebResponse> {

	/**
	 * Public, so other classes can replace the activity that receives the results.
	 */
	public NeaGestBookingActivity mObserver;

	public NeaGestBookingActivityBookingAskDeleteDelegate(NeaGestBookingActivity bookingActivity) {
		mObserver	= bookingActivity;
	}

	@Override
	public void asyncExceptionReceived(Exception e) {
		mObserver.asyncExceptionReceived(e);
		
	}

	@Override
	public void asyncObjectReceived(NeaGestWebResponse object) {
		mObserver.asyncObjectReceived(object);
		
	}

}

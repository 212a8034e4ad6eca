/*
 * Passes a NeaGestUserRegistrationData result, or the failure, unchanged to the
 * NeaGestUserProfileActivity given at construction.
 */
package it.mivatra.neagestapp.core.delegate;

import it.mivatra.neagestapp.activity.user.NeaGestUserProfileActivity;
import it.mivatra.neagestapp.core.model.user.NeaGestUserRegistrationData;

public class NeaGestUserProfileRegistrationDataDelegate implements
		NeaGestObjectDelegate< NeaGestUserRegistrationData> {
		
		/**
		 * Set once in the constructor; no setter exists.
		 */
		private NeaGestUserProfileActivity mObserver;

		public NeaGestUserProfileRegistrationDataDelegate(NeaGestUserProfileActivity userProfileActivity) {
			this.mObserver = userProfileActivity;
		}


		@Override
		public void asyncExceptionReceived(Exception e) {
			mObserver.asyncExceptionReceived(e);
			
		}


		@Override
		public void asyncObjectReceived(NeaGestUserRegistrationData object) {
			mObserver.asyncObjectReceived(object);
		}
		
}

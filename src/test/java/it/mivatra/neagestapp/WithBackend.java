package it.mivatra.neagestapp;

import backend.ShopBackend;

import it.mivatra.neagestapp.core.NeaGestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests of the app against its own backend stand-in, started on a free loopback port before each
 * test (the app's hostname setting points at it) and stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {
	protected ShopBackend backend;

	@Before
	public void startBackend() throws Exception {
		backend = AppDriver.backend();
	}

	/**
	 * Points the app at the backend stand-in again, after the test pointed it elsewhere.
	 */
	protected void useBackend() {
		// Uses the same URL form that the administrator test saves: http, localhost, the port, and
		// a trailing slash.
		NeaGestManager.getInstance().setHostname(RuntimeEnvironment.getApplication(), "http://localhost:" + backend.getPort() + "/");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}
}

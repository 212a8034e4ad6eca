/*
 * Under the mcc001 resource qualifier, login must go to the crypt login action and still leave
 * mario stored as the user with LOGIN_AUTH set.
 */
package it.mivatra.neagestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "mcc001")
public class CryptModeTest extends WithBackend {
	@Test
	public void loginGoesThroughTheCryptPathAndItsReplyIsRead() throws Exception {
		NeaGestAppActivity app = AppDriver.start();
		// This is checked before login, so the qualifier alone selects the action.
		assertTrue(NeaGestConfigManager.getApiUserLogin(app).endsWith("api?action=crypt_user_login"));
		AppDriver.login(app, "mario", "password1");

		assertEquals("mario", NeaGestManager.getInstance().getUserInfoFromUserDefaults(app).username);
		assertTrue(NeaGestManager.LOGIN_AUTH);
	}
}

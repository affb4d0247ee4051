/*
 * Builds SplashScreen under Robolectric and checks which activity it starts next. The choice
 * depends on the sign-up flag kept by Call000Status.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertEquals;

import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash screen hands over to registration or to start-up. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Runs the splash through setup, waits with a limit of 5000 for the next started activity, and
	 * returns that activity's class name.
	 */
	private String nextAfterSplash() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		return AppHost.waitForStarted(5000).getComponent().getClassName();
	}

	@Test
	public void notSignedUpGoesToRegistration() {
		assertEquals(RegiStep01.class.getName(), nextAfterSplash());
	}

	@Test
	public void signedUpGoesToStartUp() {
		// Must be set before nextAfterSplash builds the splash; with the flag unset, the other
		// test expects RegiStep01.
		Call000Status.SetSignUp(AppHost.app(), Call000Status.SignUP);
		assertEquals(Call000Init.class.getName(), nextAfterSplash());
	}
}

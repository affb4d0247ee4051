/*
 * Launches Call000Init through AppHost against a ServiceStandIn server and checks where start-up
 * goes next. It covers sign-up storing the server's PIN, refusal without a number, retries when
 * the server is down, status values written to preferences, and a rate-table download. It also
 * covers the intro guide's never-show option. Tests share state through Call000Status preferences
 * and the server's request log. start() launches Call000Init and waits for the next activity, and
 * rate() reads one rate through RateManager.
 */
package com.RenviMex.Nizcall000;

import static com.RenviMex.Nizcall000.RegistrationTest.idle;
import static com.RenviMex.Nizcall000.RegistrationTest.tap;
import static com.RenviMex.Nizcall000.RegistrationTest.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.db.RateManager;
import com.RenviMex.Nizcall000.dial.NZPlan;
import com.RenviMex.Nizcall000.help.Help_Intro_Guide;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.ServiceStandIn;

/** Jobs 6 to 8: sign-up, start-up with status and rate update, the intro guide. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Phone number handed to the app through AppHost.phone; the server keys the account PIN by
	 * this number.
	 */
	private static final String NUMBER = "2135550123";

	/**
	 * Runs after every test, whatever its outcome.
	 */
	@After
	public void settle() {
		AppHost.settle();
	}

	@Test
	public void signUpStoresThePinAndOpensTheIntroGuide() throws Exception {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(NUMBER);
		Intent guide = start();
		assertEquals(Help_Intro_Guide.class.getName(), guide.getComponent().getClassName());
		// The intro guide receives its page through the URL extra and its heading through the
		// TITLE extra.
		assertEquals("file:///android_asset/en_intro_01.htm", guide.getStringExtra("URL"));
		assertEquals(AppHost.app().getString(R.string.intro_page_title), guide.getStringExtra("TITLE"));
		assertNotNull(server.accountPin(NUMBER));
		// The PIN the server assigned to the account is the one Call000Status saved locally.
		assertEquals(server.accountPin(NUMBER), Call000Status.GetPIN(AppHost.app()));
		assertEquals(Call000Status.SignUP, Call000Status.GetSignup(AppHost.app()));
	}

	@Test
	public void signUpWithoutANumberUsesTheVerifiedOneOrRefuses() throws Exception {
		ServiceStandIn server = AppHost.server();
		// With no device number, Call000Init shows the error_no_ani alert. Pressing its positive
		// button finishes the screen and leaves the app in NoSignUp.
		AppHost.phone(null);
		ActivityController<? extends Activity> init = AppHost.launch(new Intent(AppHost.app(), Call000Init.class));
		waitForAlert(AppHost.app().getString(R.string.error_no_ani)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(init.get().isFinishing());
		assertEquals(Call000Status.NoSignUp, Call000Status.GetSignup(AppHost.app()));

		// Once a verified number is stored, sign-up goes ahead with it, so the PIN belongs to
		// account 9012345678.
		Call000Status.SetAuthedANI(AppHost.app(), "9012345678");
		assertEquals(Help_Intro_Guide.class.getName(), start().getComponent().getClassName());
		assertEquals(server.accountPin("9012345678"), Call000Status.GetPIN(AppHost.app()));
	}

	@Test
	public void signUpWithServerUnreachableRetriesThenShowsNoConnection() throws Exception {
		AppHost.phone(NUMBER);
		// The server is restarted in the finally block so that a failed assertion cannot leave it
		// down for later tests.
		ServiceStandIn.stop();
		try {
			ActivityController<? extends Activity> init = AppHost.launch(new Intent(AppHost.app(), Call000Init.class));
			waitForAlert(AppHost.app().getString(R.string.error_no_connection)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(init.get().isFinishing());
			assertEquals(1 + 3, ShadowToast.shownToastCount()); // the rate copy's toast, then three tries
			// The latest toast comes from the last of the three login tries.
			assertEquals("Trying to login ...", ShadowToast.getTextOfLatestToast());
			assertEquals(Call000Status.NoSignUp, Call000Status.GetSignup(AppHost.app()));
		} finally {
			ServiceStandIn.start();
		}
	}

	@Test
	public void startUpStoresTheStatusAndInstallsTheNewRates() throws Exception {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(NUMBER);
		// The first start signs up. Setting the intro flag afterwards makes the second start open
		// Call000MainTab instead of the guide.
		start();
		Call000Status.SetIntroPage(AppHost.app(), true);
		// Rate before the update, read from the rate table already installed.
		assertEquals(80, rate("821012345678"), 0.001);
		// The server now advertises version 4, so the next start fetches GetStatus and then the
		// file NIZCALL4.db, which lowers this rate from 80 to 70.
		server.setRateVersion(4);
		assertEquals(Call000MainTab.class.getName(), start().getComponent().getClassName());

		// Status values are kept as strings in the app's shared preferences; FORCEDDNIS is read
		// with default true to prove it was written as false.
		SharedPreferences pref = AppHost.app().getSharedPreferences(Call000Status.PreferenceName, 0);
		assertEquals("34.0", pref.getString("FreeCallRate", null));
		assertEquals("45.0", pref.getString("TollFreeFeeKR", null));
		assertEquals("50.0", pref.getString("TollFreeFeeCH", null));
		assertEquals("5.0", pref.getString("TollFreeFeeJP", null));
		assertEquals("0.5", pref.getString("LocalFeeUS", null));
		assertEquals("18005550101", Call000Status.GetDefaultDNIS(AppHost.app(), 1));
		assertEquals("15885550", pref.getString("DefaultDNISKR1588", null));
		assertEquals("0805550101", pref.getString("DefaultDNISKR080", null));
		assertEquals("4005550101", pref.getString("DefaultDNISCH", null));
		assertEquals("05055550101", pref.getString("DefaultDNISJP", null));
		assertFalse(pref.getBoolean("FORCEDDNIS", true));
		NZPlan plan = Call000Status.GetPlan(AppHost.app(), 0);
		assertEquals("Japan UNLIMITED 2030-12-31", plan.name + " " + plan.type + " " + plan.expDate);
		assertEquals(4, Call000Status.GetRateVersion(AppHost.app()));
		assertEquals(70, rate("821012345678"), 0.001);
		// Order of requests: GetCard from sign-up, then GetStatus, then the rate file named after
		// the new version.
		assertEquals(Arrays.asList("https GetCard.aspx", "https GetStatus.aspx", "https NIZCALL4.db"),
				server.requests());
	}

	@Test
	public void startUpGoesOnWithoutTheRateFileOrTheServer() throws Exception {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(NUMBER);
		start();
		Call000Status.SetIntroPage(AppHost.app(), true);
		// Version 5 is advertised but no matching rate file is served, so the version stays 3 and
		// the rate stays 80, yet start-up still reaches the main tab.
		server.setRateVersion(5);
		assertEquals(Call000MainTab.class.getName(), start().getComponent().getClassName());
		assertEquals(3, Call000Status.GetRateVersion(AppHost.app()));
		assertEquals(80, rate("821012345678"), 0.001);

		// With the server stopped, start-up still goes on to the main tab.
		ServiceStandIn.stop();
		try {
			assertEquals(Call000MainTab.class.getName(), start().getComponent().getClassName());
		} finally {
			ServiceStandIn.start();
		}
	}

	@Test
	public void introGuideWithNeverShowOpensTheMainTab() throws Exception {
		AppHost.server();
		AppHost.phone(NUMBER);
		// Opens the guide from the intent that start returned.
		Activity guide = AppHost.launch(start()).get();
		assertEquals(AppHost.app().getString(R.string.intro_page_title), ((TextView) guide.findViewById(R.id.left)).getText().toString());
		assertEquals("file:///android_asset/en_intro_01.htm", shadowOf((WebView) guide.findViewById(R.id.webViewRate)).getLastLoadedUrl());
		// Opening the asset proves the loaded URL names a file that is really packaged; the stream
		// is closed at once.
		AppHost.app().getAssets().open("en_intro_01.htm").close();
		// Ticking never-show and then pressing Close sets the intro flag, starts Call000MainTab
		// and finishes the guide.
		guide.findViewById(R.id.chkNeverShow).performClick();
		tap(guide, "Close", 0);
		assertTrue(Call000Status.GetIntroPage(AppHost.app()));
		assertEquals(Call000MainTab.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/** Call000Init as SplashScreen and RegiStep03 open it; returns the screen it goes on to. */
	private static Intent start() throws Exception {
		// Waits with a limit of 8000 for the activity that start-up opens, which may come after
		// network requests.
		AppHost.launch(new Intent(AppHost.app(), Call000Init.class));
		return AppHost.waitForStarted(8000);
	}

	private static double rate(String number) {
		// Looks up the rate for the number with "1" as the other two arguments and parses the
		// RateName field as a double.
		return Double.parseDouble(new RateManager(AppHost.app()).GetRate("1", number, "1").getData(RateManager.RateName));
	}
}

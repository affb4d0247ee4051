/*
 * Drives outgoing numbers through AppHost.dial and checks where each one goes, using started
 * activities, placed calls and stored preferences. A number can be returned unchanged, sent to
 * NZInCallActivity for a SIP call, sent to Call000Init for the hand-off, or placed through the
 * phone with an access number. Each test first sets up the server and the own number in phone(),
 * and settle() runs after each test. Most tests then sign up and set the dialer-integration mode
 * before dialing. The dialog tests launch the started intent again through AppHost.launch so that
 * choose() can find its dialog.
 */
package com.RenviMex.Nizcall000.dial;

import static com.RenviMex.Nizcall000.AppHost.dial;
import static com.RenviMex.Nizcall000.MainTabAndDialerTest.calls;
import static com.RenviMex.Nizcall000.MainTabAndDialerTest.placedCall;
import static com.RenviMex.Nizcall000.MainTabAndDialerTest.signUp;
import static com.RenviMex.Nizcall000.MainTabAndDialerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.RenviMex.Nizcall000.AppHost;
import com.RenviMex.Nizcall000.AuthSMS;
import com.RenviMex.Nizcall000.Call000Init;
import com.RenviMex.Nizcall000.Call000MyDeviceInfo;
import com.RenviMex.Nizcall000.NZInCallActivity;
import com.RenviMex.Nizcall000.R;
import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17-19: calls from the phone's own dialer, the SIP call screen and Call000Init's hand-off with "call with / without". */
@RunWith(RobolectricTestRunner.class)
public class BarocallDialerTest {
	/**
	 * Extra key read from placed-call intents. The value asserted under it is the access number, a
	 * comma, the number without its leading 000, then %23, which is the URL encoding of '#'.
	 */
	static final String GATEWAY_URI = "com.android.phone.extra.GATEWAY_URI";
	Context app = AppHost.app();

	@After
	public void settle() {
		AppHost.settle();
	}

	@Before
	public void phone() {
		AppHost.server();
		AppHost.phone("2135550123");
	}

	/**
	 * Takes the next entry from the shadow queue of started activities and asserts its class. Each
	 * call consumes one entry, so calls must follow the order in which screens were started.
	 */
	static Intent started(Class<?> screen) {
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The user's pick in the "call with / without" dialog, with or without "remember". */
	static void choose(int item, boolean remember) {
		// The main looper is idled first so that the dialog posted by the launched screen exists
		// before it is fetched. Item 1 must read 'Call without Nizcall', so item 0 is the other
		// choice.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call without Nizcall", shadowOf(d).getItems()[1]);
		((CheckBox) d.findViewById(R.id.usenizcallauto)).setChecked(remember);
		shadowOf(d).clickOnItem(item);
	}

	@Test
	public void outgoingCallsPassOrOpenTheAppsScreens() {
		// Before sign-up: a number with ten leading 9s comes back without them, and a plain number
		// comes back unchanged. A null return means a screen was started instead.
		assertEquals("0212345678", dial("99999999990212345678", null));
		assertEquals("2135550199", dial("2135550199", null));
		assertNull(dial("000821012345678", null));
		assertEquals("000821012345678", started(Call000Init.class).getStringExtra("Destination"));
		// 000951 followed by *1507 is expected to open Call000MyDeviceInfo, while the same digits
		// with **1507 open AuthSMS.
		assertNull(dial("000951*1507", null));
		started(Call000MyDeviceInfo.class);
		assertNull(dial("000951**1507", null));
		started(AuthSMS.class);
	}

	@Test
	public void signedUpCallsGoToTheSipScreenTheAccessNumberOrTheHandOff() {
		signUp();
		// In AUTO mode for index 0, a domestic number is expected to open the SIP call screen. The
		// number arrives expanded to 1 plus the area code, with call type 0.
		Call000Status.SetUseDefaultDialer(app, 0, NizCallHandler.DialerIntegrate_AUTO);
		assertNull(dial("2135550199", null));
		Intent wifi = started(NZInCallActivity.class);
		assertEquals("12135550199", wifi.getStringExtra("DefaultDNISAccess"));
		assertEquals(0, wifi.getIntExtra("NizCallCallType", -1));

		// An international number returns null and places a tel call on the dialed digits, with
		// the access string in the gateway extra. Passing the app's own package name as the second
		// argument returns the number unchanged.
		assertNull(dial("000821012345678", null));
		Intent redial = placedCall();
		assertEquals("tel:000821012345678", redial.getDataString());
		assertEquals("tel:18005550101,821012345678%23", redial.getStringExtra(GATEWAY_URI));
		assertEquals("000821012345678", dial("000821012345678", app.getPackageName()));
		// In DNIS mode the access string becomes the tel URI itself. The dialed number and the
		// access string are stored as last dialed and last DNIS, the pair that
		// CallLogServiceTest's rewrite depends on.
		Call000Status.SetDialDNISMode(app, Call000Status.DIALDNISMODE_DNIS);
		dial("000821012345678", null);
		assertEquals("tel:18005550101,821012345678%23", placedCall().getDataString());
		assertEquals("000821012345678", Call000Status.GetLastDialed(app));
		assertEquals("18005550101,821012345678%23", Call000Status.GetLastDNIS(app));

		// Once a default access number is set with arguments 0 and 1, the international call goes
		// to Call000Init. It carries the destination, the access string and popup flag 1.
		Call000Status.SetDefaultDNIS(app, 0, 1, "18005550101");
		assertNull(dial("000821012345678", null));
		Intent handOff = started(Call000Init.class);
		assertEquals("000821012345678", handOff.getStringExtra("Destination"));
		assertEquals("18005550101,821012345678%23", handOff.getStringExtra("DefaultDNISAccess"));
		assertEquals(1, handOff.getIntExtra("DefaultDailerPOPUP", -1));

		// no server: the default access number's fallback string, without the service prefix "000"
		app.getSharedPreferences(Call000Status.PreferenceName, 0).edit().putString("URL_GETDNIS", "http://127.0.0.1:1/GetDNIS.aspx").commit();
		// The dialed digits hold 000 twice, yet the expected access string is the same as in the
		// single-000 case above.
		assertNull(dial("000000821012345678", null));
		assertEquals("18005550101,821012345678%23", started(Call000Init.class).getStringExtra("DefaultDNISAccess"));
	}

	@Test
	public void sipCallScreenAsksCallWithOrWithoutAndRemembers() throws Exception {
		signUp();
		// The service is bound before dialing so that calls(sip) can read the sessions the screen
		// creates.
		ISipService sip = AppHost.bindSipService();
		Call000Status.SetUseDefaultDialer(app, 0, NizCallHandler.DialerIntegrate_POPUP);
		dial("2135550199", null);
		Intent screen = started(NZInCallActivity.class);
		ActivityController<? extends Activity> called = AppHost.launch(new Intent(screen));
		// Choosing 'with' and remembering it should make one SIP call, whose contact is 9, then
		// four digits, then the expanded number, at the server host and port. The stored mode
		// should switch from POPUP to AUTO, and the screen should finish.
		choose(0, true);
		waitFor(() -> calls(sip).length == 1);
		assertTrue(calls(sip)[0].getRemoteContact().matches("sip:9\\d{4}12135550199@203\\.0\\.113\\.10:15060"));
		assertEquals(NizCallHandler.DialerIntegrate_AUTO, Call000Status.GetUseDefaultDialer(app, 0));
		assertTrue(called.get().isFinishing());
		// Destroying the screen must release its service binding, so no bound connections are
		// left.
		called.pause().stop().destroy();
		assertEquals(0, shadowOf(AppHost.app()).getBoundServiceConnections().size());

		// The same intent is launched again. Choosing 'without' and not remembering it dials the
		// number with ten leading 9s through the phone, and the stored mode stays AUTO.
		AppHost.launch(new Intent(screen));
		choose(1, false);
		assertEquals("tel:99999999992135550199", placedCall().getDataString());
		assertEquals(NizCallHandler.DialerIntegrate_AUTO, Call000Status.GetUseDefaultDialer(app, 0));
	}

	@Test
	public void handOffAsksCallWithOrWithoutAndRemembers() throws Exception {
		signUp();
		Call000Status.SetUseDefaultDialer(app, 0, NizCallHandler.DialerIntegrate_POPUP);
		// With the toll-free access type, the hand-off carries the access string as Destination
		// and the bare number as DialedNumber.
		Call000Status.SetAccessType(app, 0, NizCallHandler.ACCESSTYPE_TOLLFREE);
		dial("2135550199", null);
		Intent handOff = started(Call000Init.class);
		assertEquals("2135550199", handOff.getStringExtra("DialedNumber"));
		assertEquals("18005550101,12135550199%23", handOff.getStringExtra("Destination"));
		AppHost.launch(new Intent(handOff));
		// Choosing 'without' and remembering it stores NONE and dials the number with the 9s
		// prefix. Choosing 'with' on the next launch, not remembered, places the bare number with
		// the access string in the gateway extra.
		choose(1, true);
		assertEquals("tel:99999999992135550199", placedCall().getDataString());
		assertEquals(NizCallHandler.DialerIntegrate_NONE, Call000Status.GetUseDefaultDialer(app, 0));
		AppHost.launch(new Intent(handOff));
		choose(0, false);
		Intent call = placedCall();
		assertEquals("tel:2135550199", call.getDataString());
		assertEquals("tel:18005550101,12135550199%23", call.getStringExtra(GATEWAY_URI));
	}
}

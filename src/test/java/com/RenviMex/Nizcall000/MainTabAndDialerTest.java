/*
 * Drives the dialer screen and the main tab host under Robolectric, with AppHost's server running
 * and the SIP service bound. It checks keypad input, the call-mode buttons, the call each mode
 * places (a gateway intent or a SIP call), the quick call, rate and balance lookups, and the
 * location choice. Each test starts from phone(), which starts the server, binds the SIP service,
 * sets the device number and clears Call000MainTab.phone_no; settle() runs after each test. The
 * instance helpers read from the dialer controller, so open() must run before them. The static
 * helpers (signUp, waitFor, placedCall, confirm, calls, alertMessage) need no open screen.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.RenviMex.Nizcall000.contact.ContactsNFavorites;
import com.RenviMex.Nizcall000.db.DBFileCopier;
import com.RenviMex.Nizcall000.help.Help_Main_Expandable;
import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.api.SipCallSession;
import com.RenviMex.Nizcall000.mvoip.service.SipService;
import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.HttpPostUtil;
import com.RenviMex.Nizcall000.utils.MessageBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import standin.server.ServiceStandIn;

/** Jobs 9-16: the main tab, the keypad, call modes, access-number and WiFi calls, quick call, rates and balance, my location. */
@RunWith(RobolectricTestRunner.class)
public class MainTabAndDialerTest {
	/**
	 * The device number that phone() sets, and the account whose PIN signUp asks the server for.
	 */
	static final String PHONE = "2135550123";
	ActivityController<NZDialer3Button> dialer;
	/**
	 * The binder from AppHost.bindSipService; the WiFi tests read its call list through calls().
	 */
	ISipService sip;

	@After
	public void settle() {
		AppHost.settle();
	}

	@Before
	public void phone() {
		AppHost.server();
		sip = AppHost.bindSipService();
		AppHost.phone(PHONE);
		// The field is static, so a number left by an earlier test in the same JVM would otherwise
		// still be seen.
		Call000MainTab.phone_no = null;
	}

	/** The account the sign-up (job 6) leaves: its PIN stored, signed up. */
	public static void signUp() {
		// Sends a GOCALL000 get-card request, built by MessageBuilder, through HttpPostUtil. It
		// then stores PHONE's PIN as the server knows it and marks the account as signed up.
		Hashtable<String, String> p = new Hashtable<String, String>();
		MessageBuilder.CreateGetCard(AppHost.app(), p, "GOCALL000");
		new HttpPostUtil().GetMsg(p);
		Call000Status.SetPIN(AppHost.app(), ServiceStandIn.start().accountPin(PHONE));
		Call000Status.SetSignUp(AppHost.app(), Call000Status.SignUP);
	}

	public static void waitFor(BooleanSupplier done) {
		// AppHost.waitFor gives up after 8000 ms; a false result fails the test here, unlike
		// RegistrationTest.waitFor.
		assertTrue(AppHost.waitFor(8000, done));
	}

	public static Intent placedCall() {
		// getNextStartedActivity pops the queue, so the one-element array keeps the intent that
		// the lambda saw when the wait ended.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, next[0].getAction());
		return next[0];
	}

	/** The user's OK on the latest dialog. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, such as dismissing the dialog and running its listener,
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SipCallSession[] calls(ISipService sip) {
		try {
			return sip.getCalls();
		} catch (RemoteException e) {
			// Wraps RemoteException as unchecked so that BooleanSupplier lambdas can call this.
			throw new IllegalStateException(e);
		}
	}

	public static CharSequence alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null both when no dialog exists and when the latest one is dismissed, so a wait on
		// the message fails until a dialog is actually showing.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage();
	}

	void open() {
		// setup() runs create, start and resume, so the views and their listeners exist when this
		// returns.
		dialer = Robolectric.buildActivity(NZDialer3Button.class).setup();
	}

	static String str(int id) {
		return AppHost.app().getString(id);
	}

	View view(int id) {
		return dialer.get().findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	void type(String digits) {
		// Indexed by digit value: '5' - '0' is 5, which is R.id.five. Any character other than a
		// digit, '*' or '#' would index out of range.
		int[] keys = { R.id.zore, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine };
		for (char c : digits.toCharArray())
			view(c == '*' ? R.id.star : c == '#' ? R.id.sharp : keys[c - '0']).performClick();
	}

	/** A long press: the listener, then the click the touch's end still delivers (onLongClick returns false). */
	void longPress(int id) {
		view(id).performLongClick();
		view(id).performClick();
	}

	PopupWindow popup() {
		return ReflectionHelpers.getField(dialer.get(), "popup");
	}

	@Test
	public void mainTabShowsFiveTabsAndBackAsksBeforeQuitting() {
		Call000MainTab main = Robolectric.buildActivity(Call000MainTab.class).setup().get();
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = { NZDialer3Button.class, Call000CallLog_Main.class, ContactsNFavorites.class, Call000Recharge.class, Help_Main_Expandable.class };
		String[] labels = { "Call", "Recent", "Contact", "Recharge", "Info" };
		// Checks the tabs in order: the activity each one hosts, then its title text.
		assertEquals(5, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
			assertEquals(screens[i], main.getCurrentActivity().getClass());
			assertEquals(labels[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		// The back key does not finish the activity at once; it shows the quit question, and only
		// the positive button finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(str(R.string.quit_nizcall_question), alertMessage());
		assertFalse(main.isFinishing());
		confirm();
		assertTrue(main.isFinishing());
	}

	@Test
	public void keypadTypesErasesAndRedialsWithToneAndVibrationAsSet() {
		Call000Status.SetLastDialNumber(AppHost.app(), "2135550199");
		open();
		Vibrator vibrator = AppHost.app().getSystemService(Vibrator.class);
		// With keypad sound and vibration off by default, a key press plays no tone and does not
		// vibrate.
		type("1");
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());

		Call000Status.SetKeypadSetting(AppHost.app(), Call000Status.KEYPAD_SOUND, 1);
		Call000Status.SetKeypadSetting(AppHost.app(), Call000Status.KEYPAD_VIBRATE, 1);
		// The new keypad settings are set while the screen is up; pausing and resuming makes the
		// dialer pick them up.
		dialer.pause().resume();
		type("2*#");
		// The tones after "2*#" are '2', '*' and '#' in that order, so index 2 is the '#' tone,
		// TONE_DTMF_P.
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(2).type());
		// The vibration pattern is no delay, then 30 ms.
		assertArrayEquals(new long[] { 0, 30 }, shadowOf(vibrator).getPattern());
		assertEquals("12*#", text(R.id.num_container));
		// "12*#" becomes "12*" after backspace. A long press on 0 adds '+', giving "12*+", so the
		// click that follows the long press adds no '0'.
		view(R.id.backspace).performClick();
		longPress(R.id.zore);
		assertEquals("12*+", text(R.id.num_container));
		// A long press on backspace clears the field, which then shows the dialer_num_comment
		// string as its text.
		longPress(R.id.backspace);
		assertEquals(str(R.string.dialer_num_comment), text(R.id.num_container));
		// Call with an empty field fills in the last dialed number instead of placing a call.
		view(R.id.call).performClick();
		assertEquals("2135550199", text(R.id.num_container));
	}

	@Test
	public void callModeButtonsStoreTheModeShowHelpUntilNeverShowAndFollowTheRegion() {
		Call000Status.SetRegion(AppHost.app(), 1);
		open();
		// Basic mode is stored as 1 and free mode as 0, and each mode swaps the call button's
		// background.
		view(R.id.btn_basic_rate).performClick();
		assertEquals(1, Call000Status.GetCallMode(AppHost.app()));
		assertEquals(R.drawable.call_btn_basic, shadowOf(view(R.id.call).getBackground()).getCreatedFromResId());
		assertTrue(popup().isShowing());
		assertEquals(str(R.string.pop_basic_nation), ((TextView) popup().getContentView().findViewById(R.id.txt_help_nation)).getText());
		// After never-show is tapped, the next mode tap opens no help popup.
		popup().getContentView().findViewById(R.id.btn_never_show).performClick();
		view(R.id.btn_free_rate).performClick();
		assertEquals(0, Call000Status.GetCallMode(AppHost.app()));
		assertEquals(R.drawable.call_btn_free, shadowOf(view(R.id.call).getBackground()).getCreatedFromResId());
		assertFalse(popup().isShowing());

		// In region 0 the free button is hidden and the mode falls back to 6, the mode the WiFi
		// test calls with.
		Call000Status.SetRegion(AppHost.app(), 0);
		dialer.pause().resume();
		assertEquals(View.GONE, view(R.id.btn_free_rate).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btn_basic_rate).getVisibility());
		assertEquals(6, Call000Status.GetCallMode(AppHost.app()));
		Call000Status.SetRegion(AppHost.app(), 4);
		dialer.pause().resume();
		assertEquals(View.GONE, view(R.id.btn_basic_rate).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btn_wifi_rate).getVisibility());
	}

	@Test
	public void basicAndFreeCallsDialTheAccessNumberFromTheServer() {
		signUp();
		// Mode 1 is basic. The call intent carries the typed number as its data, and the gateway
		// URI holds the server's access number, a comma pause, then 1 + the number, with %23 as an
		// encoded '#'.
		Call000Status.SetCallMode(AppHost.app(), 1);
		open();
		type("2135550199");
		view(R.id.call).performClick();
		Intent call = placedCall();
		assertEquals("tel:2135550199", call.getDataString());
		assertEquals("tel:18005550101,12135550199%23", call.getStringExtra("com.android.phone.extra.GATEWAY_URI"));
		assertEquals(AppHost.app().getPackageName(), call.getStringExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE"));
		assertEquals("2135550199", Call000Status.GetLastDialNumber(AppHost.app()));
		// A basic call leaves the last DNIS empty.
		assertEquals("", Call000Status.GetLastDNIS(AppHost.app()));

		Call000Status.SetRegion(AppHost.app(), 1);
		dialer.pause().resume();
		// In free mode with region 1, "0212345678" is sent as 82 + "212345678": the leading 0 is
		// dropped and the country code is added. The whole access string goes into the data and is
		// stored as the last DNIS.
		view(R.id.btn_free_rate).performClick();
		type("0212345678");
		view(R.id.call).performClick();
		assertEquals("tel:15885550,82212345678%23", placedCall().getDataString());
		assertEquals("0212345678", Call000Status.GetLastDialed(AppHost.app()));
		assertEquals("15885550,82212345678%23", Call000Status.GetLastDNIS(AppHost.app()));

		// Port 1 makes the DNIS lookup fail. The call still goes out, through an access number
		// other than the one the server gave.
		AppHost.app().getSharedPreferences(Call000Status.PreferenceName, 0).edit().putString("URL_GETDNIS", "http://127.0.0.1:1/GetDNIS.aspx").commit();
		type("000000821012345678");
		view(R.id.call).performClick();
		assertEquals("tel:15880000,821012345678%23", placedCall().getDataString());
	}

	@Test
	public void wifiCallGoesThroughTheSipServiceWithThePrefixFromTheServer() {
		signUp();
		open();
		// A new account in the default region starts in mode 6, the WiFi call.
		assertEquals(6, Call000Status.GetCallMode(AppHost.app()));
		type("011821012345678");
		view(R.id.call).performClick();
		waitFor(() -> calls(sip).length == 1);
		// The SIP contact is a 9 with four more digits from the server, then the dialed digits
		// with the typed 011 shown as 000, at the SIP host and port.
		assertTrue(calls(sip)[0].getRemoteContact().matches("sip:9\\d{4}000821012345678@203\\.0\\.113\\.10:15060"));
		assertEquals(1, calls(sip)[0].getAccId());
		assertEquals("011821012345678", Call000Status.GetLastDialNumber(AppHost.app()));
	}

	@Test
	public void wifiCallWithoutTheSipServiceSaysItCannotConnect() {
		signUp();
		// Makes binding to SipService fail, so the WiFi call cannot reach the service.
		shadowOf(AppHost.app()).declareComponentUnbindable(new ComponentName(AppHost.app(), SipService.class));
		open();
		type("2135550199");
		view(R.id.call).performClick();
		// the prefix request is resent three times, then the user is told
		assertTrue(AppHost.waitFor(20000, () -> "Can not connect Nizcall service...".equals(String.valueOf(alertMessage()))));
		// No SIP call was started.
		assertEquals(0, calls(sip).length);
	}

	@Test
	public void quickCallOffersWifiAndBasicWithTheirRatesAndDialsThePickedOne() {
		// Constructed for its effect before the screen opens; the tests that read rates do this.
		new DBFileCopier(AppHost.app());
		signUp();
		open();
		type("2135550199");
		// A long press on call opens the quick-call list: WiFi first, then Basic, each with its
		// per-minute rate. Item 1, Basic, gives the same gateway URI as a basic call.
		longPress(R.id.call);
		AlertDialog quick = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "WiFi call 0.8 ¢/min", "Basic call 1.3 ¢/min" }, shadowOf(quick).getItems());
		shadowOf(quick).clickOnItem(1);
		assertEquals("tel:18005550101,12135550199%23", placedCall().getStringExtra("com.android.phone.extra.GATEWAY_URI"));
	}

	@Test
	public void ratesAndBalanceForTheTypedNumber() {
		new DBFileCopier(AppHost.app());
		signUp();
		open();
		type("2135550199");
		view(R.id.img_get_rate).performClick();
		// Waits until the new account's zero balance shows; by then the rate, destination and
		// free-call fields are filled. The destination comes from the country and the 213 area
		// code.
		waitFor(() -> text(R.id.txt_balance_value).equals("0.00"));
		assertEquals("0.8 ¢/min", text(R.id.btn_wifi_rate));
		assertEquals("1.3 ¢/min", text(R.id.btn_basic_rate));
		assertEquals(" → USA (213)", text(R.id.txt_destination));
		assertEquals(str(R.string.alert_not_free_nation), text(R.id.btn_free_rate));
	}

	@Test
	public void balanceErrorsShowTheirMessages() {
		signUp();
		open();
		// With a PIN the server does not know, the balance request shows the invalid-PIN dialog,
		// and after OK the balance field shows the failure text.
		Call000Status.SetPIN(AppHost.app(), "0000000000");
		view(R.id.img_get_rate).performClick();
		waitFor(() -> str(R.string.error_pin_invalid_or_zero_balance).equals(alertMessage()));
		confirm();
		assertEquals(str(R.string.error_fail_balance), text(R.id.txt_balance_value));
		// An unreachable balance URL gives the no-connection dialog instead.
		AppHost.app().getSharedPreferences(Call000Status.PreferenceName, 0).edit().putString("URL_GETBALANCE", "http://127.0.0.1:1/GetBalance.aspx").commit();
		view(R.id.img_get_rate).performClick();
		waitFor(() -> str(R.string.error_no_connection).equals(alertMessage()));
	}

	@Test
	public void myLocationStoresTheRegionAndTheDialerFollowsIt() {
		open();
		assertEquals("USA", text(R.id.txt_location));
		((View) view(R.id.txt_location).getParent()).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice list is Korea; after OK the region is stored as 1 and the free
		// button shows again.
		shadowOf(choice).clickOnItem(1);
		confirm();
		assertEquals(1, Call000Status.GetRegion(AppHost.app()));
		assertEquals("Korea", text(R.id.txt_location));
		assertEquals(View.VISIBLE, view(R.id.btn_free_rate).getVisibility());
	}
}

/*
 * Walks the registration screens from RegiStep01 through call-in or SMS verification to the
 * consent page RegiStep03 and on to Call000Init. AppHost launches the activities, sets or clears
 * the device number and fakes the geocoded country; ServiceStandIn acts as the server. The next
 * screen depends on the located country and on whether the device number is known. With a number,
 * RegiStep01 goes straight to consent. Without one, Korea, an unknown country or no location leads
 * to call-in, while the United Kingdom and Japan lead to SMS. The helpers at the end simulate a
 * location fix, wait with timeouts and find views by their text.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.NZThrSender;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.ServiceStandIn;

/** Jobs 2 to 5: language and location, call-in and SMS verification, consent pages. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private static final String NUMBER = "2135550123";

	@After
	public void settle() {
		AppHost.settle();
	}

	@Test
	public void languageIsStoredAndLocatedUsPhoneGoesToConsent() throws Exception {
		AppHost.phone(NUMBER);
		Activity regi = AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get();
		((RadioGroup) ((ViewGroup) regi.findViewById(R.id.linearLayoutLang)).getChildAt(0)).check(1);
		Intent next = locate(regi, "US");
		assertEquals(RegiStep03.class.getName(), next.getComponent().getClassName());
		assertEquals(1, Call000Status.GetLanguage(AppHost.app()));
		assertEquals("ko", regi.getResources().getConfiguration().locale.getLanguage());
		assertEquals(Call000Status.LOCATION_US, Call000Status.GetRegion(AppHost.app()));
	}

	@Test
	@Config(qualifiers = "fr")
	public void unlistedDeviceLanguageStartsOnTheFirst() throws Exception {
		AppHost.phone(NUMBER);
		Intent next = locate(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), "US");
		assertEquals(RegiStep03.class.getName(), next.getComponent().getClassName());
		assertEquals(0, Call000Status.GetLanguage(AppHost.app()));
	}

	@Test
	public void locationAndNumberPickTheVerification() throws Exception {
		// Without a device number, verification follows the country. KR and no country at all both
		// lead to call-in, with "UNKNOWN" passed for no country, while GB leads to SMS.
		AppHost.phone(null);
		Intent kr = locate(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), "KR");
		assertEquals(RegiAuthAni01.class.getName(), kr.getComponent().getClassName());
		assertEquals("KR", kr.getStringExtra("NZCURRNTLOCATION"));
		Intent gb = locate(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), "GB");
		assertEquals(RegiAuthSMS01.class.getName(), gb.getComponent().getClassName());
		assertEquals("GB", gb.getStringExtra("NZCURRNTLOCATION"));
		Intent none = locate(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), null);
		assertEquals(RegiAuthAni01.class.getName(), none.getComponent().getClassName());
		assertEquals("UNKNOWN", none.getStringExtra("NZCURRNTLOCATION"));

		AppHost.phone(NUMBER);
		Intent jp = locate(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), "JP");
		assertEquals(RegiStep03.class.getName(), jp.getComponent().getClassName());

		// With both providers off, Next does not wait for a fix; it opens call-in with no location
		// extra.
		shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(AppHost.app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tap(AppHost.launch(new Intent(AppHost.app(), RegiStep01.class)).get(), "Next", 0);
		Intent off = AppHost.waitForStarted(5000);
		assertEquals(RegiAuthAni01.class.getName(), off.getComponent().getClassName());
		assertNull(off.getStringExtra("NZCURRNTLOCATION"));
	}

	@Test
	public void callInVerificationStoresTheNumberTheServerSaw() throws Exception {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(null);
		ActivityController<? extends Activity> ani01 = AppHost.launch(
				new Intent(AppHost.app(), RegiAuthAni01.class).putExtra("NZCURRNTLOCATION", "KR"));
		// Lets the screen store the region from the KR extra before the test checks it.
		idle();
		assertEquals(Call000Status.LOCATION_KO, Call000Status.GetRegion(AppHost.app()));
		tap(ani01.get(), "Verify by call", 0);
		Intent call = AppHost.waitForStarted(5000);
		// The number to call is the one the server handed out and the screen stored; the call
		// intent dials it with the app as gateway provider.
		String dnis = Call000Status.GetAuthDNIS(AppHost.app());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + dnis, call.getDataString());
		assertEquals(AppHost.app().getPackageName(), call.getStringExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE"));

		// Tells the server that NUMBER called dnis, so the server can later report the verified
		// number.
		server.ring(NUMBER, dnis);
		// the call lasts a while: RegiAuthAni01 goes on only when it comes back a second or more later
		waitFor(() -> System.currentTimeMillis() - Call000Status.GetAuthDNISTime(AppHost.app()) >= 1000);
		// Pausing and resuming makes the screen check the call on its return, which opens
		// RegiAuthAni02.
		ani01.pause().resume();
		Activity ani02 = AppHost.launch(AppHost.waitForStarted(5000)).get();
		assertEquals(RegiAuthAni02.class, ani02.getClass());
		// The confirm button enables once the server's verified number is shown.
		waitFor(() -> ani02.findViewById(R.id.btn_AuthConfirm).isEnabled());
		assertEquals(NUMBER, ((TextView) ani02.findViewById(R.id.txt_authed_ani)).getText().toString());
		ani02.findViewById(R.id.btn_AuthConfirm).performClick();
		assertEquals(RegiStep03.class.getName(), AppHost.waitForStarted(5000).getComponent().getClassName());
		assertEquals(NUMBER, Call000Status.GetAuthedANI(AppHost.app()));
	}

	@Test
	public void callInWithServerUnreachableRetriesThenShowsNoConnection() throws Exception {
		AppHost.phone(null);
		// The server is restarted in finally so later tests find it running.
		ServiceStandIn.stop();
		try {
			Activity ani01 = AppHost.launch(new Intent(AppHost.app(), RegiAuthAni01.class)).get();
			tap(ani01, "Verify by call", 0);
			AlertDialog alert = waitForAlert(ani01.getString(R.string.error_no_connection));
			// Two progress dialogs were shown in all before the no-connection alert.
			assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// After OK, the help text shows the error_fail_balance string and no screen is
			// started.
			assertEquals(ani01.getString(R.string.error_fail_balance),
					((TextView) ani01.findViewById(R.id.txt_help_auth_ani01)).getText().toString());
			assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		} finally {
			ServiceStandIn.start();
		}
	}

	@Test
	public void smsVerificationWithWrongCodeAndResend() throws Exception {
		ServiceStandIn server = AppHost.server();
		Intent sent = requestSms("9012345678");
		// Region JP comes from the location extra the SMS screen was opened with.
		assertEquals(Call000Status.LOCATION_JP, Call000Status.GetRegion(AppHost.app()));
		assertEquals("9012345678", sent.getStringExtra("m_anino"));
		Activity sms02 = AppHost.launch(sent).get();
		String first = server.lastSmsCode("9012345678");
		// Appending 9 makes the code wrong, which gives the sms-code message.
		assertEquals(sms02.getString(R.string.return_msg_sms_code), confirm(sms02, first + "9"));

		tap(sms02, "Resend code", 0);
		// Waits until no NZThrSender thread is alive, so the resend has finished and the server
		// holds a new code.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NZThrSender));
		idle();
		confirm(sms02, server.lastSmsCode("9012345678"));
		assertEquals(RegiStep03.class.getName(), AppHost.waitForStarted(5000).getComponent().getClassName());
		assertEquals("9012345678", Call000Status.GetAuthedANI(AppHost.app()));
		// Every request the server recorded starts with "https ".
		assertTrue(server.requests().stream().allMatch(r -> r.startsWith("https ")));
	}

	@Test
	public void smsCodeForAnotherNumberOrExpiredIsRefused() throws Exception {
		ServiceStandIn server = AppHost.server();
		Intent sent = requestSms("9012345678");
		String code = server.lastSmsCode("9012345678");
		// The same AUTHID with another number gives the number-mismatch message.
		Activity other = AppHost.launch(new Intent(sent).putExtra("m_anino", "9087654321")).get();
		assertEquals(other.getString(R.string.return_msg_sms_ani), confirm(other, code));

		// Once the codes have expired, a correct code gets the time message, no screen opens and
		// no verified number is stored.
		server.expireSmsCodes();
		Activity late = AppHost.launch(sent).get();
		assertEquals(late.getString(R.string.return_msg_sms_time), confirm(late, code));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertEquals("", Call000Status.GetAuthedANI(AppHost.app()));
	}

	@Test
	public void smsConfirmWhoseResendFailedStillReportsTheNextReply() throws Exception {
		AppHost.server();
		Activity sms02 = AppHost.launch(requestSms("9012345678")).get();
		ServiceStandIn.stop();
		try {
			((TextView) sms02.findViewById(R.id.txt_sms_vcode)).setText("1");
			tap(sms02, "OK", 0);
			assertTrue(AppHost.settle());
		} finally {
			ServiceStandIn.start();
		}
		// the restarted server no longer knows the AUTHID
		assertEquals(sms02.getString(R.string.return_msg_sms_authid), confirm(sms02, "1"));
	}

	@Test
	public void consentPagesOpenAndNextGoesToStartUp() throws Exception {
		Activity consent = AppHost.launch(new Intent(AppHost.app(), RegiStep03.class)).get();
		String[][] pages = { { "Terms of service", "en_agreement.htm" }, { "Privacy policy", "en_privacy.htm" } };
		for (int i = 0; i < 2; i++) {
			tap(consent, "View", i);
			Intent page = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(pages[i][0], page.getStringExtra("TITLE"));
			assertEquals("file:///android_asset/" + pages[i][1], page.getStringExtra("URL"));
			Activity info = AppHost.launch(page).get();
			assertEquals(Call000WebInfo.class, info.getClass());
			assertEquals(pages[i][0], ((TextView) info.findViewById(R.id.left)).getText().toString());
			assertEquals(page.getStringExtra("URL"), shadowOf((WebView) info.findViewById(R.id.webViewRate)).getLastLoadedUrl());
			// Opening the asset throws IOException if the page file is not bundled.
			AppHost.app().getAssets().open(pages[i][1]).close();
		}

		// After one click on chkAgreement, Next is refused with a toast; after a second click,
		// Next opens Call000Init and finishes the consent screen.
		consent.findViewById(R.id.chkAgreement).performClick();
		tap(consent, "Next", 0);
		assertEquals(consent.getString(R.string.reg_alert_agreement), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		consent.findViewById(R.id.chkAgreement).performClick();
		tap(consent, "Next", 0);
		assertEquals(Call000Init.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(consent.isFinishing());
	}

	/** Taps Next on the language page, the phone finds itself in the given country; returns the next screen. */
	private static Intent locate(Activity regi, String country) {
		LocationManager lm = AppHost.app().getSystemService(LocationManager.class);
		// With GPS on, Next waits for a fix instead of moving on at once.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The country comes from PhoneGeocoder, not from the fix's coordinates; null means no
		// country found. It is reset to "US" in finally.
		AppHost.PhoneGeocoder.country = country;
		try {
			tap(regi, "Next", 0);
			// The fix arrives after the tap, while the screen is waiting for it.
			shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
			Intent next = AppHost.waitForStarted(5000);
			assertTrue(regi.isFinishing());
			return next;
		} finally {
			AppHost.PhoneGeocoder.country = "US";
		}
	}

	/** RegiAuthSMS01 as RegiStep01 opens it for Japan: type the number, confirm; returns the intent for RegiAuthSMS02. */
	private static Intent requestSms(String number) throws Exception {
		AppHost.phone(null);
		Activity sms01 = AppHost.launch(new Intent(AppHost.app(), RegiAuthSMS01.class).putExtra("NZCURRNTLOCATION", "JP")).get();
		idle();
		((TextView) sms01.findViewById(R.id.txt_my_sms_number)).setText(number);
		tap(sms01, sms01.getString(R.string.verify_button_sms), 0);
		// Presses OK on the confirmation dialog that the verify button opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent sent = AppHost.waitForStarted(5000);
		assertEquals(RegiAuthSMS02.class.getName(), sent.getComponent().getClassName());
		// The server's AUTHID travels to RegiAuthSMS02 as an extra.
		assertNotNull(sent.getStringExtra("m_authID"));
		return sent;
	}

	/** Types the code on RegiAuthSMS02 and taps OK; returns the result text once it shows. */
	private static String confirm(Activity sms02, String code) {
		TextView result = (TextView) sms02.findViewById(R.id.txt_result_sms_vcode);
		// Clears the old result, so the wait below sees only the reply to this code.
		result.setText("");
		((TextView) sms02.findViewById(R.id.txt_sms_vcode)).setText(code);
		tap(sms02, "OK", 0);
		// A correct code finishes the screen without writing a result, so the wait also stops
		// then.
		waitFor(() -> result.length() > 0 || sms02.isFinishing());
		return result.getText().toString();
	}

	static AlertDialog waitForAlert(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// waitFor here does not fail on timeout, so this assertion is what fails if the message
		// never showed.
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** StartUpTest uses these helpers too. */
	static void waitFor(BooleanSupplier condition) {
		// The result is ignored, so a timeout does not fail the test by itself; callers check the
		// outcome afterwards.
		AppHost.waitFor(8000, condition);
	}

	/** Clicks the n-th shown view whose text is the given one. */
	static void tap(Activity activity, String text, int n) {
		List<View> found = new ArrayList<View>();
		// Searches the view tree depth-first; n counts matches in that order.
		find(activity.getWindow().getDecorView(), text, found);
		found.get(n).performClick();
	}

	private static void find(View view, String text, List<View> found) {
		// Buttons extend TextView, so they match too; the text must be equal in full.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), text, found);
	}
}

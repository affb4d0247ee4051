/*
 * Opens each info screen straight through Robolectric with a TITLE extra and optional extra pairs,
 * then checks what it shows, posts, sends or starts. Small helpers reach views by id or by their
 * visible text, and until polls a condition through AppHost.waitFor for up to 5000 ms, failing the
 * test on timeout. Contacts come from AppHost.PhoneContacts, sent messages from Robolectric's
 * ShadowSmsManager, and invitations, promotions and balances from the ServiceStandIn server. Tests
 * that stop the server get one back in a finally block, and AppHost.settle() runs after each test.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.ServiceStandIn;

/** Jobs 33-36 and 38: the rates and notice pages, tell a friend by SMS and on Facebook, the promotion code, the web viewer's links. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
	/**
	 * Set as the phone's number and expected back as the ANI in the posted form, the invitation
	 * and the balance lookups.
	 */
	private static final String PHONE = "2135550123";

	@After
	public void settle() {
		AppHost.settle();
	}

	/**
	 * Extras are read as name, value pairs: ("section", "rate") adds section=rate, so their count
	 * must be even.
	 */
	private static <T extends Activity> T open(Class<T> screen, String title, String... extras) {
		Intent intent = new Intent(AppHost.app(), screen).putExtra("TITLE", title);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void until(BooleanSupplier condition) {
		// Asserted, so a timeout fails the test at once instead of letting it run on with an
		// unchanged screen.
		assertTrue(AppHost.waitFor(5000, condition));
	}

	private static void tap(Activity a, String text) {
		// Buttons are reached by their label through AppHost.find, searched under the whole decor
		// view.
		AppHost.find(a.getWindow().getDecorView(), text).performClick();
	}

	private static TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return view(a, id).getText().toString();
	}

	@Test
	public void rateScreenLoadsTheRatesOrTheNoticePage() {
		AppHost.phone(PHONE);
		// PIN and language are set before the screen opens, because the posted form carries them:
		// language 1 gives lang=ko and 2 gives lang=en.
		Call000Status.SetPIN(AppHost.app(), "0123456789");
		Call000Status.SetLanguage(AppHost.app(), 1);
		Call000Rate rates = open(Call000Rate.class, "Rates", "section", "rate");
		assertEquals("Rates", text(rates, R.id.left));
		// Shadow.extract gives the AppHost.PostingWebView shadow, whose postedUrl and postedForm
		// fields are read below.
		AppHost.PostingWebView page = Shadow.extract(rates.findViewById(R.id.webViewRate));
		assertEquals("https://web.example/rate.aspx", page.postedUrl);
		assertEquals("lang=ko&anino=2135550123&pin=0123456789", page.postedForm);
		Call000Status.SetLanguage(AppHost.app(), 2);
		// The notice section loads its page by URL instead of posting a form.
		Call000Rate notice = open(Call000Rate.class, "Notice", "section", "notice");
		assertEquals("https://web.example/board/notice.aspx?lang=en",
				shadowOf((WebView) notice.findViewById(R.id.webViewRate)).getLastLoadedUrl());
	}

	/** The phone's contacts: Ann and Bob with a number, Cy without. */
	private static void phoneContacts() {
		// Ids "1" to "3"; data type 2 is Phone.TYPE_MOBILE, and Cy gets no data row, so no number.
		AppHost.PhoneContacts contacts = Robolectric.setupContentProvider(AppHost.PhoneContacts.class, ContactsContract.AUTHORITY);
		contacts.contact("1", "Ann", 0);
		contacts.data("1", "Ann", "phone_v2", "2135550001", 2);
		contacts.contact("2", "Bob", 0);
		contacts.data("2", "Bob", "phone_v2", "2135550002", 2);
		contacts.contact("3", "Cy", 0);
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	@Test
	public void tellAFriendSendsTheInvitationThenAnSmsToEachPickedNumber() throws Exception {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(PHONE);
		phoneContacts();
		Call000RecommFriend friend = open(Call000RecommFriend.class, "By SMS");
		tap(friend, "Contacts");
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// All three are picked, but only Ann and Bob have numbers, so the fields get two numbers
		// and "Ann Bob " with a trailing space.
		shadowOf(pick).clickOnItem(0);
		shadowOf(pick).clickOnItem(1);
		shadowOf(pick).clickOnItem(2);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2135550001,2135550002", text(friend, R.id.smsnum));
		assertEquals("Ann Bob ", text(friend, R.id.txtsendname));

		friend.findViewById(R.id.sendsms).performClick();
		// The invitation must reach the server before the messages are checked.
		assertTrue(AppHost.settle());
		Map<String, String> invitation = server.lastInvitation();
		assertEquals(PHONE, invitation.get("p_anino"));
		assertEquals("2135550001,2135550002", invitation.get("p_fani"));
		assertEquals(PHONE, invitation.get("p_name"));
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		// The last message went to Bob, the last number in the field.
		assertEquals("2135550002", sent.getDestinationAddress());
		assertEquals(text(friend, R.id.smstext), sent.getText());
		assertTrue(sent.getText().startsWith("I recommend this int'l call app"));
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper first lets the toast for the sent message appear.
		assertEquals("Message sent.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tellAFriendNeedsNumbersAndAShortText() {
		ServiceStandIn server = AppHost.server();
		Call000RecommFriend friend = open(Call000RecommFriend.class, "By SMS");
		View send = friend.findViewById(R.id.sendsms);
		// Pressed with no numbers; the asserts at the end show that nothing was sent.
		send.performClick();
		view(friend, R.id.smsnum).setText("2135550001");
		// 110 'x' characters, longer than the screen accepts.
		view(friend, R.id.smstext).setText(new String(new char[110]).replace('\0', 'x'));
		send.performClick();
		assertEquals("The length of message is too long", ShadowToast.getTextOfLatestToast());
		phoneContacts();
		tap(friend, "Contacts");
		// Confirming with nothing picked leaves the numbers field empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(friend, R.id.smsnum));
		// None of the attempts sent a message or reached the server.
		assertNull(sms().getLastSentTextMessageParams());
		assertNull(server.lastInvitation());
	}

	@Test
	public void tellAFriendReportsAFailedInvitationAndAFailedSms() throws Exception {
		// Stopped before the screen opens, so the invitation request has no server to reach.
		ServiceStandIn.stop();
		try {
			Call000RecommFriend friend = open(Call000RecommFriend.class, "By SMS");
			// Typed with a space after the comma; the message still goes to "2135550002", so the
			// numbers are split and trimmed.
			view(friend, R.id.smsnum).setText("2135550001, 2135550002");
			friend.findViewById(R.id.sendsms).performClick();
			ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
			assertEquals("2135550002", sent.getDestinationAddress());
			// Sends the message's sent PendingIntent with a generic failure code, which must bring
			// the "Sending failed." toast.
			sent.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
			String noConnection = friend.getString(R.string.error_no_connection);
			// The failed invitation shows an alert with error_no_connection, looked up from the
			// screen's own strings.
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& noConnection.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Sending failed.", ShadowToast.getTextOfLatestToast());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Once the alert is dismissed, the balance field shows that it could not be read.
			assertEquals("Balance unavailable", text(friend, R.id.first));
			assertTrue(AppHost.settle());
		} finally {
			// Gets a server again through AppHost.server(), the call the other tests start with.
			AppHost.server();
		}
	}

	@Test
	public void facebookLogsInThroughTheStandInAndPosts() {
		Call000Recomm_FaceBook facebook = open(Call000Recomm_FaceBook.class, "On Facebook");
		// Opening the screen logs in and stores the token in the FacebookCon preferences under
		// ACCESS_TOKEN.
		assertEquals("token-YOUR_FACEBOOK_APP_ID", AppHost.app().getSharedPreferences("FacebookCon", 0).getString("ACCESS_TOKEN", null));
		assertEquals("I call abroad cheaply with Nizcall.", text(facebook, R.id.etContent));
		view(facebook, R.id.etContent).setText("Try Nizcall");
		facebook.findViewById(R.id.btnFeed).performClick();
		until(() -> "Posted.".equals(ShadowToast.getTextOfLatestToast()));
		// A successful post finishes the screen.
		assertTrue(facebook.isFinishing());
		// The posts are read through reflection from the mPosts list of the screen's mFacebook
		// field.
		List<Bundle> posts = ReflectionHelpers.getField(ReflectionHelpers.getField(facebook, "mFacebook"), "mPosts");
		assertEquals("Try Nizcall", posts.get(0).getString("message"));
	}

	@Test
	public void facebookReusesTheStoredTokenAndFailsToPostWhenLoggedOut() {
		// Written before the screen opens, so its login must reuse this token.
		AppHost.app().getSharedPreferences("FacebookCon", 0).edit().putString("ACCESS_TOKEN", "stored").commit();
		Call000Recomm_FaceBook facebook = open(Call000Recomm_FaceBook.class, "On Facebook");
		assertEquals("stored", facebookToken(facebook));
		facebook.findViewById(R.id.btnLogout).performClick();
		facebook.findViewById(R.id.btnFeed).performClick();
		until(() -> "Posting failed.".equals(ShadowToast.getTextOfLatestToast()));
		// After logout the post fails and the screen stays open.
		assertFalse(facebook.isFinishing());
		facebook.findViewById(R.id.btnLogin).performClick();
		// Logging in again reads the stored token back from the preferences.
		assertEquals("stored", facebookToken(facebook));
		facebook.findViewById(R.id.btnCancel).performClick();
		assertTrue(facebook.isFinishing());
	}

	private static String facebookToken(Call000Recomm_FaceBook facebook) {
		// The token is read from the screen's private mFacebook field.
		return ((facebook.android.Facebook) ReflectionHelpers.getField(facebook, "mFacebook")).getAccessToken();
	}

	private static RegPromotionCode applyCode(RegPromotionCode promotion, String code) {
		view(promotion, R.id.txt_my_promo_code).setText(code);
		// The result label is cleared first, so a result left from an earlier code cannot pass the
		// next assert.
		view(promotion, R.id.txt_reg_promo_result).setText("");
		tap(promotion, "OK");
		assertTrue(AppHost.settle());
		// Returns the screen so calls can be chained.
		return promotion;
	}

	@Test
	public void promotionCodeIsAppliedWithItsAgentAndAmount() {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(PHONE);
		server.addPromotion("WELCOME5", "A100", "Agent Kim", "5.00");
		RegPromotionCode promotion = open(RegPromotionCode.class, "Promotion code");
		assertEquals("Promotion code", text(promotion, R.id.left));
		// The spaces around the code do not stop it being applied.
		applyCode(promotion, " WELCOME5 ");
		assertEquals("The promotion code has been applied.\nAgent[Agent Kim], Amount[5.00]",
				text(promotion, R.id.txt_reg_promo_result));
		assertEquals("5.00", server.balance(PHONE));
	}

	@Test
	public void promotionCodeUsedInvalidOrEmpty() {
		ServiceStandIn server = AppHost.server();
		AppHost.phone(PHONE);
		server.addPromotion("WELCOME5", "A100", "Agent Kim", "5.00");
		RegPromotionCode promotion = open(RegPromotionCode.class, "Promotion code");
		// The second use reports the code as used, and the balance stays "5.00" instead of
		// "10.00".
		applyCode(applyCode(promotion, "WELCOME5"), "WELCOME5");
		assertEquals("This promotion code has already been used.\nAgent[Agent Kim], Amount[5.00]", text(promotion, R.id.txt_reg_promo_result));
		assertEquals("5.00", server.balance(PHONE));
		applyCode(promotion, "NOSUCHCODE");
		assertEquals("Invalid promotion code.", text(promotion, R.id.txt_reg_promo_result));
		// A blank code shows a toast and sends nothing: the label keeps the last result, since it
		// is not cleared here.
		view(promotion, R.id.txt_my_promo_code).setText("  ");
		tap(promotion, "OK");
		assertEquals("Promotion code", ShadowToast.getTextOfLatestToast());
		assertEquals("Invalid promotion code.", text(promotion, R.id.txt_reg_promo_result));
		ServiceStandIn.stop();
		try {
			applyCode(promotion, "WELCOME5");
			// With the server stopped, the result label shows the no-connection error.
			assertEquals(promotion.getString(R.string.error_no_connection), text(promotion, R.id.txt_reg_promo_result));
		} finally {
			ServiceStandIn.start();
		}
	}

	@Test
	public void webInfoShowsThePageAndStartsEachLinkSchemesIntent() {
		// The URL extra names the page the web view loads.
		Call000WebInfo info = open(Call000WebInfo.class, "Call modes", "URL", "file:///android_asset/en_how_callmode.htm");
		WebView web = (WebView) info.findViewById(R.id.webViewRate);
		assertEquals("Call modes", text(info, R.id.left));
		assertEquals("file:///android_asset/en_how_callmode.htm", shadowOf(web).getLastLoadedUrl());
		// Each row is a link, the action it must start and that intent's data; the two settings
		// links carry no data.
		String[][] links = { { "tel:18005550101", Intent.ACTION_DIAL, "tel:18005550101" },
				{ "settingmobile:", Settings.ACTION_WIRELESS_SETTINGS, null }, { "settingwifi:", Settings.ACTION_WIFI_SETTINGS, null },
				{ "web:home", Intent.ACTION_VIEW, "http://www.company.example" } };
		for (String[] link : links) {
			// A true return means the screen handles the link itself instead of loading it.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]));
			Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(link[1], started.getAction());
			assertEquals(link[2], started.getDataString());
		}
		// A mail link is wrapped in a chooser whose ACTION_SEND intent is addressed by the app,
		// not taken from the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:someone@mail.example");
		Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/en_how_roaming.htm");
		// A page link starts no activity and loads in the web view.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertEquals("file:///android_asset/en_how_roaming.htm", shadowOf(web).getLastLoadedUrl());
	}
}

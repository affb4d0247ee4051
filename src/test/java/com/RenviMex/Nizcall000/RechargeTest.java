/*
 * Opens Call000Recharge at a chosen billing base URL and works its three forms, picked by the
 * method spinner: Korean card (0), US card (1) and prepaid PIN (2). Card recharges ask for
 * confirmation first, and every reply shows in an alert dialog. The helpers record the latest
 * dialog in mark before each step, so reply() waits for a newer one and never takes an old dialog
 * for the reply. The last test runs a JDK HttpServer that returns chosen reply lines and captures
 * the posted form.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import standin.server.ServiceStandIn;

/** Job 27: recharge by Korean card, US card and prepaid PIN, the web-site link, and the replies the screen handles. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	static final String PHONE = "2135550123";
	/**
	 * Field ids in the order fill() takes its texts.
	 */
	static final int[] KOREAN = { R.id.ccname, R.id.ccnumber_kor, R.id.ccexpdate_kor, R.id.ccssn_kor, R.id.ccpass_kor };
	static final int[] US = { R.id.ccname_usa, R.id.ccnumber_usa, R.id.ccexpdate_usa, R.id.cccvv_usa, R.id.cczipcode };

	/**
	 * JUnit makes a new instance for each test, so each test gets the running server from AppHost.
	 */
	ServiceStandIn server = AppHost.server();
	Call000Recharge act;
	Dialog mark;

	@After
	public void settle() {
		AppHost.settle();
	}

	private void open(String base) {
		AppHost.phone(PHONE);
		AppHost.rechargeAt(base);
		act = Robolectric.buildActivity(Call000Recharge.class).setup().get();
		// Lets the work posted during startup run before the test touches the form.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void choose(int method) {
		((Spinner) act.findViewById(R.id.spinner_rechargemethod)).setSelection(method);
		idle();
	}

	private void type(int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private void fill(int[] ids, String... texts) {
		// texts must have at least as many entries as ids.
		for (int i = 0; i < ids.length; i++)
			type(ids[i], texts[i]);
	}

	/**
	 * Joins the texts of all the fields, so an empty result means every field is empty.
	 */
	private String text(int... ids) {
		String all = "";
		for (int id : ids)
			all += ((TextView) act.findViewById(id)).getText();
		return all;
	}

	private void click(int id) {
		// Records the dialog showing before the click, so reply() can tell a new dialog from it.
		mark = ShadowDialog.getLatestDialog();
		act.findViewById(id).performClick();
		idle();
	}

	private void fillKorean() {
		fill(KOREAN, "Kim", "4111111111111111", "1230", "800101", "12");
	}

	private void fillUs() {
		fill(US, "Jane Roe", "4111111111111111", "1230", "123", "90012");
	}

	/** Confirms the shown confirmation dialog and returns its message. */
	private String confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		String msg = shadowOf(d).getMessage().toString();
		// The confirmation dialog becomes the mark, so reply() skips it.
		mark = d;
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return msg;
	}

	/** Waits (bounded) for the reply dialog and returns its message. */
	private String reply() {
		assertTrue("no reply dialog", AppHost.waitFor(5000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded by name; only a new, showing,
			// non-progress alert counts as the reply.
			return d != mark && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		}));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void methodSpinnerSwapsFormsClearEmptiesIncompleteIsRefused() {
		open("http://api.example/");
		assertNotNull(act.findViewById(R.id.ccpaymentKOR));
		fillKorean();
		// Clear empties all five Korean fields; recharge with empty fields is refused with a
		// toast.
		click(R.id.btn_ccclear_kor);
		assertEquals("", text(KOREAN));
		click(R.id.btn_ccrecharge_kor);
		assertEquals(act.getString(R.string.error_incomplete_information), ShadowToast.getTextOfLatestToast());

		choose(1);
		assertNull(act.findViewById(R.id.ccpaymentKOR));
		assertNotNull(act.findViewById(R.id.ccpaymentUSA));
		fillUs();
		click(R.id.btn_ccclear_usa);
		assertEquals("", text(US));
		// Clears the earlier identical toast; otherwise the assertion below would pass even if
		// this click showed no toast.
		ShadowToast.reset();
		click(R.id.btn_ccrecharge_usa);
		assertEquals(act.getString(R.string.error_incomplete_information), ShadowToast.getTextOfLatestToast());

		choose(2);
		assertNull(act.findViewById(R.id.ccpaymentUSA));
		assertNotNull(act.findViewById(R.id.pinpaymentLO));
		type(R.id.pinnumber, "55501234");
		click(R.id.btn_pinclear);
		assertEquals("", text(R.id.pinnumber));
		click(R.id.btn_pinrecharge);
		assertEquals(act.getString(R.string.error_incomplete_pin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardRechargeIsConfirmedThenDeclinedUntilPaymentIsOn() throws Exception {
		open("http://api.example/");
		fillKorean();
		click(R.id.btn_ccrecharge_kor);
		// The default amount on the Korean form is 10,000 KRW.
		assertEquals(act.getString(R.string.txt_recharge_amount) + " 10,000 KRW", confirm());
		// The server declines card payments until setPaymentAccepted(true), so the balance stays
		// "0".
		assertEquals(act.getString(R.string.error_cc_reject), reply());
		assertEquals("0", server.balance(PHONE));

		server.setPaymentAccepted(true);
		choose(1);
		fillUs();
		((Spinner) act.findViewById(R.id.spinner_amount)).setSelection(1);
		idle();
		click(R.id.btn_ccrecharge_usa);
		assertEquals(act.getString(R.string.txt_recharge_amount) + " $ 20.0", confirm());
		assertEquals(act.getString(R.string.alert_message_current_balance) + " : $20", reply());
		assertEquals("20", server.balance(PHONE));
	}

	@Test
	public void pinVoucherCreditsAtOnceUnknownPinIsRefused() throws Exception {
		// Registers a voucher worth 5 before the screen opens; redeeming it credits the balance at
		// once, with no confirmation step.
		server.addVoucher("55501234", "5");
		open("http://api.example/");
		choose(2);
		type(R.id.pinnumber, "55501234");
		click(R.id.btn_pinrecharge);
		assertEquals(act.getString(R.string.alert_message_current_balance) + " : $5", reply());
		assertEquals("5", server.balance(PHONE));

		type(R.id.pinnumber, "99999999");
		// An unknown PIN is refused and the balance does not change.
		click(R.id.btn_pinrecharge);
		assertEquals(act.getString(R.string.error_pin_invalid_or_zero_balance), reply());
		assertEquals("5", server.balance(PHONE));
	}

	@Test
	public void webSiteButtonOpensTheBrowser() {
		open("http://api.example/");
		ViewGroup form = (ViewGroup) act.findViewById(R.id.spinner_rechargemethod).getParent();
		// The web-site button is the last child of the spinner's parent layout.
		form.getChildAt(form.getChildCount() - 1).performClick();
		Intent i = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.carrier.example", i.getDataString());
	}

	/** A billing server with a set reply, for the codes the stand-in never gives; it keeps the last form. */
	@Test
	public void cardFormsAreSentAndReplyCodesShowTheirMessages() throws Exception {
		String[] body = { "", "" };
		// Port 0 lets the system pick a free port, which open() then reads back for the base URL.
		HttpServer billing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		billing.createContext("/", ex -> {
			// body[1] keeps the last form posted; body[0] is the reply to send. An empty reply is
			// sent with length -1, which means no response body.
			body[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] b = body[0].getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		billing.start();
		try {
			open("http://127.0.0.1:" + billing.getAddress().getPort() + "/");
			body[0] = "-3|double|0";
			fillKorean();
			click(R.id.btn_ccrecharge_kor);
			confirm();
			assertEquals(act.getString(R.string.error_cc_fail_double), reply());
			// The Korean form posts the card password and registration number, with the amount in
			// won (10000).
			assertTrue(Arrays.asList(body[1].split("&")).containsAll(Arrays.asList("p_ccanino=" + PHONE, "p_ccname=Kim",
					"p_ccnumber=4111111111111111", "p_ccexp=1230", "p_ccamount=10000", "p_ccpassword=12", "p_ccregno=800101")));

			body[0] = "-2|balance|0";
			choose(1);
			fillUs();
			click(R.id.btn_ccrecharge_usa);
			confirm();
			assertEquals(act.getString(R.string.error_cc_fail_balance), reply());
			// The space in the name arrives URL-encoded as '+'; the US form posts the CVV and zip
			// code, with a default amount of 10.
			assertTrue(Arrays.asList(body[1].split("&")).containsAll(Arrays.asList("p_ccanino=" + PHONE, "p_ccname=Jane+Roe",
					"p_ccnumber=4111111111111111", "p_ccexp=1230", "p_ccamount=10", "p_cccvv=123", "p_cczipcode=90012")));

			choose(2);
			type(R.id.pinnumber, "55501234");
			// Replies are fields separated by '|'. Code 2 gives the NO_ANI message, while the
			// unknown code 9 and an empty reply both give no-connection. A reply with only two
			// fields gives the contact-support text.
			String[][] cases = { { "2|no ani|0", "ECODE=NO_ANI " + act.getString(R.string.contact_cs) },
					{ "9|other|0", act.getString(R.string.error_no_connection) },
					{ "", act.getString(R.string.error_no_connection) },
					{ "0|short", act.getString(R.string.contact_cs) } };
			for (String[] c : cases) {
				body[0] = c[0];
				click(R.id.btn_pinrecharge);
				// The reply line is the assertion message, so a failure names its case.
				assertEquals(c[0], c[1], reply());
			}
		} finally {
			// Stops the server even when an assertion fails.
			billing.stop(0);
		}
	}
}

/*
 * Drives two diagnostic screens against the ServiceStandIn server for one fixed phone number. The
 * device info list is read row by row into title=value pairs and compared whole. The SMS-code and
 * promotion screen is worked through its buttons, and its result label is polled with waitFor
 * until it ends with the server's expected reply. Before each test the server is fetched and the
 * phone number set, and after each test AppHost.settle() runs. The last test stops the server to
 * count progress dialogs for each request and its resend, then starts it again.
 */
package com.RenviMex.Nizcall000;

import static com.RenviMex.Nizcall000.MainTabAndDialerTest.signUp;
import static com.RenviMex.Nizcall000.MainTabAndDialerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ServiceStandIn;

/** Jobs 39 and 40: the device info screen and the SMS/promotion test screen (opened by the dial codes, see BarocallDialerTest). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticScreensTest {
	/**
	 * Fetched anew before each test; the tests read SMS codes and balances from it and add
	 * promotions to it.
	 */
	ServiceStandIn server;

	@After
	public void settle() {
		// Its boolean result is ignored here, while the last test asserts it after each press.
		AppHost.settle();
	}

	@Before
	public void phone() {
		server = AppHost.server();
		// The same number later expected as the Ani No row and passed to lastSmsCode and balance.
		AppHost.phone("2135550123");
	}

	@Test
	public void deviceInfoListsTheAccountAndTheService() {
		// Runs before the screen is built; the PIN row is compared with Call000Status.GetPIN
		// rather than a fixed value.
		signUp();
		ListView list = (ListView) Robolectric.buildActivity(Call000MyDeviceInfo.class).setup().get().findViewById(R.id.listViewInfo);
		ListAdapter rows = list.getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built by the adapter with no recycled view, then its title and
			// description are joined with "=".
			View row = rows.getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.txtMmnuTitle)).getText() + "=" + ((TextView) row.findViewById(R.id.txtMnuDesc)).getText());
		}
		// List equality is checked position by position, so the adapter must give the rows in
		// exactly this order.
		assertEquals(Arrays.asList("Ani No=2135550123", "PIN No=" + Call000Status.GetPIN(AppHost.app()), "ESN=356938035643809",
				"App Version=0.4", "Region=0", "URL Mode=1", "Default DNIS=12135550100",
				"URL KOR CC=https://api.example/RechargeCC.aspx", "URL Get Balance=https://api.example/GetBalance.aspx"), shown);
	}

	@Test
	public void authSmsRequestsAndConfirmsACodeAndAppliesAPromotion() {
		// The screen comes back with a code already requested for the phone's number.
		Activity screen = codeRequested();
		TextView result = (TextView) screen.findViewById(R.id.textView1);
		((TextView) screen.findViewById(R.id.txt_code)).setText("x");
		screen.findViewById(R.id.btn_reqsmsauth).performClick();
		// The wrong code "x" must be refused before the real one, read back from the server, is
		// tried.
		waitFor(() -> result.getText().toString().endsWith(" :   입력한 코드가 틀림"));
		((TextView) screen.findViewById(R.id.txt_code)).setText(server.lastSmsCode("2135550123"));
		screen.findViewById(R.id.btn_reqsmsauth).performClick();
		waitFor(() -> result.getText().toString().endsWith(" : 인증 성공"));

		// Added only after authentication succeeds; applying it raises the number's balance to
		// "10", and a second press must report the code as used.
		server.addPromotion("NIZ10", "A7", "Agent Seven", "10");
		((TextView) screen.findViewById(R.id.txt_promo)).setText("NIZ10");
		screen.findViewById(R.id.btn_reqpromo).performClick();
		waitFor(() -> result.getText().toString().endsWith(" : code 사용 Agent[Agent Seven], Amount[10]"));
		assertEquals("10", server.balance("2135550123"));
		screen.findViewById(R.id.btn_reqpromo).performClick();
		waitFor(() -> result.getText().toString().contains(" : code 이미 사용했음"));
	}

	/** The SMS/promotion test screen, once a code for the phone's number has been asked for. */
	private static Activity codeRequested() {
		Activity screen = Robolectric.buildActivity(AuthSMS.class).setup().get();
		TextView result = (TextView) screen.findViewById(R.id.textView1);
		((TextView) screen.findViewById(R.id.txt_phone)).setText("2135550123");
		screen.findViewById(R.id.btn_reqsmscode).performClick();
		// Polls until the label ends with the server's reply to the code request.
		waitFor(() -> result.getText().toString().endsWith(" : 잘 처리되었음"));
		return screen;
	}

	@Test
	public void authSmsRequestsWhoseResendFailedAreStillReportedAndResent() {
		Activity screen = codeRequested();
		TextView result = (TextView) screen.findViewById(R.id.textView1);
		((TextView) screen.findViewById(R.id.txt_code)).setText("x");
		((TextView) screen.findViewById(R.id.txt_promo)).setText("NIZ10");
		// With no server running, each press fails, and settle must still return true after each
		// one.
		ServiceStandIn.stop();
		try {
			// One auth press and two promotion presses: with the code request's own dialog that is
			// 1 + 3 × 2 = 7 progress dialogs.
			for (int id : new int[] { R.id.btn_reqsmsauth, R.id.btn_reqpromo, R.id.btn_reqpromo }) {
				screen.findViewById(id).performClick();
				assertTrue(AppHost.settle());
			}
			// the request code's, then each press's request and its one resend
			assertEquals(7, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
		} finally {
			// In finally, so later tests get a running server even when an assertion above fails.
			ServiceStandIn.start();
		}
		// the restarted server no longer knows the AUTHID
		screen.findViewById(R.id.btn_reqsmsauth).performClick();
		waitFor(() -> result.getText().toString().endsWith(" :   AUTHID가 없네.. "));
	}
}

/*
 * Fills the call log through DBInterface, then opens Call000CallLog_Main under Robolectric and
 * exercises its list. It checks ordering and row text, redial by tap, quick call by long press,
 * and the delete-checked and delete-all flows with their confirmation dialogs and toasts. The
 * helpers build row views straight from the adapter, find buttons by their text, and idle the main
 * looper after each dialog answer, so the list and the database are checked only after the
 * handlers have run.
 */
package com.RenviMex.Nizcall000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.db.DBFileCopier;
import com.RenviMex.Nizcall000.db.DBInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 20 and 21: the recent-calls list, tap to redial, delete checked and delete all. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

	private Call000CallLog_Main recents(String... calls) {
		DBInterface log = new DBInterface(AppHost.app());
		for (int i = 0; i < calls.length; i++) {
			// Row i gets type i%3+1, name "Caller i", time 1000*i ms, date "01/0(i+1) 10:00" and a
			// duration of 60*i+5 s. For example, i = 1 gives type 2 and 65 s, which shows as "1
			// min 5 sec".
			log.insert_callLog(i % 3 + 1, "Caller " + i, calls[i], 1000L * i, "01/0" + (i + 1) + " 10:00", 60 * i + 5);
		}
		return Robolectric.buildActivity(Call000CallLog_Main.class).setup().get();
	}

	private ListView list(Call000CallLog_Main screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	private String row(Call000CallLog_Main screen, int position, int id) {
		// getView with a null convertView builds a fresh row each time, so the text read reflects
		// the adapter's data at that moment.
		return ((TextView) list(screen).getAdapter().getView(position, null, list(screen)).findViewById(id)).getText().toString();
	}

	private void click(Call000CallLog_Main screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first match; this throws if no view shows that text.
		found.get(0).performClick();
	}

	private void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Lets the dismissal and the delete handlers run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void check(Call000CallLog_Main screen, int position) {
		list(screen).getAdapter().getView(position, null, list(screen)).findViewById(R.id.checkBox1).performClick();
	}

	@Test
	public void listsNewestFirstAndTapRedialsInDialer() throws Exception {
		Call000CallLog_Main screen = recents("213-555-0100", "+1 (213) 555-0199");
		// Rows are newest first, so the entry with the higher time (i = 1) is row 0.
		assertEquals(2, list(screen).getCount());
		assertEquals("Caller 1", row(screen, 0, R.id.txt_displayname));
		assertEquals("1 min 5 sec", row(screen, 0, R.id.txt_duration));
		assertEquals("+1 (213) 555-0199", row(screen, 0, R.id.txt_disp_number));
		assertEquals("01/02 10:00", row(screen, 0, R.id.txt_date));
		ImageView icon = (ImageView) list(screen).getAdapter().getView(0, null, list(screen)).findViewById(R.id.img_calltype);
		// Type 2 (from 1%3+1) shows the outgoing-call icon.
		assertEquals(R.drawable.ic_outgoing_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Caller 0", row(screen, 1, R.id.txt_displayname));

		// A tap sends the number with its formatting stripped, "+1 (213) 555-0199" becoming
		// "12135550199", to Call000MainTab as the "recent" extra, and closes the list.
		list(screen).performItemClick(null, 0, 0);
		Intent redial = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Call000MainTab.class.getName(), redial.getComponent().getClassName());
		assertEquals("12135550199", redial.getStringExtra("recent"));
		assertTrue(screen.isFinishing());
		// Call000MainTab hosts the dialer, which needs the SIP service bound before the redial
		// intent is launched.
		AppHost.bindSipService();
		Call000MainTab tabs = (Call000MainTab) AppHost.launch(redial).get();
		// The number from the "recent" extra lands in the dialer's number field.
		assertEquals("12135550199", ((TextView) tabs.getCurrentActivity().findViewById(R.id.num_container)).getText().toString());
	}

	@Test
	public void longPressOffersTheQuickCall() {
		new DBFileCopier(AppHost.app());
		Call000CallLog_Main screen = recents("2135550199");
		// The long-press listener returns true to consume the press, then offers the two-item
		// quick call.
		assertTrue(list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 0, 0));
		AlertDialog quick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(quick).getItems().length);
		shadowOf(quick).clickOnItem(0);
		Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals("2135550199", dial.getStringExtra("recent"));
		// Item 0 sends access type "6", the WiFi mode value used by the dialer.
		assertEquals("6", dial.getStringExtra("accesstype"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void deletesCheckedAfterConfirmation() {
		Call000CallLog_Main screen = recents("100", "200", "300");
		click(screen, "Delete checked");
		// "Delete checked" reveals the check boxes and the select-all box.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.chkAll).getVisibility());
		check(screen, 1);
		// Cancel leaves all three rows in place and hides the OK button again.
		click(screen, "Cancel");
		assertEquals(3, list(screen).getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.delteCallLogOK).getVisibility());

		click(screen, "Delete checked");
		check(screen, 1);
		screen.findViewById(R.id.delteCallLogOK).performClick();
		assertEquals("Delete the checked calls?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The negative answer leaves the database untouched.
		assertEquals(3, new DBInterface(AppHost.app()).getAllCallLog().size());
		screen.findViewById(R.id.delteCallLogOK).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		// Newest first, the rows are "300", "200", "100", so checking position 1 removes "200".
		assertEquals(2, list(screen).getCount());
		assertEquals("300", row(screen, 0, R.id.txt_disp_number));
		assertEquals("100", row(screen, 1, R.id.txt_disp_number));

		click(screen, "Delete checked");
		// The select-all box checks every row, so this delete empties the list.
		screen.findViewById(R.id.chkAll).performClick();
		screen.findViewById(R.id.delteCallLogOK).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list(screen).getCount());
	}

	@Test
	public void deletesAllAfterConfirmation() {
		Call000CallLog_Main screen = recents("100", "200");
		click(screen, "Delete all");
		assertEquals("Delete all calls?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(screen).getCount());
		assertEquals(0, new DBInterface(AppHost.app()).getAllCallLog().size());
	}

	@Test
	public void nothingCheckedEmptyNumberAndEmptyLog() {
		Call000CallLog_Main screen = recents("");
		// A row with an empty number starts nothing when tapped.
		list(screen).performItemClick(null, 0, 0);
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

		click(screen, "Delete checked");
		screen.findViewById(R.id.delteCallLogOK).performClick();
		// With nothing checked, OK shows a toast and no dialog, and nothing is deleted.
		assertEquals("Select the calls to delete.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, new DBInterface(AppHost.app()).getAllCallLog().size());

		click(screen, "Delete all");
		answer(DialogInterface.BUTTON_POSITIVE);
		// A second "delete all" on the now-empty log reports that nothing was deleted.
		click(screen, "Delete all");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Nothing was deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(screen).getCount());
	}
}

/*
 * Registers AppHost.SystemCallLog as the provider for the system call log and starts
 * CallLogService. After each logged call it idles the main looper so the service's change handling
 * runs before the app's log is read through DBInterface. The tests cover the fields that are
 * copied, the DNIS rewrite of an outgoing access-number call, and the rules for names and numbers.
 * The last DNIS and last dialed values in Call000Status link this service to the dialer that
 * stores them.
 */
package com.RenviMex.Nizcall000.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.RenviMex.Nizcall000.AppHost;
import com.RenviMex.Nizcall000.AppHost.SystemCallLog;
import com.RenviMex.Nizcall000.db.CallHistory;
import com.RenviMex.Nizcall000.db.DBInterface;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Job 22: CallLogService copies new system calls into the app's log and rewrites access-number entries. */
@RunWith(RobolectricTestRunner.class)
public class CallLogServiceTest {
	/**
	 * Call time in epoch milliseconds. The expected date string uses the JVM's default time zone.
	 */
	private static final long WHEN = 1700000000000L;

	private SystemCallLog system;

	@Before
	public void startService() {
		// Registered under the CallLog authority so that AppHost.logCall and the service both
		// reach this provider.
		system = Robolectric.setupContentProvider(SystemCallLog.class, Calls.CONTENT_URI.getAuthority());
		// The service is created and started before any call is logged.
		Robolectric.buildService(CallLogService.class).create().startCommand(0, 1);
	}

	private void call(String number, String name, int type, long date, int duration) {
		AppHost.logCall(number, name, type, date, duration);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<CallHistory> appLog() {
		return new DBInterface(RuntimeEnvironment.getApplication()).getAllCallLog();
	}

	@Test
	public void copiesNewCallIntoAppLog() {
		call("2135550199", "Ann", Calls.INCOMING_TYPE, WHEN, 75);
		// appLog() opens a new DBInterface on each call. The size check confirms that nothing else
		// was copied.
		CallHistory copied = appLog().get(0);
		assertEquals(1, appLog().size());
		assertEquals(Calls.INCOMING_TYPE, copied.getCallType());
		assertEquals("Ann", copied.getName());
		assertEquals("2135550199", copied.getNumber());
		assertEquals(new SimpleDateFormat("MM/dd HH:mm").format(new Date(WHEN)), copied.getDate());
		assertEquals(75, copied.getDuraton());
	}

	@Test
	public void dnisModeRewritesAccessNumberEntry() {
		// The logged number equals the last DNIS. The one system row is expected to be rewritten
		// in place to the last dialed number, keeping its date, duration and type, and both stored
		// values are cleared to empty. The app's copy also carries the dialed number.
		Call000Status.SetLastDNIS(RuntimeEnvironment.getApplication(), "18005550100");
		Call000Status.SetLastDialed(RuntimeEnvironment.getApplication(), "821012345678");
		call("18005550100", null, Calls.OUTGOING_TYPE, WHEN, 42);

		Cursor rows = system.query(Calls.CONTENT_URI, null, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("821012345678", rows.getString(rows.getColumnIndex(Calls.NUMBER)));
		assertEquals(WHEN, rows.getLong(rows.getColumnIndex(Calls.DATE)));
		assertEquals(42, rows.getInt(rows.getColumnIndex(Calls.DURATION)));
		assertEquals(Calls.OUTGOING_TYPE, rows.getInt(rows.getColumnIndex(Calls.TYPE)));
		assertEquals("", Call000Status.GetLastDNIS(RuntimeEnvironment.getApplication()));
		assertEquals("", Call000Status.GetLastDialed(RuntimeEnvironment.getApplication()));
		assertEquals(1, appLog().size());
		assertEquals("821012345678", appLog().get(0).getNumber());
	}

	@Test
	public void emptyLogUnmatchedDnisAndNumberRules() {
		// A change notice with an empty system log copies nothing.
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, appLog().size());

		Call000Status.SetLastDNIS(RuntimeEnvironment.getApplication(), "18005550100");
		Call000Status.SetLastDialed(RuntimeEnvironment.getApplication(), "2135550199");
		// '+18005550100' does not equal the stored '18005550100', so nothing is rewritten and the
		// last DNIS is kept. An empty name falls back to the number.
		call("+18005550100", "", Calls.OUTGOING_TYPE, WHEN, 42);
		assertEquals("18005550100", Call000Status.GetLastDNIS(RuntimeEnvironment.getApplication()));
		assertEquals("+18005550100", appLog().get(0).getNumber());
		assertEquals("+18005550100", appLog().get(0).getName());
		Call000Status.SetLastDNIS(RuntimeEnvironment.getApplication(), "");

		// Index 0 is the newest entry. In the Korea region, a missed 82-led number is stored with
		// 82 replaced by 0.
		Call000Status.SetRegion(RuntimeEnvironment.getApplication(), Call000Status.LOCATION_KO);
		call("821012345678", null, Calls.MISSED_TYPE, WHEN + 1, 0);
		assertEquals("01012345678", appLog().get(0).getNumber());
		// The number -1 is stored as an empty number named unknown. There are three entries in
		// all, one per logged call.
		call("-1", null, Calls.INCOMING_TYPE, WHEN + 2, 0);
		assertEquals("unknown", appLog().get(0).getName());
		assertEquals("", appLog().get(0).getNumber());
		assertEquals(3, appLog().size());
	}
}

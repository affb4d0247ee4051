package com.RenviMex.Nizcall000.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;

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
	private static final long WHEN = 1700000000000L;

	/** The phone's call log (authority call_log): notifies its URI on each change, as the system does. */
	public static class SystemCallLog extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table calls (_id integer primary key, number text, date integer, duration integer,"
					+ " type integer, new integer, name text, numbertype integer, numberlabel text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("calls", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri row = ContentUris.withAppendedId(uri, db.insert("calls", null, values));
			getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
			return row;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = db.delete("calls", selection, args);
			getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
			return n;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private SystemCallLog system;

	@Before
	public void startService() {
		system = Robolectric.setupContentProvider(SystemCallLog.class, Calls.CONTENT_URI.getAuthority());
		Robolectric.buildService(CallLogService.class).create().startCommand(0, 1);
	}

	private void call(String number, String name, int type, long date, int duration) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.CACHED_NAME, name);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, duration);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, values);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<CallHistory> appLog() {
		return new DBInterface(RuntimeEnvironment.getApplication()).getAllCallLog();
	}

	@Test
	public void copiesNewCallIntoAppLog() {
		call("2135550199", "Ann", Calls.INCOMING_TYPE, WHEN, 75);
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
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, appLog().size());

		Call000Status.SetLastDNIS(RuntimeEnvironment.getApplication(), "18005550100");
		Call000Status.SetLastDialed(RuntimeEnvironment.getApplication(), "2135550199");
		call("+18005550100", "", Calls.OUTGOING_TYPE, WHEN, 42);
		assertEquals("18005550100", Call000Status.GetLastDNIS(RuntimeEnvironment.getApplication()));
		assertEquals("+18005550100", appLog().get(0).getNumber());
		assertEquals("+18005550100", appLog().get(0).getName());
		Call000Status.SetLastDNIS(RuntimeEnvironment.getApplication(), "");

		Call000Status.SetRegion(RuntimeEnvironment.getApplication(), Call000Status.LOCATION_KO);
		call("821012345678", null, Calls.MISSED_TYPE, WHEN + 1, 0);
		assertEquals("01012345678", appLog().get(0).getNumber());
		call("-1", null, Calls.INCOMING_TYPE, WHEN + 2, 0);
		assertEquals("unknown", appLog().get(0).getName());
		assertEquals("", appLog().get(0).getNumber());
		assertEquals(3, appLog().size());
	}
}

package com.RenviMex.Nizcall000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.service.SipService;
import com.RenviMex.Nizcall000.utils.Call000Status;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.ServiceStandIn;

/** The host's and the phone's part around the app under Robolectric, for the tests and the start. */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The service's server stand-in, started once and emptied for each caller. */
	public static ServiceStandIn server() {
		// start yields the running server. reset clears whatever earlier callers left in it.
		ServiceStandIn server = ServiceStandIn.start();
		server.reset();
		return server;
	}

	/** The phone: its own number (null: unreadable) and its device id. */
	public static void phone(String number) {
		TelephonyManager tm = app().getSystemService(TelephonyManager.class);
		shadowOf(tm).setLine1Number(number);
		// A fixed id keeps the device id field the same from run to run.
		shadowOf(tm).setDeviceId("356938035643809");
	}

	/** The phone's geocoder: every place lies in {@link #country}; null: it finds no address. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		public static String country = "US";

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setCountryCode(country);
			// A null country gives an empty list, as when no address is found.
			return country == null ? Collections.emptyList() : Collections.singletonList(address);
		}
	}

	/** Android's own TabHost and TabActivity, in place of Robolectric's shadows that hold no tabs. */
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivity {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {
	}

	/** The system's part of a tab's content: each tab's activity is built once, as a child of the tab activity. */
	@Implements(android.app.LocalActivityManager.class)
	public static class HostedTabs {
		@RealObject
		android.app.LocalActivityManager real;
		private final java.util.Map<String, Activity> tabs = new java.util.HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected android.view.Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// One activity per tab id: returning to a tab gives the same instance, not a new one.
			current = tabs.get(id);
			if (current == null) {
				// The intent names its class either directly or through an action, which the
				// package manager resolves.
				ActivityController<? extends Activity> tab = Robolectric.buildActivity(
						Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
								: app().getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class), intent);
				// The parent is set before create, so the tab's getParent, used for Back, works
				// from onCreate on.
				shadowOf(tab.get()).setParent(org.robolectric.util.ReflectionHelpers.<Activity>getField(real, "mParent"));
				current = tab.create().start().postCreate(null).resume().get();
				tabs.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

	/** The services the system runs, one each, by class name. */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	/** Android's part of bindService: the app's SipService, created and handed to whoever binds it. */
	public static ISipService bindSipService() {
		// Entered in services, so a later startService for SipService reaches this same instance.
		ServiceController<SipService> sip = Robolectric.buildService(SipService.class).create();
		services.put(SipService.class.getName(), sip);
		IBinder binder = sip.get().onBind(null);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class), binder);
		return ISipService.Stub.asInterface(binder);
	}

	/** Android's part of startService: each service the app started, created once, then given its start command. */
	public static void runStartedServices() throws ClassNotFoundException {
		// Runs until the queue is empty, including services that a start command in this loop
		// starts.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;) {
			String name = started.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
				services.put(name, service);
			}
			// startId rises across all services and calls, never repeating. Flags are always 0.
			service.withIntent(started).startCommand(0, ++startId);
		}
	}

	/** The phone's call log (authority call_log): notifies its URI on each change, as the system does. */
	public static class SystemCallLog extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, empty for each provider instance.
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
			// Calls.CONTENT_URI is notified whatever uri was used, so observers of the whole log
			// hear each change.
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
			// Updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** The phone writes a call into its call log when the call ends. */
	public static void logCall(String number, String name, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.CACHED_NAME, name);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, duration);
		app().getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/** The phone's contacts provider (com.android.contacts): tables data and contacts, as the app queries them. */
	public static class PhoneContacts extends ContentProvider {
		public final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id TEXT, display_name TEXT, mimetype TEXT,"
					+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB, photo_id TEXT)");
			db.execSQL("CREATE TABLE contacts (_id TEXT, display_name TEXT, starred INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			// The last segment is the number, matched exactly against data1.
			if (path.startsWith("/phone_lookup/")) {
				selection = "data1 = ?";
				args = new String[] { uri.getLastPathSegment() };
				path = "/data/phones";
			}
			if (path.startsWith("/data/")) {
				// Limits the query to the phone or email rows the path names.
				selection = "mimetype='vnd.android.cursor.item/" + (path.endsWith("phones") ? "phone_v2" : "email_v2") + "' AND " + selection;
			}
			return db.query(path.equals("/contacts") ? "contacts" : "data", projection, selection, args, null, null,
					order == null || order.isEmpty() ? null : order.replace(" COLLATE LOCALIZED", ""));
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		/** A contact with its name row; starred 1 puts it in the favorites. */
		public void contact(String id, String name, int starred) {
			// Each contact also gets a data row of kind name with its display_name.
			data(id, name, "name", name, null);
			db.execSQL("INSERT INTO contacts VALUES (?,?,?)", new Object[] {id, name, starred});
		}

		/** One data row of a contact: its kind (phone_v2, email_v2, note …), data1 and the type in data2. */
		public void data(String id, String name, String kind, String data1, Object data2) {
			db.execSQL("INSERT INTO data (contact_id, display_name, mimetype, data1, data2) VALUES (?,?,?,?,?)",
					new Object[] {id, name, "vnd.android.cursor.item/" + kind, data1, data2});
		}
	}

	/**
	 * The phone's SMS: each text the app sends, as "number: text", kept until the start prints it; once it
	 * leaves, the phone reports it sent (RESULT_OK) by the app's sent PendingIntent.
	 */
	@Implements(SmsManager.class)
	public static class PhoneSms extends ShadowSmsManager {
		public static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected void sendTextMessage(String to, String from, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
			// super still records the message for the shadow's own getters.
			super.sendTextMessage(to, from, text, sentIntent, deliveryIntent);
			sent.add(to + ": " + text);
			try {
				sentIntent.send(Activity.RESULT_OK);
			} catch (PendingIntent.CanceledException e) {
				// the app cancelled its report: nobody to tell
			}
		}
	}

	/** The phone's web view: a page the app asks for by POST is kept as its address and its form. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		public String postedUrl, postedForm;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Read back as UTF-8, so a form posted in another charset may not read as sent.
			postedForm = new String(postData, StandardCharsets.UTF_8);
		}
	}

	/** The system's part when the phone's own dialer dials: the ordered NEW_OUTGOING_CALL broadcast; returns the number left to dial (null: cancelled). */
	public static String dial(String number, String gatewayPackage) {
		// Stays "not delivered" if the final receiver does not run before the looper goes idle.
		String[] result = { "not delivered" };
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
				.putExtra("com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE", gatewayPackage);
		app().sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// The ordered broadcast is delivered on the main looper. Idling it runs every receiver,
		// the final one last, before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** The app's recharge settings (its preferences), which it reads before its https defaults, pointed at base. */
	public static void rechargeAt(String base) {
		// Pairs of preference key and page, e.g. base "B" gives "BRechargeCC.aspx".
		String[] urls = { "URL_RECHARGECC", "RechargeCC.aspx", "URL_RECHARGECC_USA", "RechargeCC_USA.aspx",
				"URL_RECHARGECC_KOR", "RechargeCC_KOR.aspx", "URL_RECHARGEPIN", "RechargePIN.aspx" };
		for (int i = 0; i < urls.length; i += 2)
			app().getSharedPreferences(Call000Status.PreferenceName, 0).edit().putString(urls[i], base + urls[i + 1]).commit();
	}

	/**
	 * Runs the main looper, with its clock, until done holds or the time is up; the app's wait-dialog
	 * threads first finish making their dialogs, which WaitDlg.stop needs.
	 */
	public static boolean waitFor(long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// Checked only between passes, so a pass may run a little past millis.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// While a "Waiting.." thread is still runnable, the looper is not advanced, so that
			// thread finishes making its dialog first.
			while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("Waiting..") && t.getState() == Thread.State.RUNNABLE)) {
				Thread.yield();
			}
			// Each pass advances looper time by 100 ms. The 20 ms real sleep lets background
			// threads post their replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Waits as waitFor does until the app's wait dialogs are gone (each closes when its reply is handled); ends the tests that ask the server. */
	public static boolean settle() {
		return waitFor(10000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Waiting..")));
	}

	/** Waits as waitFor does until the app starts an activity; that intent, or null. */
	public static Intent waitForStarted(long millis) {
		Intent[] next = new Intent[1];
		// Pops started activities in order and keeps the first one.
		waitFor(millis, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The first shown view under view whose text, or id name, is the given one; null if none. */
	public static View find(View view, String what) {
		// Views that are invisible or gone are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && what.contentEquals(((TextView) view).getText())) return view;
		// Only the app's own ids (top byte 0x7f) are looked up, so framework and generated ids
		// never reach getResourceEntryName.
		if (view.getId() >>> 24 == 0x7f && what.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), what);
			if (found != null) return found;
		}
		return null;
	}

	/** Builds the activity an intent names, as the system would. */
	public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and makes the activity visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}
}

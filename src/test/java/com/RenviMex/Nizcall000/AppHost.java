package com.RenviMex.Nizcall000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.service.SipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.server.ServiceStandIn;

/** The host's and the phone's part around the app under Robolectric, for the tests and the start. */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The service's server stand-in, started once and emptied for each caller. */
	public static ServiceStandIn server() {
		ServiceStandIn server = ServiceStandIn.start();
		server.reset();
		return server;
	}

	/** The phone: its own number (null: unreadable) and its device id. */
	public static void phone(String number) {
		TelephonyManager tm = app().getSystemService(TelephonyManager.class);
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setDeviceId("356938035643809");
	}

	/** The phone's geocoder: every place lies in {@link #country}. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		public static String country = "US";

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setCountryCode(country);
			return Collections.singletonList(address);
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
			current = tabs.get(id);
			if (current == null) {
				ActivityController<? extends Activity> tab = Robolectric.buildActivity(
						Class.forName(intent.getComponent() != null ? intent.getComponent().getClassName()
								: app().getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class), intent);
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

	/** Android's part of bindService: the app's SipService, created and handed to whoever binds it. */
	public static ISipService bindSipService() {
		IBinder binder = Robolectric.buildService(SipService.class).create().get().onBind(null);
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class), binder);
		return ISipService.Stub.asInterface(binder);
	}

	/**
	 * Runs the main looper, with its clock, until done holds or the time is up; the app's wait-dialog
	 * threads first finish making their dialogs, which WaitDlg.stop needs.
	 */
	public static boolean waitFor(long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("Waiting..") && t.getState() == Thread.State.RUNNABLE)) {
				Thread.yield();
			}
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
		waitFor(millis, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The first shown view under view whose text, or id name, is the given one; null if none. */
	public static View find(View view, String what) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && what.contentEquals(((TextView) view).getText())) return view;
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
		return Robolectric.buildActivity(cls, intent).setup();
	}
}

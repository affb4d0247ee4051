package com.RenviMex.Nizcall000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.api.SipCallSession;
import com.RenviMex.Nizcall000.utils.Call000Status;

import standin.server.ServiceStandIn;

/**
 * The start, not a test: runs the app as its host does (README). It builds the manifest's launcher
 * activity and each activity the app starts, keeps them as the system's back stack, binds SipService for it,
 * runs the services it starts, plays the phone (its SIM and number, its position, contacts, call log, SMS, its
 * own dialer and the calls it places), prints each screen, and saves the last one as target/last-screen.png.
 * -Dstart.taps="a,b,…" are the user's hands on the screen the app waits on (README): a tap on a view's text
 * or id name, NAME=text, long:NAME, back, dial:NUMBER.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * The number the ServiceStandIn sees ring on each call, and the one whose last SMS code fills
	 * {sms}. PHONE defaults to it, and an empty start.phone gives the phone no number.
	 */
	private static final String SIM = System.getProperty("start.sim", "2135550123");
	private static final String PHONE = System.getProperty("start.phone", SIM);

	/**
	 * Started when the object is built, before run(); ring and lastSmsCode go to this instance.
	 */
	private final ServiceStandIn server = ServiceStandIn.start();
	/** The system's back stack: the activities the start launched and the app has not finished, in launch order. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Call ids of VoIP calls already printed. getCalls() lists a call on every round, so each call
	 * is reported only once.
	 */
	private final Set<Integer> sipCalls = new HashSet<Integer>();
	/**
	 * The toast printed last; a toast is printed only when the latest one is a different object.
	 */
	private Toast toast;

	@Test
	public void run() throws Exception {
		AppHost.phone(PHONE.isEmpty() ? null : PHONE);
		ISipService sip = AppHost.bindSipService();
		Robolectric.setupContentProvider(AppHost.SystemCallLog.class, Calls.CONTENT_URI.getAuthority());
		AppHost.PhoneContacts contacts = Robolectric.setupContentProvider(AppHost.PhoneContacts.class, ContactsContract.AUTHORITY);
		// Entries are "name:number"; a leading * is stripped from the name and sets the contact's
		// flag to 1. Entries without a colon are skipped, but ids stay 1-based list positions. For
		// example, "*Ann:2135550001,Bob" adds contact "1" Ann with flag 1 and skips Bob.
		String[] people = System.getProperty("start.contacts", "").split(",");
		for (int i = 0; i < people.length; i++) {
			String[] person = people[i].trim().split(":");
			if (person.length < 2) continue;
			String name = person[0].replaceFirst("^\\*", "");
			contacts.contact(Integer.toString(i + 1), name, person[0].startsWith("*") ? 1 : 0);
			contacts.data(Integer.toString(i + 1), name, "phone_v2", person[1], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}
		LocationManager lm = AppHost.app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppHost.PhoneGeocoder.country = System.getProperty("start.country", "US");
		ArrayDeque<String> taps = new ArrayDeque<String>();
		for (String tap : System.getProperty("start.taps", "").split(",")) {
			if (!tap.trim().isEmpty()) taps.add(tap.trim());
		}

		Intent next = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		// An intent the app started is always handled before the next tap, and a tap is taken only
		// when nothing was started.
		while (next != null || !taps.isEmpty()) {
			// True when a tap was done or the phone handled a component-less intent. Only then is
			// the unchanged screen printed again at the end of the round.
			boolean acted = next == null || next.getComponent() == null;
			if (next == null) {
				String entry = taps.poll();
				System.out.println("-- " + entry);
				if (!act(entry)) System.out.println("   (nothing to act on)");
				// Each tap is followed by a fresh GPS fix, so location listeners get a position
				// after every user action.
				shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
			} else if (next.getComponent() != null) {
				// The covered activity is paused and stopped before the new one is launched over
				// it.
				if (!stack.isEmpty()) shown().pause().stop();
				stack.add(AppHost.launch(next));
				// Back finishes it, as the system does with an activity whose task the home screen did not start
				shadowOf(shown().get()).setIsTaskRoot(false);
				print(shown().get());
			} else {
				// An intent without a component is for the phone itself. Only ACTION_CALL places a
				// call, to the tel: data's scheme-specific part; the m_URITag extra is only
				// printed.
				String gateway = next.getStringExtra(Call000Status.m_URITag);
				System.out.println("== the phone: " + next.getAction() + " " + next.getData() + (gateway == null ? "" : ", dials " + gateway));
				if (Intent.ACTION_CALL.equals(next.getAction())) call(next.getData().getEncodedSchemeSpecificPart());
			}
			// null when the app starts nothing within 3000 ms.
			next = AppHost.waitForStarted(3000);
			AppHost.runStartedServices();
			for (String sms : AppHost.PhoneSms.sent) System.out.println("== the phone sends an SMS to " + sms);
			AppHost.PhoneSms.sent.clear();
			for (SipCallSession call : sip.getCalls()) {
				if (sipCalls.add(call.getCallId())) System.out.println("== the VoIP engine calls " + call.getRemoteContact());
			}
			// This must run before the empty-stack check. Finishing the last activity empties the
			// stack and ends the run, unless something new was just started.
			boolean shownFinished = closeFinished();
			boolean started = next != null && next.getComponent() != null;
			if (stack.isEmpty() && !started) {
				System.out.println("== the app is closed");
				return;
			}
			// When the shown activity finished and nothing was started, the one below it is
			// restarted and resumed. A started activity is launched on top in the next round
			// instead.
			if (!started && shownFinished) {
				print(shown().restart().resume().get());
			} else if (next == null && acted) {
				print(shown().get());
			}
		}
		// The top activity's own window is saved; a dialog or popup over it is not drawn.
		if (!stack.isEmpty()) save(shown().get().getWindow().getDecorView());
	}

	/**
	 * Throws when the stack is empty, so it is called only while an activity is kept.
	 */
	private ActivityController<? extends Activity> shown() {
		return stack.get(stack.size() - 1);
	}

	/**
	 * The system's part for each activity the app finished: the shown one is paused and stopped, then each is
	 * destroyed and leaves the stack; whether the shown one was among them.
	 */
	private boolean closeFinished() {
		ActivityController<? extends Activity> top = shown();
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> activity = it.next();
			Activity tab = activity.get() instanceof ActivityGroup ? ((ActivityGroup) activity.get()).getCurrentActivity() : null;
			// a tab's finish() finishes the tab activity that holds it (finishFromChild), which Robolectric's finish() leaves out
			if (!activity.get().isFinishing() && (tab == null || !tab.isFinishing())) continue;
			// Only the top one was resumed; the ones below were already paused and stopped when
			// they were covered.
			if (activity == top) activity.pause().stop();
			activity.destroy();
			it.remove();
		}
		return !stack.contains(top);
	}

	/** One entry of start.taps, done by the user's hands or the phone's own dialer. */
	private boolean act(String entry) throws Exception {
		if (entry.startsWith("dial:")) {
			// A null number means the app cancelled the dial, and no call is placed.
			String number = AppHost.dial(entry.substring(5), null);
			System.out.println("== the phone's dialer: " + entry.substring(5) + (number == null ? ", cancelled by the app" : ", calls " + number));
			if (number != null) call(number);
			return true;
		}
		View root = top(shown().get());
		// Views need positions and sizes for the fall-through bounds test in tap().
		layout(root);
		if (entry.equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog gets back first, else the activity does. The non-short-circuit |
			// sends the key-up even when the key-down was handled.
			Window.Callback screen = dialog != null && dialog.isShowing() ? dialog : shown().get();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			return screen.dispatchKeyEvent(down) | screen.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		}
		if (entry.startsWith("long:")) {
			View found = AppHost.find(root, entry.substring(5));
			// When no long-click listener consumes the press, it falls back to a plain click.
			if (found != null && !found.performLongClick()) found.performClick();
			return found != null;
		}
		int eq = entry.indexOf('=');
		// eq > 0, so an entry that starts with '=' is tapped as text rather than typed.
		if (eq > 0) {
			View found = AppHost.find(root, entry.substring(0, eq));
			// {sms} becomes the last code the server sent to SIM, or nothing when none was sent.
			String text = entry.substring(eq + 1).replace("{sms}", Objects.toString(server.lastSmsCode(SIM), ""));
			// On a list, the text picks the row showing it instead of being typed.
			if (found instanceof AdapterView) return pick((AdapterView<?>) found, text, root);
			if (found instanceof TextView) ((TextView) found).setText(text);
			return found instanceof TextView;
		}
		return tap(root, entry);
	}

	/** Picks the entry of a list whose row shows text, then a layout pass hands its row to the list's listener. */
	private static boolean pick(AdapterView<?> list, String text, View root) {
		for (int i = 0; i < list.getCount(); i++) {
			if (AppHost.find(list.getAdapter().getView(i, null, list), text) != null) {
				list.setSelection(i);
				layout(root);
				// Runs the selection callback that the layout pass posts.
				shadowOf(Looper.getMainLooper()).idle();
				return true;
			}
		}
		return false;
	}

	/**
	 * The phone places a call: the network sees the SIM ring the number, the call lasts 2 s while the app
	 * is paused, then the phone writes it into its call log and the app resumes.
	 */
	private void call(String number) throws InterruptedException {
		server.ring(SIM, number);
		shown().pause();
		long start = System.currentTimeMillis();
		Thread.sleep(2000);
		// Whole seconds, rounded down: a sleep of 2000 to 2999 ms logs 2.
		AppHost.logCall(number, null, Calls.OUTGOING_TYPE, start, (System.currentTimeMillis() - start) / 1000);
		// Lets the app react to the new call-log row before it resumes.
		shadowOf(Looper.getMainLooper()).idle();
		shown().resume();
	}

	/** The window on top: a shown dialog, else a shown popup window, else the activity's. */
	private static View top(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
		PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) return popup.getContentView();
		return activity.getWindow().getDecorView();
	}

	private void print(Activity activity) {
		View root = activity.getWindow().getDecorView();
		layout(root);
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		View top = top(activity);
		if (top != root) {
			// A view parent is taken as the mark of a popup's content; a dialog's decor view has
			// none.
			System.out.println(top.getParent() instanceof View ? "   [popup]" : "   [dialog]");
			printTexts(top);
		}
		if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void layout(View root) {
		// A fixed 480x800 screen, the same size as the bitmap saved at the end.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, texts included.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * Clicks the first shown view under root (the window on top) whose text or id name is the given one; where
	 * neither it nor its parents take clicks, the touch falls through to a clickable view beneath it (a label on a key).
	 */
	private static boolean tap(View root, String what) {
		View found = AppHost.find(root, what);
		// Walks up from the found view. A row of a list gets an item click with its position and
		// id; otherwise the first clickable ancestor is clicked.
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return true;
			}
			if (v.isClickable()) {
				v.performClick();
				return true;
			}
		}
		ViewGroup parent = found != null && found.getParent() instanceof ViewGroup ? (ViewGroup) found.getParent() : null;
		// Only earlier siblings are tried, nearest first, since they lie beneath the found view.
		// When nothing was found, the loop starts at -1 and does nothing.
		for (int i = parent == null ? -1 : parent.indexOfChild(found) - 1; i >= 0; i--) {
			View under = parent.getChildAt(i);
			if (under.isClickable() && under.getVisibility() == View.VISIBLE
					&& under.getLeft() <= found.getLeft() && found.getRight() <= under.getRight()
					&& under.getTop() <= found.getTop() && found.getBottom() <= under.getBottom()) {
				return under.performClick();
			}
		}
		return false;
	}

	private static void save(View root) throws Exception {
		layout(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/last-screen.png");
	}
}

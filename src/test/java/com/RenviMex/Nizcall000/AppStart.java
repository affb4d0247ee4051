package com.RenviMex.Nizcall000;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayDeque;

import standin.server.ServiceStandIn;

/**
 * The start, not a test: runs the app as its host does (README). It builds the manifest's launcher
 * activity and each activity the app starts, binds SipService for it, plays the phone (its number, its
 * position, the calls it places), prints each screen, and saves the last one as target/last-screen.png.
 * -Dstart.taps="a,b,…" are the user's taps on the screen the app waits on: a view's text or id name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private static final String PHONE = System.getProperty("start.phone", "2135550123");

	@Test
	public void run() throws Exception {
		ServiceStandIn server = ServiceStandIn.start();
		AppHost.phone(PHONE.isEmpty() ? null : PHONE);
		AppHost.bindSipService();
		LocationManager lm = AppHost.app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		AppHost.PhoneGeocoder.country = System.getProperty("start.country", "US");
		ArrayDeque<String> taps = new ArrayDeque<String>();
		for (String tap : System.getProperty("start.taps", "").split(",")) {
			if (!tap.trim().isEmpty()) taps.add(tap.trim());
		}

		Intent next = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		ActivityController<? extends Activity> shown = null;
		while (next != null || !taps.isEmpty()) {
			boolean tapped = next == null;
			if (tapped) {
				String tap = taps.poll();
				System.out.println("-- tap \"" + tap + "\"" + (tap(shown.get(), tap) ? "" : ": nothing to tap"));
				shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
			} else if (next.getComponent() != null) {
				shown = AppHost.launch(next);
				print(shown.get());
			} else {
				System.out.println("== the phone: " + next.getAction() + " " + next.getData());
				if (Intent.ACTION_CALL.equals(next.getAction())) {
					server.ring(PHONE, next.getData().getSchemeSpecificPart());
					shown.pause().resume();
				}
			}
			next = AppHost.waitForStarted(3000);
			if (next == null && tapped) print(shown.get());
		}
		if (shown != null) save(shown.get().getWindow().getDecorView());
	}

	private static void print(Activity activity) {
		View root = activity.getWindow().getDecorView();
		layout(root);
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   [dialog]");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Clicks the first shown view, in the dialog if one shows, whose text or id name is the given one. */
	private static boolean tap(Activity activity, String what) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		layout(root);
		View found = AppHost.find(root, what);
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

/*
 * Shows a non-cancelable spinner ProgressDialog from its own looper thread: after start,
 * onLooperPrepared builds and shows the dialog on that thread. WaitDlg.stop waits until the dialog
 * exists, dismisses it, pauses for one second and then quits the looper. The thread is a daemon,
 * so it does not keep the process alive.
 */
package com.RenviMex.Nizcall000.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

public class WaitDlg extends HandlerThread {
	/**
	 * volatile because the dialog thread writes this field and stop reads it from the caller's
	 * thread.
	 */
	private volatile ProgressDialog mProgress;
	private Context mContext;
	private String mTitle;
	private String mMsg;
        private View mView;
	
	public WaitDlg(Context vCtx, String vTitle, String vMsg) {
		super ("Waiting..");
                mContext = vCtx;
		mTitle = vTitle;
		mMsg = vMsg;
                mView = null;
		// setDaemon must run before start, which is why it is called in the constructor.
		setDaemon(true);
	}
	public WaitDlg(Context vCtx, View v, String vTitle, String vMsg) {
		super ("Waiting..");
                mContext = vCtx;
		mTitle = vTitle;
		mMsg = vMsg;
                mView = v;
		setDaemon(true);
	} 

	@Override
	protected void onLooperPrepared() {
		mProgress = new ProgressDialog (mContext);
		mProgress.setProgressStyle (ProgressDialog.STYLE_SPINNER);
		mProgress.setTitle (mTitle);
		mProgress.setMessage (mMsg);
		mProgress.setCancelable (false);
                if (mView != null)
                  mProgress.setView (mView);
		mProgress.show ();
	}

	public static void stop (WaitDlg dlg) {
		try {
			Thread.sleep (100);
			// The dialog is made on this thread's looper; wait until it is there.
			while (dlg.mProgress == null && dlg.isAlive())
				Thread.sleep (10);
			dlg.mProgress.dismiss ();
			// A dismiss called from another thread is posted to the dialog's looper, so this pause
			// lets it run before quit discards pending messages.
			Thread.sleep (1 * 1000L);
			dlg.getLooper().quit();

		} catch (InterruptedException e) {
			// On interruption the dialog and looper are left in whatever state they had reached.
			Log.e("m:WaitDlg:stop", "Error : " + e.toString());
		}
	}
}

// Stand-in for the VoIP engine's service: keeps the registration and calls in memory, opens no network connection.
package com.RenviMex.Nizcall000.mvoip.service;

import java.util.ArrayList;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.RenviMex.Nizcall000.mvoip.api.ISipService;
import com.RenviMex.Nizcall000.mvoip.api.SipCallSession;

public class SipService extends Service {
	private boolean started = false;
	private String registrar;
	private String user;
	private String pass;
	private int accountId = -1;
	private int lastCallId = 0;
	private final ArrayList<SipCallSession> calls = new ArrayList<SipCallSession>();

	private final ISipService.Stub binder = new ISipService.Stub() {
		public void sipStart() {
			synchronized (SipService.this) {
				started = true;
			}
		}

		public void addAllAccounts() {
			synchronized (SipService.this) {
				if (registrar != null) {
					accountId = 1;
				}
			}
		}

		public void SetSIPRegistration(String registrar, String user, String pass) {
			synchronized (SipService.this) {
				SipService.this.registrar = registrar;
				SipService.this.user = user;
				SipService.this.pass = pass;
				accountId = 1;
			}
		}

		public int getNizcallREGID() {
			synchronized (SipService.this) {
				return accountId;
			}
		}

		public int getNizcallErrorCount() {
			return 0;
		}

		public int makeCall(String callee, int accId) {
			synchronized (SipService.this) {
				if (!started || accId < 1 || accId != accountId) {
					return -1;
				}
				SipCallSession call = new SipCallSession(++lastCallId, callee, accId);
				calls.add(call);
				return call.getCallId();
			}
		}

		public SipCallSession[] getCalls() {
			synchronized (SipService.this) {
				return calls.toArray(new SipCallSession[calls.size()]);
			}
		}

		public void hangup(int callId, int status) {
			synchronized (SipService.this) {
				for (int i = 0; i < calls.size(); i++) {
					if (calls.get(i).getCallId() == callId) {
						calls.remove(i);
						return;
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

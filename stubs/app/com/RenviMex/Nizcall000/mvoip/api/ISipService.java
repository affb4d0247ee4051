// Stand-in for the VoIP engine's AIDL service interface: in-process binder only, no remote transactions.
package com.RenviMex.Nizcall000.mvoip.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	public static abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.RenviMex.Nizcall000.mvoip.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process gives null here because this stub has no proxy,
			// whereas AIDL-generated asInterface wraps such a binder in one.
			return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}

	public void sipStart() throws RemoteException;
	public void addAllAccounts() throws RemoteException;
	public void SetSIPRegistration(String registrar, String user, String pass) throws RemoteException;
	public int getNizcallREGID() throws RemoteException;
	public int getNizcallErrorCount() throws RemoteException;
	public int makeCall(String callee, int accountId) throws RemoteException;
	public SipCallSession[] getCalls() throws RemoteException;
	public void hangup(int callId, int status) throws RemoteException;
}

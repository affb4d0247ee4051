// Stand-in for the VoIP engine's call-session record: call id, remote contact and account id.
package com.RenviMex.Nizcall000.mvoip.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {
	private int callId;
	private String remoteContact;
	private int accId;

	public SipCallSession(int callId, String remoteContact, int accId) {
		this.callId = callId;
		this.remoteContact = remoteContact;
		this.accId = accId;
	}

	public int getCallId() {
		return callId;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public int getAccId() {
		return accId;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeString(remoteContact);
		dest.writeInt(accId);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in.readInt(), in.readString(), in.readInt());
		}

		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}

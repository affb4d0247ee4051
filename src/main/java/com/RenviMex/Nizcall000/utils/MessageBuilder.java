/*
 * Each public builder starts with CreateCommon, which sets the target URL and the app, device,
 * region and language fields, then adds the fields its own request needs. PutAccount adds the
 * caller's number and the stored PIN for requests made for an existing account. All values go
 * through put, so each key named here is present in the table, with "" where a value is null.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;

import java.util.Hashtable;

/**
 * Fills the request tables that NZThrSender posts; "URL" is the target, the rest are form fields.
 */
public class MessageBuilder {

	// Hashtable takes no null values: a value not known yet (PIN before sign-up) goes as "".
	private static void put(Hashtable<String, String> p, String name, String value) {
		p.put(name, value == null ? "" : value);
	}

	/**
	 * Package-private, shared by the public builders here and by HttpPostUtil.GetDNIS; the URL
	 * goes under APPURL_PName, which GetMsg uses as the target and leaves out of the form.
	 */
	static void CreateCommon(Context con, Hashtable<String, String> p, String url) {
		put(p, Call000Status.APPURL_PName, url);
		put(p, Call000Status.APIVER_PName, Call000Status.APIVER_PValue);
		put(p, Call000Status.APPTAG_PName, Call000Status.APPTAG_PValues);
		put(p, Call000Status.APIOSTYPE_PName, Call000Status.APIOSTYPE_PValue);
		put(p, Call000Status.APPMODEL_PName, android.os.Build.MODEL);
		put(p, Call000Status.APIDEVICEID_PName, Utils.getESN(con));
		put(p, Call000Status.APIREGION_PName, Integer.toString(Call000Status.GetRegion(con)));
		put(p, Call000Status.APILANGUAGE_PName, Integer.toString(Call000Status.GetLanguage(con)));
	}

	/**
	 * anino is the number the request is for: the public builders pass Utils.getPhoneNumber, while
	 * GetDNIS passes the number it was given.
	 */
	static void PutAccount(Context con, Hashtable<String, String> p, String anino) {
		put(p, Call000Status.ANINO_PName, anino);
		put(p, Call000Status.PIN_PName, Call000Status.GetPIN(con));
	}

	/**
	 * Sign-up sends the own number and the promo code as the ticket without PutAccount, so no PIN
	 * field is included.
	 */
	public static void CreateGetCard(Context con, Hashtable<String, String> p, String promo) {
		CreateCommon(con, p, Call000Status.GetURLSignUp(con));
		put(p, Call000Status.ANINO_PName, Utils.getPhoneNumber(con));
		put(p, Call000Status.TICKET_PName, promo);
	}

	public static void CreateGetStauts(Context con, Hashtable<String, String> p) {
		CreateCommon(con, p, Call000Status.GetURLGetStatus(con));
		PutAccount(con, p, Utils.getPhoneNumber(con));
		// Adds the stored rate version to the account fields.
		put(p, Call000Status.APIRATEVER_PName, Integer.toString(Call000Status.GetRateVersion(con)));
	}

	public static void CreateGetBalance(Context con, Hashtable<String, String> p) {
		CreateCommon(con, p, Call000Status.GetURLGetBalance(con));
		PutAccount(con, p, Utils.getPhoneNumber(con));
	}

	public static void CreateGetMVoIPPrefix(Context con, Hashtable<String, String> p, String dest) {
		CreateCommon(con, p, Call000Status.GetURLGETMVOIP(con));
		PutAccount(con, p, Utils.getPhoneNumber(con));
		put(p, Call000Status.p_receiver, dest);
	}

	public static void CreateGetAuthDNIS(Context con, Hashtable<String, String> p) {
		CreateCommon(con, p, Call000Status.GetURLGetAuthDNIS(con));
	}

	/**
	 * Sends back the DNIS held by Call000Status.GetAuthDNIS; if none is held, the field goes as
	 * "".
	 */
	public static void CreateGetAuthANI(Context con, Hashtable<String, String> p) {
		CreateCommon(con, p, Call000Status.GetURLGetAuthANI(con));
		put(p, Call000Status.p_dnis, Call000Status.GetAuthDNIS(con));
	}

	public static void CreateReqAuthSMS(Context con, Hashtable<String, String> p, String anino) {
		CreateCommon(con, p, Call000Status.GetURLReqAuthSMS(con));
		put(p, Call000Status.ANINO_PName, anino);
	}

	/**
	 * authID and code go out under APIAUTHID_PName and APIPASSCODE_PName; neither is checked here,
	 * and a null becomes "".
	 */
	public static void CreateReqAuthSMSConfirm(Context con, Hashtable<String, String> p,
			String anino, String authID, String code) {
		CreateCommon(con, p, Call000Status.GetURLReqAuthSMSConfirm(con));
		put(p, Call000Status.ANINO_PName, anino);
		put(p, Call000Status.APIAUTHID_PName, authID);
		put(p, Call000Status.APIPASSCODE_PName, code);
	}

	public static void CreateReqAgent(Context con, Hashtable<String, String> p, String kind,
			String promo) {
		CreateCommon(con, p, Call000Status.GetURLGetAgent(con));
		put(p, Call000Status.ANINO_PName, Utils.getPhoneNumber(con));
		put(p, Call000Status.OPTIONS_PName, kind);
		put(p, Call000Status.TICKET_PName, promo);
	}
}

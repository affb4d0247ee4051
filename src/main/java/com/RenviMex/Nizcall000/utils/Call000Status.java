/*
 * Keeps the app's persisted settings and picks its server endpoints, with all stored values living
 * in one private SharedPreferences file named by PreferenceName. Each stored-value accessor opens
 * that file from the given Context, then either reads one key with a fallback default or writes
 * through an Editor and commits synchronously. The endpoint getters choose a built-in constant
 * from the stored region (LOCATION_US versus any other value) and from the static urlMode, and
 * many of them let a stored preference take precedence over that constant. The region read by
 * GetRegion therefore steers default DNIS numbers, extra fees, dial mode and most URLs, so
 * SetRegion must run before those reads reflect a new region. Most integer settings are written as
 * decimal strings and parsed back on read.
 */
package com.RenviMex.Nizcall000.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.RenviMex.Nizcall000.dial.NZPlan;

/**
 * Stateless static helper: every member is static, and the only mutable static field is urlMode,
 * which the URL getters read on each call.
 */
public class Call000Status {

	/**
	 * Values written by SetSignUp. GetSignup falls back to "0", which equals NoSignUp, so a fresh
	 * install reads as not signed up.
	 */
	public static final int SignUP = 1;
	public static final int NoSignUp = 0;

	/**
	 * GetURLVERSION returns this constant for every region and for urlMode 1, 2 and 3.
	 */
	private static final String APPURL_VERSION_URL = "https://api.example/S_Version.htm";
	private static final String APPURL_VERSION_URL_GLOBAL = "https://api2.example/S_Version.htm";

	/**
	 * Base addresses returned by GetURLRATEFILE, which chooses only by region and ignores urlMode.
	 * Both end with a slash.
	 */
	private static final String APPURL_GETRATEFILE_URL = "https://api.example/";
	private static final String APPURL_GETRATEFILE_URL_GLOBAL = "https://api2.example/";

	/**
	 * Five rate-page variants. GetURLGetRate picks among them by region and urlMode, and the
	 * EMUDEVEL one serves both region branches when urlMode is 3.
	 */
	private static final String APPURL_GETRATE_URL = "https://web.example/rate.aspx";
	private static final String APPURL_GETRATE_URL_DEVEL = "https://web.dev.example/rate.aspx";
	private static final String APPURL_GETRATE_URL_DEVEL_GLOBAL = "https://web2.dev.example/rate.aspx";
	private static final String APPURL_GETRATE_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/rate.aspx";
	private static final String APPURL_GETRATE_URL_GLOBAL = "https://web2.example/rate_kor_new.aspx";

	/**
	 * Single notice-board address that GetURLNOTICE returns for every region and for urlMode 1 to
	 * 3.
	 */
	private static final String APPURL_GETNOTICE_URL = "https://web.example/board/notice.aspx";

	/**
	 * Signup endpoint variants used by GetURLSignUp. Release, DEVEL and EMUDEVEL map to urlMode 1,
	 * 2 and 3, and the _GLOBAL forms serve regions other than LOCATION_US.
	 */
	private static final String APPURL_SIGNUP_URL = "https://api.example/GetCard.aspx";
	private static final String APPURL_SIGNUP_URL_DEVEL = "https://api.dev.example/GetCard.aspx";
	private static final String APPURL_SIGNUP_URL_DEVEL_GLOBAL = "https://api2.dev.example/GetCard.aspx";
	private static final String APPURL_SIGNUP_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/GetCard.aspx";
	private static final String APPURL_SIGNUP_URL_GLOBAL = "https://api2.example/GetCard.aspx";

	private static final String APPURL_TELLAFRIEND_URL = "https://api.example/TellAFriend.aspx";
	private static final String APPURL_TELLAFRIEND_URL_DEVEL = "https://api.dev.example/TellAFriend.aspx";
	private static final String APPURL_TELLAFRIEND_URL_DEVEL_GLOBAL = "https://api2.dev.example/TellAFriend.aspx";
	private static final String APPURL_TELLAFRIEND_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/TellAFriend.aspx";
	private static final String APPURL_TELLAFRIEND_URL_GLOBAL = "https://api2.example/TellAFriend.aspx";

	private static final String APPURL_GETBALANCE_URL = "https://api.example/GetBalance.aspx";
	private static final String APPURL_GETBALANCE_URL_DEVEL = "https://api.dev.example/GetBalance.aspx";
	private static final String APPURL_GETBALANCE_URL_DEVEL_GLOBAL = "https://api2.dev.example/GetBalance.aspx";
	private static final String APPURL_GETBALANCE_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/GetBalance.aspx";
	private static final String APPURL_GETBALANCE_URL_GLOBAL = "https://api2.example/GetBalance.aspx";
	
	/**
	 * Only release variants exist here, because GetURLGetStatus chooses by region alone.
	 */
	private static final String APPURL_GETSTATUS_URL = "https://api.example/GetStatus.aspx";
	private static final String APPURL_GETSTATUS_URL_GLOBAL = "https://api2.example/GetStatus.aspx";

	private static final String APPURL_CCRECHARGE_URL = "https://api.example/RechargeCC.aspx";
	private static final String APPURL_CCRECHARGE_URL_DEVEL = "https://api.dev.example/RechargeCC.aspx";
	private static final String APPURL_CCRECHARGE_URL_DEVEL_GLOBAL = "https://api2.dev.example/RechargeCC.aspx";
	private static final String APPURL_CCRECHARGE_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/RechargeCC.aspx";
	private static final String APPURL_CCRECHARGE_URL_GLOBAL = "https://api2.example/RechargeCC.aspx";

	/**
	 * No DEVEL or EMUDEVEL variants exist, so GetURLRechargeCC_USA returns one of these two in
	 * every urlMode, depending only on region.
	 */
	private static final String APPURL_CCRECHARGE_USA_URL = "https://api.example/RechargeCC_USA.aspx";
	private static final String APPURL_CCRECHARGE_USA_URL_GLOBAL = "https://api2.example/RechargeCC_USA.aspx";

	/**
	 * Variants for GetURLRechargeCC_KOR. The EMUDEVEL entry is shared by both region branches when
	 * urlMode is 3.
	 */
	private static final String APPURL_CCRECHARGE_KOR_URL = "https://api.example/RechargeCC_KOR.aspx";
	private static final String APPURL_CCRECHARGE_KOR_URL_GLOBAL = "https://api2.example/RechargeCC_KOR.aspx";
	private static final String APPURL_CCRECHARGE_KOR_URL_DEVEL = "https://api.dev.example/RechargeCC_KOR.aspx";
	private static final String APPURL_CCRECHARGE_KOR_URL_DEVEL_GLOBAL = "https://api2.dev.example/RechargeCC_KOR.aspx";
	private static final String APPURL_CCRECHARGE_KOR_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/RechargeCC.aspx";
	
	private static final String APPURL_PINRECHARGE_URL = "https://api.example/RechargePIN.aspx";
	private static final String APPURL_PINRECHARGE_URL_DEVEL = "https://api.dev.example/RechargePIN.aspx";
	private static final String APPURL_PINRECHARGE_URL_DEVEL_GLOBAL = "https://api2.dev.example/RechargePIN.aspx";
	private static final String APPURL_PINRECHARGE_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/RechargePIN.aspx";
	private static final String APPURL_PINRECHARGE_URL_GLOBAL = "https://api2.example/RechargePIN.aspx";
	
	private static final String APPURL_GETDNIS_URL = "https://api.example/GetDNIS.aspx";
	private static final String APPURL_GETDNIS_URL_DEVEL = "https://api.dev.example/GetDNIS.aspx";
	private static final String APPURL_GETDNIS_URL_DEVEL_GLOBAL = "https://api2.dev.example/GetDNIS.aspx";
	private static final String APPURL_GETDNIS_URL_EMUDEVEL = "http://10.0.2.2:2958/DirectCallPage/GetDNIS.aspx";
	private static final String APPURL_GETDNIS_URL_GLOBAL = "https://api2.example/GetDNIS.aspx";
	
	/**
	 * Agent, SMS-auth, auth-DNIS and auth-ANI endpoints below come only as release pairs, US and
	 * _GLOBAL, chosen by region.
	 */
	private static final String APPURL_GETAGENT_URL = "https://api.example/ReqAgent.aspx";
	private static final String APPURL_GETAGENT_URL_GLOBAL = "https://api2.example/ReqAgent.aspx";
	
	private static final String APPURL_REQAUTHSMSCONFIRM_URL = "https://api.example/ReqAuthSMSConfirm.aspx";
	private static final String APPURL_REQAUTHSMSCONFIRM_URL_GLOBAL = "https://api2.example/ReqAuthSMSConfirm.aspx";

	private static final String APPURL_REQAUTHSMS_URL = "https://api.example/ReqAuthSMS.aspx";
	private static final String APPURL_REQAUTHSMS_URL_GLOBAL = "https://api2.example/ReqAuthSMS.aspx";
	
	private static final String APPURL_GETAUTHDNIS_URL = "https://api.example/GetAuthDNIS.aspx";
	private static final String APPURL_GETAUTHDNIS_URL_GLOBAL = "https://api2.example/GetAuthDNIS.aspx";

	private static final String APPURL_GETAUTHANI_URL = "https://api.example/GetAuthANI.aspx";
	private static final String APPURL_GETAUTHANI_URL_GLOBAL = "https://api2.example/GetAuthANI.aspx";

	private static final String APPURL_GETMVOIP_URL = "https://api.example/GetMVoIP.aspx";
	private static final String APPURL_GETMVOIP_URL_DEVEL = "https://api.dev.example/GetMVoIP.aspx";
	private static final String APPURL_GETMVOIP_URL_DEVEL_GLOBAL = "https://api2.dev.example/GetMVoIP.aspx";
	private static final String APPURL_GETMVOIP_URL_EMUDEVEL = "http://10.0.2.2:2958/GetMVoIP.aspx";
	private static final String APPURL_GETMVOIP_URL_GLOBAL = "https://api2.example/GetMVoIP.aspx";

	/**
	 * Registration endpoints written as host:port with no scheme. GetURLREGMVOIP returns them
	 * directly, with no stored preference able to override them.
	 */
	private static final String APPURL_MVOIP_URL = "203.0.113.10:15060";
	private static final String APPURL_MVOIP_URL_DEVEL = "203.0.113.10:15060";
	private static final String APPURL_MVOIP_URL_DEVEL_GLOBAL = "203.0.113.20:15060";
	private static final String APPURL_MVOIP_URL_EMUDEVEL = "203.0.113.10:15060";
	private static final String APPURL_MVOIP_URL_GLOBAL = "203.0.113.20:15060";

	/**
	 * Region codes stored as text under PrefREGION. GetRegion defaults to "0", which is
	 * LOCATION_US. LOCATION_ETC goes through the non-US URL branches, gets an empty default DNIS
	 * and a 0.0 toll-free fee.
	 */
	public static final int LOCATION_US = 0;
	public static final int LOCATION_KO = 1;
	public static final int LOCATION_CH = 2;
	public static final int LOCATION_JP = 3;
	public static final int LOCATION_ETC = 4;

	/**
	 * Language codes stored as text under PrefLANG. GetLanguage defaults to "0", which equals
	 * LANG_EN.
	 */
	public static final int LANG_EN = 0;
	public static final int LANG_KO = 1;
	public static final int LANG_CH = 2;
	public static final int LANG_JP = 3;

	/**
	 * Selectors for Get/SetKeypadSetting. Any value other than KEYPAD_SOUND selects the vibrate
	 * key.
	 */
	public static final int KEYPAD_SOUND = 0;
	public static final int KEYPAD_VIBRATE = 1;

	/**
	 * Login status codes. SetLoginStatus stores only values in the range 0 to 5, which is exactly
	 * these six. GetLoginStatus yields LOGIN_INIT when nothing is stored and UNKNOWN_STATUS when
	 * the stored text is not an integer.
	 */
	public static final int LOGIN = 0;
	public static final int DENIED = 1;
	public static final int NO_CONN = 2; // not able to connect the server
	public static final int LOGIN_PROCESS = 3;
	public static final int LOGIN_INIT = 4;
	public static final int UNKNOWN_STATUS = 5;

	/**
	 * Results of GetDialDNISMode, whose stored default depends on whether the region is
	 * LOCATION_US.
	 */
	public static final int DIALDNISMODE_GW = 0;
	public static final int DIALDNISMODE_DNIS = 1;

	public static final int MOBILE_DATA = 0;

	// API
	public static final String APIVER_PName = "p_apiver";
	/**
	 * Also the fallback returned by GetAppVersion when no app version has been stored.
	 */
	public static final String APIVER_PValue = "0.4";
	public static final String APIOSTYPE_PName = "p_ostype";
	/**
	 * Built once, when the class initializes, from the running SDK level. For example, API level
	 * 30 gives "Android 30".
	 */
	public static final String APIOSTYPE_PValue = "Android "
			+ android.os.Build.VERSION.SDK_INT;
	public static final String APIPASSCODE_PName = "p_password";

	/**
	 * The p_* constants are request parameter names. Some pairs share a value, such as PIN_PName
	 * and p_PINName ("p_pin"), or ANINO_PName and p_PINANIName ("p_anino").
	 */
	public static final String APIDEVICEID_PName = "p_deviceid";
	public static final String APIDEVICEINFO_PName = "p_deviceInfo";

	public static final String APIRETRY_PName = "p_retry";
	public static final String APIACCESSTYPE_PName = "p_accesstype";
	public static final String APIREGION_PName = "p_region";
	public static final String APIRATEVER_PName = "p_ratever";
	public static final String APILANGUAGE_PName = "p_language";
	public static final String APIAUTHID_PName = "p_authID";

	public static final String APPTAG_PName = "p_apptag";
	public static final String APPTAG_PValues = "NZ";
	public static final String APPMODEL_PName = "p_model";

	public static final String PIN_PName = "p_pin";
	public static final String ANINO_PName = "p_anino";
	public static final String ANINOR_PName = "p_aninoR";
	public static final String ANINOI_PName = "p_aninoI";

	public static final String APPURL_PName = "URL";
	public static final String TICKET_PName = "p_ticket";
	public static final String TICKET_Value = "GOCALL000";
	public static final String OPTIONS_PName = "p_options";

	/**
	 * Parameter names for card-recharge requests. Only names live here, no card data.
	 */
	public static final String p_CCAMOUNTName = "p_ccamount";
	public static final String p_CCNUMBERName = "p_ccnumber";
	public static final String p_CCEXPDATEName = "p_ccexp";
	public static final String p_CCCVVName = "p_cccvv";
	public static final String p_CCADDRESS = "p_ccaddress";
	public static final String p_CCZIPCODE = "p_cczipcode";
	public static final String p_CCPASSWORD = "p_ccpassword";
	public static final String p_CCREGNO = "p_ccregno";
	public static final String p_CCCHKSAVE = "p_chksave";

	public static final String p_PINName = "p_pin";
	public static final String p_CCANIName = "p_ccanino";
	public static final String p_CCNAMEName = "p_ccname";

	public static final String p_dnis = "p_dnis";
	public static final String p_sender = "p_sender";
	public static final String p_receiver = "p_receiver";

	public static final String p_PINANIName = "p_anino";

	// Call Mode
	public static final String PrefCallMode = "CALLMODE";

	// Intro Page
	public static final String PrefIntroPage = "INTROPAGE";

	// Popup page
	public static final String PrefPopUpPage = "POPUP";

	// Signup
	private static final String PrefSignUp = "SIGNUP";

	// Pref Tag
	public static final String PreferenceName = "CALL000_PREF";
	/**
	 * Keys inside the PreferenceName file. Private keys are reached only through the accessors
	 * below, public ones may also be read elsewhere.
	 */
	private static final String PrefURL_SIGNUP = "URL_SIGNUP";
	public static final String PrefLOGINNAME = "LOGIN_STATUS";
	/**
	 * GetEPCODE falls back to "1" and GetCCCODE falls back to "Unknown" when these keys are
	 * absent.
	 */
	private static final String PrefEPCODE = "EP_CODE";
	private static final String PrefCCCODE = "CC_CODE";
	private static final String PrefDBVERSION = "DB_VER";
	private static final String PrefAPPVERSION = "APP_VER";
	private static final String PrefHomeID = "HOME_ID";
	private static final String PrefPIN = "PIN";
	private static final String PrefAuthedNumber = "AUTHED_NUMBER";
	private static final String PrefAuthedCountry = "AUTHED_COUNTRY";
	/**
	 * Extra keys in the com.android.phone.extra namespace, kept as constants so every reader and
	 * writer uses the same spelling.
	 */
	public static final String m_URITag = "com.android.phone.extra.GATEWAY_URI";
	public static final String m_URITag2 = "com.android.phone.extra.GATEWAY_PROVIDER_URI";
	public static final String m_packageNameTag = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
	public static final String m_NIZCALLBypassTag = "9999999999";
	public static final String NIZCALLUSE_POPUPTag = "DefaultDailerPOPUP";
	public static final String DestinationNameTag = "Destination";
	public static final String DialedPhoneNumberTag = "DialedNumber";
	public static final String UsedExtraTag = "NIZCALLHandledIntent";
	public static final String DefaultAccessNameTag = "DefaultDNISAccess";
	public static final String NIZCALL_CallTypeTag = "NizCallCallType";

	// URL MODE (release 1, debug 2, emulator debug 3)
	static int urlMode = 1;

	/**
	 * Per-region DNIS override keys. GetDefaultDNIS reads them and SetDefaultDNIS writes them.
	 * LOCATION_KO has three, chosen by access type 0, 1 or 2.
	 */
	private static final String PrefDefault_DNIS = "DEFAULT_DNIS";
	private static final String PrefDefaultDNISUS = "DefaultDNISUS";
	private static final String PrefDefaultDNISKR1588 = "DefaultDNISKR1588";
	private static final String PrefDefaultDNISKR080 = "DefaultDNISKR080";
	private static final String PrefDefaultDNISKRLocal = "DefaultDNISKRLocal";
	private static final String PrefDefaultDNISCH = "DefaultDNISCH";
	private static final String PrefDefaultDNISJP = "DefaultDNISJP";
	/**
	 * GetAccessType and SetAccessType use PrefAccessType when calltype is 1 and
	 * PrefAccessDomesticType for any other calltype.
	 */
	public static final String PrefAccessType = "ACCESSTYPE";
	public static final String PrefAccessDomesticType = "DOMESTICACCESSTYPE";
	/**
	 * Dialer keys, split the same way by calltype (1 uses PrefDialerIntl, anything else
	 * PrefDialerLocal).
	 */
	public static final String PrefDialerIntl = "DIALERINTL";
	public static final String PrefDialerLocal = "DIALERLOCAL";
	public static final String PrefREGION = "REGION";
	public static final String PrefLANG = "LANGUAGE";

	public static final String PrefKeypadSound = "KEYSOUND";
	public static final String PrefKeypadVibrate = "KEYVIBRATE";

	// Default DialNumber
	public static final String PrefLastDialNum = "LASTDIALNUM";
	/**
	 * URL override keys. When a value is stored under one of these, the matching getter returns it
	 * instead of any built-in constant, whatever the region or urlMode.
	 */
	private static final String PrefURL_GETBALANCE = "URL_GETBALANCE";
	private static final String PrefURL_RECHARGECC = "URL_RECHARGECC";
	private static final String PrefURL_RECHARGECC_USA = "URL_RECHARGECC_USA";
	private static final String PrefURL_RECHARGECC_KOR = "URL_RECHARGECC_KOR";
	private static final String PrefURL_RECHARGEPIN = "URL_RECHARGEPIN";
	private static final String PrefURL_GETDNIS = "URL_GETDNIS";
	private static final String PrefURL_GETMVOIP = "URL_GETMVOIP";
	/**
	 * Holds the current registration address. DoInitJobForAppLaunch resets it on every launch.
	 */
	private static final String PrefURL_CURRENTREGMVOIP = "URL_MVOIPREGURL";
	private static final String PrefURL_TELLAFRIEND = "URL_TELLAFRIEND";
	private static final String PrefURL_GETRATE = "URL_GETRATE";
	private static final String PrefSIPAcctID = "SIPACCTID";

	/**
	 * Fee keys per region. LOCATION_US uses PrefLocalFeeUS, and the other three named regions use
	 * TollFreeFee keys.
	 */
	private static final String PrefTollFreeFeeKR = "TollFreeFeeKR";
	private static final String PrefTollFreeFeeCH = "TollFreeFeeCH";
	private static final String PrefTollFreeFeeJP = "TollFreeFeeJP";
	private static final String PrefLocalFeeUS = "LocalFeeUS";

	private static final String PrefRateVersion = "RateVersion";
	private static final String PrefFreeCallRate = "FreeCallRate";

	private static final String PrefDNISDAILMODE = "DNISDIALMODE";

	private static final String PrefAuthANI = "AUTHEDANI";
	private static final String PrefAuthDNIS = "AUTHDNIS";
	private static final String PrefAuthDNISTime = "";
	private static final String PrefForcedDNISMode = "FORCEDDNIS";
	private static final String PrefLASTDNIS = "LASTDNIS";
	private static final String PrefLASTDIALED = "LASTDIALED";

	/**
	 * Prefix for plan keys. Plan id 3, for example, is stored under NZPLAN3NAME, NZPLAN3TYPE and
	 * NZPLAN3EXPDATE.
	 */
	private static final String PrefPLANS = "NZPLAN";

	/**
	 * Fallback numbers GetDefaultDNIS returns when no override is stored for the region and access
	 * type.
	 */
	private static final String m_DNIS_US = "12135550100";
	private static final String m_DNIS_KR_1588 = "15880000";
	private static final String m_DNIS_KR_080 = "0800000000";
	private static final String m_DNIS_KR_Local = "0200000000";
	private static final String m_DNIS_CH = "4000000000";
	private static final String m_DNIS_JP = "05000000000";
	/**
	 * Built-in fee and rate defaults. The getters turn them into fallback strings with
	 * Double.toString, so 34.0 becomes "34.0" and is then parsed back to 34.0.
	 */
	public static final double FreeCallRateInAsset = 34.0;
	public static final int RateVersionInAsset = 3;
	public static final double LocalFeeUSInAsset = 0.5;
	public static final double TollFreeFeeKRInAsset = 45.0;
	public static final double TollFreeFeeCHInAsset = 50.0;
	public static final double TollFreeFeeJPInAsset = 5.0;

	/**
	 * Returns the static urlMode as text, for example "1" when urlMode is 1. The value comes from
	 * the field, not from preferences.
	 */
	public static String GetUrlMode(Context con) {
		return Integer.toString(urlMode);
	}

	/**
	 * Defaults to false until SetIntroPage stores a value.
	 */
	public static boolean GetIntroPage(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getBoolean(PrefIntroPage, false);
	}

	public static void SetIntroPage(Context con, boolean value) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// commit() writes to disk before it returns, so the flag persists even if the process ends
		// right after.
		editor.putBoolean(PrefIntroPage, value);
		editor.commit(); // Very important
	}

	/**
	 * Defaults to false until SetPopUpPage stores a value.
	 */
	public static boolean GetPopUpPage(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getBoolean(PrefPopUpPage, false);
	}

	public static void SetPopUpPage(Context con, boolean value) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PrefPopUpPage, value);
		editor.commit(); // Very important
	}

	/**
	 * The status is kept as text and parsed here. Integer.parseInt throws NumberFormatException if
	 * the stored text is not an integer; SetSignUp always writes Integer.toString output, so its
	 * round trip parses.
	 */
	public static int GetSignup(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String status_string = pref.getString(PrefSignUp, "0");
		return Integer.parseInt(status_string);
	}

	/**
	 * Stores the code as decimal text so that GetSignup can parse it.
	 */
	public static void SetSignUp(Context con, int signup) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefSignUp, Integer.toString(signup));
		edit.commit();
	}

	/**
	 * Returns null when no PIN has been stored, so callers must handle null.
	 */
	public static String GetPIN(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefPIN, null);
	}

	public static void SetPIN(Context con, String pin) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefPIN, pin);
		edit.commit();
	}

	/**
	 * Returns null until SetAuthedNumber has stored a number.
	 */
	public static String GetAuthedNumber(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefAuthedNumber, null);
	}

	public static void SetAuthedNumber(Context con, String number) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefAuthedNumber, number);
		edit.commit();
	}

	/**
	 * Region chooses the key. For LOCATION_KO the stored access type for callType chooses further:
	 * 0 gives the 1588 key, 2 gives the Local key, and any other value gives the 080 key. With
	 * calltype 1 and no stored access type, GetAccessType returns 1, so the 080 number is used.
	 * LOCATION_ETC or any unknown region returns "".
	 */
	public static String GetDefaultDNIS(Context con, int callType) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String number = "";

		int region = GetRegion(con);
		if (region == LOCATION_US) {
			number = pref.getString(PrefDefaultDNISUS, m_DNIS_US);
		} else if (region == LOCATION_KO) {
			// GetAccessType may run twice here, and each call reads the stored value again.
			if (GetAccessType(con, callType) == 0) {
				number = pref.getString(PrefDefaultDNISKR1588, m_DNIS_KR_1588);
			} else if (GetAccessType(con, callType) == 2) {
				number = pref.getString(PrefDefaultDNISKRLocal, m_DNIS_KR_Local);

			} else {
				number = pref.getString(PrefDefaultDNISKR080, m_DNIS_KR_080);
			}
		} else if (region == LOCATION_JP) {
			number = pref.getString(PrefDefaultDNISJP, m_DNIS_JP);
		} else if (region == LOCATION_CH) {
			number = pref.getString(PrefDefaultDNISCH, m_DNIS_CH);
		}

		return number;
	}

	/**
	 * Same region mapping as the overload above, but the LOCATION_KO branch uses forcedAccessType
	 * instead of the stored access type. For example, forcedAccessType 2 gives the Local number
	 * even if the stored type is 0.
	 */
	public static String GetDefaultDNIS(Context con, int callType,
			int forcedAccessType) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String number = "";

		int region = GetRegion(con);
		if (region == LOCATION_US) {
			number = pref.getString(PrefDefaultDNISUS, m_DNIS_US);
		} else if (region == LOCATION_KO) {
			if (forcedAccessType == 0) {
				number = pref.getString(PrefDefaultDNISKR1588, m_DNIS_KR_1588);
			} else if (forcedAccessType == 2) {
				number = pref.getString(PrefDefaultDNISKRLocal, m_DNIS_KR_Local);

			} else {
				number = pref.getString(PrefDefaultDNISKR080, m_DNIS_KR_080);
			}
		} else if (region == LOCATION_JP) {
			number = pref.getString(PrefDefaultDNISJP, m_DNIS_JP);
		} else if (region == LOCATION_CH) {
			number = pref.getString(PrefDefaultDNISCH, m_DNIS_CH);
		}

		return number;
	}

	/**
	 * Writes the override that GetDefaultDNIS reads. For LOCATION_KO only access types 0, 1 and 2
	 * store anything, and LOCATION_ETC stores nothing. The commit still runs in those cases, with
	 * no change.
	 */
	public static void SetDefaultDNIS(Context con, int region, int accessType,
			String dnis) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (region == LOCATION_KO) {

			if (accessType == 0) {
				edit.putString(PrefDefaultDNISKR1588, dnis);
			} else if (accessType == 1) {
				edit.putString(PrefDefaultDNISKR080, dnis);
			} else if (accessType == 2) {
				edit.putString(PrefDefaultDNISKRLocal, dnis);
			}
		} else if (region == LOCATION_US) {
			edit.putString(PrefDefaultDNISUS, dnis);

		} else if (region == LOCATION_JP) {
			edit.putString(PrefDefaultDNISJP, dnis);

		} else if (region == LOCATION_CH) {
			edit.putString(PrefDefaultDNISCH, dnis);

		}

		edit.commit();
	}

	/**
	 * A stored PrefURL_SIGNUP value wins. Otherwise region and urlMode pick the constant: for
	 * example, a non-US region with urlMode 2 gives APPURL_SIGNUP_URL_DEVEL_GLOBAL. With urlMode
	 * outside 1 to 3 the result stays "".
	 */
	public static String GetURLSignUp(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_SIGNUP, APPURL_SIGNUP_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_SIGNUP, APPURL_SIGNUP_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_SIGNUP, APPURL_SIGNUP_URL_EMUDEVEL);
		} else {
			// The EMUDEVEL constant serves both regions, so urlMode 3 gives the same URL
			// everywhere.
			if (urlMode == 1)
				url = pref.getString(PrefURL_SIGNUP, APPURL_SIGNUP_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_SIGNUP,
						APPURL_SIGNUP_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_SIGNUP, APPURL_SIGNUP_URL_EMUDEVEL);
		}
		return url;
	}

	/**
	 * Chooses by region only and ignores urlMode. The fallback is the release GetStatus constant
	 * for the region.
	 */
	public static String GetURLGetStatus(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			url = pref.getString(PrefURL_SIGNUP, APPURL_GETSTATUS_URL);
		} else {
			url = pref.getString(PrefURL_SIGNUP, APPURL_GETSTATUS_URL_GLOBAL);
		}
		return url;
	}
	/**
	 * Same pattern as GetURLSignUp: a stored PrefURL_GETBALANCE value takes precedence, then
	 * region and urlMode choose. With urlMode outside 1 to 3 the result is "".
	 */
	public static String GetURLGetBalance(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE, APPURL_GETBALANCE_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETBALANCE_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETBALANCE_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETBALANCE_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETBALANCE_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETBALANCE_URL_EMUDEVEL);
		}
		return url;
	}
	
	/**
	 * Returns a constant chosen only by region. No stored preference or urlMode is consulted.
	 */
	public static String GetURLGetAgent(Context con) {
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			url = APPURL_GETAGENT_URL;
		} else {
			url = APPURL_GETAGENT_URL_GLOBAL;
		}
		return url;
	}
	

	/**
	 * Region-only constant lookup, with no preference override.
	 */
	public static String GetURLReqAuthSMSConfirm(Context con) {
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			url = APPURL_REQAUTHSMSCONFIRM_URL;
		} else {
			url = APPURL_REQAUTHSMSCONFIRM_URL_GLOBAL;
		}
		return url;
	}

	/**
	 * Region-only constant lookup, with no preference override.
	 */
	public static String GetURLReqAuthSMS(Context con) {
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			url = APPURL_REQAUTHSMS_URL;
		} else {
			url = APPURL_REQAUTHSMS_URL_GLOBAL;
		}
		return url;
	}
	
	
	/**
	 * Within each region the fallback is the same release constant for urlMode 1, 2 and 3. The
	 * result is "" only when urlMode is outside that range.
	 */
	public static String GetURLGetAuthDNIS(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE, APPURL_GETAUTHDNIS_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHDNIS_URL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHDNIS_URL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHDNIS_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHDNIS_URL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHDNIS_URL_GLOBAL);
		}
		return url;
	}
	
	
	/**
	 * Same shape as GetURLGetAuthDNIS: one fallback per region for urlMode 1 to 3, and "" for any
	 * other urlMode.
	 */
	public static String GetURLGetAuthANI(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE, APPURL_GETAUTHANI_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHANI_URL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHANI_URL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHANI_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHANI_URL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETBALANCE,
						APPURL_GETAUTHANI_URL_GLOBAL);
		}
		return url;
	}
	/**
	 * Returns a base address by region only. urlMode and stored preferences are not read.
	 */
	public static String GetURLRATEFILE(Context con) {
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			url = APPURL_GETRATEFILE_URL;
		} else {
			url = APPURL_GETRATEFILE_URL_GLOBAL;
		}
		return url;
	}
	/**
	 * A stored PrefURL_GETRATE value wins. Otherwise a US region with urlMode 1 gives
	 * APPURL_GETRATE_URL and a non-US region gives APPURL_GETRATE_URL_GLOBAL. urlMode 3 gives the
	 * emulator page in both branches.
	 */
	public static String GetURLGetRate(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETRATE, APPURL_GETRATE_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETRATE, APPURL_GETRATE_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETRATE,
						APPURL_GETRATE_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETRATE, APPURL_GETRATE_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETRATE,
						APPURL_GETRATE_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETRATE,
						APPURL_GETRATE_URL_EMUDEVEL);
		}
		return url;
	}

	/**
	 * Same override-then-region-then-urlMode pattern, keyed by PrefURL_RECHARGECC. The EMUDEVEL
	 * constant serves both regions.
	 */
	public static String GetURLRechargeCC(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC, APPURL_CCRECHARGE_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC,
						APPURL_CCRECHARGE_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC,
						APPURL_CCRECHARGE_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC,
						APPURL_CCRECHARGE_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC,
						APPURL_CCRECHARGE_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC,
						APPURL_CCRECHARGE_URL_EMUDEVEL);
		}
		return url;
	}
	/**
	 * The fallback depends only on region, because each branch uses the same constant for urlMode
	 * 1 to 3. A stored PrefURL_RECHARGECC_USA value still takes precedence.
	 */
	public static String GetURLRechargeCC_USA(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC_USA, APPURL_CCRECHARGE_USA_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC_USA,
						APPURL_CCRECHARGE_USA_URL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC_USA,
						APPURL_CCRECHARGE_USA_URL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC_USA,
						APPURL_CCRECHARGE_USA_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC_USA,
						APPURL_CCRECHARGE_USA_URL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC_USA,
						APPURL_CCRECHARGE_USA_URL_GLOBAL);
		}
		return url;
	}
	/**
	 * A stored PrefURL_RECHARGECC_KOR value wins. Otherwise the five KOR constants are chosen by
	 * region and urlMode, with EMUDEVEL shared by both branches.
	 */
	public static String GetURLRechargeCC_KOR(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC_KOR, APPURL_CCRECHARGE_KOR_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC_KOR,
						APPURL_CCRECHARGE_KOR_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC_KOR,
						APPURL_CCRECHARGE_KOR_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGECC_KOR,
						APPURL_CCRECHARGE_KOR_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGECC_KOR,
						APPURL_CCRECHARGE_KOR_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGECC_KOR,
						APPURL_CCRECHARGE_KOR_URL_EMUDEVEL);
		}
		return url;
	}	
	/**
	 * Override-then-constant pattern keyed by PrefURL_RECHARGEPIN. urlMode outside 1 to 3 leaves
	 * "".
	 */
	public static String GetURLRechargePIN(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGEPIN, APPURL_PINRECHARGE_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGEPIN,
						APPURL_PINRECHARGE_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGEPIN,
						APPURL_PINRECHARGE_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_RECHARGEPIN,
						APPURL_PINRECHARGE_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_RECHARGEPIN,
						APPURL_PINRECHARGE_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_RECHARGEPIN,
						APPURL_PINRECHARGE_URL_EMUDEVEL);
		}
		return url;
	}
	
	/**
	 * Override-then-constant pattern keyed by PrefURL_GETDNIS. urlMode 3 gives the emulator
	 * address in both regions.
	 */
	public static String GetURLGETDNIS(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETDNIS, APPURL_GETDNIS_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETDNIS,
						APPURL_GETDNIS_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETDNIS,
						APPURL_GETDNIS_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETDNIS,
						APPURL_GETDNIS_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETDNIS,
						APPURL_GETDNIS_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETDNIS,
						APPURL_GETDNIS_URL_EMUDEVEL);
		}
		return url;
	}

	/**
	 * Override-then-constant pattern keyed by PrefURL_GETMVOIP, using the five GETMVOIP constants.
	 */
	public static String GetURLGETMVOIP(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETMVOIP, APPURL_GETMVOIP_URL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETMVOIP,
						APPURL_GETMVOIP_URL_DEVEL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETMVOIP,
						APPURL_GETMVOIP_URL_EMUDEVEL);
		} else {
			if (urlMode == 1)
				url = pref.getString(PrefURL_GETMVOIP,
						APPURL_GETMVOIP_URL_GLOBAL);
			else if (urlMode == 2)
				url = pref.getString(PrefURL_GETMVOIP,
						APPURL_GETMVOIP_URL_DEVEL_GLOBAL);
			else if (urlMode == 3)
				url = pref.getString(PrefURL_GETMVOIP,
						APPURL_GETMVOIP_URL_EMUDEVEL);
		}
		return url;
	}

	/**
	 * Returns a host:port constant by region and urlMode with no preference lookup. urlMode
	 * outside 1 to 3 gives "".
	 */
	public static String GetURLREGMVOIP(Context con) {
		String url = "";
		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = APPURL_MVOIP_URL;
			else if (urlMode == 2)
				url = APPURL_MVOIP_URL_DEVEL;
			else if (urlMode == 3)
				url = APPURL_MVOIP_URL_EMUDEVEL;
		} else {
			if (urlMode == 1)
				url = APPURL_MVOIP_URL_GLOBAL;
			else if (urlMode == 2)
				url = APPURL_MVOIP_URL_DEVEL_GLOBAL;
			else if (urlMode == 3)
				url = APPURL_MVOIP_URL;
		}
		return url;
	}

	/**
	 * Every branch for urlMode 1 to 3 returns the same constant, so the result is
	 * APPURL_GETNOTICE_URL for those modes and "" otherwise.
	 */
	public static String GetURLNOTICE(Context con) {
		String url = "";

		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = APPURL_GETNOTICE_URL;
			else if (urlMode == 2)
				url = APPURL_GETNOTICE_URL;
			else if (urlMode == 3)
				url = APPURL_GETNOTICE_URL;
		} else {
			if (urlMode == 1)
				url = APPURL_GETNOTICE_URL;
			else if (urlMode == 2)
				url = APPURL_GETNOTICE_URL;
			else if (urlMode == 3)
				url = APPURL_GETNOTICE_URL;
		}
		return url;
	}

	/**
	 * As in GetURLNOTICE, urlMode 1 to 3 all give APPURL_VERSION_URL in both regions, and any
	 * other urlMode gives "".
	 */
	public static String GetURLVERSION(Context con) {
		String url = "";

		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = APPURL_VERSION_URL;
			else if (urlMode == 2)
				url = APPURL_VERSION_URL;
			else if (urlMode == 3)
				url = APPURL_VERSION_URL;
		} else {
			if (urlMode == 1)
				url = APPURL_VERSION_URL;
			else if (urlMode == 2)
				url = APPURL_VERSION_URL;
			else if (urlMode == 3)
				url = APPURL_VERSION_URL;
		}
		return url;
	}

	/**
	 * Returns "" when nothing has been stored, and also right after DoInitJobForAppLaunch has
	 * reset it.
	 */
	public static String GetCurrentRegMVoIP(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefURL_CURRENTREGMVOIP, "");
	}

	public static void SetCurrentRegMVoIP(Context con, String url) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefURL_CURRENTREGMVOIP, url);
		edit.commit();
	}

	/**
	 * Stored with putInt, unlike most integer settings here, and defaults to 0. The value must
	 * always be written through SetMVoIPREGID, because SharedPreferences.getInt throws
	 * ClassCastException if the key holds a string.
	 */
	public static int GetMVoIPREGID(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getInt(PrefSIPAcctID, 0);
	}

	public static void SetMVoIPREGID(Context con, int acctid) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PrefSIPAcctID, acctid);
		edit.commit();
	}

	/**
	 * Resets the stored current registration address, so code that reads GetCurrentRegMVoIP after
	 * launch sees the reset value until a new one is set.
	 */
	public static void DoInitJobForAppLaunch(Context con) {
		SetCurrentRegMVoIP(con, "");
	}

	/**
	 * Constants only, chosen by region and urlMode. urlMode 3 gives the emulator address in both
	 * regions.
	 */
	public static String GetURLTELLAFRIEND(Context con) {
		String url = "";

		int region = GetRegion(con);
		if (region == LOCATION_US) {
			if (urlMode == 1)
				url = APPURL_TELLAFRIEND_URL;
			else if (urlMode == 2)
				url = APPURL_TELLAFRIEND_URL_DEVEL;
			else if (urlMode == 3)
				url = APPURL_TELLAFRIEND_URL_EMUDEVEL;
		} else {
			if (urlMode == 1)
				url = APPURL_TELLAFRIEND_URL_GLOBAL;
			else if (urlMode == 2)
				url = APPURL_TELLAFRIEND_URL_DEVEL_GLOBAL;
			else if (urlMode == 3)
				url = APPURL_TELLAFRIEND_URL_EMUDEVEL;
		}
		return url;
	}

	/**
	 * Falls back to "0" when no number has been stored.
	 */
	public static String GetLastDialNumber(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefLastDialNum, "0");
	}

	public static void SetLastDialNumber(Context con, String value) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefLastDialNum, value);
		edit.commit();
	}

	/**
	 * Read by nearly every URL, DNIS and fee method here. Defaults to "0" (LOCATION_US), and
	 * throws NumberFormatException if the stored text is not an integer.
	 */
	public static int GetRegion(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String region = pref.getString(PrefREGION, "0");

		return Integer.parseInt(region);
	}

	/**
	 * Stores the region as decimal text so that GetRegion can parse it.
	 */
	public static void SetRegion(Context con, int region) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefREGION, Integer.toString(region));
		edit.commit();
	}

	/**
	 * Parsed from text, defaulting to "0" (LANG_EN).
	 */
	public static int GetLanguage(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String language = pref.getString(PrefLANG, "0");

		return Integer.parseInt(language);
	}

	public static void SetLanguage(Context con, int language) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefLANG, Integer.toString(language));
		edit.commit();
	}

	/**
	 * Parsed from text under PrefCallMode, defaulting to 0.
	 */
	public static int GetCallMode(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String access = pref.getString(PrefCallMode, "0");

		return Integer.parseInt(access);
	}

	public static void SetCallMode(Context con, int access) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefCallMode, Integer.toString(access));
		edit.commit();
	}

	/**
	 * calltype 1 reads PrefAccessType with default 1, and any other calltype reads
	 * PrefAccessDomesticType with default 6. With nothing stored, calltype 1 gives 1 and calltype
	 * 0 gives 6. The value 6 is the one GetExtraFee treats as fee-free.
	 */
	public static int GetAccessType(Context con, int calltype) {

		con.getSharedPreferences(PreferenceName, con.MODE_PRIVATE);
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String access;
		if (calltype == 1) {
			access = pref.getString(PrefAccessType,
					Integer.toString(1));
		} else {
			access = pref.getString(PrefAccessDomesticType,
					Integer.toString(6));
		}

		return Integer.parseInt(access);
	}

	/**
	 * Writes the key that GetAccessType reads for the same calltype, as decimal text.
	 */
	public static void SetAccessType(Context con, int calltype, int access) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (calltype == 1) {
			edit.putString(PrefAccessType, Integer.toString(access));
		} else {
			edit.putString(PrefAccessDomesticType, Integer.toString(access));
		}
		edit.commit();
	}

	/**
	 * Both keys default to 2 when unset. calltype 1 picks PrefDialerIntl, and any other calltype
	 * picks PrefDialerLocal.
	 */
	public static int GetUseDefaultDialer(Context con, int calltype) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		con.getSharedPreferences(PreferenceName, con.MODE_PRIVATE);
		String access;
		if (calltype == 1) {
			access = pref.getString(PrefDialerIntl, Integer.toString(2));
		} else {
			access = pref.getString(PrefDialerLocal, Integer.toString(2));
		}

		return Integer.parseInt(access);

	}

	/**
	 * Writes the dialer key matching calltype, as decimal text.
	 */
	public static void SetUseDefaultDialer(Context con, int calltype, int access) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (calltype == 1) {
			edit.putString(PrefDialerIntl, Integer.toString(access));
		} else {
			edit.putString(PrefDialerLocal, Integer.toString(access));
		}
		edit.commit();
	}

	/**
	 * Defaults to 0 for both keys. Any settingtype other than KEYPAD_SOUND reads the vibrate key.
	 */
	public static int GetKeypadSetting(Context con, int settingtype) {
		con.getSharedPreferences(PreferenceName, con.MODE_PRIVATE);
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String value;
		if (settingtype == KEYPAD_SOUND) {
			value = pref.getString(PrefKeypadSound, "0");
		} else {
			value = pref.getString(PrefKeypadVibrate, "0");
		}
		return Integer.parseInt(value);

	}

	/**
	 * Mirrors GetKeypadSetting's key choice, so a settingtype other than KEYPAD_SOUND writes
	 * PrefKeypadVibrate.
	 */
	public static void SetKeypadSetting(Context con, int settingtype, int value) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (settingtype == KEYPAD_SOUND) {
			edit.putString(PrefKeypadSound, Integer.toString(value));
		} else {
			edit.putString(PrefKeypadVibrate, Integer.toString(value));
		}
		edit.commit();
	}

	/**
	 * Values outside 0 to 5 are dropped without writing anything. For example, passing 7 leaves
	 * the previously stored status unchanged.
	 */
	public static void SetLoginStatus(Context con, int status) {
		if (status >= 0 && status <= 5) {
			SharedPreferences pref = con.getSharedPreferences(PreferenceName,
					con.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(PrefLOGINNAME, Integer.toString(status));
			edit.commit();
		}
	}

	/**
	 * Starts from UNKNOWN_STATUS and uses the LOGIN_INIT text as the fallback when the key is
	 * missing.
	 */
	public static int GetLoginStatus(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		int status = UNKNOWN_STATUS;
		String status_string = pref.getString(PrefLOGINNAME,
				Integer.toString(LOGIN_INIT));
		// If the stored text does not parse, the exception is swallowed and status stays
		// UNKNOWN_STATUS, so this method does not throw on bad text.
		try {
			status = Integer.parseInt(status_string);
		} catch (NumberFormatException e) {
		}
		return status;
	}

	public static void SetAppVersion(Context con, String version) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefAPPVERSION, version);
		edit.commit();
	}

	/**
	 * Falls back to APIVER_PValue ("0.4") until SetAppVersion stores a value.
	 */
	public static String GetAppVersion(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefAPPVERSION, APIVER_PValue);
	}
	
	public static void SetDBVersion(Context con, String version) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefDBVERSION, version);
		edit.commit();
	}

	/**
	 * Falls back to "Unknown" when no database version has been stored.
	 */
	public static String GetDBVersion(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefDBVERSION, "Unknown");
	}
	

	
	public static void SetEPCODE(Context con, String epcode) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefEPCODE, epcode);
		edit.commit();
	}

	/**
	 * Falls back to "1" when no code has been stored.
	 */
	public static String GetEPCODE(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefEPCODE, "1");
	}
	
	public static void SetCCCODE(Context con, String cccode) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefCCCODE, cccode);
		edit.commit();
	}

	/**
	 * Falls back to "Unknown" when no code has been stored.
	 */
	public static String GetCCCODE(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefCCCODE, "Unknown");
	}
	
	/**
	 * Stores the rate as text. GetFreeCallRate parses it with Double.parseDouble, so non-numeric
	 * text stored here makes that later read throw NumberFormatException.
	 */
	public static void SetFreeCallRate(Context con, String rate) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefFreeCallRate, rate);
		edit.commit();
	}

	/**
	 * Uses "34.0", built from FreeCallRateInAsset, when nothing has been stored.
	 */
	public static double GetFreeCallRate(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String rateString = pref.getString(PrefFreeCallRate,
				Double.toString(FreeCallRateInAsset));
		return Double.parseDouble(rateString);
	}

	/**
	 * Takes a String, but GetRateVersion parses it with Integer.parseInt. A value such as "3.1"
	 * stores without complaint and makes the later read throw.
	 */
	public static void SetRateVersion(Context con, String version) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefRateVersion, version);
		edit.commit();
	}

	/**
	 * Defaults to "0" when no rate version has been stored.
	 */
	public static int GetRateVersion(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String rateVersionString = pref.getString(PrefRateVersion, "0");
		return Integer.parseInt(rateVersionString);
	}

	/**
	 * Region chooses the key: LOCATION_US writes PrefLocalFeeUS, while LOCATION_KO, LOCATION_CH
	 * and LOCATION_JP write their TollFreeFee keys. Any other region writes nothing, although
	 * commit still runs.
	 */
	public static void SetTollFreeFee(Context con, int region, String rate) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (region == LOCATION_KO) {
			edit.putString(PrefTollFreeFeeKR, rate);
		} else if (region == LOCATION_CH) {
			edit.putString(PrefTollFreeFeeCH, rate);
		} else if (region == LOCATION_JP) {
			edit.putString(PrefTollFreeFeeJP, rate);
		} else if (region == LOCATION_US) {
			edit.putString(PrefLocalFeeUS, rate);
		}
		edit.commit();
	}

	/**
	 * Reads the fee for the current region, falling back to the matching *InAsset constant. For
	 * example, LOCATION_KO with nothing stored gives 45.0. LOCATION_ETC keeps "0" and returns 0.0.
	 */
	private static double GetTollFreeFee(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String rateString = "0";

		int region = GetRegion(con);
		if (region == LOCATION_KO) {
			rateString = pref.getString(PrefTollFreeFeeKR,
					Double.toString(TollFreeFeeKRInAsset));
		} else if (region == LOCATION_US) {
			rateString = pref.getString(PrefLocalFeeUS,
					Double.toString(LocalFeeUSInAsset));
		} else if (region == LOCATION_JP) {
			rateString = pref.getString(PrefTollFreeFeeJP,
					Double.toString(TollFreeFeeJPInAsset));

		} else if (region == LOCATION_CH) {
			rateString = pref.getString(PrefTollFreeFeeCH,
					Double.toString(TollFreeFeeCHInAsset));

		}
		return Double.parseDouble(rateString);
	}

	/**
	 * accessType 6 always costs 0.0. In LOCATION_KO only accessType 1 adds the toll-free fee.
	 * Every other region adds its fee for any accessType except 6. For example, LOCATION_KO with
	 * accessType 1 and no stored fee gives 45.0, and LOCATION_US with accessType 0 gives 0.5.
	 */
	public static double GetExtraFee(Context con, int accessType) {
		int region = GetRegion(con);
		double extra;
		if (accessType == 6)
			extra = 0.0;
		else {
			switch (region) {
			case Call000Status.LOCATION_KO:
				extra = (accessType == 1) ? GetTollFreeFee(con)
						: 0.0;
				break;
			default:
				extra = GetTollFreeFee(con);

				break;
			}
		}
		return extra;
	}

	/**
	 * On models whose Build.MODEL starts with the tested prefix, DIALDNISMODE_DNIS is returned and
	 * the stored value is ignored. Elsewhere the stored int is returned, defaulting to
	 * DIALDNISMODE_DNIS outside LOCATION_US and to DIALDNISMODE_GW inside it.
	 */
	public static int GetDialDNISMode(Context con) {
		int mode;
		// LG-LU models always dial through the DNIS
		if (android.os.Build.MODEL.startsWith("LG-LU"))
		{
			mode = DIALDNISMODE_DNIS;
		} else {
			SharedPreferences pref = con.getSharedPreferences(PreferenceName,
					con.MODE_PRIVATE);
			if (Call000Status.GetRegion(con) != Call000Status.LOCATION_US) {
				mode = pref.getInt(PrefDNISDAILMODE, Call000Status.DIALDNISMODE_DNIS);
			} else {
				mode = pref.getInt(PrefDNISDAILMODE, Call000Status.DIALDNISMODE_GW);
			}
		}

		return mode;

	}

	/**
	 * Stored with putInt to match GetDialDNISMode's getInt. It has no effect on models that take
	 * the forced branch there.
	 */
	public static void SetDialDNISMode(Context con, int mode) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PrefDNISDAILMODE, mode);
		edit.commit();
	}

	/**
	 * Returns "" when no ANI has been stored.
	 */
	public static String GetAuthedANI(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefAuthANI, "");
	}

	public static void SetAuthedANI(Context con, String ani) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefAuthANI, ani);
		edit.commit();
	}
	
	/**
	 * Builds a plan only when the NAME, TYPE and EXPDATE keys for planId are all non-empty, and
	 * returns null otherwise. For example, planId 2 reads NZPLAN2NAME, NZPLAN2TYPE and
	 * NZPLAN2EXPDATE.
	 */
	public static NZPlan GetPlan(Context con, int planId) {
		NZPlan plan = null;
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		String name = pref.getString(PrefPLANS + Integer.toString(planId)+"NAME", "");
		if (!name.equals(""))
		{
			String type = pref.getString(PrefPLANS + Integer.toString(planId)+"TYPE", "");
			if (!type.equals(""))
			{
				String expDate = pref.getString(PrefPLANS + Integer.toString(planId)+"EXPDATE", "");
				if (!expDate.equals(""))
				{
					plan = new NZPlan();
					plan.planId = planId;
					plan.name = name;
					plan.type = type;
					plan.expDate = expDate;
				}
			}
		}
		return plan;	
	}

	/**
	 * Replaces the stored plan set in one commit. Keys for ids 0 to 9 are removed first, then each
	 * plan is written under its own planId. A null or empty array leaves only the removals. Keys
	 * for ids 10 and above from an earlier call are not touched by the removal loop.
	 */
	public static void SetPlans(Context con, NZPlan[] plans) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		for (int index = 0; index < 10; index++)
		{
			String indexStr = Integer.toString(index);
			edit.remove(PrefPLANS + indexStr+"NAME");
			edit.remove(PrefPLANS + indexStr+"TYPE");
			edit.remove(PrefPLANS + indexStr+"EXPDATE");
		}
		if (null != plans && plans.length != 0)
		{
			// The puts follow the removes in the same Editor, so a plan re-sent with an id from 0
			// to 9 keeps its new values. Two plans with the same planId leave the later one's
			// values. A null element throws NullPointerException before the commit runs.
			for (int index = 0; index < plans.length; index++){
				String planid = Integer.toString(plans[index].planId);
				edit.putString(PrefPLANS + planid + "NAME", plans[index].name);
				edit.putString(PrefPLANS + planid + "TYPE", plans[index].type);
				edit.putString(PrefPLANS + planid + "EXPDATE", plans[index].expDate);
			}
			edit.commit();
		}	
		else
		{
			edit.commit();
		}
	}
	

	public static void SetAuthDNIS(Context con, String DNIS) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefAuthDNIS, DNIS);
		edit.commit();

	}

	/**
	 * Returns null when no auth DNIS has been stored.
	 */
	public static String GetAuthDNIS(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefAuthDNIS, null);
	}

	public static void SetAuthDNISTime(Context con, long DNIS_Time) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(PrefAuthDNISTime, DNIS_Time);
		edit.commit();
	}

	/**
	 * Stored as a long and read back with getLong, defaulting to 0 when unset.
	 */
	public static long GetAuthDNISTime(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getLong(PrefAuthDNISTime, 0);
	}

	/**
	 * Defaults to false until SetForcedDNISMode stores a value.
	 */
	public static boolean isForcedDNISMode(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getBoolean(PrefForcedDNISMode, false);
	}

	public static void SetForcedDNISMode(Context con, boolean isForced) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(PrefForcedDNISMode, isForced);
		edit.commit();
	}

	public static void SetLastDNIS(Context con, String dnis) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefLASTDNIS, dnis);
		edit.commit();
	}

	/**
	 * Returns "" when no DNIS has been recorded.
	 */
	public static String GetLastDNIS(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefLASTDNIS, "");
	}

	public static void SetLastDialed(Context con, String dialed) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PrefLASTDIALED, dialed);
		edit.commit();
	}

	/**
	 * Returns "" when nothing has been recorded.
	 */
	public static String GetLastDialed(Context con) {
		SharedPreferences pref = con.getSharedPreferences(PreferenceName,
				con.MODE_PRIVATE);
		return pref.getString(PrefLASTDIALED, "");
	}

}

/*
 * Lets the user recommend the app to friends by SMS. The user types numbers or picks them from
 * contacts, and picks a Korean or English message with radio buttons. Tapping send first posts a
 * request to the server through NZThrSender, whose reply comes back to IncomingHandler. It then
 * sends the SMS to each comma-separated number without waiting for that reply. Send results arrive
 * as broadcasts, which are received only between onResume and onPause.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.util.ArrayList;
import java.util.Hashtable;

public class Call000RecommFriend extends Activity {
	/**
	 * Static, so it is shared by every instance; the radio listener sets it and the send click
	 * reads it to choose the length limit.
	 */
	public static String mode = "kor";
	ArrayList<String> Items;
	RadioGroup MsgGroup;
	TextView mDelivery;
	TextView mNum;
	TextView mSent;
	TextView mTellcomment;
	TextView mText;
	TextView msendName;
	static final String ACTION_DELIVERY = "ACTION_MESSAGE_DELIVERY";

	static final String ACTION_SENT = "ACTION_MESSAGE_SENT";
	WaitDlg	m_dlg;
	/**
	 * Receives server replies from NZThrSender; its retry counter lives as long as the activity,
	 * so it carries over between sends.
	 */
	Handler m_requesthandler = new IncomingHandler();

	class IncomingHandler extends Handler {
		/**
		 * Allows one automatic retry per failure run: the first nonzero result resends, and a
		 * second one shows the alert.
		 */
		final static int max_retry = 1;

		int  retry = 0;
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog closes on every outcome, including a retry, which opens a new one.
			WaitDlg.stop(m_dlg);
			String resultStr = (String)msg.obj;
			int result;
			// Local codes: 100 for an empty reply and 101 for a reply with fewer than two
			// pipe-separated fields; otherwise the first field is the code, so "0|..." succeeds.
			if(resultStr.length() == 0){
				result = 100;
			}else{
				String[] resultSet = resultStr.split("[|]");
				if(resultSet.length < 2){
					result = 101;
				}
				else{
					// For a reply of "5|x", result is 5, and once the retry also fails the alert
					// shows the PIN or zero-balance message.
					result = Integer.parseInt(resultSet[0]);
				}
			}
			if(result == 0)
			{
				// Success shows nothing; it only resets the counter so the next send gets its own
				// retry.
				retry = 0;
			}
			else{
				if( retry < max_retry){
					retry++;
					// Resends the stored parameters through the overload that builds its wait
					// dialog on the activity.
					RequestTellAFriend(m_prevParam);
				}
				else{
					String resultMessage = getString(R.string.error_no_connection);
					switch(result)
					{
					case 100:
						resultMessage = getString(R.string.error_no_connection);
						break;
					case 101:
						resultMessage = getString(R.string.contact_cs);
						break;
					case 5:
						resultMessage = getString(R.string.error_pin_invalid_or_zero_balance);
						break;
					case 3:
						resultMessage = getString(R.string.error_cc_reject);
						break;
					case 2:
						resultMessage = "ECODE=NO_ANI "+getString(R.string.contact_cs);
						break;
					}

					// Reset before the alert so the next send starts with a fresh retry.
					retry = 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(Call000RecommFriend.this);
					builder.setMessage(resultMessage)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// m_balancewindows is looked up by the send click before the request
							// starts.
							m_balancewindows.setText(getString(R.string.error_fail_balance));
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	}
	/**
	 * Holds the last sent parameters so a retry can resend them unchanged.
	 */
	Hashtable<String, String> m_prevParam = null;
	/**
	 * Request parameter names for the caller's number, the friend's number, the caller's name and
	 * the friend's name.
	 */
	private final String p_PINANIName = "p_anino";
	
	private final String p_FRIANIName = "p_fani";
	private final String p_PName = "p_name";
	private final String p_FRIName = "p_fname";
	private TextView m_balancewindows= null;
	
	public Call000RecommFriend() {
		this.m_balancewindows = null;
		mContactArray = null;
		mSelect = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		String Title = getIntent().getStringExtra("TITLE");
		/* custom_title set */
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// requestWindowFeature has to be called before setContentView, and the custom title layout
		// can only be set after it.
		setContentView(R.layout.call000tellafriend);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title2);
		TextView left = (TextView) findViewById(R.id.left);

		left.setText(Title);

		mNum  = (TextView)findViewById(R.id.smsnum);
		mText = (TextView)findViewById(R.id.smstext);
		mSent = (TextView)findViewById(R.id.sentok);
		mDelivery = (TextView)findViewById(R.id.deliveryok);
		msendName = (TextView)findViewById(R.id.txtsendname);
		mTellcomment = (TextView)findViewById(R.id.tellfriendcomment);
		mTellcomment.setText( R.string.tell_friend_comment);

		View SendSms = findViewById(R.id.sendsms);

		SendSms.setOnClickListener(mClickListener);

		MsgGroup = (RadioGroup)findViewById(R.id.MsgGroup);
		MsgGroup.setOnCheckedChangeListener(mRadioCheck);

		// Checking a button fires mRadioCheck, which fills the message body and sets mode, so the
		// first body shown follows the app language.
		if(Call000Status.GetLanguage(this.getApplicationContext())==Call000Status.LANG_KO) // korean
		{
			MsgGroup.check(R.id.korMsg);
		}
		else
		{
			MsgGroup.check(R.id.engMsg);
		}

	}

	private void RequestTellAFriend(Hashtable<String, String> param, View v){
		m_prevParam = param;
		// 2. sender thread start 		
		NZThrSender sender = new NZThrSender(m_requesthandler);
		String title = getString(R.string.alert_title_recommend);
		String message= getString(R.string.alert_message_recommend);
		m_dlg = new WaitDlg(v.getContext(),v, title, message);
		m_dlg.start();
		sender.init(param);		
		sender.start();
	}
	/**
	 * Same as the View overload except that the dialog uses the activity; both the send click and
	 * the retry call this one.
	 */
	private void RequestTellAFriend(Hashtable<String, String> param){
		m_prevParam = param;
		// 2. sender thread start 		
		NZThrSender sender = new NZThrSender(m_requesthandler);
		String title = getString(R.string.alert_title_recommend);
		String message= getString(R.string.alert_message_recommend);
		m_dlg = new WaitDlg(this, title, message);		
		m_dlg.start();
		sender.init(param);		
		sender.start();
	}
	
	
	RadioGroup.OnCheckedChangeListener mRadioCheck = new RadioGroup.OnCheckedChangeListener()
	{

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.MsgGroup) {

				switch(checkedId)
				{
				case R.id.korMsg:
					mText.setText("최고의 국제전화 앱 니즈콜을 추천합니다 http://market.android.com/search?q=nizcall");
					mode = "kor";
					break;
				case R.id.engMsg:
					mText.setText("I recommend this int'l call app - NizCall! Get this app at http://market.android.com/search?q=nizcall");
					mode = "eng";
					break;
				}
			}
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			switch(v.getId()) {
			case R.id.sendsms:

				SmsManager sms = SmsManager.getDefault();

				String num = mNum.getText().toString();
				String msgbody = mText.getText().toString();

				// Nothing happens when the number field or the body is empty.
				if(num.length()==0||msgbody.length()==0)
					break;

				// A Korean body of 70 or more characters, or an English one of 110 or more, is
				// rejected; for example, a 75-character body in kor mode shows the toast and sends
				// nothing.
				if(mode.equals("kor")&&msgbody.length()>=70||mode.equals("eng")&&msgbody.length()>=110)
				{
					Toast.makeText(getApplicationContext(), "The length of message is too long", Toast.LENGTH_SHORT).show();
					break;
				}


				// Looked up here so the failure alert in IncomingHandler has a view to update.
				m_balancewindows = (TextView) findViewById(R.id.first);
				Hashtable<String, String> param2 = new Hashtable<String, String>();
				// The device's own number serves as both the caller number and the caller name;
				// the friend name stays empty.
				String anino2 = Utils.getPhoneNumber(Call000RecommFriend.this);
				String fani2 = num;
				String name2 = anino2;
				String fname2 = "";

				param2.put("URL", Call000Status.GetURLTELLAFRIEND(v.getContext()));
				param2.put("p_apiver", "0.4");		// API 버전
				param2.put("p_apptag", "NZ");		// Application Tag
				param2.put(p_PINANIName, anino2);
				param2.put(p_FRIANIName, fani2);
				param2.put(p_PName,name2);
				param2.put(p_FRIName,fname2);

				// Runs on a sender thread; the SMS loop below does not wait for the server reply.
				RequestTellAFriend(param2);

				// For example, "0101, 0102" gives two recipients, and each is trimmed before
				// sending.
				String[] sendNum = num.split(",");

				for(int i=0;i<sendNum.length;i++)
				{
					try
					{
						// Both intents use request code 0 and fixed actions, so every recipient
						// reports to the same mSentBR and mDeliveryBR.
						PendingIntent SentIntent=PendingIntent.getBroadcast(Call000RecommFriend.this,0,new Intent(ACTION_SENT),0);
						PendingIntent DeliveryIntent=PendingIntent.getBroadcast(Call000RecommFriend.this,0,new Intent(ACTION_DELIVERY),0);

						sms.sendTextMessage(sendNum[i].trim(), null, msgbody, SentIntent, DeliveryIntent);

					}catch(Exception e)
					{
						// A failure for one number is reported, and the loop goes on with the
						// rest.
						Toast.makeText(getApplicationContext(), "Message has not been sent", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}

		}
	};

	BroadcastReceiver mSentBR = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// Shows one toast per sent-status broadcast, so several recipients give several
			// toasts.
			if(getResultCode()==Activity.RESULT_OK)
			{
				Toast.makeText(Call000RecommFriend.this,R.string.alert_message_sent,Toast.LENGTH_SHORT).show();

			}
			else
			{
				Toast.makeText(Call000RecommFriend.this,R.string.alert_message_fail,Toast.LENGTH_SHORT).show();
			}
		};
	};

	BroadcastReceiver mDeliveryBR = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			switch(getResultCode())
			{
			case Activity.RESULT_OK:
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
		}
	};

	public void cancel_click(View v){

		mNum.setText("");
		mText.setText("");
		msendName.setText("");

	}


	@Override
	protected void onResume() {
		super.onResume();


		// Registered here and unregistered in onPause, so send results that arrive while the
		// activity is paused are not shown.
		registerReceiver(mSentBR, new IntentFilter(ACTION_SENT));
		registerReceiver(mDeliveryBR, new IntentFilter(ACTION_DELIVERY));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mSentBR);
		unregisterReceiver(mDeliveryBR);
	}


	/**
	 * Parallel arrays filled by ReadContract: mSelect[i] is the checked state of mContactArray[i].
	 */
	boolean[] mSelect = null;
	String[] mContactArray = null;

	/**
	 * Builds one entry per contact, in display-name order: "name:number" from the first phone row
	 * found, or just "name" when the contact has no phone.
	 */
	private void ReadContract() {
		Items = new ArrayList<String>();

		ContentResolver cr = getContentResolver();
		String order = Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC";
		Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, order);
		int ididx = cursor.getColumnIndex(Contacts._ID);
		int nameidx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);


		while (cursor.moveToNext()) {
			String result = cursor.getString(nameidx);
			String id = cursor.getString(ididx);
			Cursor cursor2 = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",

					new String[] { id }, null);
			int numidx = cursor2.getColumnIndex(Phone.NUMBER);

			if (cursor2.moveToNext()) {
				String num = cursor2.getString(numidx);
				result = result + ":" + num;
			}
			cursor2.close();
			Items.add(result.toString());
		}
		cursor.close();


		// 리스트 아이템을 배열에 저장함..
		mContactArray = Items.toArray(new String[Items.size()]);
		mSelect = new boolean[mContactArray.length];

		// Every entry starts unchecked, so each dialog opens with nothing selected.
		for (int i = 0; i < mContactArray.length; i++)
			mSelect[i] = false;
	}

	/**
	 * Reloads the contacts each time, then shows them as a multi-choice list.
	 */
	public void ContactClick(View v) {
		ReadContract();
		// alertbox 정의
		new AlertDialog.Builder(this)
		.setTitle(R.string.alert_message_select)
		.setIcon(R.drawable.icon_s)
		.setMultiChoiceItems(mContactArray, mSelect,new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(	DialogInterface dialog,	int which,boolean isChecked) {
				// Keeps mSelect in step with the checkboxes; the positive button reads it.
				mSelect[which] = isChecked;
			}
		})
		.setPositiveButton(R.string.alert_confirm,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				TextView sendName = (TextView)findViewById(R.id.txtsendname);
				EditText sendto = (EditText)findViewById(R.id.smsnum);

				String result = "";

				// Selecting "Ann:111" and "Bob:222" gives "Ann:111, Bob:222, ".
				for (int i = 0; i < mSelect.length; i++) {
					if (mSelect[i])
						result += mContactArray[i] + ", ";
				}

				// Splitting that on commas gives "Ann:111", " Bob:222" and " "; with nothing
				// selected the result is one empty string, so the length is 1.
				String[] sendList = result.split(",");
				String sno = "";
				String sname = "";

				// Length 1 means nothing was selected, so both fields are cleared.
				if (sendList.length == 1) {
					sendto.setText("");
					sendName.setText("");
					return;
				}

				for (int k = 0; k < sendList.length; k++) {

					String[] sendNo = sendList[k].split(":");

					// Pieces without a number, such as the trailing " " or a contact with no
					// phone, are skipped.
					if(sendNo.length >1)
					{
						sno += sendNo[1].trim() + ",";
						sname += sendNo[0].trim() + " ";
					}
				}

				// Drops the final comma: "111,222," becomes "111,222", the form that the send
				// click splits on.
				if (sno.length() > 0)
					sno = sno.substring(0, sno.length() - 1);

				sendto.setText(sno);
				// Names are joined with spaces and end with one, for example "Ann Bob ".
				sendName.setText(sname);
			}
		})

		.setNegativeButton(R.string.alert_cancel,null).show();
	}
}

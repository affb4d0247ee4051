/*
 * Shows a recharge screen where the user picks a payment method, fills in the form for that method
 * and sends a recharge request, then reports the returned balance or an error. Picking an entry in
 * the payment spinner makes MyOnItemSelectedListener swap the form under m_prevView and attach
 * click handlers to its clear and recharge buttons. A recharge click checks the fields, builds a
 * Hashtable of request parameters and passes it to RequestRecharge. RequestRecharge shows a
 * WaitDlg and starts an NZThrSender, which is given m_requesthandler. IncomingHandler then reads
 * the reply string and shows a dialog. The payment form, the amount spinner's cleaned value
 * (cc_amount) and the last parameters are shared through fields, so a form must be selected before
 * any button exists.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000Status;
import com.RenviMex.Nizcall000.utils.NZThrSender;
import com.RenviMex.Nizcall000.utils.Utils;
import com.RenviMex.Nizcall000.utils.WaitDlg;

import java.text.DecimalFormat;
import java.util.Hashtable;

public class Call000Recharge extends Activity {

	/**
	 * The payment form currently in the layout. It starts as the layout_payment placeholder and is
	 * replaced on each payment selection. Every clear and recharge handler looks up its EditText
	 * fields through it, so those lookups only see the form now shown.
	 */
	View m_prevView = null;
	/**
	 * Parameters of the last request, kept so the handler can resend the same request on a retry.
	 */
	Hashtable<String, String> m_prevParam = null;
	
	/**
	 * Created with the activity, so it takes the Looper of the thread that builds the activity,
	 * and handleMessage runs there.
	 */
	Handler	m_requesthandler = new IncomingHandler();
	/**
	 * Wait dialog shown while a request is running. handleMessage stops it and sets it back to
	 * null.
	 */
	WaitDlg	m_dlg = null;
    
	private Spinner spinner_payment, spinner_amount; 
	/**
	 * Amount taken from the amount spinner with "$", "₩" and "," removed, so "$1,000" becomes
	 * "1000". All three credit-card branches read it and pass it to Double.parseDouble.
	 */
	private String cc_amount;
    AlertDialog.Builder bld = null;
    /**
     * Buttons of the current form. When a newly inflated root id matches no branch, these keep the
     * values from the previous form.
     */
    Button clearBtn = null;
    Button rechargeBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call000recharge);

		        
        // The listener is set after the adapter. The spinner then reports its first selection,
        // which swaps in the first payment form without any user action.
        spinner_payment = (Spinner)findViewById(R.id.spinner_rechargemethod);        
        setSpinner_Payment_Method();    
        spinner_payment.setOnItemSelectedListener(new MyOnItemSelectedListener());  
                
        // Must be set before that first selection callback, because the listener takes the
        // placeholder's parent and index from it.
        m_prevView  = findViewById(R.id.layout_payment);
    }

    
    /**
     *  "Back" key interception..
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key and asks for confirmation, so the activity only finishes when the
		// user presses the confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			new AlertDialog.Builder(Call000Recharge.this)
			.setIcon(R.drawable.icon)
			.setTitle(getString(R.string.quit_nizcall_title))
			.setMessage(getString(R.string.quit_nizcall_question))
		
			.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    Call000Recharge.this.finish();
				} 
			})
			.setNegativeButton(getString(R.string.alert_cancel), null)
			.show();
			
			return true;
		} else {
			// Any other key keeps the default Activity handling.
			return super.onKeyDown(keyCode, event);
		}
	}
    
    @Override
    public void onResume()
    {
      super.onResume();
      // Repeats the onCreate setup with a fresh content view. Each resume therefore builds a new
      // spinner and placeholder, drops the form and text shown before, and rebuilds the form from
      // the spinner's first selection. On first launch this runs right after onCreate.
      setContentView(R.layout.call000recharge);
	        
      spinner_payment = (Spinner)findViewById(R.id.spinner_rechargemethod);
      setSpinner_Payment_Method();
      spinner_payment.setOnItemSelectedListener(new MyOnItemSelectedListener());
      
      m_prevView  = findViewById(R.id.layout_payment);
    }
    
    /**
     * The entry order in R.array.paymentmethod must match MyOnItemSelectedListener: position 0
     * loads the Korean card layout, position 1 the US card layout, and any later position the PIN
     * layout.
     */
    private void setSpinner_Payment_Method(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, R.array.paymentmethod, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_payment.setAdapter(adapter);    	
    }
    
    /**
     * spinner_amount must already point at the current form's spinner. The caller sets it just
     * before this call.
     */
    private void setSpinner_Amount(){    	
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, R.array.amount, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner_amount.setAdapter(adapter);  
    }
    
    /**
     * Same as setSpinner_Amount, but filled from the amount_won array for the won-priced form.
     */
    private void setSpinner_Amount_Kor(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, R.array.amount_won, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner_amount.setAdapter(adapter);            
    }
    
    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs. It opens the site with an ACTION_VIEW intent.
     */
    public void Click_Web_Site(View v){
    	Intent intent = new Intent(Intent.ACTION_VIEW,
    	Uri.parse("http://www.carrier.example"));
    	    startActivity(intent);
    }
    
	/**
	 *  Send the recharge request to the server(thread).
	 */
	private void RequestRecharge(Hashtable<String, String> param)
	{
		// Saved before sending so that IncomingHandler can resend exactly these parameters.
		m_prevParam = param;
		
		NZThrSender sender = new NZThrSender(m_requesthandler);
		// The wait dialog is created and started before the sender starts, so m_dlg is set before
		// a reply can reach handleMessage.
		m_dlg = new WaitDlg(this, getString(R.string.alert_title_recharge), getString(R.string.alert_message_recharge));
		m_dlg.start();
		
		sender.init(param);
		sender.start();
	}
	
	/**
	 *  Process the recharge request response from the server.
	 */
	class IncomingHandler extends Handler
	{
		/**
		 * With max_retry at 0, the condition retry < max_retry is false from the start, so no
		 * request is resent. A higher value would resend only replies that came back empty.
		 */
		static final int max_retry = 0; // Do not retry
		int retry = 0;

		@Override
		public void handleMessage(Message msg)
		{
			// Runs first for every reply, success or failure, so the wait dialog never stays on
			// screen after a reply.
			WaitDlg.stop(m_dlg);
			m_dlg = null;
			
			// msg.obj is cast to String. An empty reply becomes status 100 and a reply with fewer
			// than three fields becomes status 101, so both local codes reuse the server's status
			// switch.
			String	response = (String)msg.obj, str_bal = "";
			int		status = 0;
			
			if (response.length() == 0) {
				status = 100;
			}
			else {
				// Response format: status|<unused>|balance
				String[] fields = response.split("[|]");
				// The split uses the literal pipe character. "0|x|12.50" gives status 0 and
				// balance "12.50", while "5|err" has only two fields and becomes 101.
				if (fields.length < 3) {
					status = 101;
				}
				else {
					status = Integer.parseInt(fields[0]);
					str_bal = fields[2];
				}
			}
			
			// Only status 0 counts as success. The US region gets a dollar sign and every other
			// region gets a won sign.
			if (status == 0) {
				String curr;
				//USA
				if(Call000Status.GetRegion(Call000Recharge.this) == Call000Status.LOCATION_US) {
					curr = " : $";
				}
				//Korea
				else{ 
					curr = " : ₩";
				}
				
				String msgsuccess = getString(R.string.alert_message_current_balance)+curr+str_bal;
				
				AlertDialog.Builder bld = new AlertDialog.Builder(Call000Recharge.this);
				bld.setMessage(msgsuccess)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
				// Resets the retry count so the next request starts from zero.
				retry = 0;
				AlertDialog alert = bld.create();
				alert.show();
			}
			else
			{
				// A retry is chosen only while retry is under max_retry and the reply was empty.
				// Every other failure goes straight to an error dialog.
				if (retry < max_retry && status == 100) {
					retry++;
					RequestRecharge(m_prevParam);
				}
				else {
					// The no-connection text is the default for any status that no case below
					// matches, for example 1 or 4.
					String errMsg = getString(R.string.error_no_connection);
					
					switch(status) {
						case -3:
							errMsg = getString(R.string.error_cc_fail_double);
							break;
						case -2:
							errMsg = getString(R.string.error_cc_fail_balance);
							break;
						case 2:
							errMsg = "ECODE=NO_ANI " + getString(R.string.contact_cs);
							break;
						case 3:
							errMsg = getString(R.string.error_cc_reject);
							break;
						case 5:
							errMsg = getString(R.string.error_pin_invalid_or_zero_balance);
							break;
						case 100:
							errMsg = getString(R.string.error_no_connection);
							break;
						case 101:
							errMsg = getString(R.string.contact_cs);
							break;
					}
					// Resets the count after an error is shown, so a later manual request gets its
					// own retries.
					retry = 0;
					
					AlertDialog.Builder bld = new AlertDialog.Builder(Call000Recharge.this);
					bld.setMessage(errMsg)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
					AlertDialog alert = bld.create();
					alert.show();
				}
			}
		}
	}
	
	/**
	 * Replaces the payment form to match the selected method, then wires that form's buttons and
	 * amount spinner.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {			
			int Id;
			
			// Maps the spinner position to a layout resource. Positions 2 and above all load the
			// PIN form.
			if (pos == 0) { Id = R.layout.call000recharge_cc_kor; }
			else if (pos == 1) { Id = R.layout.call000recharge_cc_usa; }			
			else { Id = R.layout.call000recharge_pin; }
						
			// Replace the current payment layout with the selected one
			View 		prevView = m_prevView;			
			// The old form is removed and the new one is inserted at the same child index, so it
			// keeps its place among its siblings. Inflating with the parent but attachToRoot false
			// gives correct layout params without adding the view twice.
			ViewGroup 	parentview = (ViewGroup)prevView.getParent(); 
			int 		index = parentview.indexOfChild(prevView);
			parentview.removeView(prevView);
			
			prevView = getLayoutInflater().inflate(Id, parentview, false); 
			parentview.addView(prevView, index);
			
			m_prevView = prevView;
			// Id now holds the root view id of the inflated layout, not the layout resource id.
			// That root id decides which buttons and spinner are wired, so each layout's root must
			// carry one of the four ids below.
			Id = prevView.getId();
			
			if (Id == R.id.pinpaymentLO ){
				clearBtn = (Button) prevView.findViewById(R.id.btn_pinclear);
				rechargeBtn = (Button) prevView.findViewById(R.id.btn_pinrecharge);
			}
			else if (Id == R.id.ccpaymentLO){
				clearBtn = (Button) prevView.findViewById(R.id.btn_ccclear);
				
				rechargeBtn = (Button) prevView.findViewById(R.id.btn_ccrecharge);
				spinner_amount = (Spinner)prevView.findViewById(R.id.spinner_amount);				
				setSpinner_Amount();										
			}
			else if (Id == R.id.ccpaymentUSA){
				clearBtn = (Button) prevView.findViewById(R.id.btn_ccclear_usa);
				
				rechargeBtn = (Button) prevView.findViewById(R.id.btn_ccrecharge_usa);
				spinner_amount = (Spinner)prevView.findViewById(R.id.spinner_amount);	
				setSpinner_Amount();					
			}			
			else if (Id == R.id.ccpaymentKOR){
				clearBtn = (Button) prevView.findViewById(R.id.btn_ccclear_kor);
				
				rechargeBtn = (Button) prevView.findViewById(R.id.btn_ccrecharge_kor);
				spinner_amount = (Spinner)prevView.findViewById(R.id.spinner_amount_won);				
				setSpinner_Amount_Kor();	
			}
			
			// Listeners are only attached when both buttons were found. They are set again on
			// every selection because the form views are new each time.
			if (clearBtn != null && rechargeBtn != null){
				
				/**
				 *  Clears the last input value.
				 */
				clearBtn.setOnClickListener(new View.OnClickListener(){
				
					// One listener serves every form and branches on the clicked button's id. Each
					// branch clears only the fields of that form.
					public void onClick(View v){
						
						//for Credit Card
						if (v.getId() == R.id.btn_ccclear){
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber);	//Credit Card Number
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate);
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname);
							EditText _cccvv = (EditText) m_prevView.findViewById(R.id.cccvv);							
							
							_ccnumber.setText("");
							_ccexpdate.setText("");							
							_ccname.setText("");							
							_cccvv.setText("");
						}
						//for Credit Card : US
						else if(v.getId() == R.id.btn_ccclear_usa){
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber_usa);	//Credit Card Number
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate_usa);
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname_usa);
							EditText _cccvv = (EditText) m_prevView.findViewById(R.id.cccvv_usa);
							EditText _cczip = (EditText) m_prevView.findViewById(R.id.cczipcode);
														
							_ccnumber.setText("");
							_ccexpdate.setText("");							
							_ccname.setText("");							
							_cccvv.setText("");
							_cczip.setText("");
						}
						//for Credit Card : Korea
						else if(v.getId() == R.id.btn_ccclear_kor){ 
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber_kor);	
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate_kor);
							// The name field is looked up by the same ccname id the other card
							// form uses, not by a _kor id.
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname);
							
							EditText _ccssn = (EditText) m_prevView.findViewById(R.id.ccssn_kor);
							EditText _cccvv = (EditText) m_prevView.findViewById(R.id.ccpass_kor);
														
							_ccnumber.setText("");
							_ccexpdate.setText("");
							_cccvv.setText("");
							_ccssn.setText("");
							_ccname.setText("");
						}
						//for pin
						else if (v.getId() == R.id.btn_pinclear){
							EditText _pinnumber = (EditText) m_prevView.findViewById(R.id.pinnumber);
							_pinnumber.setText("");			
						}
					}
				});
				
				/**
				 *  With Spinner managing the Amount of Credit Card 
				 */				
				spinner_amount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The adapter holds CharSequence resources but is read as String. The
						// spinner reports its first entry when shown, so cc_amount gets a value
						// once the form appears.
						cc_amount = (String) spinner_amount.getItemAtPosition(position);
						cc_amount = cc_amount.replace("$", "");
						cc_amount = cc_amount.replace("₩", "");
						cc_amount = cc_amount.replace(",", "");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}			
				});
				
				/**
				 *  Recharge the Prepaid via Credit Card or PIN
				 */				
				rechargeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						
						// Each card branch runs the same three steps. A missing field view gives a
						// toast, an empty text gives a toast, and otherwise a confirmation dialog
						// sends the request.
						if (v.getId() == R.id.btn_ccrecharge) {
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber);
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate);
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname);
							EditText _cccvv = (EditText) m_prevView.findViewById(R.id.cccvv);
							
							if (_ccnumber == null || _ccexpdate == null
									|| _ccname == null || _cccvv == null) {
								Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
							} else {
								String	ccnumber = _ccnumber.getText().toString();
								String	ccexpdate = _ccexpdate.getText().toString();
								String	ccname = _ccname.getText().toString();
								String	cccode = _cccvv.getText().toString();
					
								if (ccnumber.length() == 0 || ccexpdate.length() == 0
										|| cc_amount.length() == 0 || ccname.length() == 0 || cccode.length() == 0) {
									Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
								}
								else { 
									final Hashtable<String, String> param = new Hashtable<String, String>();
									
									param.put("URL", Call000Status.GetURLRechargeCC(v.getContext()));
									param.put("p_apiver", "0.4");
									param.put("p_apptag", "NZ");
									param.put("p_ccanino", Utils.getPhoneNumber(v.getContext()));
									
									param.put("p_ccnumber", ccnumber);
									param.put("p_ccexp", ccexpdate);
									param.put("p_ccamount", cc_amount);
									param.put("p_ccname", ccname);
									param.put("p_cccvv", cccode);
									
									// Only inputAmount is shown in the message. With "#,##0.0", an
									// amount of "1000" is shown as "$ 1,000.0".
									double inputAmount = Double.parseDouble(cc_amount);
									double rcv_percent = inputAmount * 0.1;							
									double totalAmount = inputAmount + rcv_percent;
									
									//USA
									String curr = "$ ";
									DecimalFormat df = new DecimalFormat("#,##0.0");
									
									String msg = getString(R.string.txt_recharge_amount)+" "+curr+df.format(inputAmount);
									bld = new AlertDialog.Builder(Call000Recharge.this);
									bld.setTitle(getString(R.string.btn_recharge));
									bld.setMessage(msg);
									bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The request is sent only when the user confirms.
											// Dismissing the dialog sends nothing.
											RequestRecharge(param);
										}											
									});
									
									bld.show();
								}
							}
						}
						//for Credit Card : US
						else if (v.getId() == R.id.btn_ccrecharge_usa) {
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber_usa);
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate_usa);
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname_usa);
							EditText _cccvv = (EditText) m_prevView.findViewById(R.id.cccvv_usa);
							EditText _cczip = (EditText) m_prevView.findViewById(R.id.cczipcode);
							
							if (_ccnumber == null || _ccexpdate == null
									|| _ccname == null || _cczip == null || _cccvv == null) {
								Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
							} else {
								String	ccnumber = _ccnumber.getText().toString();
								String	ccexpdate = _ccexpdate.getText().toString();
								String	ccname = _ccname.getText().toString();
								String	cccode = _cccvv.getText().toString();
								String  cczip = _cczip.getText().toString();
					
								if (ccnumber.length() == 0 || ccexpdate.length() == 0
										|| cc_amount.length() == 0 || ccname.length() == 0 || cczip.length() == 0 || cccode.length() == 0) {
									Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
								}
								else { 
									final Hashtable<String, String> param = new Hashtable<String, String>();
									
									// Same as the card branch above, plus the zip code field sent
									// as p_cczipcode, with its own URL from Call000Status.
									param.put("URL", Call000Status.GetURLRechargeCC_USA(v.getContext()));
									param.put("p_apiver", "0.4");
									param.put("p_apptag", "NZ");
									param.put("p_ccanino", Utils.getPhoneNumber(v.getContext()));
									
									param.put("p_ccnumber", ccnumber);
									param.put("p_ccexp", ccexpdate);
									param.put("p_ccamount", cc_amount);
									param.put("p_ccname", ccname);
									param.put("p_cccvv", cccode);
									param.put("p_cczipcode", cczip);
									
									double inputAmount = Double.parseDouble(cc_amount);
									double rcv_percent = inputAmount * 0.1;							
									double totalAmount = inputAmount + rcv_percent;
									
									//USA
									String curr = "$ ";
									DecimalFormat df = new DecimalFormat("#,##0.0");
									
									String msg = getString(R.string.txt_recharge_amount)+" "+curr+df.format(inputAmount);
									bld = new AlertDialog.Builder(Call000Recharge.this);
									bld.setTitle(getString(R.string.btn_recharge));
									bld.setMessage(msg);
									bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											RequestRecharge(param);
										}											
									});
									
									bld.show();
								}
							}
						}
						//for Credit Card : Korea
						else if(v.getId() == R.id.btn_ccrecharge_kor) { 
							EditText _ccnumber = (EditText) m_prevView.findViewById(R.id.ccnumber_kor);	
							EditText _ccexpdate = (EditText) m_prevView.findViewById(R.id.ccexpdate_kor);
							EditText _cccpass = (EditText) m_prevView.findViewById(R.id.ccpass_kor);
							EditText _ccperson = (EditText) m_prevView.findViewById(R.id.ccssn_kor);
							
							EditText _ccname = (EditText) m_prevView.findViewById(R.id.ccname);
							
							if (_ccnumber == null || _ccexpdate == null
									|| _ccperson == null || _ccname == null || _cccpass == null) {
								Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
							} else {
								String	ccnumber = _ccnumber.getText().toString();
								String	ccexpdate = _ccexpdate.getText().toString();
								String	cccpass = _cccpass.getText().toString();
								String	ccssn = _ccperson.getText().toString();
								String  ccname = _ccname.getText().toString();
					
								if (ccnumber.length() == 0 || ccexpdate.length() == 0
										|| cc_amount.length() == 0 || ccssn.length() == 0 || ccname.length() == 0 || cccpass.length() == 0) {
									Toast.makeText(v.getContext(), getString(R.string.error_incomplete_information), Toast.LENGTH_LONG).show();
								}
								else {
									final Hashtable<String, String> param = new Hashtable<String, String>();
									
									param.put("URL", Call000Status.GetURLRechargeCC_KOR(v.getContext()));
									param.put("p_apiver", "0.4");
									param.put("p_apptag", "NZ");
									param.put("p_ccanino", Utils.getPhoneNumber(v.getContext()));
									
									param.put("p_ccname", ccname);
									param.put("p_ccnumber", ccnumber);
									param.put("p_ccexp", ccexpdate);
									param.put("p_ccamount", cc_amount);		
									param.put("p_ccpassword", cccpass);
									// The value read from ccssn_kor is sent under the key
									// p_ccregno.
									param.put("p_ccregno", ccssn);
									
									double inputAmount = Double.parseDouble(cc_amount);
									double rcv_percent = inputAmount * 0.1;							
									double totalAmount = inputAmount + rcv_percent;
									
									//Korean
									String curr = " KRW";
									// No decimals for won. "50000" is shown as "50,000 KRW", with
									// the currency after the number, unlike the dollar forms.
									DecimalFormat df = new DecimalFormat("#,##0");
									
									String msg = getString(R.string.txt_recharge_amount)+" "+df.format(inputAmount)+curr;
									bld = new AlertDialog.Builder(Call000Recharge.this);
									bld.setTitle(getString(R.string.btn_recharge));
									bld.setMessage(msg);
									bld.setPositiveButton(R.string.alert_confirm, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											RequestRecharge(param);
										}											
									});
									
									bld.show();
								}
							}
						}
						//for pin
						else if (v.getId() == R.id.btn_pinrecharge) {
							EditText	_pin = (EditText)m_prevView.findViewById(R.id.pinnumber);

							if (_pin == null) {
								Toast.makeText(v.getContext(), getString(R.string.error_incomplete_pin), Toast.LENGTH_LONG).show();
							}
							else {
								String	pin = _pin.getText().toString();
								
								if (pin.length() == 0) {
									Toast.makeText(v.getContext(), getString(R.string.error_incomplete_pin), Toast.LENGTH_LONG).show();
								}
								else {
									// A PIN recharge skips the confirmation dialog and sends at
									// once. It uses p_anino where the card requests use p_ccanino.
									Hashtable<String, String> param = new Hashtable<String, String>();
									
									param.put("URL", Call000Status.GetURLRechargePIN(v.getContext()));
									param.put("p_apiver", "0.4");
									param.put("p_apptag", "NZ");
									param.put("p_anino", Utils.getPhoneNumber(v.getContext()));
									param.put("p_pin", pin);
									
									RequestRecharge(param);
								}
							}
						}
					}
				});
			}
		}

		/**
		 * With no selection there is nothing to do, and the current form stays in place.
		 */
		public void onNothingSelected(AdapterView parent) {	}
	}

}

/*
 * Posts the text of an editable field to the user's Facebook feed. onCreate loads the access token
 * saved in the "FacebookCon" preferences. login starts authorization only when no token is saved,
 * and a successful authorization stores the new token there for later launches. The feed button
 * runs DoPostFaceBook, which shows a progress dialog and calls write on a background thread. On
 * success it shows a toast and closes the activity. onActivityResult hands the authorization
 * result back to the Facebook object.
 */
package com.RenviMex.Nizcall000;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.RenviMex.Nizcall000.utils.Call000API_Conf;

import facebook.android.DialogError;
import facebook.android.Facebook;
import facebook.android.FacebookError;

public class Call000Recomm_FaceBook extends Activity implements View.OnClickListener {	
	
	private Facebook    mFacebook;
	private String      mFacebookAccessToken;
	private ProgressDialog	mLoagindDialog;
	
	private Button mBtnLogin;
	private Button mBtnLogout;
	
	private EditText mEtContent;
	private Button mBtnFeed;
	private Button mBtnCancel;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String Title = getIntent().getStringExtra("TITLE");
        

    	/* custom_title set */
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.call000recomm_twitter);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title2);
        
        TextView left = (TextView) findViewById(R.id.left);
        left.setText(Title);
        
        
	/* view bind */
        
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        
        
        // 저장된 페이스북 접근 토큰 설정
        mFacebookAccessToken = getAppPreferences(this, "ACCESS_TOKEN");
        // Set before login so that a saved token is used without a new authorization.
        mFacebook.setAccessToken(mFacebookAccessToken);
        
        
        mEtContent = (EditText)findViewById(R.id.etContent);
        
        //내용 설정
        Resources res = getResources(); // Resource object to get Drawables 
        mEtContent.setText(res.getString(R.string.tell_friend_facebook_msg_body));
        
        mBtnFeed = (Button)findViewById(R.id.btnFeed);
        mBtnCancel = (Button)findViewById(R.id.btnCancel);
        
        // Only the feed and cancel buttons are wired to onClick here.
        mBtnFeed.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        
        // 로그인 시작
        login();
        
        
    }
    
    /** UI 클릭 이벤트 처리 */
	public void onClick(View v) {
		// Cancel closes the activity without posting; the login and logout cases run only for
		// views whose clicks are routed here.
		switch(v.getId()) {
			case R.id.btnLogin:
				login();
				break;
				
			case R.id.btnFeed:
				startWriteFaceBook();
				break;
				
			case R.id.btnLogout:
				logout();
				break;

			case R.id.btnCancel:
				finish();
				break;
		}
	}

    
    /** 페이스북 로그인 결과 처리 **/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Both branches do the same thing: results for this request code go to authorizeCallback
        // whether or not the activity returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 32665) {
                mFacebook.authorizeCallback(requestCode, resultCode, data);
            }
        } else {
            if (requestCode == 32665) {
                mFacebook.authorizeCallback(requestCode, resultCode, data);
            }
        }
	}
    
	
	// 버튼 클릭
    private void startWriteFaceBook() {
    	// Posting runs in an AsyncTask because write makes a network request.
    	new DoPostFaceBook().execute();
    }
    
	// 페이스북 인증 결과 리스너
    public class AuthorizeListener implements Facebook.DialogListener {

        @Override
        public void onCancel() {
            // Cancel and the error callbacks only log, and only when debugging is on; no token is
            // stored.
            if(Call000API_Conf.D) Log.v("FacebookCon", "::: onCancel :::");
        }

		@Override
		public void onComplete(Bundle values) {
            if(Call000API_Conf.D) Log.v("FacebookCon", "::: onComplete :::");
            // Saved under ACCESS_TOKEN, so the next onCreate sets it and login skips
            // authorization.
            mFacebookAccessToken = mFacebook.getAccessToken();
            setAppPreferences(Call000Recomm_FaceBook.this, "ACCESS_TOKEN", mFacebookAccessToken);
		}

		@Override
		public void onError(DialogError e) {
            if(Call000API_Conf.D) Log.v("FacebookCon", "::: onError :::");
		}

		@Override
		public void onFacebookError(FacebookError e) {
            if(Call000API_Conf.D) Log.v("FacebookCon", "::: onFacebookError :::");
		}
    }

	
	
    private void login() {
    	// getAppPreferences returns an empty string when no token is saved, so a first launch
    	// takes the authorize branch.
    	if( "".equals(mFacebookAccessToken) || mFacebookAccessToken == null ) {
        	mFacebook.authorize2(this, new String[] { "publish_stream, user_photos, email" },  new AuthorizeListener());
    	} else {
	    	mFacebook.setAccessToken(mFacebookAccessToken);
		}
    }
    
    /**
     * Returns 1 when the feed request returns without throwing and 0 when any exception is caught;
     * the response itself is not examined.
     */
    private int write() {
    	int retVal = 0;
    	
    	try {
    		Log.v("FacebookCon", "access token set : " + (mFacebook.getAccessToken() != null));
    				
    		Bundle params = new Bundle();   
    		
    		// Reads the field at post time, so edits made before tapping the feed button are
    		// included.
    		params.putString("message", mEtContent.getText().toString());
    		params.putString("name", "사용자명");
    		params.putString("link","");
    		params.putString("description", "FacebookCon을 통해 포스트됨.");
    		params.putString("picture", "");

    		mFacebook.request("me/feed", params, "POST"); 
    		
    		retVal = 1;
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		retVal = 0;
    	} 
    	
    	return retVal;
    }
    
    private void logout() {
    	try {
    		mFacebook.logout(this);
    	} catch( Exception e ) {
    		e.printStackTrace();
    	}
    }

    /**
     * 설정 값 저장
     */
    private void setAppPreferences(Activity context, String key, String value) {
    	// The same "FacebookCon" file is read in getAppPreferences.
    	SharedPreferences pref = context.getSharedPreferences("FacebookCon", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefEditor = pref.edit();
    	prefEditor.putString(key, value);
    	prefEditor.commit();
    }

    /**
     * 설정 값 확인
     */
    private String getAppPreferences(Activity context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("FacebookCon", Context.MODE_PRIVATE);
		// A missing key yields an empty string.
		return prefs.getString(key, "");
    }
	

    // FaceBook에 글을 올린다.
    private class DoPostFaceBook extends AsyncTask<String, Integer, Long> {
    	protected void onPreExecute() {
    		super.onPreExecute();
    		
            Resources res = getResources(); // Resource object to get Drawables 
            
        	// Not cancelable, so the user waits until onPostExecute dismisses it.
        	mLoagindDialog = ProgressDialog.show( Call000Recomm_FaceBook.this, null, res.getString(R.string.alert_message_facebook), true, false );
    	}
    	
    	protected Long doInBackground( String... params ) {
    		// Runs off the main thread; the int result from write is widened to the task's Long
    		// result type.
    		return (long)write();
    	}
    	
    	@Override
    	protected void onPostExecute(Long result) {
    		super.onPostExecute(result);
    		
    		mLoagindDialog.dismiss();
    		
    		int rslt = result.intValue();
  
    		Resources res = getResources(); // Resource object to get Drawables 
    		//Toast messagebox 보여주기.

    		if( rslt == 1 ) {
				Toast.makeText( Call000Recomm_FaceBook.this, res.getString(R.string.alert_ok_facebook), Toast.LENGTH_SHORT).show();
    			// Closes the screen only on success; on failure the user stays on it and can post
    			// again.
    			finish();
    		} else {
				Toast.makeText( Call000Recomm_FaceBook.this,res.getString(R.string.alert_fail_facebook), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
}

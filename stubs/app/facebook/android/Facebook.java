// Stand-in for the Facebook SDK: signs in at once with a local token and keeps posts in memory, no network.
package facebook.android;

import java.io.IOException;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Signs in at once with a token built from the app id; request stores each Bundle and returns a
 * count, unlike the SDK, which calls the Graph API.
 */
public class Facebook {
	private final String mAppId;
	private String mAccessToken = null;
	private final ArrayList<Bundle> mPosts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void authorize2(Activity activity, String[] permissions, DialogListener listener) {
		mAccessToken = "token-" + mAppId;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public synchronized String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (mAccessToken == null || mAccessToken.length() == 0) {
			throw new IOException("no access token");
		}
		mPosts.add(new Bundle(params));
		return "{\"id\":\"" + mPosts.size() + "\"}";
	}

	public String logout(Context context) {
		mAccessToken = null;
		return "true";
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}

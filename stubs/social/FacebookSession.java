// Stand-in for the Facebook sign-in: signs in one stand-in user and hands back a token made from
// that user's id (on the main looper, as the real sign-in answers). The stand-in server accepts it.
package social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class FacebookSession {

	public interface TokenCallback {
		void onToken(String appToken);
		void onError(Exception e);
	}

	public interface UserCallback {
		void onUser(String userId);
		void onFailure();
	}

	static final String USER_ID = "100000000000001";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String userId;

	public FacebookSession(Activity activity, Bundle savedInstanceState) {
	}

	public void login(final TokenCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				userId = USER_ID;
				callback.onToken("token" + userId);
			}
		});
	}

	public void requestUserInfo(final UserCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (userId == null)
					callback.onFailure();
				else
					callback.onUser(userId);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}

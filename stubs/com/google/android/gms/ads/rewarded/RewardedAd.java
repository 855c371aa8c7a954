// Stand-in for Google Mobile Ads' rewarded ad: a load succeeds on the main looper with an ad that
// has no content; showing it grants its reward, then ends it at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				loadCallback.onAdLoaded(new RewardedAd());
			}
		});
	}

	/**
	 * Options are dropped here; the SDK attaches them to reward verification.
	 */
	public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		listener.onUserEarnedReward(new RewardItem() {
		});
		if (callback != null) {
			callback.onAdDismissedFullScreenContent();
		}
	}
}

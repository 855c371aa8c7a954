/*
 * Loads one rewarded video at a time for the unit in AppHelper.adUnitPopup and reports the outcome
 * to a listener, always under slot 6. load attaches the custom data to the server-side
 * verification options before reporting ready. show records whether the user earned the reward,
 * and when the video is dismissed it reports that and starts loading the next one. destroy
 * detaches the listener and drops the loaded ad.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import app.core.AppHelper;

/**
 * The free points' rewarded video (AppHelper.adUnitPopup), with the screen's verification data.
 * Reports for reward slot 6, the one the free-point screens check the cooldown of.
 */
public class RewardAdManager {

	public interface RewardAdListener {
		void onRewardReady(int rewardIndex, boolean isLoaded);
		void onRewardClosed(int rewardIndex, boolean rewarded, boolean rewardVerify);
	}

	/**
	 * Package-private, so other classes in this package can compare slots with it.
	 */
	static final int REWARD_INDEX = 6;

	private final Activity activity;
	private final String customData;
	private RewardAdListener listener;
	private RewardedAd ad;
	private boolean rewarded;

	public RewardAdManager(Activity activity, String customData, RewardAdListener listener) {
		this.activity = activity;
		this.customData = customData;
		this.listener = listener;
	}

	public void load() {
		RewardedAd.load(activity, AppHelper.adUnitPopup, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(RewardedAd loaded) {
				// Verification options are set as soon as the ad loads, so the custom data goes
				// with any reward the ad grants.
				ad = loaded;
				ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setCustomData(customData).build());
				if (listener != null)
					listener.onRewardReady(REWARD_INDEX, true);
			}

			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				if (listener != null)
					listener.onRewardReady(REWARD_INDEX, false);
			}
		});
	}

	/** Shows the loaded video; on its close the listener learns if it was watched through. */
	public void show() {
		if (ad == null)
			return;
		// Cleared before each showing, so a reward from an earlier video does not carry over.
		rewarded = false;
		ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// A rewarded ad shows only once, so it is dropped here and the next one is loaded
				// after the listener has been told.
				ad = null;
				if (listener != null)
					listener.onRewardClosed(REWARD_INDEX, rewarded, rewarded);
				load();
			}
		});
		ad.show(activity, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem item) {
				// Only this callback sets the flag that the dismiss handler reports.
				rewarded = true;
			}
		});
	}

	public void destroy() {
		// With no listener, a load or dismiss that finishes later reports to nobody.
		listener = null;
		ad = null;
	}
}

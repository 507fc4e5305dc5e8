package net.brarofen.lib.android.ads;

import android.app.Activity;

/** Reward video ad. */
public interface IRewardVideoAd {
	void load();
	boolean isLoaded();
	void setAdRewardCallback(OnAdRewardCallback callback);
	boolean show(Activity activity);

	interface OnAdRewardCallback {
		void onAdReward();
	}
}

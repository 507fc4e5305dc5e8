// Stand-in for the Admob reward video SDK wrapper; no network. Closing counts as watched.
package net.brarofen.lib.android.ads;

import android.app.Activity;
import android.content.Context;

public class AdmobRewardVideoAd implements IRewardVideoAd {
	private final StandInInterstitialAd video = new StandInInterstitialAd("動画広告 (Admob)");

	public AdmobRewardVideoAd(Context context, String appId, String unitId) {
	}

	public void load() {
		video.requestNewInterstitial();
	}

	public boolean isLoaded() {
		return video.isLoaded();
	}

	public void setAdRewardCallback(OnAdRewardCallback callback) {
		video.setAdClosedCallback(callback::onAdReward);
	}

	public boolean show(Activity activity) {
		return video.show(activity);
	}
}

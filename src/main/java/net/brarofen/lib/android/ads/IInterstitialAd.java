package net.brarofen.lib.android.ads;

import android.app.Activity;

/** Full-screen ad. */
public interface IInterstitialAd {
	void requestNewInterstitial();
	boolean isLoaded();
	void setAdClosedCallback(OnAdClosedCallback callback);
	boolean show(Activity activity);

	interface OnAdClosedCallback {
		void onAdClosed();
	}
}

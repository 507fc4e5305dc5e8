// Stand-in base for ad network SDK full-screen ad wrappers: plain dialog, no network.
package net.brarofen.lib.android.ads;

import android.app.Activity;
import android.app.AlertDialog;

class StandInInterstitialAd implements IInterstitialAd {
	private final String title;
	private boolean loaded;
	private OnAdClosedCallback closedCallback;

	StandInInterstitialAd(String title) {
		this.title = title;
	}

	public void requestNewInterstitial() {
		// Loads instantly, where the real wrapper fetches an ad over the network.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdClosedCallback(OnAdClosedCallback callback) {
		closedCallback = callback;
	}

	public boolean show(Activity activity) {
		if (!loaded) {
			return false;
		}
		new AlertDialog.Builder(activity).setTitle(title).setPositiveButton("閉じる", null).setOnDismissListener(dialog -> {
			loaded = false;
			closedCallback.onAdClosed();
		}).show();
		return true;
	}
}

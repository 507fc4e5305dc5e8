// Stand-in for the Admob interstitial SDK wrapper; no network.
package net.brarofen.lib.android.ads;

import android.content.Context;

public class AdmobInterstitialAd extends StandInInterstitialAd {
	public AdmobInterstitialAd(Context context, String unitId) {
		super("広告 (Admob)");
	}
}

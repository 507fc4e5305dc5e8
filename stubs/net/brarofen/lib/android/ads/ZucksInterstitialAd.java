// Stand-in for the Zucks interstitial SDK wrapper; no network.
package net.brarofen.lib.android.ads;

import android.content.Context;

public class ZucksInterstitialAd extends StandInInterstitialAd {
	public ZucksInterstitialAd(Context context, String frameId) {
		super("広告 (Zucks)");
	}
}

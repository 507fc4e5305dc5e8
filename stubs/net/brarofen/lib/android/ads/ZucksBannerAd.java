// Stand-in for the Zucks banner SDK wrapper; no network.
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class ZucksBannerAd extends StandInBannerAd {
	public interface OnClickCallback extends IAd.OnClickCallback {
		void onError();
	}

	public ZucksBannerAd(Context context, String frameId, int bannerType, LinearLayout container, OnClickCallback callback) {
		super(context, "広告 (Zucks)", container, callback);
	}
}

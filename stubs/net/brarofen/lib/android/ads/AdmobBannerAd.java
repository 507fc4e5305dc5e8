// Stand-in for the Admob banner SDK wrapper; no network.
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdmobBannerAd extends StandInBannerAd {
	public AdmobBannerAd(Context context, String unitId, LinearLayout container, IAd.OnClickCallback callback) {
		this(context, unitId, 0, container, callback);
	}

	public AdmobBannerAd(Context context, String unitId, int bannerType, LinearLayout container, IAd.OnClickCallback callback) {
		// unitId is ignored; the real wrapper requests ads with it.
		super(context, "広告 (Admob)", container, callback);
	}
}

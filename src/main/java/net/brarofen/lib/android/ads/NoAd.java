package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Empty slot of the banner rotation: shows nothing. */
public class NoAd implements IAd {
	public NoAd(Context context, LinearLayout container, IAd.OnClickCallback callback) {
	}

	public void create() {
	}

	public void delete() {
	}
}

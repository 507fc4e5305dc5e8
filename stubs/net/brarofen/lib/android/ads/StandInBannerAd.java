// Stand-in base for ad network SDK banner wrappers: plain button, no network.
package net.brarofen.lib.android.ads;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

abstract class StandInBannerAd implements IAd {
	private final LinearLayout container;
	private final Button button;

	StandInBannerAd(Context context, String text, LinearLayout container, IAd.OnClickCallback callback) {
		this.container = container;
		button = new Button(context);
		button.setText(text);
		button.setOnClickListener(view -> callback.onClick());
	}

	/**
	 * Adds a button, where the real wrapper loads a network banner.
	 */
	public void create() {
		container.addView(button);
	}

	public void delete() {
		container.removeView(button);
	}
}

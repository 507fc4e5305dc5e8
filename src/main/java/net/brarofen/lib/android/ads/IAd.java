package net.brarofen.lib.android.ads;

/** Banner ad slot. */
public interface IAd {
	void create();
	void delete();

	interface OnClickCallback {
		void onClick();
	}
}

package net.brarofen.ttautorepairfriend;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.TextView;

import net.brarofen.lib.tantora.engine.core.My;

/**
 * 画面間で共有する値
 */
public class Shared extends Application {
	/** お知らせサーバー (kill.txt, version.txt, info.txt, control.txt) */
	public static final String NOTICE_URL = "http://localhost:18080/notice/";
	/** 動作モード 1〜3 の名前 (3 は動画広告の報酬) */
	private static final String[] MODE_NAMES = { "", "通常", "快速", "高速" };

	private Typeface iconFont;
	private My my;
	private My other;
	private int mode = 1;
	private int adType;
	private boolean[] adSuspend = new boolean[3];

	public void setIconFont(Typeface iconFont) { this.iconFont = iconFont; }
	public My getMy() { return my; }
	public void setMy(My my) { this.my = my; }
	public void setOther(My other) { this.other = other; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public String getModeName() { return MODE_NAMES[mode]; }
	public int getAdType() { return adType; }
	public void setAdType(int adType) { this.adType = adType; }
	public boolean[] getAdSuspend() { return adSuspend; }
	public void setAdSuspend(boolean[] adSuspend) { this.adSuspend = adSuspend; }

	/** 1 → 2 → 3 → 1 */
	public void incrementMode() {
		mode = mode % 3 + 1;
	}

	public void updateModeView(TextView view) {
		view.setText(String.format("動作モード: %s", getModeName()));
	}
}

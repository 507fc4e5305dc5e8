/*
 * Fetches control.txt through NoticeTask and hands its comma-separated fields to the callback on
 * the main thread, or the fixed ten defaults when the read failed.
 */
package net.brarofen.ttautorepairfriend.task;

import android.content.Context;

import net.brarofen.lib.tantora.engine.core.Net;

/**
 * 広告表示制御: control.txt のカンマ区切りの10個のフラグを渡す。
 * 読めなかった時は広告を表示しない既定値を渡す。
 */
public class CheckForControlFlagTask extends NoticeTask {
	public interface Callback {
		void onFinish(String[] flags);
	}

	private static final String[] DEFAULT_FLAGS = { "1", "0", "0", "1", "0", "1", "0", "0", "0", "0" };
	private final Callback callback;

	public CheckForControlFlagTask(Context context, Net net, Callback callback) {
		super(net, "control.txt");
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String text) {
		// The text arrives already trimmed, and split gives one entry per field, so a file with
		// fewer commas yields an array shorter than the ten defaults.
		callback.onFinish(text == null ? DEFAULT_FLAGS : text.split(","));
	}
}

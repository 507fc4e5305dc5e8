/*
 * Reads version.txt and passes its trimmed text, or null after a failed read, to the callback
 * unparsed, leaving the "versionCode|html" split to the caller.
 */
package net.brarofen.ttautorepairfriend.task;

import net.brarofen.lib.tantora.engine.core.Net;

/**
 * アップデート情報チェック: version.txt ("versionCode|html") を渡す。
 */
public class CheckForUpdateTask extends NoticeTask {
	public interface Callback {
		void onFinish(String versionText);
	}

	private final Callback callback;

	public CheckForUpdateTask(Net net, Callback callback) {
		super(net, "version.txt");
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String text) {
		callback.onFinish(text);
	}
}

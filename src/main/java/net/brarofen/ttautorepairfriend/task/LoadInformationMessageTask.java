/*
 * Reads info.txt and passes its trimmed text, or null after a failed read, to the callback
 * unparsed, leaving the "id|html" split to the caller.
 */
package net.brarofen.ttautorepairfriend.task;

import net.brarofen.lib.tantora.engine.core.Net;

/**
 * お知らせメッセージの取得: info.txt ("id|html") を渡す。
 */
public class LoadInformationMessageTask extends NoticeTask {
	public interface Callback {
		void onFinish(String message);
	}

	private final Callback callback;

	public LoadInformationMessageTask(Net net, Callback callback) {
		super(net, "info.txt");
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String text) {
		callback.onFinish(text);
	}
}

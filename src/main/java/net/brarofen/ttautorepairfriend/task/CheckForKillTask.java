/*
 * Reads kill.txt and reports killing only when the trimmed text starts with "1|", passing the rest
 * as the message.
 */
package net.brarofen.ttautorepairfriend.task;

import net.brarofen.lib.tantora.engine.core.Net;

/**
 * キル危険信号チェック: kill.txt が "1|メッセージ" ならキルする。
 */
public class CheckForKillTask extends NoticeTask {
	public interface Callback {
		void onFinish(boolean killing, String message);
	}

	private final Callback callback;

	public CheckForKillTask(Net net, Callback callback) {
		super(net, "kill.txt");
		this.callback = callback;
	}

	@Override
	protected void onPostExecute(String text) {
		// For example "1|stop" gives true and "stop"; null (a failed read) or any other start
		// gives false and a null message.
		boolean killing = text != null && text.startsWith("1|");
		callback.onFinish(killing, killing ? text.substring(2) : null);
	}
}

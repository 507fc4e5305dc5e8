/*
 * Base of the notice checks: doInBackground fetches one file below Shared.NOTICE_URL off the main
 * thread, and each subclass's onPostExecute gets the trimmed text, or null after an IOException,
 * on the main thread. As an AsyncTask, each instance can be executed only once.
 */
package net.brarofen.ttautorepairfriend.task;

import android.os.AsyncTask;

import java.io.IOException;

import net.brarofen.lib.tantora.engine.core.Net;
import net.brarofen.ttautorepairfriend.Shared;

/**
 * お知らせサーバーのファイルを1つ読むタスク。読めなかった時は null を渡す。
 */
abstract class NoticeTask extends AsyncTask<Void, Void, String> {
	private final Net net;
	private final String fileName;

	NoticeTask(Net net, String fileName) {
		this.net = net;
		this.fileName = fileName;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Trimming drops surrounding whitespace such as a trailing newline, so subclasses can
			// test exact prefixes and split fields without it.
			return net.get(Shared.NOTICE_URL + fileName).trim();
		}
		catch (IOException e) {
			return null;
		}
	}
}

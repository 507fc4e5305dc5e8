package net.brarofen.ttautorepairfriend.task;

import android.os.AsyncTask;

import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine;
import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine.AUTO_REPAIR_RESULT;
import net.brarofen.lib.tantora.engine.core.AutoRepairFriendParameter;
import net.brarofen.lib.tantora.engine.core.My;

/**
 * 1アカウントのダチ修理をバックグラウンドで行う。
 */
public class AutoRepairFriendTask extends AsyncTask<Void, String, AUTO_REPAIR_RESULT> {
	public interface Callback {
		void onProgress(String message);
		void onFinish(AUTO_REPAIR_RESULT result);
	}

	private final AutoRepairFriendEngine engine;
	private final AutoRepairFriendParameter param;
	private final Callback callback;

	public AutoRepairFriendTask(My my, AutoRepairFriendParameter param, Callback callback) {
		this.engine = new AutoRepairFriendEngine(my);
		this.param = param;
		this.callback = callback;
	}

	public void abort() {
		engine.abort();
	}

	@Override
	protected AUTO_REPAIR_RESULT doInBackground(Void... params) {
		return engine.autoRepair(param, new AutoRepairFriendEngine.ProgressListener() {
			public void onProgress(String message) {
				publishProgress(message);
			}});
	}

	@Override
	protected void onProgressUpdate(String... values) {
		callback.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(AUTO_REPAIR_RESULT result) {
		callback.onFinish(result);
	}
}

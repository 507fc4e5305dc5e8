package net.brarofen.lib.tantora.android;

import android.content.Context;
import android.os.AsyncTask;
import java.io.IOException;
import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine;
import net.brarofen.lib.tantora.engine.core.My;

/** Loads one account's information; executed with one Integer of flags. */
public class RefreshAccountInfoTask extends AsyncTask<Integer, My, Integer> {
	private final My my;
	private final RefreshAccountInfoTaskCallback callback;

	public RefreshAccountInfoTask(Context context, My my, RefreshAccountInfoTaskCallback callback) {
		this.my = my;
		this.callback = callback;
	}

	// Logs in and loads 0x1 name and level, 0x8 avatar, 0x40 friend counts.
	// Returns 0, -2 when the account is restricted (503), else -1.
	static int refresh(My my, int flags) {
		try {
			AutoRepairFriendEngine engine = new AutoRepairFriendEngine(my);
			engine.login();
			if ((flags & 0x1) != 0) engine.loadStatus();
			if ((flags & 0x8) != 0) engine.loadAvatar();
			if ((flags & 0x40) != 0) engine.loadFriends();
			return 0;
		} catch (Exception e) {
			return e instanceof IOException && "503".equals(e.getMessage()) ? -2 : -1;
		}
	}

	@Override
	protected Integer doInBackground(Integer... flags) {
		int result = refresh(my, flags[0]);
		// The counts are the last thing loaded
		if (result == 0 && (flags[0] & 0x40) != 0) publishProgress(my);
		return result;
	}

	@Override
	protected void onProgressUpdate(My... values) {
		callback.onProgress(my);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0) callback.onFinish(my);
		else callback.onError(my, result);
	}
}

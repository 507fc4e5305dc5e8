package net.brarofen.lib.tantora.android;

import android.content.Context;
import android.os.AsyncTask;
import java.util.List;
import net.brarofen.lib.tantora.engine.core.My;

/** Refreshes each account in turn, stopping at the first error. */
public class RefreshAccountInfoTask2 extends AsyncTask<Integer, List<My>, Integer> {
	private final List<My> myList;
	private final RefreshAccountInfoTaskCallback2 callback;

	public RefreshAccountInfoTask2(Context context, List<My> myList, RefreshAccountInfoTaskCallback2 callback) {
		this.myList = myList;
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Integer... flags) {
		for (My my : myList) {
			int result = RefreshAccountInfoTask.refresh(my, flags[0]);
			if (result != 0) return result;
			publishProgress(myList);
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(List<My>... values) {
		callback.onProgress(myList);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == 0) callback.onFinish(myList);
		else callback.onError(myList, result);
	}
}

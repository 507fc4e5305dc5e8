package net.brarofen.ttautorepairfriend;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine;
import net.brarofen.lib.tantora.engine.core.My;

/**
 * ダチリスト画面: 未修理のダチをタップすると、そのダチを修理する。
 */
public class FriendListActivity extends ListActivity {
	private AutoRepairFriendEngine engine;
	private List<String[]> friends = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		My my = ((Shared) getApplication()).getMy();
		setTitle(my.getAccount().getName());
		engine = new AutoRepairFriendEngine(my);
		loadFriends(null);
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		String[] friend = friends.get(position);
		if ("unrepaired".equals(friend[2])) {
			loadFriends(friend[0]);
		}
	}

	/**
	 * repairId が null ならログインして、そうでなければそのダチを修理してから一覧を読み込む。
	 */
	private void loadFriends(final String repairId) {
		new AsyncTask<Void, Void, List<String[]>>() {
			@Override
			protected List<String[]> doInBackground(Void... params) {
				try {
					if (repairId == null) {
						engine.login();
					}
					else {
						engine.repair(repairId);
					}
					return engine.loadFriends();
				}
				catch (IOException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<String[]> result) {
				if (result == null) {
					DialogUtil.showMessageDialog("ダチリストを読み込めませんでした。", null, FriendListActivity.this);
					return;
				}
				friends = result;
				List<String> rows = new ArrayList<String>();
				for (String[] friend: friends) {
					rows.add(friend[1] + " (" + friend[2] + ")");
				}
				setListAdapter(new ArrayAdapter<String>(FriendListActivity.this, android.R.layout.simple_list_item_1, rows));
			}
		}.execute();
	}
}

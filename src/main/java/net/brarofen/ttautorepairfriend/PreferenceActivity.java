package net.brarofen.ttautorepairfriend;

import android.os.Bundle;

/**
 * 設定画面: show_repair_status, show_repair_me
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

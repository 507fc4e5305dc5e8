package net.brarofen.ttautorepairfriend;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.brarofen.lib.android.ads.AdmobBannerAd;
import net.brarofen.lib.android.ads.IAd;
import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.Net;

/**
 * マイページ: Shared.getMy() のアカウントでログインしてマイページを開く。
 */
public class WebBrowserActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (!getIntent().getBooleanExtra("disableAd", true)) {
			new AdmobBannerAd(this, "YOUR_ADMOB_BANNER_UNIT_ID", layout, new IAd.OnClickCallback() {
				public void onClick() {
				}}).create();
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		Account account = ((Shared) getApplication()).getMy().getAccount();
		webView.loadUrl(Net.GAME_URL + "login?email=" + URLEncoder.encode(account.getEmail(), StandardCharsets.UTF_8)
				+ "&password=" + URLEncoder.encode(account.getPassword(), StandardCharsets.UTF_8) + "&next=mypage");
	}
}

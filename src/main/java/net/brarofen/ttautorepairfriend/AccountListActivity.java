package net.brarofen.ttautorepairfriend;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.brarofen.lib.android.Common;
import net.brarofen.lib.android.DialogUtil;
import net.brarofen.lib.android.SortableListView;
import net.brarofen.lib.android.ads.AdmobBannerAd;
import net.brarofen.lib.android.ads.AdmobInterstitialAd;
import net.brarofen.lib.android.ads.AdmobRewardVideoAd;
import net.brarofen.lib.android.ads.IAd;
import net.brarofen.lib.android.ads.IInterstitialAd;
import net.brarofen.lib.android.ads.IRewardVideoAd;
import net.brarofen.lib.android.ads.NoAd;
import net.brarofen.lib.android.ads.ZucksBannerAd;
import net.brarofen.lib.android.ads.ZucksInterstitialAd;
import net.brarofen.lib.tantora.android.RefreshAccountInfoTask;
import net.brarofen.lib.tantora.android.RefreshAccountInfoTask2;
import net.brarofen.lib.tantora.android.RefreshAccountInfoTaskCallback;
import net.brarofen.lib.tantora.android.RefreshAccountInfoTaskCallback2;
import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine;
import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;
import net.brarofen.lib.tantora.engine.core.AutoRepairFriendParameter;
import net.brarofen.lib.tantora.engine.core.AutoRepairFriendParameterManager;
import net.brarofen.lib.tantora.engine.core.My;
import net.brarofen.lib.tantora.engine.core.Net;
import net.brarofen.ttautorepairfriend.task.AutoRepairFriendTask;
import net.brarofen.ttautorepairfriend.task.CheckForControlFlagTask;
import net.brarofen.ttautorepairfriend.task.CheckForKillTask;
import net.brarofen.ttautorepairfriend.task.CheckForUpdateTask;
import net.brarofen.ttautorepairfriend.task.LoadInformationMessageTask;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * アカウント一覧画面
 */
@SuppressLint("NewApi")
public class AccountListActivity extends SherlockListActivity {
	private Typeface iconFont;
	private View nav;
	private Button btnRefresh;
	private Button btnAddAccount;
	private Button btnPreference;
	private Context contextForDialog;

	private final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	private final String ADMOB_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	private final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private final String ADMOB_REWARD_VIDEO_UNIT_ID = "YOUR_ADMOB_REWARD_VIDEO_UNIT_ID";
	private final String ZUCKS_BANNER_FRAME_ID = "YOUR_ZUCKS_BANNER_FRAME_ID";
	private final String ZUCKS_INTERSTITIAL_FRAME_ID = "YOUR_ZUCKS_INTERSTITIAL_FRAME_ID";
	
	private LinearLayout rewardAdContainer;
	private LinearLayout adContainer;
	private TextView modeTextView;

	private SharedPreferences sharedPreference = null;
	private List<My> myList = new ArrayList<My>();
	private AccountListAdapter adapter = null;
	private List<IInterstitialAd> adInterstitialList;
	private List<IRewardVideoAd> adRewardVideoList;
	private boolean repairRunning = false;
	private int adBannerIndex = 0;
	private int refreshAccountProc = 1;
	private boolean mypageDisableAd = false;
	private String adClickMode = "0";
	private AutoRepairFriendTask autoRepairFriendTask = null;
	int mDraggingPosition = -1;
	SortableListView listView;

	Animation animReloading;
	private List<IAd> adBannerList;
	private IAd forceAd;
	private int forceBannerAd;
	private int forceBannerAdDisplayTimeSec;
	private int adIntervalEnable;
	private int adIntervalMin;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.account_list);
        // contextForDialog must be set before checkForKill, because its dialogs use it.
        contextForDialog = this;

		// キル危険信号チェック
		checkForKill(new CheckForKillTask.Callback() {
			@Override
			public void onFinish(boolean killing, String message) {
				// The user has already dismissed the kill message here. The activity closes
				// without building the list.
				if (killing) {// KILL!!!
					finish();
				}
				else {
					// アカウントリストの読込
					listView = (SortableListView) findViewById(android.R.id.list);
					listView.setDragListener(new DragListener());
					listView.setSortable(true);

					animReloading = AnimationUtils.loadAnimation(AccountListActivity.this, R.anim.anim_rotate);
					sharedPreference = PreferenceManager.getDefaultSharedPreferences(AccountListActivity.this);
					modeTextView = (TextView) findViewById(R.id.mode);
					modeTextView.setVisibility(View.GONE);

					// This must run before the adapter is filled below, because setData takes its
					// entries from myList.
					loadAccountList();
					final Shared shared = (Shared) getApplication();

					// カスタムフォントの取得
					iconFont = Typeface.createFromAsset(getAssets(), "fonts/IconFont.ttf");
					shared.setIconFont(iconFont);
			        
					// カスタムナビゲーションバーの表示
					nav = LayoutInflater.from(AccountListActivity.this).inflate(R.layout.account_list_nav, null);
					getSupportActionBar().setCustomView(nav);
					getSupportActionBar().setDisplayShowCustomEnabled(true);
					getSupportActionBar().setDisplayShowTitleEnabled(false);
		        	getSupportActionBar().setIcon(R.drawable.ic_launcher);
			        setupMenuButton(nav);
			        setupUI();

			        // adContainer and modeTextView must be set before checkForControlFlags runs
			        // below, because its callback uses both.
			        adContainer = (LinearLayout) findViewById(R.id.ad_container);
			        rewardAdContainer = (LinearLayout) findViewById(R.id.reward_ad_container);
			        shared.updateModeView(modeTextView);

					adapter = new AccountListAdapter(AccountListActivity.this);
					// refreshAccountProc is never changed from 1 in this class, so rows load one
					// at a time in getView. Any other value would load every account through
					// refreshAccountInfo first.
					if (refreshAccountProc == 1) {
						adapter.setData(myList);
						setListAdapter(adapter);
					}
					else {
						refreshAccountInfo();
					}
			        
					// With no stored accounts, the registration screen opens straight away.
					if (myList == null || myList.size() == 0) {
						startAccountRegActivity();
					}

					// リリースノートの表示
					AccountListActivity.this.showReleaseNote();

					// お知らせメッセージの取得
					loadInformationMessage();

					// アップデート情報チェック
					checkForUpdate();
					
					// 広告表示制御
					checkForControlFlags();

					// ストレージアクセス権
					Common.checkStoragePermission(AccountListActivity.this);
				}
			}});

		
	}
	@Override
	public void onResume() {
		super.onResume();

		Shared shared = (Shared) getApplication();

		// 復帰時にデータ更新
		My my = shared.getMy();
		// getMy is set when the friend list or browser is opened. Returning redraws the rows once,
		// and the value is then cleared.
		if (my != null) {
			adapter.notifyDataSetChanged();
		}
		shared.setMy(null);
	}
	@Override
	public void onPause() {
		super.onPause(); 
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;

   		// Item ids 1 to 3 mirror the add, refresh and settings buttons of the custom bar.
   		switch (item.getItemId()) {
    	case 1:
    		startAccountRegActivity();
    		break;
    	case 2:
    		if (refreshAccountProc == 1) {
    			for (My my: myList) {
    				// Marking rows for reload makes getView start a fresh load for each row on the
    				// next redraw.
    				my.setNeedReload(true);
    			}
    			adapter.notifyDataSetChanged();
    		}
    		else {
    			refreshAccountInfo();
    		}
    		break;
    	case 3:
			Intent intent = new Intent(AccountListActivity.this, PreferenceActivity.class);
			startActivityForResult(intent, 1);
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}
		return result;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Back is always consumed. While a repair runs it does nothing; otherwise it asks whether
		// to exit. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (repairRunning == false) {
				exitApp();
			}
			result = true;
		}
		
		return result;
	}


	@Override
	protected void onListItemClick(final ListView listView, View v, final int position, long id) {
		DialogUtil.showSelectionDialog("メニュー",
									   new String[] { "ダチ修理開始 (おまかせモード)", 
													  "ダチリスト表示 (こだわりモード)",
													  "マイページ",
													  "アカウント登録解除" },
									   new DialogUtil.SelectionDialogCallback() {
				public void onSelected(int index) {
					final My my = (My)listView.getItemAtPosition(position);
					switch (index) {
					case 0: {
						Shared shared = (Shared) getApplication();
						// With click mode "0", mode 3 is set before the confirmation, whatever
						// mode was set before.
						if ("0".equals(adClickMode)) {
							shared.setMode(3);
						}

						String msg = String.format("『%s』モードで『%s』のダチ修理を開始しますか？", shared.getModeName(), my.getAccount().getName());
						DialogUtil.showConfirmDialog(
								msg,
								new DialogUtil.DialogCallback(){
									public void onYes() {
										startAutoRepairTask(my);
									}
								}, AccountListActivity.this);
					}
					break;
					case 1:
						startFriendListActivity(my);
						break;
					case 2:
						startWebBrowserActivity(my);
						break;
					case 3:
						DialogUtil.showConfirmDialog(
						my.getAccount().getName() + "を登録解除しますか？",
						new DialogUtil.DialogCallback(){
							public void onYes() {
						    	AccountManager accountMan = new AccountManager(AccountListActivity.this);
						    	List<Account> accountList = accountMan.loadAccountList();
						    	// Accounts are matched by email from the end of the stored list,
						    	// and only the last match is removed.
						    	for (int i = accountList.size()-1; i >= 0; --i) {
						    		if (accountList.get(i).getEmail().equals(my.getAccount().getEmail())) {
						    			accountList.remove(i);
						    			break;
						    		}
						    	}
						    	accountMan.saveAccountList(accountList);
								
								// myList and the stored list are separate, so the account is
								// removed from both.
								myList.remove(my);
								adapter.setData(myList);
							}}, AccountListActivity.this);
						break;
					default:
						break;
					}
				}
			},
			this);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Request 1 is shared by the registration and preference screens. RESULT_OK adds the
	    // returned "account".
	    if (requestCode == 1) {
	        if (resultCode == RESULT_OK) {
	        	Account account = (Account) data.getSerializableExtra("account");
	        	
		    	AccountManager accountMan = new AccountManager(this);
		    	accountMan.addAccount(account);

		    	My my = new My(account);
		    	// myList and the adapter hold separate lists, so the new account goes into both.
		    	myList.add(my);
		    	adapter.add(my);
				adapter.notifyDataSetChanged();
	        }
	    }
	    else if (requestCode == 2) {
			Shared shared = (Shared) getApplication();
			// Request 2 is the friend list. Banner mode restarts the rotation because
			// startFriendListActivity removed the banner.
			if (shared.getAdType() == 2) {
				// リワード広告モード
				resetRewardAd();
			}
			// adBannerList is null until banner mode has been set up.
			else if (adBannerList != null) {
				// 現在の広告の削除
				adBannerList.get(adBannerIndex).delete();
				// 次の広告に移動する
				adBannerIndex = nextBannerAdIndex(0);
				// The rotation restarts from the first eligible entry.
				adBannerList.get(adBannerIndex).create();
			}
			shared.updateModeView(modeTextView);
			adapter.notifyDataSetChanged();
	    }
    }


    private void showReleaseNote() {
		int versionCode = Common.getVersionCode(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is -1 when nothing is stored, so the first launch always shows the note.
        int vc = sp.getInt("version_code", -1);

        // 前回の起動時と異なるバージョンならリリースノートを表示する
        if (versionCode != vc) {
        	String text = Common.loadTextFile(this, "release_note.txt");
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.release_note_dialog, (ViewGroup)findViewById(R.id.dialog_root));
			TextView note = v.findViewById(R.id.release_note);
			note.setMovementMethod(LinkMovementMethod.getInstance());
			note.setText(Html.fromHtml(text));

			DialogUtil.showCustomDialog("リリースノート", v, false, null, this);
        }
        // The current code is stored on every launch, so the note shows once per version change.
        sp.edit().putInt("version_code", versionCode).commit();
    }


	private void showInformationMessage(String messageText) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		if (!TextUtils.isEmpty(messageText)) {

			// The message must have the form "id|html". Without a "|" separator, temp[1] does not
			// exist.
			String[] temp = messageText.split("\\|");
			String id = temp[0];
			String msg = temp[1];
			String savedId = sp.getString("information_message_id",  null);
			// Each id is shown once. The id is stored whether or not the dialog appeared.
			if (!id.equals(savedId)) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.release_note_dialog, (ViewGroup)findViewById(R.id.dialog_root));
				TextView note = v.findViewById(R.id.release_note);
				note.setMovementMethod(LinkMovementMethod.getInstance());
				note.setText(Html.fromHtml(msg));
	
				DialogUtil.showCustomDialog("お知らせ", v, false, null, contextForDialog);
				
			}
	        sp.edit().putString("information_message_id", id).commit();
		}
	}
	@SuppressLint("NewApi")
	private void loadInformationMessage() {

		try {
			Net net = new Net();
			LoadInformationMessageTask task = new LoadInformationMessageTask(net, new LoadInformationMessageTask.Callback(){
				public void onFinish(String message) {
					showInformationMessage(message);
				}});
		    // From HONEYCOMB on, AsyncTask.execute runs tasks one after another. The thread pool
		    // lets the startup checks run side by side.
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
		    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
		    else {
		    	task.execute();
		    }
		}
		catch(Exception e) {
		}
	}


	/**
	 * Reports to cb once. It passes true only after the user dismisses the kill message. It passes
	 * false when the server does not ask to kill, or when the task cannot be started. The message
	 * passed to cb is always null.
	 */
	private void checkForKill(final CheckForKillTask.Callback cb) {

		try {
			Net net = new Net();
			CheckForKillTask task = new CheckForKillTask(net, new CheckForKillTask.Callback(){
				public void onFinish(boolean killing, String message) {
					if (killing) {
						DialogUtil.showMessageDialog(message, new DialogUtil.DialogCallback() {public void onOK() {if (cb != null) { cb.onFinish(true, null); } }}, contextForDialog);
					}
					else {
						if (cb != null) { cb.onFinish(false, null); }
					}
				}});
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
		    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
		    else {
		    	task.execute();
		    }
		}
		catch(Exception e) {
			if (cb != null) { cb.onFinish(false, null); }
		}
	}
	
	@SuppressLint("NewApi")
	private void checkForUpdate() {

		try {
			Net net = new Net();
			CheckForUpdateTask task = new CheckForUpdateTask(net, new CheckForUpdateTask.Callback(){
				public void onFinish(String versionText) {
					if (!TextUtils.isEmpty(versionText)) {
						String[] temp = versionText.split("\\|");
						// A non-numeric code becomes -1, which is never newer than the app.
						int versionCode = NumberUtils.toInt(temp[0], -1);
						String versionupMessage = temp[1];

						int appVersionCode = Common.getVersionCode(AccountListActivity.this);
						if (versionCode > appVersionCode) {
							LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
							View v = inflater.inflate(R.layout.release_note_dialog, (ViewGroup)findViewById(R.id.dialog_root));
							TextView note = v.findViewById(R.id.release_note);
							note.setMovementMethod(LinkMovementMethod.getInstance());
							note.setText(Html.fromHtml(versionupMessage));
				
							DialogUtil.showCustomDialog("アプリ更新のお知らせ", v, false, null, contextForDialog);
						}
					}
				}});
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
		    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
		    else {
		    	task.execute();
		    }
		}
		catch(Exception e) {
		}
	}

	private void setupMenuButton(View v) {

		TextView titleView = v.findViewById(R.id.title_and_version);
		titleView.setText(
				Html.fromHtml(
						String.format("ダチ修理&nbsp;&nbsp;<font color=\"#666666\">v%s</font>", Common.getVersionName(this))
						));
		btnAddAccount = v.findViewById(R.id.btn_add_account);
		btnAddAccount.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				startAccountRegActivity();
			}});

		btnRefresh = v.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
	    		if (refreshAccountProc == 1) {
	    			for (My my: myList) {
	    				my.setNeedReload(true);
	    			}
	    			adapter.notifyDataSetChanged();
	    		}
	    		else {
	    			refreshAccountInfo();
	    		}
			}});

		btnPreference = v.findViewById(R.id.btn_preference);
		btnPreference.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountListActivity.this, PreferenceActivity.class);
				startActivityForResult(intent, 1);
			}});
	}

	protected void startAutoRepairTask(final My my) {
		final Shared shared = (Shared) getApplication();

		String msg = String.format("『%s』のダチを修理中...", my.getAccount().getName());
		final ProgressDialog progress = DialogUtil.showProgressDialog(msg, "ダチ修理を中止する。", new DialogUtil.ProgressButtonCallback() {
			public void onClick() {
				DialogUtil.showProgressDialog("ダチ修理を中止しています・・・", AccountListActivity.this);
				// abort only requests the stop. The progress dialog is hidden in onFinish.
				autoRepairFriendTask.abort();
			}}, this);

		AutoRepairFriendParameter param = AutoRepairFriendParameterManager.loadAutoRepairFriendParameter(AccountListActivity.this);

		// 動作モードごとの修理間隔(ミリ秒)
		int mode = shared.getMode();
		// Mode 1 and unknown modes wait 1500 ms between repairs, mode 2 waits 500 ms, and mode 3
		// waits 100 ms.
		switch (mode) {
		case 1:
			param.setInterval(1500);
			break;
		case 2:
			param.setInterval(500);
			break;
		case 3:
			param.setInterval(100);
			break;
		default:
			param.setInterval(1500);
			break;
		}
		autoRepairFriendTask = new AutoRepairFriendTask(my, param, new AutoRepairFriendTask.Callback(){
			public void onProgress(String message) {
				String msg = String.format("『%s』のダチを修理中...(%s)", my.getAccount().getName(), message);
				progress.setMessage(msg);
			}

			public void onFinish(AutoRepairFriendEngine.AUTO_REPAIR_RESULT result) {

				if (shared.getAdType() == 2) {
					// リワード広告モード
					resetRewardAd();
				}
				// adBannerList is null until banner mode has been set up.
				else if (adBannerList != null) {
					hideForceAd();

					// 広告の種類を次のものに変える
					cycleAd();
				}

				// The mode falls back to 1 after every run, so mode 3 lasts for one repair.
				shared.setMode(1);
				shared.updateModeView(modeTextView);

				repairRunning = false;
				adapter.notifyDataSetChanged();

				DialogUtil.hideProgressDialog();						
				String message = "のダチ修理が完了しました!";
				if (result == AutoRepairFriendEngine.AUTO_REPAIR_RESULT.ABORT) {
					message = "のダチ修理を中止しました!";
				}
				DialogUtil.showMessageDialog(
						my.getAccount().getName() + message,
						new DialogUtil.DialogCallback(){
							public void onOK() {
								showInterstitial(adInterstitialList, false);

							}}, AccountListActivity.this);
			}});
		// repairRunning blocks the back key until onFinish clears it.
		repairRunning = true;
		autoRepairFriendTask.execute();
		
		// The temporary banner is shown only in banner mode with forceBannerAd set to 1. It is
		// removed again in onFinish.
		if (shared.getAdType() == 1) {
			if (forceBannerAd == 1) {
				showForceAd(1);
			}
		}
	}
	

	/**
	 * アカウント一覧を再読み込み
	 */
	private void reload() {
		// loadAccountList appends, so the list is emptied first.
		myList.clear();
		loadAccountList();
		if (refreshAccountProc == 1) {
			for (My my: myList) {
				my.setNeedReload(true);
			}

			adapter.setData(myList);
			adapter.notifyDataSetChanged();
			return;
		}
		else {
			refreshAccountInfo();
		}
	}

	private void setupUI() {
		
		// アカウント一覧インポートボタン
		Button btnImport = (Button) findViewById(R.id.btn_import_account_list);
		btnImport.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				showImportDialog();
			}});
		
		// アカウント一覧エクスポートボタン
		Button btnExport = (Button) findViewById(R.id.btn_export_account_list);
		btnExport.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				showExportDialog();
			}});

		// アカウント一覧ヘルプボタン
		Button btnHelp = (Button) findViewById(R.id.btn_account_list_help);
		btnHelp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				showHelp();
			}});
}
	private void showHelp() {
    	String text = Common.loadTextFile(this, "account_help.txt");
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.help_dialog, (ViewGroup)findViewById(R.id.dialog_root));
		TextView note = v.findViewById(R.id.help_text);
		note.setMovementMethod(LinkMovementMethod.getInstance());
		note.setText(Html.fromHtml(text));

		DialogUtil.showCustomDialog("アカウント共有機能について", v, false, null, this);
	}
	private void showImportDialog() {

		final AccountManager am = new AccountManager(this);
		final List<String> fileList = am.getExportedAccountFileList();
		DialogUtil.showSingleChoiceDialog2("アカウントリストのインポート",
				fileList.toArray(new String[0]), -1, "選択",
				new DialogUtil.SelectionDialogCallback() {
					public void onSelected(int index) {
						// A negative index means no file was chosen, so the dialog reopens.
						if (index < 0) {
							DialogUtil.showMessageDialog("ファイルを選択してください。", new DialogUtil.DialogCallback() {
								public void onOK() {
									showImportDialog();
								}}, AccountListActivity.this);
							return;
						}
						
						final String fileName = fileList.get(index);
						String message = String.format("『%s』をインポートしますか？", fileName);
						DialogUtil.showConfirmDialog(message, new DialogUtil.DialogCallback(){
							public void onYes() {
								try {
									am.importAccountList(
											fileName,
											new AccountManager.AccountImportHook() {
												public Account hook(Account account) {
													// Imported accounts carry none of these per-account
													// settings; they are cleared before import.
													account.setAutoBattleParam(null);
													account.setNoRepairList(null);
													account.setBrowserParameter(null);
													account.setPrivateBookmarks(null);
													account.setPartsSets(null);
													account.setAvatarPartsSets(null);
													return account;
												}});
									DialogUtil.showMessageDialog("アカウントリストをインポートしました。", null, AccountListActivity.this);
									reload();
								}
								catch (Exception e) {
									DialogUtil.showMessageDialog("アカウントリストのインポート失敗しました。", null, AccountListActivity.this);
								}
							}}, AccountListActivity.this);
					}
				}, "削除", new DialogUtil.SelectionDialogCallback() {
					public void onSelected(int index) {
						if (index < 0) {
							DialogUtil.showMessageDialog("ファイルを選択してください。", new DialogUtil.DialogCallback() {
								public void onOK() {
									showImportDialog();
								}}, AccountListActivity.this);
							return;
						}

						final String fileName = fileList.get(index);
						String message = String.format("『%s』を削除しますか？", fileName);
						DialogUtil.showConfirmDialog(message, new DialogUtil.DialogCallback(){
							public void onYes() {
								am.deleteExportedFile(fileName);
								
								DialogUtil.showMessageDialog(String.format("『%s』を削除しました。", fileName), null, AccountListActivity.this);
							}}, AccountListActivity.this);
					}
				},
				this);
	}
	private void exportAccount(final AccountManager am, final String fn) {

		// Yes exports encrypted and No exports in plain form. Failures only show a message.
		DialogUtil.showConfirmDialog("暗号化してエクスポートしますか？",
				new DialogUtil.DialogCallback(){
					public void onYes() {
						try {
							am.exportAccountList(fn);
							DialogUtil.showMessageDialog("アカウントリストを暗号化してエクスポートしました。", null, AccountListActivity.this);
						}
						catch (Exception e) {
							DialogUtil.showMessageDialog("アカウントリストのエクスポートに失敗しました。", null, AccountListActivity.this);
						}
					}
					public void onNo() {
						try {
							am.exportAccountListNoEncrypt(fn);
							DialogUtil.showMessageDialog("アカウントリストを暗号化せずにエクスポートしました。", null, AccountListActivity.this);
						}
						catch (Exception e) {
							DialogUtil.showMessageDialog("アカウントリストのエクスポートに失敗しました。", null, AccountListActivity.this);
						}
					}}, AccountListActivity.this);
	}
	private void showExportDialog() {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
		String timestamp = df.format(new Date());
		// The default name ends with the current time as 14 digits, from year down to second.
		String fileName = String.format("ｱｶｳﾝﾄﾘｽﾄ_ﾀﾞﾁ修_%s", timestamp);
		DialogUtil.showPromptDialog("アカウントリストのエクスポート",
				"<font color=\"yellow\">保存するファイル名を入力してください。</font><br>" +
				"<font color=\"red\">※アカウントリストは暗号化されて保存されます。</font><br>" +
				"<font color=\"red\">※保存したアカウントリストは他のEXAMPLESOFT製アプリでインポートできます。</font>",
				fileName,
				new DialogUtil.PromptDialogCallback() {
					public void onOK(final String value) {

						// An empty name shows the message and reopens the prompt.
						if (TextUtils.isEmpty(value)) {
							DialogUtil.showMessageDialog("保存するファイル名を入力してください。", null, AccountListActivity.this);
							showExportDialog();
						}
						else {
							final AccountManager am = new AccountManager(AccountListActivity.this);
							if (am.accountListFileExists(value)) {
								DialogUtil.showConfirmDialog(
										value + "は既に存在しています。上書きしますか？",
										new DialogUtil.DialogCallback(){
											public void onYes() {
												exportAccount(am, value);
											}
										}, AccountListActivity.this);
							}
							else {
								exportAccount(am, value);
							}
						}
					}
					public void onCancel() {
					}
				}, AccountListActivity.this);
	}




    /**
     * Keeps myList in drag order while a row moves, and stores that order when the drag ends.
     */
    class DragListener extends SortableListView.SimpleDragListener {
    	@Override
    	public int onStartDrag(int position) {
    		System.out.println("position:"+position);
    		// getView draws the row at mDraggingPosition invisible while it is dragged.
    		mDraggingPosition = position;
            listView.invalidateViews();
            return position;
        }

        @Override
        public int onDuringDrag(int positionFrom, int positionTo) {
            // Negative positions, or no move, leave the list unchanged.
            if (positionFrom < 0 || positionTo < 0 || positionFrom == positionTo)
                return positionFrom;

            // Moves the entry at positionFrom to positionTo and shifts the entries between by one.
            // Example: [A,B,C,D] from 1 to 3 gives [A,C,D,B]. From 3 to 1 it gives [A,D,B,C].
            if (positionFrom < positionTo) {
                int tmpFrom = positionFrom;
                int tmpTo = positionTo;
                My data = myList.get(tmpFrom);
                for (int i = tmpFrom; i < tmpTo; ) {
                    myList.set(i, myList.get(++i));
                }
                myList.set(tmpTo, data);
            } else if (positionFrom > positionTo) {
                int tmpFrom = positionTo;
                int tmpTo = positionFrom;
                My data = myList.get(tmpTo);
                for (int i = tmpTo; i > tmpFrom; ) {
                    myList.set(i, myList.get(--i));
                }
                myList.set(tmpFrom, data);
            }
            adapter.setData(myList);
            adapter.notifyDataSetChanged();
            mDraggingPosition = positionTo;
            listView.invalidateViews();
            return positionTo;
        }
        
    	@Override
    	public boolean onStopDrag(int positionFrom, int positionTo) {
            adapter.setData(myList);
            adapter.notifyDataSetChanged();
            mDraggingPosition = -1;
            listView.invalidateViews();

        	// The stored account list is rebuilt from myList, so the drop order becomes the saved
        	// order.
        	List<Account> accountList = new ArrayList<Account>();
    		for (My my: myList) {
    			accountList.add(my.getAccount());
    		}

        	AccountManager accountMan = new AccountManager(AccountListActivity.this);
    		accountMan.saveAccountList(accountList);
    		
    		return super.onStopDrag(positionFrom, positionTo);
    	}
    }	


    
	/**
	 * アカウント一覧の読み込み
	 */
	protected void loadAccountList() {
    	// Appends to myList without clearing it. Each row starts marked for reload.
    	AccountManager accountMan = new AccountManager(this);
    	List<Account> accountList = accountMan.loadAccountList();
    	for (Account account: accountList) {
    		My my = new My(account);
    		my.setNeedReload(true);
    		myList.add(my);
    	}
	}
	protected void refreshAccountInfo() {
    	DialogUtil.showProgressDialog("アカウント情報を読み込んでいます。\nしばらくお待ちください・・・", this);
		// Rows are unmarked so that getView does not start its own loads while the batch task
		// runs.
		for (My my: myList) {
			my.setNeedReload(false);
		}

   		RefreshAccountInfoTask2 task = new RefreshAccountInfoTask2(this, myList, new RefreshAccountInfoTaskCallback2() {
				public void onProgress(List<My> myList) {
				}

				public void onFinish(List<My> myList) {
					DialogUtil.hideProgressDialog();
					
					adapter.setData(myList);
					setListAdapter(adapter);
				}
				public void onError(List<My> myList, int errorCode) {
					DialogUtil.hideProgressDialog();
					
					DialogUtil.showMessageDialog("エラーが発生しました。(" + errorCode + ")", null, AccountListActivity.this);
				}});

		// 取得する情報のフラグ
    	int flags = 9;
		// flags start at 9. show_repair_me adds 0x10 and show_repair_status adds 0x40, so both on
		// give 0x59 (89). getView builds the same flags.
		boolean showRepairMe = sharedPreference.getBoolean("show_repair_me", false);
		if (showRepairMe) {
			flags |= 0x10;
		}
		boolean showRepairStatus = sharedPreference.getBoolean("show_repair_status", false);
		if (showRepairStatus) {
			flags |= 0x40;
		}
		
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
	    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flags);
	    }
	    else {
	    	task.execute(flags);
	    }
	}

	
	/**
	 * アカウントデータのクリア
	 */
	protected void resetAccountData() {
		SharedPreferences sharedprefarence = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedprefarence.edit();

		// Only the "accounts" key is removed.
		editor.remove("accounts");
		editor.commit();
	}
	
	/**
	 * アカウント登録画面のスタート
	 */
	protected void startAccountRegActivity() {
		Intent intent = new Intent(AccountListActivity.this, AccountRegisterActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * ダチリスト画面のスタート
	 */
	protected void startFriendListActivity(My my) {
		Shared shared = (Shared) getApplication();
		shared.setMy(my);

		Intent intent = new Intent(AccountListActivity.this, FriendListActivity.class);
		intent.putExtra("mode", shared.getMode());
		startActivityForResult(intent, 2);

		// The banner is removed while the friend list is open and recreated on return with request
		// code 2. adBannerList is null until banner mode has been set up.
		if (adBannerList != null) {
			adBannerList.get(adBannerIndex).delete();
		}
	}
	
	/**
	 * WebBrowserActivityのスタート
	 */
	protected void startWebBrowserActivity(My my) {
		Shared shared = (Shared) getApplication();
		shared.setMy(my);
		shared.setOther(null);

		Intent intent = new Intent(AccountListActivity.this, WebBrowserActivity.class);
		// mypageDisableAd comes from entry 5 of the control flags. It is false until they arrive.
		intent.putExtra("disableAd", mypageDisableAd);
		startActivity(intent);
	}
	
	

	/**
	 * アカウントの削除
	 */
	protected void deleteAccount(final My my) {
		DialogUtil.showConfirmDialog(
				my.getAccount().getName() + "を削除しますか？",
				new DialogUtil.DialogCallback(){
					public void onYes() {
				    	AccountManager accountMan = new AccountManager(AccountListActivity.this);
				    	List<Account> accountList = accountMan.loadAccountList();
				    	for (int i = accountList.size()-1; i >= 0; --i) {
				    		if (accountList.get(i).getEmail().equals(my.getAccount().getEmail())) {
				    			accountList.remove(i);
				    			break;
				    		}
				    	}
				    	accountMan.saveAccountList(accountList);
						
						myList.remove(my);
						adapter.setData(myList);
						adapter.notifyDataSetChanged();
					}}, AccountListActivity.this);
	}




	/**
	 * アプリを終了する。
	 */
	protected void exitApp() {
		DialogUtil.showConfirmDialog(
				"アプリを終了しますか？",
				new DialogUtil.DialogCallback(){
					public void onYes() {
						finish();
					}}, AccountListActivity.this);
	}


	protected void updateListItem(View view, My my) {
		TextView nickNameText = view.findViewById(R.id.nickname);
		TextView emailText = view.findViewById(R.id.email);
		TextView levelText = view.findViewById(R.id.level);
		ImageView avatarImage = view.findViewById(R.id.avatar_image);
		TextView numFriendsText = view.findViewById(R.id.num_friends);
		TextView numRepairText = view.findViewById(R.id.num_repair);
		TextView numUnrepairText = view.findViewById(R.id.num_unrepair);
		TextView numSuspendText = view.findViewById(R.id.num_suspend);
		TableLayout repairInfoView = view.findViewById(R.id.repair_info);
		
		try {
			String nickName = my.getAccount().getName();
			if (nickName == null) {
				nickNameText.setText("不明（再読み込みしてください。");
			}
			else {
				nickNameText.setText(Html.fromHtml(nickName));
			}
		}
		catch (Exception e) {
			nickNameText.setText("エラー（再読み込みしてください。");
		}
		emailText.setText(my.getAccount().getEmail());
		levelText.setText(String.format("LV.%d", my.getLevel()));
		avatarImage.setImageBitmap(my.getAvatarImage());

		boolean showRepairStatus = sharedPreference.getBoolean("show_repair_status", false);
		if (showRepairStatus) {
			int numTotalFriend = my.getNumTotalFriend();
			int numRepair = my.getNumRepair();
			int numUnrepair = my.getNumUnrepair();
			int numSuspend = my.getNumSuspend();

			// "%4d" pads to four characters, so 7 becomes "   7" and the columns line up.
			numFriendsText.setText(String.format("%4d", numTotalFriend));
			numRepairText.setText(String.format("%4d", numRepair));
			numUnrepairText.setText(String.format("%4d", numUnrepair));
			numSuspendText.setText(String.format("%4d", numSuspend));
			repairInfoView.setVisibility(View.VISIBLE);
		}
		else {
			repairInfoView.setVisibility(View.GONE);
			// The texts are cleared too, so a reused row shows no old counts.
			numFriendsText.setText("");
			numRepairText.setText("");
			numUnrepairText.setText("");
			numSuspendText.setText("");
		}
		
	}
	
	public class AccountListAdapter extends ArrayAdapter<My> {
		private final LayoutInflater mInflater;

		public AccountListAdapter(Context context) {
			// The layout id given here is not used for rows, because getView inflates
			// account_list_item.
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the contents with the entries of data. A null value leaves the adapter empty.
		 */
		public void setData(List<My> data) {
			clear();
			if (data != null) {
				for (My my: data) {
					add(my);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.account_list_item, parent, false);
			} else {
				view = convertView;
			}

			final My my = getItem(position);
			Account account = my.getAccount();
			// The email tag records which account a recycled view shows now. The callbacks check it
			// before drawing into the view.
			view.setTag(account.getEmail());
			if (my.isNeedReload()) {
				// This is cleared before the task starts, so later getView calls for the same row
				// do not start a second load.
				my.setNeedReload(false);

				((TextView)view.findViewById(R.id.nickname)).setText("読み込み中...");
				ImageView avatarImage = view.findViewById(R.id.avatar_image);
				ProgressBar waitProgress = view.findViewById(R.id.wait);
				avatarImage.setVisibility(View.GONE);
				waitProgress.setVisibility(View.VISIBLE);

				final View rowView = view;
				RefreshAccountInfoTask task = new RefreshAccountInfoTask(AccountListActivity.this, my,
						new RefreshAccountInfoTaskCallback(){
					public void onFinish(My my) {
						my.setNeedReload(false);
						
						if (my.getAccount().getEmail().equals(rowView.getTag())) {
							updateListItem(rowView, my);
						}

						ProgressBar progress = rowView.findViewById(R.id.progress);
						ProgressBar waitProgress = rowView.findViewById(R.id.wait);
						ImageView avatarImage = rowView.findViewById(R.id.avatar_image);
						progress.setVisibility(View.GONE);
						waitProgress.setVisibility(View.GONE);
						avatarImage.setVisibility(View.VISIBLE);
					}
					public void onError(My my, int errorCode) {
						my.setNeedReload(false);

						if (my.getAccount().getEmail().equals(rowView.getTag())) {
							updateListItem(rowView, my);

							TextView levelText = rowView.findViewById(R.id.level);
							// errorCode -2 marks an access restriction. All other codes get the retry
							// message.
							if (errorCode == -2) {
								levelText.setText("アクセス制限中です...");
							}
							else {
								levelText.setText("読み込みができませんでした。時間をおいて再読み込みをしてください。");
							}
						}
						ProgressBar progress = rowView.findViewById(R.id.progress);
						ProgressBar waitProgress = rowView.findViewById(R.id.wait);
						ImageView avatarImage = rowView.findViewById(R.id.avatar_image);
						progress.setVisibility(View.GONE);
						waitProgress.setVisibility(View.GONE);
						avatarImage.setVisibility(View.VISIBLE);
					}
					public void onProgress(My my) {
						if (!my.getAccount().getEmail().equals(rowView.getTag())) {
							return;
						}
						updateListItem(rowView, my);
						ProgressBar progress = rowView.findViewById(R.id.progress);
						progress.setMax(my.getNumTotalFriend());
						// Progress counts repaired, suspended and unrepaired friends against the
						// total.
						progress.setProgress(my.getNumRepair() + my.getNumSuspend() + my.getNumUnrepair());
						progress.setVisibility(View.VISIBLE);
					}
					});
				
				// 取得する情報のフラグ
				int flags = 9;
				boolean showRepairMe = sharedPreference.getBoolean("show_repair_me", false);
				if (showRepairMe) {
					flags |= 0x10;
				}
				boolean showRepairStatus = sharedPreference.getBoolean("show_repair_status", false);
				try {
					if (showRepairStatus) {
						flags |= 0x40;
					}
				    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flags);
				    }
				    else {
				    	task.execute(flags);
				    }
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				updateListItem(view, my);
			}
			
			// This is applied on every bind because views are recycled.
			view.setVisibility(position == mDraggingPosition ? View.INVISIBLE : View.VISIBLE);			
			return view;
	}
}

	/**
	 * Decides whether banners of adType may show. adType is "1" or "2", the same keys adClicked
	 * writes. With adIntervalEnable 0 every type passes. With adIntervalMin -1, a click blocks the
	 * type for as long as its flag in the shared suspend array stays set. Otherwise a click blocks
	 * it for adIntervalMin minutes.
	 */
	private boolean checkAdTime(String adType) {
		boolean ret = true;
		
		if (adIntervalEnable != 0) {
			if (adIntervalMin == -1) {
				Shared shared = (Shared)getApplication();
				boolean[] suspend = shared.getAdSuspend();
				if (suspend[Integer.parseInt(adType)]) {
					ret = false;
				}
			}
			else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// 0 means no click has been recorded for this type, so it passes.
				long adtime = prefs.getLong("adtime" + adType, 0);
				if (adtime != 0) {
					// Converts minutes to milliseconds in int arithmetic. For example, 30 gives
					// 1,800,000 ms, so a click at time T blocks until T + 1,800,000. adIntervalMin
					// must stay below 35791 for the product to fit in an int.
					adtime = adtime + (adIntervalMin * 60 * 1000);
					long now = new Date().getTime();
					// A time equal to the deadline still counts as blocked.
					if (now <= adtime) {
						ret = false;
					}
				}
			}
		}

		return ret;
	}

	// 広告クリック時に呼び出されるエントリー
	private void adClicked() {
		// Any temporary banner is removed first, so the rotation banner created below is the only
		// one in adContainer.
		hideForceAd();

		Shared shared = (Shared)getApplication();
		// Clicks change the rotation only in banner mode (adType 1).
		if (shared.getAdType() == 1) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// 現在の広告が表示禁止対象となる場合は、広告を表示できなくする
			if (adIntervalMin == -1) {
				// Indexes 1 and 2 of the suspend array match the "1" and "2" keys that checkAdTime
				// reads.
				if (adBannerList.get(adBannerIndex) instanceof AdmobBannerAd) {
					boolean[] suspend = shared.getAdSuspend();
					suspend[1] = true;
					shared.setAdSuspend(suspend);
				}
				else if (adBannerList.get(adBannerIndex) instanceof ZucksBannerAd) {
					boolean[] suspend = shared.getAdSuspend();
					suspend[2] = true;
					shared.setAdSuspend(suspend);
				}
			}
			else {
				if (adBannerList.get(adBannerIndex) instanceof AdmobBannerAd) {
					long time = new Date().getTime();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("adtime" + "1", time);
					editor.commit();
				}
				else if (adBannerList.get(adBannerIndex) instanceof ZucksBannerAd) {
					long time = new Date().getTime();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("adtime" + "2", time);
					editor.commit();
				}
			}

			adBannerList.get(adBannerIndex).delete();
			
			// The search starts one past the clicked entry, so another eligible banner is
			// preferred over the one just clicked.
			adBannerIndex = nextBannerAdIndex(adBannerIndex + 1);
			adBannerList.get(adBannerIndex).create();
		
			// With click mode "1", each click also moves to the next mode.
			if ("1".equals(adClickMode)) {
				// 広告クリック時に動作モードを変更する場合
				shared.incrementMode();
				shared.updateModeView(modeTextView);
			}
		}
	}
	
	// 広告の切り替え
	private void cycleAd() {
		// Removes any temporary banner and advances the rotation to the next eligible entry after
		// the current one.
		hideForceAd();
		
		adBannerList.get(adBannerIndex).delete();
		
		adBannerIndex = nextBannerAdIndex(adBannerIndex + 1);
		adBannerList.get(adBannerIndex).create();
	}
	
	private void hideForceAd() {
		// 一時広告を削除する
		if (forceAd != null) {
			forceAd.delete();
			forceAd = null;
		}
	}	
	// 強制広告の表示
	private void showForceAd(int adType) {

		// The rotation banner is deleted as well, so the temporary banner stays alone in
		// adContainer until cycleAd recreates the rotation.
		hideForceAd();
		adBannerList.get(adBannerIndex).delete();

		// adType 1 shows an AdmobBannerAd. Any other value shows a NoAd.
		if (adType == 1) {
			forceAd = new AdmobBannerAd(this, ADMOB_BANNER_UNIT_ID, adContainer, new AdmobBannerAd.OnClickCallback() {
				public void onClick() {
					adClicked();
				}});
			forceAd.create();
		}
		else {
			forceAd = new NoAd(this, adContainer, new IAd.OnClickCallback() {
				public void onClick() {
					adClicked();
				}});
			forceAd.create();
		}

		// 一時広告の表示時間を設定する
		if (forceBannerAdDisplayTimeSec > 0) {
			final IAd shownAd = forceAd;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only while this temporary banner is still shown. onFinish may have cycled already.
					if (forceAd == shownAd) {
						cycleAd();
					}
				}}, forceBannerAdDisplayTimeSec * 1000);
		}
	}

	@SuppressLint("NewApi")
	private void checkForControlFlags() {
		Net net = new Net();
		
		CheckForControlFlagTask task = new CheckForControlFlagTask(this, net, new CheckForControlFlagTask.Callback(){
			public void onFinish(String[] flags) {

				// flags needs at least ten entries: 0 disables ads, 1 is the click mode, 2 is the
				// banner mode string, 3 is the ad type, 4 is the banner type, 5 disables ads in
				// the browser, 6 is the force banner switch, 7 is the force banner seconds, 8
				// enables the interval, and 9 is the interval in minutes. Entries 3, 4 and 6 to 9
				// must parse as ints.
				boolean disableAd = "1".equals(flags[0]);
				mypageDisableAd = "1".equals(flags[5]);
				adClickMode = flags[1];
				final String adMode = flags[2];
				int adType = Integer.parseInt(flags[3]);
				int adBannerType = Integer.parseInt(flags[4]);
				forceBannerAd = Integer.parseInt(flags[6]);
				forceBannerAdDisplayTimeSec = Integer.parseInt(flags[7]);
				adIntervalEnable = Integer.parseInt(flags[8]);
				adIntervalMin = Integer.parseInt(flags[9]);
				
				Shared shared = (Shared)getApplication();
				shared.setAdType(adType);

				// Only adType 1 uses banners. Any other value switches to reward-video mode, and
				// createAd is not called.
				if (adType == 1)  {
					adContainer.setVisibility(View.VISIBLE);
					modeTextView.setVisibility(View.GONE);
					
					shared.updateModeView(modeTextView);
					
					createAd(disableAd, adMode, adBannerType);
				}
				else {
					resetRewardAd();

					rewardAdContainer.setVisibility(View.VISIBLE);

					// 動作モード表示を行う
					modeTextView.setVisibility(View.VISIBLE);
					shared.updateModeView(modeTextView);

					createRewardVideoAd(disableAd);
				}


			}});
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
	    	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
	    else {
	    	task.execute();
	    }
	}
	
	private void confirmRewardAd() {
		final String msg = "短い動画を最後まで見ると『高速モード』をゲットできます！";
		DialogUtil.showSelectionDialog(msg, new String[] { "動画を見て『高速モード』をゲット！", "キャンセル"}, new DialogUtil.SelectionDialogCallback(){
			public void onSelected(int index) {
				if (index == 0) {
					showRewardVideo();
				}
			}}, this);
	}
	private void createRewardVideoAd(boolean disableAd) {
		if (disableAd != true) {
			adRewardVideoList = new ArrayList<IRewardVideoAd>();

			IRewardVideoAd rewardVideoAdmob = new AdmobRewardVideoAd(this, ADMOB_APP_ID, ADMOB_REWARD_VIDEO_UNIT_ID);
			rewardVideoAdmob.load();
			adRewardVideoList.add(rewardVideoAdmob);
			
			Button btnStartRewardConfirm = (Button) this.findViewById(R.id.btn_reward_ad_confirm);
			btnStartRewardConfirm.setTypeface(iconFont);
			String text = (String) btnStartRewardConfirm.getText();
			// The prepended glyph only renders because iconFont was set on the button just above.
			btnStartRewardConfirm.setText(Html.fromHtml("&#xF013") + text);
			btnStartRewardConfirm.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					confirmRewardAd();
				}});
		}
	}

	/**
	 * Builds the banner rotation from adMode, with one character per group of entries. Each digit
	 * is a bit mask. 0 adds a NoAd. Bit 0 (1) adds an AdmobBannerAd plus an interstitial. Bit 1
	 * (2) adds a NoAd. Bit 3 (8) adds a ZucksBannerAd plus an interstitial. Bit 2 (4) adds
	 * nothing. Example: "19" yields banners [Admob, Admob, Zucks] and interstitials [Admob, Admob,
	 * Zucks].
	 */
	private void createAd(boolean disableAd, final String adMode, int adBannerType) {
		adBannerList = new ArrayList<IAd>();
		adInterstitialList = new ArrayList<IInterstitialAd>();

		if (disableAd == true) {
			IAd ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
				public void onClick() {
					adClicked();
				}});
			adBannerList.add(ad);
			// A null interstitial list makes showInterstitial go straight to its finish handling.
			adInterstitialList = null;
		}
		else {
			for (int i = 0; i < adMode.length(); ++i) {
				
				String c = String.valueOf(adMode.charAt(i));
				int bits;
				if ("R".equals(c)) {
					// "R" maps r to a mask: 1 gives 1, 2 gives 8, and any other value gives 0.
					int r = Common.getRandom(3, 1);
					if (r == 1) {
						bits = 1;
					}
					else if (r == 2) {
						bits = 8;
					}
					else {
						bits = 0;
					}
				}
				else {
					// Any character other than a digit or "R" throws NumberFormatException here.
					bits = Integer.valueOf(c);
				}
				
				if (bits == 0) {
					IAd ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
						public void onClick() {
							adClicked();
						}});
					adBannerList.add(ad);
				}
				if (((bits >> 0) & 1) != 0) {
					IAd bannerAdmob = new AdmobBannerAd(this, ADMOB_BANNER_UNIT_ID, adBannerType, adContainer, new AdmobBannerAd.OnClickCallback() {
						public void onClick() {
							adClicked();
						}});
					adBannerList.add(bannerAdmob);

					IInterstitialAd interstitialAdmob = new AdmobInterstitialAd(this, ADMOB_INTERSTITIAL_UNIT_ID);
					interstitialAdmob.requestNewInterstitial();
					adInterstitialList.add(interstitialAdmob);
				}
				if (((bits >> 1) & 1) != 0) {
					IAd ad = new NoAd(this, adContainer, new IAd.OnClickCallback() {
						public void onClick() {
							adClicked();
						}});
					adBannerList.add(ad);
				}
				if (((bits >> 3) & 1) != 0) {
					IAd bannerZucks = new ZucksBannerAd(this, ZUCKS_BANNER_FRAME_ID, adBannerType, adContainer, new ZucksBannerAd.OnClickCallback() {
						public void onClick() {
							adClicked();
						}
						// A failing Zucks banner moves the rotation on instead of leaving the
						// container empty.
						public void onError() {
							// 現在の広告の削除
							cycleAd();
						}});
					adBannerList.add(bannerZucks);
					
					IInterstitialAd interstitialZucks = new ZucksInterstitialAd(this, ZUCKS_INTERSTITIAL_FRAME_ID);
					interstitialZucks.requestNewInterstitial();
					adInterstitialList.add(interstitialZucks);
				}
			}
		}
		
		// adBannerList must hold at least one entry at this point, because nextBannerAdIndex and
		// get both read from it.
		adBannerIndex = nextBannerAdIndex(0);
		adBannerList.get(adBannerIndex).create();
	}

	/**
	 * Returns the first banner index at or after index that may be shown, wrapping past the end to
	 * 0. Entries that are neither AdmobBannerAd nor ZucksBannerAd always qualify. Those two
	 * qualify only when checkAdTime passes for "1" or "2". Example: with [AdmobBannerAd, NoAd,
	 * ZucksBannerAd], index 3 wraps to 0. If "1" is blocked, the result is 1.
	 */
	private int nextBannerAdIndex(int index) {
		while (true) {
			if (index > adBannerList.size() - 1) {
				index = 0;
			}
			if (adBannerList.get(index) instanceof AdmobBannerAd) {
				if (checkAdTime("1")) {
					break;
				}
			}
			else if (adBannerList.get(index) instanceof ZucksBannerAd) {
				if (checkAdTime("2")) {
					break;
				}
			}
			else {
				break;
			}
			++index;
		}
		
		return index;
	}

	/**
	 * Shows one randomly chosen interstitial if it is loaded. When bFinish is true, the activity
	 * finishes in every branch: after the ad closes, when show returns false, or when nothing can
	 * be shown.
	 */
	private void showInterstitial(final List<IInterstitialAd> adList, final boolean bFinish) {
		if (adList != null && adList.size() > 0) {
			int index = Common.getRandom(adList.size()-1, 0);
			final IInterstitialAd adInterstitial = adList.get(index);
			if (adInterstitial != null && adInterstitial.isLoaded()) {
				adInterstitial.setAdClosedCallback(new IInterstitialAd.OnAdClosedCallback() {
					public void onAdClosed() {
						// 再度リロードする
						adInterstitial.requestNewInterstitial();
						if (bFinish) {
							finish();
						}
					}});
				if (!adInterstitial.show(this)) {
					if (bFinish) {
						finish();
					}
				}
			}
			else {
				if (bFinish) {
					finish();
				}
			}
		}
		else {
			if (bFinish) {
				finish();
			}
		}
	}

	/**
	 * When the chosen video is not loaded, the reward is granted at once and a load is started for
	 * next time.
	 */
	private void showRewardVideo() {
		if (adRewardVideoList != null && adRewardVideoList.size() > 0) {
			int index = Common.getRandom(adRewardVideoList.size()-1, 0);
			final IRewardVideoAd adRewardVideo = adRewardVideoList.get(index);
			if (adRewardVideo != null && adRewardVideo.isLoaded()) {
				adRewardVideo.setAdRewardCallback(new IRewardVideoAd.OnAdRewardCallback() {
					public void onAdReward() {
						rewardedProc();
					}});
				if (!adRewardVideo.show(this)) {
				}
			}
			else {
				// ロードされていない場合は、ロードして動画視聴完了したとみなして報奨を与える
				adRewardVideo.load();
				rewardedProc();
			}
		}
	}
	/**
	 * Mode 3 lasts until resetRewardAd sets mode 1. That happens after each repair run and on
	 * return from the friend list.
	 */
	private void rewardedProc() {
		hideRewardAdContainer();

		Shared shared = (Shared)getApplication();
	
		shared.setMode(3);
		shared.updateModeView(modeTextView);

		DialogUtil.showMessageDialog("高速モードをゲットしました！！", new DialogUtil.DialogCallback(){
			public void onOK() {
			}}, this);
	}
	private void showRewardAdContainer() {
		rewardAdContainer.setVisibility(View.VISIBLE);
	}
	private void hideRewardAdContainer() {
		rewardAdContainer.setVisibility(View.GONE);
	}
	
	private void resetRewardAd() {
		// Makes the reward button available again and drops back to mode 1.
		showRewardAdContainer();

		Shared shared = (Shared)getApplication();
		shared.setMode(1);
		shared.updateModeView(modeTextView);
	}
}

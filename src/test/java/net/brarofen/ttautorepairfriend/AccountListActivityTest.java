/*
 * Each test copies the stub data into a temporary folder, starts the server on it and then acts
 * through small helpers. start stores accounts and builds the activity, waiting until the control
 * flags have been applied. The waitFor helpers pump the main looper while the app's background
 * tasks talk to the server. press, choose, click and menu act on dialogs and views and then idle
 * the looper. Activities the app launches are read back with started, built by hand, and their
 * results fed back with receiveResult. notice rewrites a served file, so a later start in the same
 * test sees the new text.
 */
package net.brarofen.ttautorepairfriend;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.brarofen.lib.tantora.engine.AutoRepairFriendEngine;
import net.brarofen.lib.tantora.engine.core.Account;
import net.brarofen.lib.tantora.engine.core.AccountManager;
import net.brarofen.lib.tantora.engine.core.My;
import net.brarofen.lib.tantora.engine.core.Net;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each job of the account list, driven as a user would, against stubs/server.py on a copy of its data.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
	/**
	 * The same ten values as the app's defaults for an unreadable control.txt; setUp serves them
	 * so tests that set no flags of their own start alike.
	 */
	private static final String NO_ADS = "1,0,0,1,0,1,0,0,0,0";
	/**
	 * A fresh folder per test, so files written by notice never leak into the next test.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private Process server;
	private Shared shared;
	private SharedPreferences prefs;
	private AccountListActivity activity;

	@Before
	public void setUp() throws Exception {
		// File::isFile skips directories, so only the files directly in stubs are copied.
		for (File file: new File("stubs").listFiles(File::isFile)) {
			Files.copy(file.toPath(), new File(data.getRoot(), file.getName()).toPath());
		}
		// Runs after the copy so that it replaces any control.txt taken from stubs.
		notice("control.txt", NO_ADS);
		server = StartApp.startServer(data.getRoot().getPath());
		// The cast holds only while the manifest's application class is Shared.
		shared = (Shared) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(shared);
		// The release note and information message 1 have been seen.
		prefs.edit().putInt("version_code", 1).putString("information_message_id", "1").commit();
	}

	@After
	public void tearDown() throws Exception {
		// Waiting for the process to end frees port 18080; otherwise the next test's startServer
		// could connect to this old server and go on before its own one is listening.
		server.destroy();
		server.waitFor();
	}

	/**
	 * Creates or replaces the file, and the server serves the new text on its next request, so
	 * calling this between two start calls changes what the second one reads.
	 */
	private void notice(String name, String text) throws Exception {
		Files.write(new File(data.getRoot(), name).toPath(), text.getBytes(UTF_8));
	}

	/** Stores the accounts (password: the email's local part) and starts the list as Android does. */
	private void start(String... emails) throws Exception {
		List<Account> accounts = new ArrayList<Account>();
		for (String email: emails) {
			accounts.add(new Account(email, email.split("@")[0]));
		}
		// An empty argument list stores an empty account list, replacing whatever was saved
		// before.
		new AccountManager(shared).saveAccountList(accounts);
		// Resetting to 0 lets the wait below see when this activity's flags arrive; without it a
		// second start in one test would pass the wait on the previous value.
		shared.setAdType(0);
		activity = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		// The control flags come last among the start-up tasks that show something.
		waitFor(() -> shared.getAdType() != 0);
		// Gives the main looper time for work posted after the flags, such as row loads.
		StartApp.run(300);
	}

	private void waitFor(BooleanSupplier condition) throws Exception {
		// At most 250 rounds of about 20 ms or more each, so roughly five seconds before the
		// assertion below fails the test.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			StartApp.run(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void waitFor(String text) throws Exception {
		waitFor(() -> screen().contains(text));
	}

	private String screen() {
		return StartApp.screen(activity);
	}

	private AlertDialog dialog() {
		// The most recently shown dialog, which the helpers below act on.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void press(int button) {
		dialog().getButton(button).performClick();
		// Idling runs what the click posted, so a follow-up dialog or view change is in place
		// before the next step.
		shadowOf(getMainLooper()).idle();
	}

	private void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Opens the menu of a row and chooses an item. */
	private void menu(int row, int item) {
		// The row's menu as the tests use it: item 0 asks to repair, 1 opens the friend list, 2
		// the my page browser, 3 asks to unregister.
		ListView list = activity.getListView();
		list.performItemClick(list.getChildAt(row), row, row);
		choose(item);
	}

	private Intent started(Class<? extends Activity> type) {
		// Drains the queue of started intents up to the first match, so intents skipped on the way
		// are gone for later calls.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError(type.getName() + " was not started");
	}

	private List<String> storedEmails() {
		List<String> emails = new ArrayList<String>();
		// Reads what AccountManager has saved, so it checks the stored order rather than the list
		// view.
		for (Account account: new AccountManager(shared).loadAccountList()) {
			emails.add(account.getEmail());
		}
		return emails;
	}

	/** A session of alice's on the game server. */
	private AutoRepairFriendEngine aliceEngine() throws Exception {
		// A separate login on the game server, used to read or change alice's friends behind the
		// app.
		AutoRepairFriendEngine engine = new AutoRepairFriendEngine(new My(new Account("alice@example.com", "alice")));
		engine.login();
		return engine;
	}

	/** The friends' states that the game server holds for alice. */
	private String aliceFriendStates() throws Exception {
		String states = "";
		for (String[] friend: aliceEngine().loadFriends()) {
			// One character per friend in the server's order, such as "rrrrrs".
			states += friend[2].charAt(0);
		}
		return states;
	}

	private String bannerTexts() {
		// Empty when the ad container is hidden or holds nothing.
		return StartApp.texts(activity.findViewById(R.id.ad_container));
	}

	@Test
	public void killMessageShowsAndTheActivityFinishes() throws Exception {
		// Written before the activity is built, and start is not used, because no account list
		// should ever load.
		notice("kill.txt", "1|このアプリは使えなくなりました");
		activity = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		waitFor("このアプリは使えなくなりました");
		press(BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(activity.getListAdapter());
	}

	@Test
	public void withoutAccountsTheRegistrationOpens() throws Exception {
		start();
		assertNotNull(started(AccountRegisterActivity.class));
	}

	@Test
	public void rowsShowTheAccountsAndTheirErrors() throws Exception {
		prefs.edit().putBoolean("show_repair_status", true).commit();
		start("alice@example.com", "carol@example.com", "nobody@example.com");
		// With three accounts the other two rows show the server's two error texts while alice's
		// row shows her data.
		waitFor("アクセス制限中です...");
		waitFor("読み込みができませんでした。時間をおいて再読み込みをしてください。");
		// Repair counts appear in the row only because show_repair_status was set above.
		waitFor("アリス\nalice@example.com\nLV.12\n   6\n   2\n   3\n   1");
		assertNotNull(((ImageView) activity.getListView().getChildAt(0).findViewById(R.id.avatar_image)).getDrawable());
	}

	@Test
	public void registerAnAccount() throws Exception {
		start();
		click(R.id.btn_add_account);
		Intent intent = started(AccountRegisterActivity.class);
		Activity register = Robolectric.buildActivity(AccountRegisterActivity.class, intent).setup().get();
		// The form's children as used here: 0 email, 1 password, 2 the submit button.
		ViewGroup form = (ViewGroup) ((ViewGroup) register.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("bob@example.com");
		// With no password the form shows an error and stays open.
		form.getChildAt(2).performClick();
		assertTrue(screen().contains("メールアドレスとパスワードを入力してください。"));
		assertFalse(register.isFinishing());
		((EditText) form.getChildAt(1)).setText("bob");
		form.getChildAt(2).performClick();
		// Hands the register activity's result to the list as Android would on return.
		shadowOf(activity).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		// A new row is loaded by the next refresh.
		waitFor("不明（再読み込みしてください。\nbob@example.com");
		assertEquals(List.of("bob@example.com"), storedEmails());
	}

	@Test
	public void refreshReloadsEveryRow() throws Exception {
		prefs.edit().putBoolean("show_repair_status", true).commit();
		start("alice@example.com");
		waitFor("   6\n   2\n   3\n   1");
		// Changes alice's friends on the server behind the app, so the refreshed counts can only
		// come from a new load.
		aliceEngine().repair("101");
		click(R.id.btn_refresh);
		waitFor("   6\n   3\n   2\n   1");
	}

	@Test
	public void settingsDecideWhetherTheRowsShowTheRepairStatus() throws Exception {
		start("alice@example.com");
		waitFor("LV.12");
		// Without the preference the row shows no repair counts.
		assertFalse(screen().contains("   6"));
		click(R.id.btn_preference);
		// Written in full because the app's own PreferenceActivity class shadows the framework
		// name.
		android.preference.PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class,
				started(PreferenceActivity.class)).setup().get();
		((CheckBoxPreference) settings.findPreference("show_repair_status")).setChecked(true);
		click(R.id.btn_refresh);
		waitFor("   6\n   2\n   3\n   1");
	}

	@Test
	public void autoRepairRepairsEveryUnrepairedFriend() throws Exception {
		start("alice@example.com");
		waitFor("アリス");
		menu(0, 0);
		// With the default flags the confirmation names the fast mode, and the shared mode is 1
		// afterwards.
		assertTrue(screen().contains("『高速』モードで『アリス』のダチ修理を開始しますか？"));
		press(BUTTON_POSITIVE);
		waitFor("アリスのダチ修理が完了しました!");
		assertEquals("rrrrrs", aliceFriendStates());
		assertEquals(1, shared.getMode());
	}

	@Test
	public void stopAbortsTheRepairAndBackDoesNothingMeanwhile() throws Exception {
		// Different flags give the normal mode, slow enough to stop the repair after its first
		// friend.
		notice("control.txt", "1,1,0,1,0,1,0,0,0,0");
		start("alice@example.com");
		waitFor("アリス");
		menu(0, 0);
		assertTrue(screen().contains("『通常』モード"));
		press(BUTTON_POSITIVE);
		waitFor("(1/3)");
		// During the repair back must not ask to exit.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(screen().contains("アプリを終了しますか？"));
		// Clicked without idling; the wait below runs the looper.
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		waitFor("アリスのダチ修理を中止しました!");
		// Only the first friend was repaired before the stop.
		assertEquals("ruurrs", aliceFriendStates());
	}

	@Test
	public void friendListRepairsOneFriendAndTheAdsRestartOnReturn() throws Exception {
		notice("control.txt", "0,0,1,1,0,1,0,0,0,0");
		start("alice@example.com");
		waitFor("アリス");
		assertEquals("広告 (Admob)\n", bannerTexts());
		menu(0, 1);
		Intent intent = started(FriendListActivity.class);
		// The banner is removed while the friend list is open.
		assertEquals("", bannerTexts());
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
		waitFor(() -> friends.getListAdapter() != null);
		assertEquals("タロウ (unrepaired)", friends.getListAdapter().getItem(0));
		// Clicking the first friend repairs only that one.
		friends.getListView().performItemClick(null, 0, 0);
		waitFor(() -> friends.getListAdapter().getItem(0).equals("タロウ (repaired)"));
		assertEquals("ruurrs", aliceFriendStates());
		// Returning with RESULT_CANCELED is enough to bring the banner back.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("広告 (Admob)\n", bannerTexts());
	}

	@Test
	public void myPageLogsTheAccountIn() throws Exception {
		notice("control.txt", "0,0,0,1,0,0,0,0,0,0");
		start("alice@example.com");
		waitFor("アリス");
		menu(0, 2);
		Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, started(WebBrowserActivity.class)).setup().get();
		// The browser layout: child 0 holds the banner, child 1 the WebView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("広告 (Admob)\n", StartApp.texts(layout.getChildAt(0)));
		// The email is URL-encoded, "@" becoming "%40".
		assertEquals(Net.GAME_URL + "login?email=alice%40example.com&password=alice&next=mypage",
				shadowOf((WebView) layout.getChildAt(1)).getLastLoadedUrl());
	}

	@Test
	public void unregisterRemovesTheAccount() throws Exception {
		start("alice@example.com", "bob@example.com");
		waitFor("ボブ");
		menu(0, 3);
		assertTrue(screen().contains("アリスを登録解除しますか？"));
		press(BUTTON_POSITIVE);
		// Row 0 was alice, so only bob remains in the view and in storage.
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals(List.of("bob@example.com"), storedEmails());
	}

	@Test
	public void exportAsksForANameAndBeforeOverwriting() throws Exception {
		start("alice@example.com");
		click(R.id.btn_export_account_list);
		EditText name = (EditText) shadowOf(dialog()).getView();
		// The suggested name ends with fourteen digits.
		assertTrue(name.getText().toString().matches("ｱｶｳﾝﾄﾘｽﾄ_ﾀﾞﾁ修_\\d{14}"));
		name.setText("");
		press(BUTTON_POSITIVE);
		assertTrue(screen().contains("保存するファイル名を入力してください。\nOK"));
		((EditText) shadowOf(dialog()).getView()).setText("list1");
		press(BUTTON_POSITIVE);
		// The first press accepts the name; the second answers the next question, which gives the
		// encrypted export, while its negative button below gives the plain one.
		press(BUTTON_POSITIVE);
		assertTrue(screen().contains("アカウントリストを暗号化してエクスポートしました。"));
		assertTrue(new AccountManager(shared).accountListFileExists("list1"));
		click(R.id.btn_export_account_list);
		((EditText) shadowOf(dialog()).getView()).setText("list1");
		press(BUTTON_POSITIVE);
		// Exporting under an existing name asks before overwriting.
		assertTrue(screen().contains("list1は既に存在しています。上書きしますか？"));
		press(BUTTON_POSITIVE);
		press(BUTTON_NEGATIVE);
		assertTrue(screen().contains("アカウントリストを暗号化せずにエクスポートしました。"));
	}

	@Test
	public void importBringsBackBothKindsAndDeleteRemovesAFile() throws Exception {
		AccountManager accounts = new AccountManager(shared);
		// Both files are made through AccountManager before the activity starts; start then stores
		// an empty list, so only the imports bring the accounts back.
		accounts.saveAccountList(List.of(new Account("alice@example.com", "alice")));
		accounts.exportAccountList("encrypted");
		accounts.saveAccountList(List.of(new Account("bob@example.com", "bob")));
		accounts.exportAccountListNoEncrypt("plain");
		start();
		click(R.id.btn_import_account_list);
		press(BUTTON_POSITIVE);
		// Pressing OK without choosing a file gives this error.
		assertTrue(screen().contains("ファイルを選択してください。"));
		press(BUTTON_POSITIVE);
		for (String file: new String[] { "encrypted", "plain" }) {
			// The dialog's items follow getExportedAccountFileList, so the index of a name there
			// is its item.
			choose(accounts.getExportedAccountFileList().indexOf(file));
			press(BUTTON_POSITIVE);
			press(BUTTON_POSITIVE);
			assertTrue(screen().contains("アカウントリストをインポートしました。"));
			// Reopens the file dialog, ready for the next file and, after the loop, for the
			// delete.
			click(R.id.btn_import_account_list);
		}
		waitFor("アリス");
		waitFor("ボブ");
		assertEquals(List.of("alice@example.com", "bob@example.com"), storedEmails());
		choose(accounts.getExportedAccountFileList().indexOf("plain"));
		// The negative button on a chosen file starts the delete, which then asks for
		// confirmation.
		press(BUTTON_NEGATIVE);
		press(BUTTON_POSITIVE);
		assertTrue(screen().contains("『plain』を削除しました。"));
		assertFalse(accounts.accountListFileExists("plain"));
	}

	@Test
	public void helpShowsTheHelpText() throws Exception {
		start();
		click(R.id.btn_account_list_help);
		assertTrue(screen().contains("アカウント共有機能について"));
		assertTrue(screen().contains("暗号化して保存したファイルもインポートできます。"));
	}

	@Test
	public void releaseNoteShowsOnTheFirstStartAndAfterAVersionChangeOnly() throws Exception {
		prefs.edit().remove("version_code").commit();
		// -1 stands for the key being absent, as on a first start; 1 is the value setUp stores as
		// seen; 0 differs from it. So the note shows for -1 and 0 only.
		for (int versionCode: new int[] { -1, 1, 0 }) {
			if (versionCode >= 0) {
				prefs.edit().putInt("version_code", versionCode).commit();
			}
			start();
			assertEquals(versionCode != 1, screen().contains("リリースノート"));
			if (versionCode != 1) {
				// Only a shown note has a dialog to close.
				press(BUTTON_POSITIVE);
			}
		}
	}

	@Test
	public void informationMessageShowsOncePerId() throws Exception {
		// Id 7 differs from the stored "1", so the message is new.
		notice("info.txt", "7|<b>メンテナンスのお知らせ</b>");
		start();
		waitFor("メンテナンスのお知らせ");
		press(BUTTON_POSITIVE);
		// The OK press recorded id 7, so a new activity in the same test stays silent.
		start();
		assertFalse(screen().contains("メンテナンスのお知らせ"));
	}

	@Test
	public void updateNoticeShowsForANewerVersionOnly() throws Exception {
		start();
		assertFalse(screen().contains("アプリ更新のお知らせ"));
		// A version code of 2 is newer than the 1 that setUp stores.
		notice("version.txt", "2|<b>新しいバージョンがあります</b>");
		start();
		waitFor("アプリ更新のお知らせ\n新しいバージョンがあります");
	}

	@Test
	public void bannerClickMovesTheRotationOnAndBlocksThatNetwork() throws Exception {
		// With the interval -1, a click suspends the network for as long as the app runs.
		notice("control.txt", "0,1,801,1,0,0,0,0,1,-1");
		start("alice@example.com");
		// These flags start with the Zucks banner.
		assertEquals("広告 (Zucks)\n", bannerTexts());
		((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0).performClick();
		assertEquals("", bannerTexts());
		assertTrue(shared.getAdSuspend()[2]);
		// With the interval -1 no click time is stored for network 2, and the mode becomes 2.
		assertEquals(0, prefs.getLong("adtime2", 0));
		assertEquals(2, shared.getMode());
		notice("control.txt", "0,1,108,1,0,0,0,0,1,30");
		start("alice@example.com");
		assertEquals("広告 (Admob)\n", bannerTexts());
		((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0).performClick();
		assertEquals("", bannerTexts());
		// The rotation restarts on return from the friend list and skips the clicked network for 30 minutes.
		menu(0, 1);
		shadowOf(activity).receiveResult(started(FriendListActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("", bannerTexts());
		// Moves the click time back 31 minutes, 1,860,000 ms, past the 30 minutes from the flags,
		// so the next return shows Admob again.
		prefs.edit().putLong("adtime1", System.currentTimeMillis() - 31 * 60 * 1000).commit();
		menu(0, 1);
		shadowOf(activity).receiveResult(started(FriendListActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("広告 (Admob)\n", bannerTexts());
	}

	@Test
	public void repairShowsTheForcedBannerThenAnInterstitial() throws Exception {
		notice("control.txt", "0,0,8,1,0,0,1,0,0,0");
		start("alice@example.com");
		waitFor("アリス");
		assertEquals("広告 (Zucks)\n", bannerTexts());
		menu(0, 0);
		press(BUTTON_POSITIVE);
		// While a repair runs the banner switches to Admob, then returns to Zucks when it
		// completes.
		assertEquals("広告 (Admob)\n", bannerTexts());
		waitFor("アリスのダチ修理が完了しました!");
		assertEquals("広告 (Zucks)\n", bannerTexts());
		press(BUTTON_POSITIVE);
		// Closing the completion dialog shows a full-screen ad, here a dialog titled with the
		// network.
		assertEquals("広告 (Zucks)", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void rewardVideoGivesTheFastMode() throws Exception {
		notice("control.txt", "0,0,0,2,0,0,0,0,0,0");
		start();
		waitFor("動作モード: 通常");
		click(R.id.btn_reward_ad_confirm);
		// Picks the first choice in the confirmation, then confirms; the watched video gives the
		// fast mode and hides the reward area.
		choose(0);
		press(BUTTON_POSITIVE);
		waitFor("高速モードをゲットしました！！");
		assertEquals("動作モード: 高速", ((android.widget.TextView) activity.findViewById(R.id.mode)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.reward_ad_container).getVisibility());
	}

	@Test
	public void anotherAdTypeHasNoBannersToCycleAfterARepairOrTheFriendList() throws Exception {
		notice("control.txt", "0,0,0,3,0,0,0,0,0,0");
		start("alice@example.com");
		waitFor("アリス");
		menu(0, 0);
		// Passes when completing a repair and returning from the friend list raise no error with
		// ad type 3, and the mode stays normal.
		press(BUTTON_POSITIVE);
		waitFor("アリスのダチ修理が完了しました!");
		menu(0, 1);
		shadowOf(activity).receiveResult(started(FriendListActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("動作モード: 通常", ((android.widget.TextView) activity.findViewById(R.id.mode)).getText().toString());
	}

	@Test
	public void dragReordersTheStoredAccounts() throws Exception {
		start("alice@example.com", "bob@example.com", "carol@example.com");
		// Waits until the rows are loaded, so all three rows exist to drag.
		waitFor("アクセス制限中です...");
		drag(0, 2);
		// Dropping row 0 on row 2 moves alice to the end of the stored list.
		assertEquals(List.of("bob@example.com", "carol@example.com", "alice@example.com"), storedEmails());
		drag(2, 0);
		assertEquals(List.of("alice@example.com", "bob@example.com", "carol@example.com"), storedEmails());
	}

	/** Long-presses row from, moves the finger onto row to and lifts it. */
	private void drag(int from, int to) {
		ListView list = activity.getListView();
		// The long click starts the drag; the move and the lift at the target row's middle drop it
		// there.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from), from, from);
		View target = list.getChildAt(to);
		// The middle of the target row, for example top 200 and height 100 give y 250.
		float y = target.getTop() + target.getHeight() / 2f;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// Runs what the drop posted, such as saving the new order.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(screen().contains("アプリを終了しますか？"));
		press(BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}

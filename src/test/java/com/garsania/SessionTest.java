/*
 * Exercises sign-in and everything that depends on the session: the login screen's result, the
 * profile and push setup it starts, the counters the server returns, the token refresh loop in
 * GarsaNiaService, role switching, the Me tab entries, logout and the update prompt. Started
 * activities and services are read from Robolectric's shadows and built by hand, and login results
 * are fed back to main with receiveResult so main handles them as returned results. The static
 * state in UserInfo and PrefsStore carries the session between screens, which is why the expiry is
 * zeroed around every test.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.functions.MainActivity;
import com.garsania.functions.personalcenter.FavorActivity;
import com.garsania.functions.personalcenter.MyInfoActivity;
import com.garsania.functions.personalcenter.SuggestionActivity;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.functions.personalcenter.settings.SettingsActivity;
import com.garsania.functions.service.GarsaNiaService;
import com.garsania.model.UserInfo;
import com.garsania.util.PrefsStore;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and session: login, post-login setup, counters, token refresh, role switch, Me tab, logout, update check. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * A zero expiry makes isTokenValid false. Doing this both before and after each test keeps
	 * every test independent of the one before it.
	 */
	@Before
	@After
	public void loggedOut() {
		UserInfo.TokenInfo.setExpiresTime(0);
	}

	/** Taps `view` once the fast-click guard has passed, and returns the intent it started for class `type`. */
	private static Intent tap(Activity host, int view, Class<?> type) throws InterruptedException {
		Thread.sleep(800);
		host.findViewById(view).performClick();
		Intent next;
		// A click can start other activities first, so started intents are drained until one
		// targets the wanted class. If none does, getNextStartedActivity returns null and the loop
		// fails with a NullPointerException.
		do {
			next = shadowOf(host).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(type.getName()));
		return next;
	}

	private static LoginActivity typeLogin(Intent intent, String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.txt_account)).setText(account);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		// Clicking login first checks the password locally and then posts the credentials. Callers
		// wait for the screen to finish or for a toast.
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Logs in from the login screen that `view` of `host` starts, and hands its result back to `main`. */
	private static LoginActivity login(Activity main, Activity host, int view, String account) throws Exception {
		Intent asked = tap(host, view, LoginActivity.class);
		LoginActivity login = typeLogin(asked, account, "123456");
		// The login screen finishes once the server accepts the credentials. Its result code is
		// then delivered to main as the answer to the intent that asked for it.
		assertTrue(AppStart.waitFor(login::isFinishing, 10000));
		shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
		return login;
	}

	private static Intent startedService(Activity activity, int command) {
		Intent intent;
		// Started services are drained until one carries the wanted command extra. The tests below
		// expect command 1 after login and command 2 on logout.
		do {
			intent = shadowOf(activity).getNextStartedService();
		} while (intent.getIntExtra("command", 0) != command);
		return intent;
	}

	@Test
	public void loginStoresProfileSetsPushAndReturnsOne() throws Exception {
		Activity main = AppStart.launch();
		LoginActivity login = login(main, main, R.id.tab3, "parent");
		// A successful login returns result code 1, which is not RESULT_OK (-1).
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(UserInfo.isTokenValid());
		assertEquals("李强", UserInfo.getRealname());
		assertEquals(3, UserInfo.getRole());
		// JPushInterface exposes alias, tags and stopped as fields, so the push registration can
		// be checked directly.
		assertEquals("parent", JPushInterface.alias);
		assertTrue(JPushInterface.tags.contains("parent") && JPushInterface.tags.contains("class_1"));
		assertEquals(GarsaNiaService.class.getName(), startedService(login, 1).getComponent().getClassName());
	}

	@Test
	public void tokenReplyWithoutAnAccessTokenIsNotASession() throws Exception {
		// A reply with an expiry but no access_token must not count as a session.
		UserInfo.TokenInfo.updateFromJson(new JSONObject("{\"expires_in\":\"3600\"}"));
		assertFalse(UserInfo.isTokenValid());
	}

	@Test
	public void profileWithNullClassesAndChildrenStillTakesItsRoles() throws Exception {
		// The stored roles are reset first so the assertion sees only what the profile JSON sets.
		// Null classes and children must yield an empty list, not an exception.
		UserInfo.updateRoles("[]", new JSONArray());
		UserInfo.updateFromJson(new JSONObject("{\"id\":\"9\",\"role\":2,\"classes\":null,\"children\":null,\"roles\":[2,3]}"));
		assertEquals(Arrays.asList(2, 3), UserInfo.getRoles());
		assertTrue(UserInfo.getClasses().isEmpty());
	}

	@Test
	public void wrongPasswordAndShortPasswordShowTheirMessageAndStay() throws Exception {
		StubServer.start();
		// The wrong password reaches the server and gets an error toast. The five-character
		// password is rejected locally, so idling the main looper is enough to see its toast.
		LoginActivity login = typeLogin(new Intent(), "parent", "654321");
		assertTrue(AppStart.waitFor(() -> "用户或密码错".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(login.isFinishing());
		login = typeLogin(new Intent(), "parent", "12345");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码小于6位", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginFromAFragmentRunsThePostLoginSetupAndKeepsItsTab() throws Exception {
		Activity main = AppStart.launch();
		// A login request from tab1 is first answered with RESULT_OK while still signed out. The
		// real login then starts from the tab2 fragment's search entry, and that tab must stay
		// shown.
		shadowOf(main).receiveResult(tap(main, R.id.tab1, LoginActivity.class), -1, null);
		main.findViewById(R.id.tab2).performClick();
		assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.menu_search) != null, 10000));
		login(main, main, R.id.menu_search, "parent");
		// The post-login setup stores school, class and contacts in PrefsStore and sets the token
		// getRongyunToken returns. All four arrive asynchronously, so they are polled together.
		assertTrue(AppStart.waitFor(() -> PrefsStore.prefs.contains("global_school") && PrefsStore.prefs.contains("global_class")
				&& PrefsStore.getString("contacts_info", "").contains("黄磊") && !UserInfo.TokenInfo.getRongyunToken().isEmpty(), 5000));
		assertTrue(main.findViewById(R.id.menu_search).isShown());
	}

	@Test
	public void messageRowsAndDiscoverBadgeShowTheServersCounters() throws Exception {
		Activity main = AppStart.launch();
		login(main, main, R.id.tab1, "zhoujie");
		assertTrue(AppStart.waitFor(() -> PrefsStore.prefs.contains("global_msgbox_score")
				&& ((TextView) main.findViewById(R.id.img_more_homework)).isShown(), 5000));
		// The badge text must equal the unread count stored from the homework counter reply.
		String homework = "" + new JSONObject(PrefsStore.getString("global_msgbox_homework", "")).getInt("unread");
		assertEquals(homework, ((TextView) main.findViewById(R.id.img_more_homework)).getText().toString());
		main.findViewById(R.id.tab2).performClick();
		assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.is_read) != null, 10000));
		// The Discover badge is checked only after the stored score counter shows unread items.
		assertTrue(new JSONObject(PrefsStore.getString("global_msgbox_score", "")).getInt("unread") > 0);
		assertTrue(main.findViewById(R.id.is_read).isShown());
	}

	@Test
	public void tokenNearItsExpiryIsRefreshedUntilLogoutStopsTheLoop() throws Exception {
		Activity main = AppStart.launch();
		LoginActivity login = login(main, main, R.id.tab3, "parent");
		// The service is built from the intent that login started, and startCommand hands it that
		// command-1 intent.
		GarsaNiaService service = Robolectric.buildService(GarsaNiaService.class, startedService(login, 1)).create()
				.startCommand(0, 1).get();
		String before = UserInfo.TokenInfo.getAccessToken();
		// The expiry is set 9 minutes ahead, then 5 minutes of main-looper time pass. The token is
		// then close enough to expiry to be replaced, and the new expiry must lie more than 50
		// minutes ahead.
		UserInfo.TokenInfo.setExpiresTime(System.currentTimeMillis() + 9 * 60000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertTrue(AppStart.waitFor(() -> !before.equals(UserInfo.TokenInfo.getAccessToken()), 10000));
		assertTrue(UserInfo.TokenInfo.getExpiresTime() > System.currentTimeMillis() + 50 * 60000L);

		// Command 2 is the one logout sends. After it, the same near-expiry setup plus 6 minutes
		// of looper time must leave the token unchanged.
		service.onStartCommand(new Intent(main, GarsaNiaService.class).putExtra("command", 2), 0, 2);
		String after = UserInfo.TokenInfo.getAccessToken();
		UserInfo.TokenInfo.setExpiresTime(System.currentTimeMillis() + 9 * 60000L);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
		// This real-time pause gives any refresh that did start time to finish before the token is
		// compared.
		AppStart.waitFor(() -> false, 1500);
		assertEquals(after, UserInfo.TokenInfo.getAccessToken());
	}

	@Test
	public void teacherSwitchesToParentAndBack() throws Exception {
		Activity main = AppStart.launch();
		login(main, main, R.id.tab3, "teacher");
		// The switch entry shows for the teacher account. Each switch goes through the server and
		// toasts the new role, which the assertions pair with role 3 for parent and role 2 for
		// teacher.
		assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.menu_item_change) != null, 10000));
		assertTrue(main.findViewById(R.id.menu_item_change).isShown());
		// The pauses before each switch click wait out the same fast-click guard that tap waits
		// for.
		Thread.sleep(800);
		main.findViewById(R.id.menu_item_change).performClick();
		assertTrue(AppStart.waitFor(() -> "成功切换成家长".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, UserInfo.getRole());
		Thread.sleep(800);
		main.findViewById(R.id.menu_item_change).performClick();
		assertTrue(AppStart.waitFor(() -> "成功切换成老师".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(2, UserInfo.getRole());
	}

	@Test
	public void meTabShowsNameAndAvatarAndOpensEachEntryOrLogin() throws Exception {
		Activity main = AppStart.launch();
		login(main, main, R.id.tab3, "parent");
		assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.personinfopanel_name) != null, 10000));
		assertEquals("李强", ((TextView) main.findViewById(R.id.personinfopanel_name)).getText().toString());
		ImageView avatar = (ImageView) main.findViewById(R.id.personinfopanel_headimg);
		assertEquals(R.drawable.jztx, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// The parent account has no role-switch entry.
		assertFalse(main.findViewById(R.id.menu_item_change).isShown());
		assertNotNull(tap(main, R.id.personinfopanel_edit, MyInfoActivity.class));
		assertNotNull(tap(main, R.id.menu_item_favor, FavorActivity.class));
		assertNotNull(tap(main, R.id.menu_item_suggestion, SuggestionActivity.class));
		assertNotNull(tap(main, R.id.menu_item_set, SettingsActivity.class));
		// Once the expiry is cleared, the same favourites entry must lead to login instead.
		UserInfo.TokenInfo.setExpiresTime(0);
		assertNotNull(tap(main, R.id.menu_item_favor, LoginActivity.class));
	}

	@Test
	public void logoutEndsTheSessionAndLandsOnNews() throws Exception {
		Activity main = AppStart.launch();
		login(main, main, R.id.tab3, "parent");
		assertTrue(AppStart.waitFor(() -> !UserInfo.TokenInfo.getRongyunToken().isEmpty(), 10000));
		Activity settings = Robolectric.buildActivity(SettingsActivity.class,
				tap(main, R.id.menu_item_set, SettingsActivity.class)).setup().get();
		// Logout must clear the session and that token, stop push, send command 2 to the service,
		// and return to main with CLEAR_TOP as its only flag.
		settings.findViewById(R.id.menu_user_logout).performClick();
		assertFalse(UserInfo.isTokenValid());
		assertEquals("", UserInfo.TokenInfo.getRongyunToken());
		assertTrue(JPushInterface.stopped);
		assertEquals(GarsaNiaService.class.getName(), startedService(settings, 2).getComponent().getClassName());
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		// Building main from that intent must show the news fragment, which is tagged tab0.
		FragmentActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		assertTrue(again.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
	}

	@Test
	public void olderInstalledBuildIsOfferedTheUpdateAndDownloadsIt() throws Exception {
		// An installed versionCode of 0 makes the server's build newer, so the update check offers
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.garsania").versionCode = 0;
		Activity main = AppStart.launch();
		// Advancing the looper 5 seconds lets any delayed work scheduled at start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" 1.0 版本发布了\n请更新app。"));
		assertEquals("不更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button starts the download, and completion is reported in a toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith("更新包下载完成"), 10000));
	}

	@Test
	public void skippedBuildIsNotOfferedAgain() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.garsania").versionCode = 0;
		Activity main = AppStart.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		// Declining marks the build as skipped. Recorded dialogs are then cleared, main is
		// resumed, and no new prompt may appear within 1.5 seconds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		new Instrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));
	}
}

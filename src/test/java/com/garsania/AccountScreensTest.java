/*
 * Robolectric tests that walk the personal-centre screens as a user would. Each step clicks a
 * view, takes the intent the current activity started and builds that activity with setup; results
 * travel back through returnTo. Server replies come from StubServer, and anything asynchronous is
 * waited for with AppStart.waitFor, whose result is asserted. clickAgain gets past the screens'
 * double-click guard, and toast idles the main looper so that posted toasts can be read.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.functions.personalcenter.MessageCenterActivity;
import com.garsania.functions.personalcenter.MyInfoActivity;
import com.garsania.functions.personalcenter.account.FindPasswordActivity;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.functions.personalcenter.account.ResetPwdActivity;
import com.garsania.functions.personalcenter.info.UpdatePhoneActivity;
import com.garsania.functions.personalcenter.settings.SettingsActivity;
import com.garsania.functions.personalcenter.settings.UseHelpActivity;
import com.garsania.model.UserInfo;
import com.garsania.widgets.PullDownListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre's account screens, each from the Me tab after logging in there. Users whose
 * name, mobile or password change are used by no other test: wuhao (name, mobile), zhengyu
 * (password), fenglin (forgotten password).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/** The session lives in static fields that outlive a test: each test starts logged out, as after a logout. */
	@Before
	public void loggedOut() {
		UserInfo.TokenInfo.setExpiresTime(0L);
	}

	@Test
	public void myProfileShowsTheProfileFetchedFromTheServer() throws Exception {
		Activity main = meTab("parent", "123456");
		// With the stored real name cleared, the name can appear only once the server's profile
		// has been fetched.
		UserInfo.setRealname("");
		Activity myInfo = open(main.findViewById(R.id.personinfopanel_edit)).get();
		// The profile arrives asynchronously, so the name is polled for up to 10000 ms before the
		// label and mobile are checked.
		assertTrue(AppStart.waitFor(() -> text(myInfo, R.id.myinfo_txt_parentname).equals("李强"), 10000));
		assertEquals("家长称呼", text(myInfo, R.id.myinfo_label_parentname));
		assertEquals("13800000002", text(myInfo, R.id.myinfo_txt_moblie));
	}

	@Test
	public void myProfileOfflineShowsWhatIsStored() {
		// Role 2 is the role that shows the teacher label, as the last assertion checks.
		UserInfo.setRole(2);
		UserInfo.setRealname("王老师");
		// With the default network marked inactive, the screen shows the stored name and the
		// role's label without any server reply.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		// Built directly, without logging in.
		Activity myInfo = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		assertEquals("王老师", text(myInfo, R.id.myinfo_txt_parentname));
		assertEquals("老师称呼", text(myInfo, R.id.myinfo_label_parentname));
	}

	@Test
	public void changedNameIsShownOnMyInfoAndTheMeTab() throws Exception {
		Activity main = meTab("wuhao", "123456");
		Activity myInfo = open(main.findViewById(R.id.personinfopanel_edit)).get();
		Activity name = open(myInfo.findViewById(R.id.menu_name)).get();
		type(name, R.id.update_name_txt, "吴昊昊");
		name.findViewById(R.id.titlebar_edit).performClick();
		// The name screen closes once the change is accepted. Its result is then handed back up
		// both screens to check that each one shows the new name.
		assertTrue(AppStart.waitFor(name::isFinishing, 10000));
		returnTo(myInfo, name);
		assertEquals("吴昊昊", text(myInfo, R.id.myinfo_txt_parentname));
		returnTo(main, myInfo);
		assertEquals("吴昊昊", text(main, R.id.personinfopanel_name));
	}

	@Test
	public void nameBreakingTheRuleOrUnchangedIsNotSent() throws Exception {
		Activity main = meTab("parent", "123456");
		// Opens My Info, then the name screen on top of it.
		Activity name = open(open(main.findViewById(R.id.personinfopanel_edit)).get().findViewById(R.id.menu_name)).get();
		assertEquals("家长称呼将显示给老师，须为两个以上汉字或字母", text(name, R.id.update_name_explain));
		// Three names the rule refuses: the current name unchanged, one with a digit, and a single
		// character.
		for (String bad : new String[] {"李强", "A1", "李"}) {
			type(name, R.id.update_name_txt, bad);
			assertFalse(name.findViewById(R.id.update_name_image).isEnabled());
			// clickAgain waits out the double-click guard, so every attempt really reaches the
			// click handler.
			clickAgain(name.findViewById(R.id.titlebar_edit));
		}
		// A condition that is never true just waits the full second. That gives any request time
		// to answer before checking that no toast came and the screen stayed open.
		AppStart.waitFor(() -> false, 1000);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing());
	}

	@Test
	public void changedMobileIsShownBackOnMyInfo() throws Exception {
		Activity main = meTab("wuhao", "123456");
		ActivityController<? extends Activity> myInfo = open(main.findViewById(R.id.personinfopanel_edit));
		Activity show = open(myInfo.get().findViewById(R.id.menu_phone)).get();
		Activity update = open(show.findViewById(R.id.button_update)).get();
		type(update, R.id.new_phone_txt, "13900000007");
		type(update, R.id.new_phone_txt2, "13900000007");
		update.findViewById(R.id.titlebar_edit).performClick();
		// Success starts an activity; peek leaves that intent in place for the next line to take.
		assertTrue(AppStart.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null, 10000));
		// The started intent is delivered to the still-open My Info screen as a new intent. That
		// screen must then show the new number and hold RESULT_OK.
		myInfo.newIntent(shadowOf(update).getNextStartedActivity());
		assertEquals("13900000007", text(myInfo.get(), R.id.myinfo_txt_moblie));
		assertEquals(Activity.RESULT_OK, shadowOf(myInfo.get()).getResultCode());
	}

	@Test
	public void mobileSameAsBeforeMismatchedOrTakenShowsItsMessage() throws Exception {
		Activity main = meTab("parent", "123456");
		Activity myInfo = open(main.findViewById(R.id.personinfopanel_edit)).get();
		Activity update = open(open(myInfo.findViewById(R.id.menu_phone)).get().findViewById(R.id.button_update)).get();
		// The number already stored for this user brings its message at once, without any click.
		type(update, R.id.new_phone_txt, "13800000002");
		assertEquals("与以前号码一致", text(update, R.id.txt_error_msg));
		type(update, R.id.new_phone_txt, "13800000001");
		type(update, R.id.new_phone_txt2, "13800000009");
		assertEquals("再次输入的手机号不一致", text(update, R.id.txt_error_msg));
		// Both entries now match, but the number belongs to another user, so the refusal comes
		// from the server as a toast.
		type(update, R.id.new_phone_txt2, "13800000001");
		update.findViewById(R.id.titlebar_edit).performClick();
		assertTrue(AppStart.waitFor(() -> "号码修改失败,该手机号码已被使用".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void repeatTypedFirstStillShowsTheMismatchOnceTheNewEntryIsValid() {
		// The repeat field is filled before the first one; the mismatch must still show once the
		// first entry becomes valid.
		Activity phone = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
		type(phone, R.id.new_phone_txt2, "13900000008");
		type(phone, R.id.new_phone_txt, "13900000007");
		assertEquals("再次输入的手机号不一致", text(phone, R.id.txt_error_msg));
		// ResetPwdActivity uses the same field ids, so the same typing order is checked for
		// passwords; it is built with mobile and vali_code extras.
		Intent intent = new Intent().putExtra("mobile", "13800000006").putExtra("vali_code", "123456");
		Activity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
		type(reset, R.id.new_phone_txt2, "abc124");
		type(reset, R.id.new_phone_txt, "abc123");
		assertEquals("再次输入的密码不一致", text(reset, R.id.txt_error_msg));
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		Activity main = meTab("zhengyu", "123456");
		Activity settings = open(main.findViewById(R.id.menu_item_set)).get();
		Activity password = open(settings.findViewById(R.id.menu_mod_pwd)).get();
		type(password, R.id.txt_old_password, "123456");
		type(password, R.id.txt_new_password_1, "liu789");
		type(password, R.id.txt_new_password_2, "liu789");
		password.findViewById(R.id.button_update).performClick();
		// The screen closes on success. The old password is then refused and the new one accepted,
		// each on a fresh login screen.
		assertTrue(AppStart.waitFor(password::isFinishing, 10000));
		assertEquals("密码修改成功！", toast());
		assertFalse(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhengyu", "123456"));
		assertEquals("用户或密码错", toast());
		assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "zhengyu", "liu789"));
	}

	@Test
	public void passwordRepeatMismatchAndWrongOldPasswordShowTheirMessages() throws Exception {
		Activity main = meTab("parent", "123456");
		Activity password = open(open(main.findViewById(R.id.menu_item_set)).get().findViewById(R.id.menu_mod_pwd)).get();
		type(password, R.id.txt_old_password, "654321");
		type(password, R.id.txt_new_password_1, "abc123");
		type(password, R.id.txt_new_password_2, "abc124");
		password.findViewById(R.id.button_update).performClick();
		// The repeat mismatch is caught before any request, so its toast is there as soon as the
		// main looper idles.
		assertEquals("新密码不一致", toast());
		type(password, R.id.txt_new_password_2, "abc123");
		// With matching new passwords, the wrong old password goes to the server, whose refusal
		// arrives as a toast.
		clickAgain(password.findViewById(R.id.button_update));
		assertTrue(AppStart.waitFor(() -> "密码修改失败,原密码不正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void forgottenPasswordIsResetThroughTheCodeTheServerIssued() throws Exception {
		Activity main = AppStart.launch();
		// The @Before step left the session logged out, so tapping the Me tab opens the login
		// screen.
		main.findViewById(R.id.tab3).performClick();
		Activity login = open(main).get();
		Activity validate = open(login.findViewById(R.id.txt_forget_password)).get();
		type(validate, R.id.new_phone_txt, "13800000012");
		validate.findViewById(R.id.button_get).performClick();
		// The get button's text turns into a countdown once the code has been sent.
		assertTrue(AppStart.waitFor(() -> text(validate, R.id.btn_get_vali_num).startsWith("等待："), 10000));
		assertEquals("验证码发送成功！", toast());
		// Uses the code StubServer recorded for this mobile, so the test needs no fixed code.
		type(validate, R.id.vali_num_txt, StubServer.captchas.get("13800000012"));
		clickAgain(validate.findViewById(R.id.titlebar_edit));
		assertTrue(AppStart.waitFor(() -> shadowOf(validate).peekNextStartedActivity() != null, 10000));
		Activity reset = open(validate).get();
		// The stored mobile is cleared here and checked below to stay empty after the reset.
		UserInfo.setMobile("");
		type(reset, R.id.new_phone_txt, "zhao789");
		type(reset, R.id.new_phone_txt2, "zhao789");
		reset.findViewById(R.id.titlebar_edit).performClick();
		assertTrue(AppStart.waitFor(reset::isFinishing, 10000));
		assertEquals("密码修改成功！", toast());
		assertEquals("", UserInfo.getMobile());
		// The original login screen is still open, so the new password is tried there.
		assertTrue(logIn(login, "fenglin", "zhao789"));
	}

	@Test
	public void forgottenPasswordRefusesUnknownMobileWrongCodeAndMismatchedRepeat() throws Exception {
		// No app launch happens in this test, so the stub server is started directly.
		StubServer.start();
		Activity validate = open(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.txt_forget_password)).get();
		type(validate, R.id.new_phone_txt, "13812345678");
		validate.findViewById(R.id.button_get).performClick();
		assertTrue(AppStart.waitFor(() -> "验证码发送失败,该手机号码未注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
		type(validate, R.id.new_phone_txt, "13800000006");
		clickAgain(validate.findViewById(R.id.button_get));
		assertTrue(AppStart.waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A code the server did not issue shows the error line instead of moving on.
		type(validate, R.id.vali_num_txt, "0000000");
		clickAgain(validate.findViewById(R.id.titlebar_edit));
		assertTrue(AppStart.waitFor(() -> validate.findViewById(R.id.txt_error_msg).getVisibility() == View.VISIBLE, 10000));
		Intent intent = new Intent().putExtra("mobile", "13800000006").putExtra("vali_code", "123456");
		Activity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
		type(reset, R.id.new_phone_txt, "abc123");
		type(reset, R.id.new_phone_txt2, "abc124");
		assertEquals("再次输入的密码不一致", text(reset, R.id.txt_error_msg));
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		Activity main = meTab("parent", "123456");
		Activity suggestion = open(main.findViewById(R.id.menu_item_suggestion)).get();
		// An empty feedback is refused on the device with a toast.
		suggestion.findViewById(R.id.button_sendsuggestion).performClick();
		assertEquals("请输入意见", toast());
		type(suggestion, R.id.edittext_content, "希望增加成绩统计");
		clickAgain(suggestion.findViewById(R.id.button_sendsuggestion));
		assertTrue(AppStart.waitFor(suggestion::isFinishing, 10000));
		assertEquals("感谢您的反馈！", toast());
	}

	@Test
	public void settingsOpenAboutAndVersionInfo() throws Exception {
		Activity main = meTab("parent", "123456");
		Activity settings = open(main.findViewById(R.id.menu_item_set)).get();
		assertEquals("关于我们", text(open(settings.findViewById(R.id.menu_about_we)).get(), R.id.titlebar_title));
		// clickAgain is needed because the about item was clicked less than 800 ms earlier.
		clickAgain(settings.findViewById(R.id.menu_version_info));
		Activity version = open(settings).get();
		// The version label ends with the app's version, and the server's info appears after its
		// reply. With no newer build, the download button stays hidden.
		assertTrue(text(version, R.id.txt_version).endsWith(" 1.0"));
		assertTrue(AppStart.waitFor(() -> version.findViewById(R.id.txt_version_info).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, version.findViewById(R.id.button_down_app).getVisibility());
	}

	@Test
	public void newerBuildOnTheServerOffersTheDownload() throws Exception {
		StubServer.start();
		// A version code of 0 makes the server's build count as newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.garsania").versionCode = 0;
		Activity version = open(Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.menu_version_info)).get();
		assertTrue(AppStart.waitFor(() -> version.findViewById(R.id.button_down_app).getVisibility() == View.VISIBLE, 10000));
		assertTrue(text(version, R.id.txt_down_app).endsWith(" 1.0 版本发布了\n请更新app。"));
	}

	@Test
	public void useHelpShowsTheTeacherOrParentImages() {
		// Role 3 builds the parent list and role 2 the teacher list; the role is read when each
		// activity is set up.
		UserInfo.setRole(3);
		ListView parent = Robolectric.buildActivity(UseHelpActivity.class).setup().get().findViewById(R.id.listview);
		UserInfo.setRole(2);
		ListView teacher = Robolectric.buildActivity(UseHelpActivity.class).setup().get().findViewById(R.id.listview);
		// The adapter's items are the drawable ids themselves.
		assertEquals(20, parent.getAdapter().getCount());
		assertEquals(R.drawable.parent_use_help_01, parent.getAdapter().getItem(0));
		assertEquals(R.drawable.teacher_use_help_20, teacher.getAdapter().getItem(19));
	}

	@Test
	public void messageCentreListsItsRowsAndFindPasswordCopiesANumber() throws Exception {
		Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		// listView is the inner list, whose count includes the footer row PullDownListView adds;
		// hence the subtraction.
		ListView list = ((PullDownListView) centre.findViewById(R.id.pulldownlistview)).listView;
		assertTrue(AppStart.waitFor(() -> list.getCount() - list.getFooterViewsCount() == 100, 2000));
		assertEquals("文章: title_1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
		Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// Tapping copies the number to the clipboard as bare digits, while the toast shows it in
		// groups of four.
		find.findViewById(R.id.txt_send_unicom).performClick();
		assertEquals("10655000000000000003", ((ClipboardManager) find.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制号码: \n1065 5000 0000 0000 0003 (联通)", toast());
	}

	/** Launches the app, taps the Me tab, logs in on the login screen it opens and returns to the tab. */
	static Activity meTab(String username, String password) throws Exception {
		Activity main = AppStart.launch();
		// While logged out, the Me tab opens the login screen, whose intent open(main) then takes.
		main.findViewById(R.id.tab3).performClick();
		Activity login = open(main).get();
		assertTrue(logIn(login, username, password));
		// The login result goes back to the main screen so that the Me tab shows the logged-in
		// user.
		returnTo(main, login);
		return main;
	}

	/** Types into the login screen and taps login; true when it closed with the logged-in result. */
	static boolean logIn(Activity login, String username, String password) throws Exception {
		// Reset so that an earlier toast cannot end the wait below.
		ShadowToast.reset();
		type(login, R.id.txt_account, username);
		type(login, R.id.txt_password, password);
		clickAgain(login.findViewById(R.id.button_login));
		// Stops at whichever comes first, the screen closing on success or a toast on refusal. The
		// wait's own result is ignored because the result code decides.
		AppStart.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 5000);
		return shadowOf(login).getResultCode() == 1;
	}

	/** Clicks the view, then starts the activity it started. */
	static ActivityController<? extends Activity> open(View view) throws Exception {
		view.performClick();
		// The view's context is its activity, so that activity's next started intent is the one
		// this click produced.
		return open((Activity) view.getContext());
	}

	static ActivityController<? extends Activity> open(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started activity is opened
		// once; the waits use peek to leave it in place.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, and setup creates, starts and resumes it.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** Hands a closed activity's result back to the one that started it. */
	static void returnTo(Activity caller, Activity closed) {
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		// Idling runs anything onActivityResult posted to the main thread before the caller is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks after the screens' 800 ms guard against a second quick click. */
	static void clickAgain(View view) throws InterruptedException {
		// 850 ms clears the 800 ms guard with 50 ms to spare.
		Thread.sleep(850);
		view.performClick();
	}

	/**
	 * setText alone is enough to trigger the screens' live checks, as the mismatch assertions
	 * show.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String toast() {
		// ToastUtil posts its toasts to the main looper, so idling first lets a pending toast show
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}

/*
 * Exercises the contact screens, the recipient picker and the chat connection against StubServer,
 * and provides helpers that FeedbackPushTest also uses. login drives the real login screen and
 * counts success only when that screen finishes; the @After hook logs out through settings so no
 * session carries into the next test. open builds an activity and pumps the looper for a fixed
 * second so its first load can land. list reaches the ListView inside PullDownListView, and rows
 * counts only the wrapped adapter, leaving out header and footer views. Each test clicks through
 * the screens and checks started intents, adapter state, stored prefs and toasts.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.functions.irong.RongIMService;
import com.garsania.functions.message.PublishSchoolNoticeActivity;
import com.garsania.functions.message.contacts.ContactsActivity;
import com.garsania.functions.message.contacts.ContactsDetailsActivity;
import com.garsania.functions.message.contacts.list.ContactsAdapter;
import com.garsania.functions.message.contacts.list.ContactsPickerActivity;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.functions.personalcenter.settings.SettingsActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.PrefsStore;
import com.garsania.util.RongConnectionHelper;
import com.garsania.widgets.PullDownListView;

import io.rong.imkit.RongIM;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Class directory, one class's contacts, contact details, the recipient picker, chat and conversations. */
@RunWith(RobolectricTestRunner.class)
public class ContactsChatTest {

	/** Logs in through the login screen, as the app does. */
	static void login(String user) throws Exception {
		// Started before the login screen is built so that its request has a server to reach.
		StubServer.start();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txt_account)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// A rejected login leaves the screen open, so the assertion fails after 10 s.
		assertTrue(AppStart.waitFor(login::isFinishing, 10000));
	}

	/** Logs out through the settings screen, so the next test starts as a new user. */
	@After
	public void logout() {
		logOut();
	}

	static void logOut() {
		// The click is synchronous; no looper pumping follows it.
		Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.menu_user_logout).performClick();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// The wait is a fixed second that ignores whether the load has finished.
		AppStart.waitFor(() -> false, 1000);
		return activity;
	}

	static ListView list(Activity activity) {
		// Reads the field directly; the tests cast its adapter to HeaderViewListAdapter, since
		// headers and footers wrap the data adapter.
		return ((PullDownListView) activity.findViewById(R.id.pulldownlistview)).listView;
	}

	/** Starts the chat service as MainActivity does and waits for the connection. */
	static void connectChat() throws Exception {
		// flags 0 and startId 1, which is as if the system had delivered a first start request.
		Robolectric.buildService(RongIMService.class).create().startCommand(0, 1);
		assertTrue(AppStart.waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED, 10000));
	}

	static Intent classContacts() {
		// class_id is a String and role an int. The receiving screens and the assertions read them
		// back with getStringExtra and getIntExtra, so the types must match.
		return new Intent().putExtra("class_id", "1").putExtra("role", 3);
	}

	@Test
	public void teacherPagesThroughEveryClassFromTheMessageTab() throws Exception {
		login("teacher");
		Activity main = AppStart.launch();
		main.findViewById(R.id.titlebar_button).performClick();
		Activity people = open(com.garsania.functions.message.contacts.PeopleActivity.class, shadowOf(main).getNextStartedActivity());
		ListView rows = list(people);
		// The raw adapter count includes header and footer views. The loop clicks the pull view,
		// with a null view, at most three times, stopping once that raw count reaches 25. The
		// wrapped data count is then expected to be exactly 24.
		for (int i = 0; i < 3 && rows.getAdapter().getCount() < 25; i++) {
			((PullDownListView) people.findViewById(R.id.pulldownlistview)).onClick(null);
			AppStart.waitFor(() -> false, 1000);
		}
		assertEquals(24, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
		rows.getChildAt(1).findViewById(R.id.rippleview).performClick();
		Intent opened = shadowOf(people).getNextStartedActivity();
		assertEquals("1", opened.getStringExtra("class_id"));
		assertEquals(3, opened.getIntExtra("role", 0));
	}

	@Test
	public void classParentsAreSortedByPinyinWithSectionsAndSearchable() throws Exception {
		login("teacher");
		ContactsActivity contacts = open(ContactsActivity.class, classContacts());
		ListView rows = list(contacts);
		ContactsAdapter adapter = (ContactsAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// The four contacts give only two pinyin initials, so there are two sections. Positions 0
		// and 1 fall under L and positions 2 and 3 under Z.
		assertEquals(Arrays.asList("L", "Z"), Arrays.asList(adapter.getSections()));
		assertEquals("李强", adapter.getContact(0).getName());
		assertEquals("周杰", adapter.getContact(3).getName());
		// Child 2 is the first row of the Z section, so its inline header shows the letter.
		assertEquals("Z", ((TextView) rows.getChildAt(2).findViewById(R.id.content_item_header_title)).getText().toString());
		// The pinned header is pushed up on the last row of a section, not on the first.
		assertEquals(1, adapter.getPinnedHeaderState(0));
		assertEquals(2, adapter.getPinnedHeaderState(1));
		// Loading the class also caches the contact list as text in PrefsStore under
		// contacts_info.
		assertTrue(PrefsStore.getString("contacts_info", "").contains("李强"));
		((EditText) contacts.findViewById(R.id.search_view)).setText("li");
		// A pinyin query matches two of the four. A Chinese-character query matches by name, and
		// clearing the box restores all four.
		assertEquals(2, adapter.getCount());
		((EditText) contacts.findViewById(R.id.search_view)).setText("赵");
		assertEquals("赵敏", adapter.getContact(0).getName());
		contacts.findViewById(R.id.img_clear).performClick();
		assertEquals(4, adapter.getCount());
	}

	@Test
	public void teacherCallsAContactAndStartsAChat() throws Exception {
		login("teacher");
		ContactsActivity contacts = open(ContactsActivity.class, classContacts());
		list(contacts).getChildAt(0).findViewById(R.id.rippleview).performClick();
		ContactsDetailsActivity details = open(ContactsDetailsActivity.class, shadowOf(contacts).getNextStartedActivity());
		assertEquals("李强", ((TextView) details.findViewById(R.id.contact_detail_name)).getText().toString());
		details.findViewById(R.id.button_call).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI is built from the tapped contact's mobile number, and ACTION_CALL dials
		// directly.
		assertEquals("tel:13800000002", call.getDataString());
		// Chat needs a live connection; the conversation started by the button is keyed by the
		// contact's id, 2.
		connectChat();
		AppStart.waitFor(() -> false, 1000);
		details.findViewById(R.id.button_chat).performClick();
		assertEquals("2", RongIM.getInstance().getConversationList().get(0).getTargetId());
	}

	@Test
	public void parentViewerSeesNoPhoneOrCallButton() throws Exception {
		login("parent");
		// The extras include a mobile number, yet a parent viewer gets both the call button and
		// the phone row GONE. Their visibility follows the viewer, not whether a number is
		// present.
		ContactsDetailsActivity details = open(ContactsDetailsActivity.class, new Intent().putExtra("contact_id", 1).putExtra("role", 2).putExtra("mobile", "13800000001"));
		assertEquals(View.GONE, details.findViewById(R.id.button_call).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.menu_phone).getVisibility());
	}

	@Test
	public void pickerReturnsTickedContactsOrEveryone() throws Exception {
		login("teacher");
		PublishSchoolNoticeActivity publish = open(PublishSchoolNoticeActivity.class, new Intent());
		publish.findViewById(R.id.img_set_contact).performClick();
		// The same request intent is reused below, both to return the result and to open a second
		// picker.
		Intent request = shadowOf(publish).getNextStartedActivityForResult().intent;
		ContactsPickerActivity picker = open(ContactsPickerActivity.class, request);
		picker.findViewById(R.id.titlebar_edit).performClick();
		AppStart.waitFor(() -> false, 1000);
		// Submitting with nothing ticked only shows a toast and leaves the picker open.
		assertEquals("请选择！", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		list(picker).getChildAt(0).findViewById(R.id.rippleview).performClick();
		list(picker).getChildAt(2).findViewById(R.id.rippleview).performClick();
		picker.findViewById(R.id.titlebar_edit).performClick();
		// Ticking rows 0 and 2 returns ids 2 and 5, in row order.
		assertEquals(Arrays.asList(2, 5), shadowOf(picker).getResultIntent().getIntegerArrayListExtra("ids"));
		// Robolectric does not route results between separately built activities, so the result is
		// handed back by hand. The chosen names then appear, each followed by a semicolon.
		shadowOf(publish).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("李强;赵敏;", ((TextView) publish.findViewById(R.id.txt_contact)).getText().toString());
		ContactsPickerActivity everyone = open(ContactsPickerActivity.class, request);
		everyone.findViewById(R.id.contacts_picker_selectall).performClick();
		AppStart.waitFor(() -> false, 1000);
		everyone.findViewById(R.id.titlebar_edit).performClick();
		// Select-all returns 0 under result instead of an id list; the default of -1 shows whether
		// the extra is missing.
		assertEquals(0, shadowOf(everyone).getResultIntent().getIntExtra("result", -1));
	}

	static int rows(Activity activity) {
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
	}

	public static void online(boolean on) {
		// Toggles the shadow's default-network-active flag, which is what the screens see as
		// online or offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(on);
	}

	/** Loads once the token is right again, after a failed request (a wrong token) and an offline pull. */
	static void pullsAgainAfterAFailureAndOffline(Activity activity, String token) throws Exception {
		// The order matters: an offline pull, then 300 ms, then back online with the right token.
		// Only the final pull must bring rows, within 10 s.
		online(false);
		NewsTest.pull(list(activity));
		AppStart.waitFor(() -> false, 300);
		online(true);
		UserInfo.TokenInfo.setAccessToken(token);
		NewsTest.pull(list(activity));
		assertTrue(AppStart.waitFor(() -> rows(activity) > 0, 10000));
	}

	@Test
	public void classDirectoryPullsAgainAfterAFailedPullAndAnOfflinePull() throws Exception {
		login("teacher");
		String token = UserInfo.TokenInfo.getAccessToken();
		// The token is spoiled before the screen opens, so its first load fails.
		UserInfo.TokenInfo.setAccessToken("wrong");
		Activity people = open(com.garsania.functions.message.contacts.PeopleActivity.class, new Intent());
		// A second pull with the wrong token, before the offline step, adds one more failure.
		NewsTest.pull(list(people));
		AppStart.waitFor(() -> false, 1000);
		pullsAgainAfterAFailureAndOffline(people, token);
	}

	@Test
	public void classContactsPullAgainAfterAFailedLoadAndAnOfflinePull() throws Exception {
		login("teacher");
		String token = UserInfo.TokenInfo.getAccessToken();
		UserInfo.TokenInfo.setAccessToken("wrong");
		pullsAgainAfterAFailureAndOffline(open(ContactsActivity.class, classContacts()), token);
	}

	@Test
	public void pickerPullsAgainAfterAFailedLoadAndAnOfflinePull() throws Exception {
		login("teacher");
		String token = UserInfo.TokenInfo.getAccessToken();
		UserInfo.TokenInfo.setAccessToken("wrong");
		pullsAgainAfterAFailureAndOffline(open(ContactsPickerActivity.class, classContacts()), token);
	}

	@Test
	public void chatConnectsWithTheIssuedTokenAndRefusesAWrongOne() throws Exception {
		login("teacher");
		// A wrong chat token must surface the server's error toast without running the callback.
		UserInfo.TokenInfo.setRongyunToken("wrong");
		boolean[] ran = new boolean[1];
		RongConnectionHelper.ensureConnected(() -> ran[0] = true);
		assertTrue(AppStart.waitFor(() -> "错误的令牌".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(ran[0]);
		// With an empty token the callback must still run within 10 s once the connection
		// succeeds.
		UserInfo.TokenInfo.setRongyunToken("");
		RongConnectionHelper.ensureConnected(() -> ran[0] = true);
		assertTrue(AppStart.waitFor(() -> ran[0], 10000));
		// Once connected, ensureConnected returns true straight away, even with a null callback.
		assertTrue(RongConnectionHelper.ensureConnected(null));
	}
}

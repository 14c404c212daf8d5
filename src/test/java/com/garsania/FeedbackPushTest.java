/*
 * Covers the feedback exchange between a parent and a teacher, and the push receiver's routing.
 * push broadcasts a JPush action whose extra is a JSON string, idles the main looper so the
 * receiver runs, and returns the next activity the application started, or null. The reply test
 * logs in as the parent, enters the feedback list through a type-5 notification, replies through
 * the detail screen, then logs in as the teacher to find that reply first. The refresh test relies
 * on pullToRefresh, which counts a refresh as done once the list header text is back to its
 * resting string.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.functions.MainActivity;
import com.garsania.functions.discover.SocreSerachListActivity;
import com.garsania.functions.message.FeedbackActivity;
import com.garsania.functions.message.FeedbackDetailActivity;
import com.garsania.functions.message.FeedbackListActivity;
import com.garsania.functions.message.HomeWorkListv2Activity;
import com.garsania.functions.message.OfficialNoticeActivity;
import com.garsania.functions.message.SchoolNoticeActivity;
import com.garsania.functions.personalcenter.settings.VersionInfoActivity;
import com.garsania.model.UserInfo;
import com.garsania.widgets.PullDownListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback between a parent and a teacher, and the push receiver. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPushTest {

	@After
	public void logout() {
		// Logs out through the shared settings-screen helper so the next test starts with no
		// session.
		ContactsChatTest.logOut();
	}


	static Intent push(String action, String extras) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each call sees only the screen its own
		// push opened.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void parentRepliesToFeedbackAndTheTeacherFindsTheReply() throws Exception {
		ContactsChatTest.login("zhoujie");
		// Type 5 is the feedback type in the mapping tested at the end of this class.
		FeedbackListActivity list = ContactsChatTest.open(FeedbackListActivity.class, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":5}"));
		ListView rows = ContactsChatTest.list(list);
		assertEquals("陈静", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_teacher)).getText().toString());
		// The date format is not checked, only that some date is shown.
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.txt_notice_date)).length() > 0);
		rows.getChildAt(0).findViewById(R.id.rippleview).performClick();
		FeedbackDetailActivity detail = ContactsChatTest.open(FeedbackDetailActivity.class, shadowOf(list).getNextStartedActivity());
		detail.findViewById(R.id.button_reply).performClick();
		FeedbackActivity reply = ContactsChatTest.open(FeedbackActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("任课老师: 陈静", ((TextView) reply.findViewById(R.id.txt_date)).getText().toString());
		((EditText) reply.findViewById(R.id.txt_content)).setText("谢谢陈老师！");
		reply.findViewById(R.id.button_sendmsg).performClick();
		assertTrue(AppStart.waitFor(reply::isFinishing, 10000));
		// A sent reply finishes the screen with result code 1.
		assertEquals(1, shadowOf(reply).getResultCode());
		// The second login runs without logging out first, so the teacher's session replaces the
		// parent's.
		ContactsChatTest.login("chenjing");
		ListView teacherRows = ContactsChatTest.list(ContactsChatTest.open(FeedbackListActivity.class, new Intent()));
		assertEquals("周杰", ((TextView) teacherRows.getChildAt(0).findViewById(R.id.txt_teacher)).getText().toString());
		assertEquals("谢谢陈老师！", ((TextView) teacherRows.getChildAt(0).findViewById(R.id.txt_notice_body)).getText().toString());
	}

	/** Pulls the list down past the refresh threshold, lets go and waits until the refresh has completed. */
	static boolean pullToRefresh(PullDownListView pull) throws InterruptedException {
		NewsTest.pull(pull.listView);
		TextView header = (TextView) pull.getChildAt(0);
		// The header text is back to R.string.drop_dowm once the refresh cycle ends, whether it
		// failed or succeeded. If it never returns within 10 s, the method returns false.
		return AppStart.waitFor(() -> header.getText().toString().equals(pull.getContext().getString(R.string.drop_dowm)), 10000);
	}

	@Test
	public void feedbackListRefreshesAfterAFailedLoadAndAnOfflinePullAndReplacesItsRows() throws Exception {
		ContactsChatTest.login("teacher");
		String token = UserInfo.TokenInfo.getAccessToken();
		// With the token expired, the first refresh fails; it must still reset the header.
		UserInfo.TokenInfo.setAccessToken("expired");
		FeedbackListActivity list = ContactsChatTest.open(FeedbackListActivity.class, new Intent());
		PullDownListView pull = (PullDownListView) list.findViewById(R.id.pulldownlistview);
		assertTrue(pullToRefresh(pull));
		UserInfo.TokenInfo.setAccessToken(token);
		ContactsChatTest.online(false);
		// An offline pull must also end and reset the header.
		assertTrue(pullToRefresh(pull));
		ContactsChatTest.online(true);
		assertTrue(pullToRefresh(pull));
		assertTrue(pullToRefresh(pull));
		// After two successful refreshes there are 3 rows, not 6, because a refresh replaces the
		// rows rather than appending. Footer views are subtracted from the raw count.
		assertEquals(3, pull.listView.getAdapter().getCount() - pull.listView.getFooterViewsCount());
	}

	@Test
	public void pushesRebroadcastAndOpenTheScreenOfTheirType() throws Exception {
		StubServer.start();
		// A plain message push carries an empty extra. The receiver is expected to rebroadcast it
		// under the app's own MESSAGE_RECEIVED action.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.garsania.functions.MESSAGE_RECEIVED_ACTION".equals(i.getAction())));
		Class<?>[] screens = {OfficialNoticeActivity.class, SchoolNoticeActivity.class, HomeWorkListv2Activity.class,
				SocreSerachListActivity.class, FeedbackListActivity.class, VersionInfoActivity.class, MainActivity.class};
		// Parallel to screens: types 1 to 5 open the notice, homework, score and feedback lists,
		// 100 opens version info and 7 opens the main screen.
		int[] types = {1, 2, 3, 4, 5, 100, 7};
		for (int i = 0; i < types.length; i++) {
			Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":" + types[i] + "}");
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
	}
}

/*
 * Runs the Discover tab's screens (activities, score sheets, the class ranking, per-subject
 * statistics, and the parent and teacher score searches) against the local server's seeded
 * accounts. Helpers follow the user's path: discoverAs signs in on the login screen and opens the
 * tab, open turns the next started intent into a built activity after checking its class, and
 * scoreSheets and ranking each go one screen deeper. Tests read the screens' adapters and paging
 * state fields directly and poll with AppStart.waitFor while replies arrive.
 * refreshesAfterFailures repeats one failure sequence on four screens that share SettingsModel
 * paging state.
 */
package com.garsania.functions.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.AppStart;
import com.garsania.ContactsChatTest;
import com.garsania.NewsTest;
import com.garsania.R;
import com.garsania.StubServer;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.PullDownListView;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Discover tab's jobs, each from its start in the app, against the backend stand-in's seeded data. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	/** Logs in on the login screen, starts the app and opens the Discover tab. */
	static Activity discoverAs(String user) throws Exception {
		StubServer.start();
		// Signing in through the real login screen stores the token the way the app does. Waiting
		// for the screen to finish puts the session in place before main starts.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txt_account)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		assertTrue(AppStart.waitFor(login::isFinishing, 10000));
		Activity main = AppStart.launch();
		main.findViewById(R.id.tab2).performClick();
		// A fixed 100 ms pause after switching tabs, before the tab's views are used.
		AppStart.waitFor(() -> false, 100);
		return main;
	}

	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the next started activity targets another class rather than building the wrong
		// one. A null intent fails with a NullPointerException.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The score list as the user sees it, after its first page has arrived. */
	static SocreSerachListActivity scoreSheets(String user) throws Exception {
		Activity main = discoverAs(user);
		main.findViewById(R.id.menu_search).performClick();
		SocreSerachListActivity list = open(main, SocreSerachListActivity.class);
		// Polled because the first page arrives asynchronously.
		assertTrue(AppStart.waitFor(() -> list.adapter.getGroupCount() > 0, 10000));
		return list;
	}

	/** The teacher's ranking of the first sheet (期中考试 of 初一(1)班). */
	static TeacherClassSocreListActivity ranking() throws Exception {
		SocreSerachListActivity list = scoreSheets("teacher");
		// findViewById on the list returns the first row's ripple view, which opens the first
		// sheet.
		list.expandableListView.findViewById(R.id.rippleview).performClick();
		TeacherClassSocreListActivity ranking = open(list, TeacherClassSocreListActivity.class);
		// The ranking lists four students.
		assertTrue(AppStart.waitFor(() -> ranking.adapter.getCount() == 4, 10000));
		return ranking;
	}

	static String order(TeacherClassSocreListActivity ranking) {
		// Joins each name and its total in adapter order, so one string comparison checks the
		// names, the totals and the order together.
		StringBuilder names = new StringBuilder();
		for (TeacherClassSocreListActivity.ClassScoreItem item : ranking.adapter.getItems()) {
			names.append(item.name).append(item.sum).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void discoverEntriesAskForLoginAndBadgeFollowsStoredScoreCounter() throws Exception {
		UserInfo.TokenInfo.setExpiresTime(0L);
		Activity guest = AppStart.launch();
		guest.findViewById(R.id.tab2).performClick();
		AppStart.waitFor(() -> false, 100);
		// Signed out, the score badge is hidden and the activities entry leads to login.
		assertEquals(View.GONE, guest.findViewById(R.id.is_read).getVisibility());
		guest.findViewById(R.id.menu_act).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// 赵小雨's parent has not opened the scores yet: the sheet of her class is unread.
		discoverAs("zhaomin");
		// Signing in fetches the counters into PrefsStore. A fresh launch then reads the stored
		// score counter and shows the badge.
		assertTrue(AppStart.waitFor(() -> PrefsStore.prefs.contains("global_msgbox_score"), 10000));
		Activity main = AppStart.launch();
		main.findViewById(R.id.tab2).performClick();
		AppStart.waitFor(() -> false, 100);
		assertEquals(View.VISIBLE, main.findViewById(R.id.is_read).getVisibility());
	}

	@Test
	public void activitiesListPositionThreeBannersLabelledByStatus() throws Exception {
		Activity main = discoverAs("parent");
		main.findViewById(R.id.menu_act).performClick();
		ColorfulActActivity acts = open(main, ColorfulActActivity.class);
		assertTrue(AppStart.waitFor(() -> acts.adapter.getCount() > 0, 10000));
		// Five activities. Item 0's banner URL is checked, and the status labels at each end read
		// upcoming and ended.
		assertEquals(5, acts.adapter.getCount());
		assertTrue(acts.adapter.getItemAt(0).url.endsWith("/img/banner5.png"));
		assertEquals("即将开始", text(acts.adapter.getView(0, null, null), R.id.discover_list_txt));
		assertEquals("已结束", text(acts.adapter.getView(4, null, null), R.id.discover_list_txt));
	}

	@Test
	public void parentScoreSheetOpensTheNonTeacherSheet() throws Exception {
		SocreSerachListActivity list = scoreSheets("parent");
		// A parent sees only their child's class, hence one group.
		assertEquals(1, list.adapter.getGroupCount());
		assertEquals("初一(1)班", list.adapter.getGroupAt(0).className);
		assertEquals("期中考试", text(list.expandableListView, R.id.txt_subject));
		list.expandableListView.findViewById(R.id.rippleview).performClick();
		assertEquals("1", open(list, ClassSocreListActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void sheetShowsOneGroupPerStudentWithTotalLast() throws Exception {
		SocreSerachListActivity list = scoreSheets("parent");
		list.expandableListView.findViewById(R.id.rippleview).performClick();
		ClassSocreListActivity sheet = open(list, ClassSocreListActivity.class);
		assertTrue(AppStart.waitFor(() -> sheet.adapter.getGroupCount() > 0, 10000));
		// The parent sees their own child only.
		assertEquals(1, sheet.adapter.getGroupCount());
		assertEquals("李小明", sheet.adapter.getGroupAt(0).groupName);
		StringBuilder rows = new StringBuilder();
		for (ClassSocreListActivity.ClassSubjectScore s : sheet.adapter.getGroupAt(0).subjects) {
			rows.append(s.subjectName).append(s.score).append(' ');
		}
		// Four subject rows come first and the total row last: 92+85+78+88 = 343.
		assertEquals("语文92 数学85 英语78 物理88 总分343", rows.toString().trim());
	}

	@Test
	public void teacherRankingSortsByTotalBothWays() throws Exception {
		TeacherClassSocreListActivity ranking = ranking();
		assertEquals("期中考试", text(ranking.getWindow().getDecorView(), R.id.teacher_score_title));
		assertEquals("4", text(ranking.getWindow().getDecorView(), R.id.teacher_score_num));
		// The average of the four totals is (346+343+280+272)/4 = 1241/4 = 310.25, shown as 310.
		assertEquals("310", text(ranking.getWindow().getDecorView(), R.id.teacher_score_avg));
		assertEquals("赵小雨346 李小明343 刘子涵280 周佳怡272", order(ranking));
		// The title-bar button opens a sort dialog, where item 1 sorts ascending and item 0
		// descending.
		ranking.findViewById(R.id.titlebar_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("周佳怡272 刘子涵280 李小明343 赵小雨346", order(ranking));
		// Pauses 900 ms before tapping the same button again.
		AppStart.waitFor(() -> false, 900);
		ranking.findViewById(R.id.titlebar_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("赵小雨346 李小明343 刘子涵280 周佳怡272", order(ranking));
	}

	@Test
	public void studentSheetCarriesSubjectsThroughTheParcel() throws Exception {
		TeacherClassSocreListActivity ranking = ranking();
		ranking.findViewById(R.id.ll_listitem).performClick();
		// The intent is written to a Parcel and read back, so the sheet gets its subjects only
		// through their Parcelable form.
		Parcel parcel = Parcel.obtain();
		shadowOf(ranking).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		SingleChildSocreActivity sheet = Robolectric.buildActivity(SingleChildSocreActivity.class, received).setup().get();
		View root = sheet.getWindow().getDecorView();
		assertEquals("期中考试", text(root, R.id.single_title));
		assertEquals("赵小雨", text(root, R.id.single_name));
		assertEquals("346分", text(root, R.id.single_sumscore));
		ListAdapter subjects = ((ListView) root.findViewById(R.id.listview)).getAdapter();
		assertEquals(4, subjects.getCount());
		// Adapter row 1 is the second subject, and both labels carry a leading space.
		assertEquals(" 数学", text(subjects.getView(1, null, null), R.id.listitem_subject));
		assertEquals(" 95", text(subjects.getView(1, null, null), R.id.listitem_score));
	}

	@Test
	public void perSubjectAveragesAndPassRates() throws Exception {
		TeacherClassSocreListActivity ranking = ranking();
		AppStart.waitFor(() -> false, 900);
		ranking.findViewById(R.id.teacher_score_btn_more).performClick();
		TeacherClassSocreListMoreActivity more = open(ranking, TeacherClassSocreListMoreActivity.class);
		assertTrue(AppStart.waitFor(() -> more.adapter.getCount() == 4, 10000));
		View root = more.getWindow().getDecorView();
		assertEquals("初一(1)班", text(root, R.id.teacher_detail_class));
		assertEquals("4/4", text(root, R.id.teacher_detail_num));
		assertEquals("310", text(root, R.id.teacher_detail_avg));
		// A TreeMap orders the rows by subject, so the comparison does not depend on adapter
		// order.
		TreeMap<String, String> rows = new TreeMap<>();
		for (TeacherClassSocreListMoreActivity.SubjectAverage row : more.adapter.getItems()) {
			rows.put(row.subject, row.average + " " + row.passRate + "%");
		}
		// 语文 92 88 75 60, 数学 85 95 58 73, 英语 78 91 66 84, 物理 88 72 81 55.
		assertEquals("{数学=77 75%, 物理=74 75%, 英语=79 100%, 语文=78 100%}", rows.toString());
	}

	@Test
	public void scoreSheetsPageOneByOneAndRefreshStartsOver() throws Exception {
		SocreSerachListActivity list = scoreSheets("teacher");
		// With a page size of one, each load returns a single sheet, and onRefresh starts again
		// from page one.
		list.searchState.pageSize = 1;
		list.onRefresh();
		assertTrue(AppStart.waitFor(() -> list.adapter.getGroupCount() == 1 && !list.searchState.refreshing, 10000));
		list.onLoadMore();
		assertTrue(AppStart.waitFor(() -> list.adapter.getGroupCount() == 2, 10000));
		assertEquals("初一(2)班", list.adapter.getGroupAt(1).className);
		// loadedCount counts the sheets loaded so far across pages, here 1 + 1.
		assertEquals(2, list.searchState.loadedCount);
		list.onRefresh();
		assertTrue(AppStart.waitFor(() -> list.adapter.getGroupCount() == 1 && !list.searchState.refreshing, 10000));
		// After the refresh only page one remains, and its group holds one item.
		assertEquals(1, list.adapter.getGroupAt(0).items.size());
	}

	@Test
	public void unstartedTeacherSearchRefreshesThenLoadsMore() throws Exception {
		discoverAs("teacher");
		// Built directly rather than reached from the tab. The screen shows a dialog once set up,
		// and choosing its first item closes it.
		TeacherSocreSerachActivity search = Robolectric.buildActivity(TeacherSocreSerachActivity.class).setup().get();
		assertTrue(AppStart.waitFor(() -> search.scoreAdapter.getGroupCount() == 2, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		search.listState.pageSize = 1;
		search.onRefresh();
		assertTrue(AppStart.waitFor(() -> search.scoreAdapter.getGroupCount() == 1 && !search.listState.refreshing, 10000));
		search.onLoadMore();
		assertTrue(AppStart.waitFor(() -> search.scoreAdapter.getGroupCount() == 2, 10000));
		search.expandableListView.findViewById(R.id.rippleview).performClick();
		assertEquals("1", open(search, ClassSocreListActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void unstartedParentScreensWorkByIntent() throws Exception {
		discoverAs("parent");
		ParentSocreSerachActivity search = Robolectric.buildActivity(ParentSocreSerachActivity.class).setup().get();
		assertTrue(AppStart.waitFor(() -> search.adapter.getGroupCount() > 0, 10000));
		assertEquals("初一(1)班", search.adapter.getGroupAt(0).groupName);
		search.listView.findViewById(R.id.rippleview).performClick();
		Intent sheet = shadowOf(search).getNextStartedActivity();
		assertEquals("1", sheet.getStringExtra("id"));
		// Built from the captured intent, as the app would start it.
		ParentClassSocreListActivity parentSheet = Robolectric.buildActivity(ParentClassSocreListActivity.class, sheet).setup().get();
		assertTrue(AppStart.waitFor(() -> parentSheet.adapter.getGroupCount() > 0, 10000));
		ParentClassSocreListActivity.ParentClassSubjectGroup child = parentSheet.adapter.getGroups().get(0);
		assertEquals("李小明", child.groupName);
		// The total row comes last.
		assertEquals("总分", child.subjects.get(child.subjects.size() - 1).subjectName);
	}

	/** Pulls the screen's list down. */
	static void pull(Activity screen) {
		NewsTest.pull(((PullDownListView) screen.findViewById(R.id.pulldownlistview)).listView);
	}

	/** Pulls offline, then with no token, then with one the server refuses; the next pull still loads page 1, one row a page. */
	static void refreshesAfterFailures(Activity screen, SettingsModel state, IntSupplier rows) throws Exception {
		// More than one row must be present first, so that the final count of 1 proves a reload at
		// page size one.
		assertTrue(AppStart.waitFor(() -> rows.getAsInt() > 1, 10000));
		state.pageSize = 1;
		ContactsChatTest.online(false);
		pull(screen);
		ContactsChatTest.online(true);
		// The valid token is kept before it is replaced by an empty and an unaccepted one.
		String token = UserInfo.TokenInfo.getAccessToken();
		for (String given : new String[] {"", "expired", token}) {
			// Before each pull, the test waits until the previous refresh has finished, plus 300
			// ms. If a failure left refreshing set, the final pull would not reload and the count
			// would stay above one.
			AppStart.waitFor(() -> !state.refreshing, 10000);
			AppStart.waitFor(() -> false, 300);
			UserInfo.TokenInfo.setAccessToken(given);
			pull(screen);
		}
		assertTrue(AppStart.waitFor(() -> rows.getAsInt() == 1, 10000));
	}

	@Test
	public void failedOrOfflineRefreshDoesNotBlockTheNextRefresh() throws Exception {
		Activity main = discoverAs("teacher");
		main.findViewById(R.id.menu_act).performClick();
		ColorfulActActivity acts = open(main, ColorfulActActivity.class);
		// The same sequence runs on four screens, each with its own state object and row counter.
		refreshesAfterFailures(acts, acts.pageState, acts.adapter::getCount);
		main.findViewById(R.id.menu_search).performClick();
		SocreSerachListActivity sheets = open(main, SocreSerachListActivity.class);
		refreshesAfterFailures(sheets, sheets.searchState, sheets.adapter::getGroupCount);
		ParentSocreSerachActivity parent = Robolectric.buildActivity(ParentSocreSerachActivity.class).setup().get();
		refreshesAfterFailures(parent, parent.pageState, parent.adapter::getGroupCount);
		TeacherSocreSerachActivity teacher = Robolectric.buildActivity(TeacherSocreSerachActivity.class).setup().get();
		refreshesAfterFailures(teacher, teacher.listState, teacher.scoreAdapter::getGroupCount);
	}

	@Test
	public void bannerPageStillInAnotherParentMovesAloneIntoThePager() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout old = new FrameLayout(activity);
		View other = new View(activity);
		View page = new View(activity);
		// The page shares its old parent with a sibling. instantiateItem must move only the page
		// into the pager and leave the sibling where it was.
		old.addView(other);
		old.addView(page);
		DiscoverPagerAdapter adapter = new DiscoverPagerAdapter();
		adapter.setViews(Arrays.asList(page));
		ViewPager pager = new ViewPager(activity);
		adapter.instantiateItem(pager, 0);
		assertEquals(pager, page.getParent());
		assertEquals(old, other.getParent());
	}
}

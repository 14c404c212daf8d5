/*
 * Robolectric tests drive the Message tab's notice, homework and chat screens as the seeded users,
 * from the main screen through each screen a tap starts. No real transition happens, so every hop
 * is done by hand. next() builds the activity from the intent Robolectric recorded, and back()
 * feeds a finished child's result to its parent. Several tests shrink a screen's page size and
 * call onRefresh or onLoadMore directly so the small seeded data spans more than one page. Shared
 * static state is the login token and its expiry. pullOfflineThenRefused changes both the network
 * flag and the token and puts the token back itself.
 */
package com.garsania.functions.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.AppStart;
import com.garsania.ContactsChatTest;
import com.garsania.NewsTest;
import com.garsania.R;
import com.garsania.StubServer;
import com.garsania.functions.MainActivity;
import com.garsania.model.HomeWork;
import com.garsania.model.UserInfo;
import com.garsania.widgets.PullDownListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Message tab's notice and homework jobs, each from its start, as the seeded users. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/** Logged out as the settings screen leaves it, the app launched, the Message tab tapped and logged in there. */
	static Activity messageTab(String user) throws Exception {
		// An expiry of zero puts the session in the logged-out state, so tapping the tab must
		// start the login screen that the overload below expects to find.
		UserInfo.TokenInfo.setExpiresTime(0L);
		return messageTab(AppStart.launch(), user);
	}

	/**
	 * Takes an already built main screen so a caller holding its ActivityController can still
	 * pause and resume it afterwards.
	 */
	static Activity messageTab(Activity main, String user) throws Exception {
		main.findViewById(R.id.tab1).performClick();
		// If the tab click started nothing, the recorded intent is null and next() throws a
		// NullPointerException on getComponent, so this relies on the session being logged out.
		Activity login = next(main);
		((EditText) login.findViewById(R.id.txt_account)).setText(user);
		((EditText) login.findViewById(R.id.txt_password)).setText("123456");
		login.findViewById(R.id.button_login).performClick();
		// Login runs asynchronously; waitFor polls for up to 10000 ms until the login screen
		// finishes itself.
		assertTrue(AppStart.waitFor(login::isFinishing, 10000));
		// Robolectric never returns a result on its own, so the login's result is delivered here
		// before the test waits for the tab's menu to appear.
		back(main, login);
		assertTrue(AppStart.waitFor(() -> main.findViewById(R.id.menu_homework) != null, 10000));
		return main;
	}

	/** Creates the activity that the given one started last. */
	static Activity next(Activity from) throws Exception {
		// Robolectric removes the intent from its record when it is read, so each started activity
		// can be taken only once; with none recorded, the next line fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Built with the same intent so the extras the screen was started with reach it; setup()
		// takes it through create, start and resume before it is returned.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Hands the finished child's result to the activity that started it. */
	static void back(Activity parent, Activity child) {
		// The child's own starting intent tells Robolectric which request this answers, so the
		// parent's onActivityResult sees the request code it used.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps once the screens' fast-click guard (800 ms) has passed. */
	static void tap(View view) throws InterruptedException {
		// The condition is never true, so this just waits the full 850 ms, 50 ms past the guard,
		// and its result is ignored.
		AppStart.waitFor(() -> false, 850);
		view.performClick();
	}

	static ListView list(Activity activity) {
		// Reads the list wrapped inside the pull-down widget found by the shared id that every
		// paged screen here uses.
		return ((PullDownListView) activity.findViewById(R.id.pulldownlistview)).listView;
	}

	/** A list row as the list would show it now. */
	static View row(ListView list, int position) {
		// Passing no view to recycle makes the adapter inflate a fresh row from its current data,
		// so assertions see data even before the list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> bodies(ListView list) {
		List<String> out = new ArrayList<>();
		// Footer rows such as load-more are counted by the adapter but hold no notice, so they are
		// excluded. Headers are not subtracted, so position 0 must be the first data row.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Every row read here must contain a notice-body view, as the notice and homework rows
			// do.
			out.add(text(row(list, i), R.id.txt_notice_body));
		}
		return out;
	}

	@Test
	public void messageTabShowsTheNewestOfficialNoticeAndItsUnreadCount() throws Exception {
		Activity main = messageTab("liuyang");
		// The newest notice's text arrives asynchronously, so the test waits for the field to fill
		// before comparing.
		assertTrue(AppStart.waitFor(() -> ((TextView) main.findViewById(R.id.txt_desc_gfnotice)).length() > 0, 10000));
		assertEquals("关于开展心理健康教育月活动的通知", text(main.getWindow().getDecorView(), R.id.txt_desc_gfnotice));
		// The unread count of this user's official notices is shown in the badge view as plain
		// text.
		assertEquals("3", text(main.getWindow().getDecorView(), R.id.img_more_gfnotice));
	}

	@Test
	public void chatsShowTheirLatestMessageAndUnreadCountUntilOpened() throws Exception {
		// The app is built through its controller instead of AppStart.launch so the test keeps the
		// controller for pause and resume. The stub server is therefore started here.
		UserInfo.TokenInfo.setExpiresTime(0L);
		StubServer.start();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		messageTab(main.get(), "parent");
		ListView rows = (ListView) main.get().findViewById(android.R.id.list);
		// The chat service connects after the login; the list is read again when the screen returns.
		assertTrue(AppStart.waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED, 10000));
		// A pause and resume makes the screen read its chat list again now that the chat service
		// is connected.
		main.pause().resume();
		// Four rows are expected, and the waited-for name in the second row shows the list has
		// been filled from the connected service.
		assertTrue(AppStart.waitFor(() -> rows.getAdapter().getCount() == 4 && text(row(rows, 1), R.id.txt_name).equals("王芳"), 10000));
		assertEquals("明天记得带美术用品。 2", text(row(rows, 1), R.id.txt_content) + " " + text(row(rows, 1), R.id.txt_more_num));
		assertEquals("[图片] 1", text(row(rows, 2), R.id.txt_content) + " " + text(row(rows, 2), R.id.txt_more_num));
		assertEquals("[声音]", text(row(rows, 3), R.id.txt_content));
		// A chat with nothing unread hides its count view entirely (GONE) instead of showing zero.
		assertEquals(View.GONE, row(rows, 3).findViewById(R.id.txt_more_num).getVisibility());
		// Opening the chat marks it read. The 500 ms wait lets the click take effect, and the next
		// resume reloads the list so the count disappears.
		row(rows, 1).findViewById(R.id.container).performClick();
		AppStart.waitFor(() -> false, 500);
		main.pause().resume();
		assertTrue(AppStart.waitFor(() -> row(rows, 1).findViewById(R.id.txt_more_num).getVisibility() == View.GONE, 10000));
		assertEquals("王芳", text(row(rows, 1), R.id.txt_name));
	}

	@Test
	public void officialNoticesListNewestFirstAndSearchFindsThemByTheirText() throws Exception {
		Activity main = messageTab("sunli");
		tap(main.findViewById(R.id.menu_gfnotice));
		OfficialNoticeActivity notices = (OfficialNoticeActivity) next(main);
		// The seeded user has three official notices, and the first adapter entry is the newest.
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 3, 10000));
		assertEquals("关于开展心理健康教育月活动的通知", notices.adapter.getNotice(0).body);
		EditText search = (EditText) notices.findViewById(R.id.search_view);
		search.setText("教育");
		// The search filters on the notice text, leaving exactly one of the three.
		assertEquals(List.of("教育局：寒假放假时间安排"), bodies(list(notices)));
		search.setText("");
		// Clearing the search brings back the full set.
		assertEquals(3, bodies(list(notices)).size());
	}

	@Test
	public void loadMoreAppendsTheNextPageAndSearchCoversRowsLoadedSince() throws Exception {
		Activity main = messageTab("sunli");
		tap(main.findViewById(R.id.menu_gfnotice));
		OfficialNoticeActivity notices = (OfficialNoticeActivity) next(main);
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 3, 10000));
		// With a page size of two, the three seeded notices span two pages, so the refresh keeps
		// only the first two.
		notices.pageState.pageSize = 2;
		notices.onRefresh();
		// Also waits for loading to end so the later onLoadMore is not started while the refresh
		// is still running.
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 2 && !notices.pageState.loading, 10000));
		EditText search = (EditText) notices.findViewById(R.id.search_view);
		// A search is entered and cleared before loading more, to check that rows appended
		// afterwards are still covered by the search.
		search.setText("公");
		search.setText("");
		notices.onLoadMore();
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 3, 10000));
		search.setText("公");
		// All three rows, two from the first page and one from the appended page, contain the
		// search text.
		assertEquals(3, bodies(list(notices)).size());
		search.setText("");
		// Clearing the search must not drop the page appended after the earlier filter.
		assertEquals(3, notices.adapter.getCount());
	}

	@Test
	public void schoolNoticesShowThoseSentToTheParentAndSearchFindsThem() throws Exception {
		Activity main = messageTab("parent");
		tap(main.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity notices = (SchoolNoticeActivity) next(main);
		// At least three notices are expected for the parent. Other users' notices may also be
		// seeded, so the count is not exact.
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() >= 3, 10000));
		assertTrue(bodies(list(notices)).contains("李小明家长请于明天放学后来校面谈。"));
		// A notice addressed to teachers must not reach the parent's list.
		assertFalse(bodies(list(notices)).contains("周三下午教研活动，请各位老师参加。"));
		// The publish button in the title bar is hidden from a parent but keeps its space
		// (INVISIBLE).
		assertEquals(View.INVISIBLE, notices.findViewById(R.id.titlebar_edit).getVisibility());
		((EditText) notices.findViewById(R.id.search_view)).setText("下周");
		assertEquals(List.of("下周一穿校服参加升旗仪式。"), bodies(list(notices)));
	}

	@Test
	public void openedNoticeShowsItsTextAndIsColouredReadInTheList() throws Exception {
		Activity main = messageTab("parent");
		tap(main.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity notices = (SchoolNoticeActivity) next(main);
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() >= 2, 10000));
		// The body is read from the adapter before opening, to compare it with what the detail
		// screen shows.
		String body = notices.adapter.getNotice(0).content;
		row(list(notices), 0).findViewById(R.id.notice_container).performClick();
		Activity detail = next(notices);
		assertEquals("学校通知", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals(body, text(detail.getWindow().getDecorView(), R.id.content));
		tap(detail.findViewById(R.id.titlebar_back));
		back(notices, detail);
		int read = notices.getResources().getColor(R.color.app_text_noenable);
		// The opened notice's title turns to the read colour once the detail's result comes back,
		// and the next row keeps the unread colour.
		assertTrue(AppStart.waitFor(() -> ((TextView) row(list(notices), 0).findViewById(R.id.txt_notice_title)).getCurrentTextColor() == read, 10000));
		assertEquals(notices.getResources().getColor(R.color.tab_label_def),
				((TextView) row(list(notices), 1).findViewById(R.id.txt_notice_title)).getCurrentTextColor());
	}

	@Test
	public void teacherPublishesASchoolNoticeToAPickedParentWhoFindsItOnTop() throws Exception {
		Activity main = messageTab("teacher");
		tap(main.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity notices = (SchoolNoticeActivity) next(main);
		tap(notices.findViewById(R.id.titlebar_edit));
		PublishSchoolNoticeActivity publish = (PublishSchoolNoticeActivity) next(notices);
		// The picker depends on the class list, so the test waits until a class is selected before
		// tapping it.
		assertTrue(AppStart.waitFor(() -> publish.selectedClass != null, 10000));
		tap(publish.findViewById(R.id.img_set_contact));
		Activity picker = next(publish);
		ListView people = list(picker);
		assertTrue(AppStart.waitFor(() -> people.getAdapter().getCount() > 2, 10000));
		// Each freshly inflated row is checked by its header text, and only the matching person's
		// row is clicked to select them.
		for (int i = 0; i < people.getAdapter().getCount() - people.getFooterViewsCount(); i++) {
			View row = row(people, i);
			if (text(row, R.id.content_item_header_text).equals("李强")) {
				row.findViewById(R.id.rippleview).performClick();
			}
		}
		tap(picker.findViewById(R.id.titlebar_edit));
		back(publish, picker);
		// Picked names are shown each followed by a semicolon, so a single pick ends with one.
		assertEquals("李强;", text(publish.getWindow().getDecorView(), R.id.txt_contact));
		((EditText) publish.findViewById(R.id.edittext_content)).setText("李小明的奖状请到办公室领取");
		tap(publish.findViewById(R.id.button_publish));
		assertTrue(AppStart.waitFor(publish::isFinishing, 10000));
		back(notices, publish);
		// The published notice must come first in the teacher's own list once publishing returns.
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() > 0
				&& notices.adapter.getNotice(0).content.equals("李小明的奖状请到办公室领取"), 10000));

		// Resets the expiry and launches a fresh app logged in as the parent. The notice is only
		// present if the server stored it.
		Activity parent = messageTab("parent");
		tap(parent.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity theirs = (SchoolNoticeActivity) next(parent);
		assertTrue(AppStart.waitFor(() -> theirs.adapter.getCount() > 0
				&& theirs.adapter.getNotice(0).content.equals("李小明的奖状请到办公室领取"), 10000));
	}

	@Test
	public void officialNoticeOpenedFromTheServerIsHeadedAsOfficial() throws Exception {
		messageTab("parent");
		// The extras ask the detail screen to load notice "3" from the server, and type 1 makes it
		// head the screen as official.
		Intent intent = new Intent().putExtra("type", 1).putExtra("id", "3").putExtra("notice", true);
		Activity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
		assertTrue(AppStart.waitFor(() -> ((TextView) detail.findViewById(R.id.content)).length() > 0, 10000));
		assertEquals("官方公告", text(detail.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void officialNoticesRefreshAgainAfterAFailedAndAnOfflineRefresh() throws Exception {
		Activity main = messageTab("sunli");
		tap(main.findViewById(R.id.menu_gfnotice));
		OfficialNoticeActivity notices = (OfficialNoticeActivity) next(main);
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 3, 10000));
		// After a refresh offline and one the server refused, a refresh must still work. A page
		// size of two proves the list was really reloaded, dropping from three to two.
		pullOfflineThenRefused(list(notices));
		notices.pageState.pageSize = 2;
		notices.onRefresh();
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 2, 10000));
	}

	@Test
	public void schoolNoticesLoadMoreRecoverFromAFailedRefreshAndKeepAPublishedNoticeWhenTheSearchIsCleared() throws Exception {
		Activity main = messageTab("teacher");
		tap(main.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity notices = (SchoolNoticeActivity) next(main);
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() >= 4, 10000));
		// With a page size of two, the refresh shows two rows and a single load-more brings the
		// list back to four.
		notices.queryState.pageSize = 2;
		notices.onRefresh();
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 2 && !notices.queryState.refreshing, 10000));
		notices.onLoadMore();
		assertTrue(AppStart.waitFor(() -> notices.adapter.getCount() == 4, 10000));
		pullOfflineThenRefused(list(notices));
		// The failed pulls must not leave the screen stuck in its refreshing state.
		assertFalse(notices.queryState.refreshing);
		EditText search = (EditText) notices.findViewById(R.id.search_view);
		// The search stays active while publishing, so the new notice has to be placed on top even
		// under a filter.
		search.setText("下周");
		tap(notices.findViewById(R.id.titlebar_edit));
		PublishSchoolNoticeActivity publish = (PublishSchoolNoticeActivity) next(notices);
		assertTrue(AppStart.waitFor(() -> publish.selectedClass != null, 10000));
		((EditText) publish.findViewById(R.id.edittext_content)).setText("周五大扫除，请带抹布。");
		tap(publish.findViewById(R.id.button_publish));
		assertTrue(AppStart.waitFor(publish::isFinishing, 10000));
		back(notices, publish);
		assertTrue(AppStart.waitFor(() -> notices.adapter.getNotice(0).content.equals("周五大扫除，请带抹布。"), 10000));
		search.setText("");
		// Clearing the search must keep the newly published notice as the first entry.
		assertEquals("周五大扫除，请带抹布。", notices.adapter.getNotice(0).content);
	}

	@Test
	public void contactPickerWaitsForTheClassList() throws Exception {
		Activity main = messageTab("teacher");
		tap(main.findViewById(R.id.menu_scnotice));
		SchoolNoticeActivity notices = (SchoolNoticeActivity) next(main);
		// Offline before the publish screen opens, its class list never loads.
		ContactsChatTest.online(false);
		tap(notices.findViewById(R.id.titlebar_edit));
		PublishSchoolNoticeActivity publish = (PublishSchoolNoticeActivity) next(notices);
		publish.findViewById(R.id.img_set_contact).performClick();
		// With no class list, the contact button starts no picker at all.
		assertNull(shadowOf(publish).getNextStartedActivity());
	}

	@Test
	public void homeworkListShowsSubjectColourAndClassAndSearchesSubjects() throws Exception {
		Activity main = messageTab("parent");
		tap(main.findViewById(R.id.menu_homework));
		HomeWorkListv2Activity homework = (HomeWorkListv2Activity) next(main);
		// Each row's colour comes from the subject colour map, which loads separately, so the test
		// also waits for that map.
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() >= 2 && !homework.adapter.getColorMap().isEmpty(), 10000));
		((EditText) homework.findViewById(R.id.search_view)).setText("数");
		// The search matches the subject name, which leaves only that subject's homework.
		assertEquals(List.of("完成课本习题2.3第1至5题。"), bodies(list(homework)));
		View row = row(list(homework), 0);
		assertEquals("数学", text(row, R.id.school_subject_name));
		assertEquals("来自：星河实验学校 初一(1)班", text(row, R.id.txt_notice_from));
		// The subject colour is compared as a full ARGB value with an opaque alpha.
		assertEquals(0xFF1E88E5, ((ColorDrawable) row.findViewById(R.id.school_subject_color).getBackground()).getColor());
	}

	@Test
	public void teacherPublishesHomeworkWhichTopsTheListAndEmptyTextIsRefused() throws Exception {
		Activity main = messageTab("teacher");
		tap(main.findViewById(R.id.menu_homework));
		HomeWorkListv2Activity homework = (HomeWorkListv2Activity) next(main);
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() > 0, 10000));
		tap(homework.findViewById(R.id.titlebar_edit));
		PublishHomeWorkActivity publish = (PublishHomeWorkActivity) next(homework);
		// Publishing needs both a class and a subject, so the test waits for both lists to load.
		assertTrue(AppStart.waitFor(() -> publish.selectedClass != null && publish.selectedSubject != null, 10000));
		tap(publish.findViewById(R.id.titlebar_publish));
		// Publishing with empty content is refused with a toast, and the screen stays open.
		assertTrue(AppStart.waitFor(() -> "请输入作业内容".equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertFalse(publish.isFinishing());
		((EditText) publish.findViewById(R.id.edittext_content)).setText("朗读《春》全文三遍");
		tap(publish.findViewById(R.id.titlebar_publish));
		assertTrue(AppStart.waitFor(publish::isFinishing, 10000));
		back(homework, publish);
		// The published homework must head the list once the publish screen's result is delivered.
		assertTrue(AppStart.waitFor(() -> homework.adapter.getEntry(0).content.equals("朗读《春》全文三遍"), 10000));
		View row = row(list(homework), 0);
		assertEquals("语文", text(row, R.id.school_subject_name));
		assertEquals("来自：星河实验学校 初一(1)班", text(row, R.id.txt_notice_from));
	}

	@Test
	public void homeworkByDayOpensTheTextDetailOfAChild() throws Exception {
		messageTab("parent");
		// Opened directly after login with an empty intent, the by-day screen loads the child's
		// homework by itself.
		HomeworkListActivity days = Robolectric.buildActivity(HomeworkListActivity.class, new Intent()).setup().get();
		ExpandableListView groups = (ExpandableListView) days.findViewById(R.id.expandablelistview);
		// The first day group opens expanded without any tap.
		assertTrue(AppStart.waitFor(() -> days.adapter.getGroupCount() > 0 && groups.isGroupExpanded(0), 10000));
		HomeWork first = days.adapter.childAt(0, 0);
		// A fresh child row is inflated and its click starts the text detail for that entry.
		days.adapter.getChildView(0, 0, false, null, groups).findViewById(R.id.rippleview).performClick();
		Activity detail = next(days);
		assertTrue(AppStart.waitFor(() -> ((TextView) detail.findViewById(R.id.txt_homework_content)).length() > 0, 10000));
		// The title is the subject name followed by a fixed suffix.
		assertEquals(first.subjectName + "作业", text(detail.getWindow().getDecorView(), R.id.titlebar_title));
		assertEquals(first.content, text(detail.getWindow().getDecorView(), R.id.txt_homework_content));
		tap(detail.findViewById(R.id.button_consultation));
		// The consultation screen receives the homework's subject.
		assertEquals(first.subjectName, text(next(detail).getWindow().getDecorView(), R.id.txt_subject));
	}

	@Test
	public void imageHomeworkShowsItsSubjectAndTeacher() throws Exception {
		messageTab("parent");
		// Image homework "1" is loaded from the server, and the teacher line fills in once it has
		// arrived.
		Activity image = Robolectric.buildActivity(HomeworkImageActivity.class, new Intent().putExtra("id", "1")).setup().get();
		assertTrue(AppStart.waitFor(() -> ((TextView) image.findViewById(R.id.txt_from_teacher)).length() > 0, 10000));
		assertEquals("语文作业", text(image.getWindow().getDecorView(), R.id.titlebar_title));
		assertEquals("来自王芳", text(image.getWindow().getDecorView(), R.id.txt_from_teacher));
		tap(image.findViewById(R.id.button_consultation));
		assertEquals("语文", text(next(image).getWindow().getDecorView(), R.id.txt_subject));
	}

	@Test
	public void homeworkListAppendsAPageThatSearchCoversAndLongPressCopiesARow() throws Exception {
		Activity main = messageTab("parent");
		tap(main.findViewById(R.id.menu_homework));
		HomeWorkListv2Activity homework = (HomeWorkListv2Activity) next(main);
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() >= 2 && !homework.state.loading, 10000));
		int all = homework.adapter.getCount();
		// With a page size of one less than the total, the refresh leaves one row out and a single
		// load-more appends exactly that row. For example, with three rows the refresh shows two
		// and load-more adds one.
		homework.state.pageSize = all - 1;
		homework.onRefresh();
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() == all - 1 && !homework.state.loading, 10000));
		EditText search = (EditText) homework.findViewById(R.id.search_view);
		// A search is entered and cleared before loading more, so the later search must also cover
		// the appended row.
		search.setText("数");
		search.setText("");
		homework.onLoadMore();
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() == all, 10000));
		search.setText("语");
		assertTrue(bodies(list(homework)).contains("背诵《春》第一段，完成练习册第12页。"));
		// Waits for layout so getChildAt returns a row attached to the list, whose long click is
		// really handled.
		AppStart.waitFor(() -> false, 200);
		View shown = list(homework).getChildAt(0);
		// The long press must be consumed and must copy that row's body text to the clipboard.
		assertTrue(shown.findViewById(R.id.notice_container).performLongClick());
		ClipboardManager clipboard = (ClipboardManager) homework.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text(shown, R.id.txt_notice_body), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A subject sent without a colour.
		new SubjectColorResponseHandler(homework).onSuccess(200, null, new JSONObject("{\"items\":[{\"id\":2}]}"));
		assertEquals(Integer.valueOf(Color.TRANSPARENT), homework.adapter.getColorMap().get(2));
	}

	@Test
	public void homeworkListPullsAgainAfterAnOfflinePullAndARefusedOne() throws Exception {
		Activity main = messageTab("parent");
		tap(main.findViewById(R.id.menu_homework));
		HomeWorkListv2Activity homework = (HomeWorkListv2Activity) next(main);
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() >= 2 && !homework.state.loading, 10000));
		pullOfflineThenRefused(list(homework));
		// After the failed pulls, another pull with a page size of one must load again, leaving
		// exactly one row.
		homework.state.pageSize = 1;
		NewsTest.pull(list(homework));
		assertTrue(AppStart.waitFor(() -> homework.adapter.getCount() == 1, 10000));
	}

	@Test
	public void homeworkByDayPullsAgainAfterAnOfflinePullAndARefusedOne() throws Exception {
		messageTab("parent");
		HomeworkListActivity days = Robolectric.buildActivity(HomeworkListActivity.class, new Intent()).setup().get();
		// Waits for the first load to end so the failing pulls are not mixed with it.
		assertTrue(AppStart.waitFor(() -> days.adapter.getGroupCount() > 0 && !days.state.loading, 10000));
		pullOfflineThenRefused(list(days));
		days.state.pageSize = 1;
		NewsTest.pull(list(days));
		// With a page size of one, the reload leaves a single day holding a single entry.
		assertTrue(AppStart.waitFor(() -> days.adapter.getGroupCount() == 1 && days.adapter.getChildrenCount(0) == 1, 10000));
	}

	/** Pulls the list once with no network and once with a session the server refuses. */
	static void pullOfflineThenRefused(ListView list) throws Exception {
		// With the network off, the pull cannot reach the server. The 300 ms wait lets it fail
		// before the network comes back.
		ContactsChatTest.online(false);
		NewsTest.pull(list);
		AppStart.waitFor(() -> false, 300);
		ContactsChatTest.online(true);
		// The current token is saved so it can be put back after the server refuses the invalid
		// one.
		String token = UserInfo.tokenInfo.getAccessToken();
		UserInfo.TokenInfo.setAccessToken("expired");
		NewsTest.pull(list);
		// A refused session shows a toast ending in the status 401.
		boolean refused = AppStart.waitFor(() -> ShadowToast.showedToast("加载数据失败401"), 10000);
		// The token is restored before the assertion, so it is back even if no refusal was shown.
		UserInfo.TokenInfo.setAccessToken(token);
		assertTrue(refused);
		// Lets the refused pull's handling settle before the caller pulls or pages again.
		AppStart.waitFor(() -> false, 300);
	}

	@Test
	public void publishingHomeworkWithNoSubjectAsksForOne() throws Exception {
		messageTab("teacher");
		// Opened directly after logging in as the teacher, the screen selects a class and a
		// subject by itself.
		PublishHomeWorkActivity publish = Robolectric.buildActivity(PublishHomeWorkActivity.class, new Intent()).setup().get();
		assertTrue(AppStart.waitFor(() -> publish.selectedClass != null && publish.selectedSubject != null, 10000));
		// As when the subject list comes back empty: no subject is chosen.
		publish.subjects.clear();
		publish.selectedSubject = null;
		((EditText) publish.findViewById(R.id.edittext_content)).setText("朗读《春》全文三遍");
		tap(publish.findViewById(R.id.titlebar_publish));
		// With content but no subject, publishing is refused with a toast, and the screen stays
		// open.
		assertTrue(AppStart.waitFor(() -> "请设置科目".equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertFalse(publish.isFinishing());
	}

	@Test
	public void timetableShowsItsTitleAndGoesBack() throws Exception {
		// The timetable needs no login and shows its fixed title.
		Activity timetable = Robolectric.buildActivity(CurriculumActivity.class, new Intent()).setup().get();
		assertEquals("课程表", text(timetable.getWindow().getDecorView(), R.id.titlebar_title));
		timetable.findViewById(R.id.titlebar_back).performClick();
		// The back button in the title bar finishes the timetable screen.
		assertTrue(timetable.isFinishing());
	}
}

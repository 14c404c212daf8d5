/*
 * Drives the news tab, the article screen and the favourites list through Robolectric against the
 * local HTTP server that StubServer starts, and checks what a user would see. Most tests launch
 * the app with AppStart.launch, find the list on the shown pager page with pageList, and poll with
 * AppStart.waitFor because replies arrive on other threads. The session lives in static
 * UserInfo.TokenInfo fields: login fills them from a real token reply, and the @After method
 * empties them again. Pulls are simulated by feeding raw touch events to the PullDownListView, and
 * load-more by clicking the list's last adapter row.
 */
package com.garsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.functions.news.ArticleActivity;
import com.garsania.functions.personalcenter.FavorActivity;
import com.garsania.model.UserInfo;
import com.garsania.widgets.PullDownListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The news tab, the article screen and the favourites list, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/** Stores the session as LoginCallback does, from the stand-in's token reply for zhoujie (twelve favourites). */
	static void login() throws Exception {
		// Starting the server first sets the garsania.api property that the next line reads. If
		// the server already runs, start returns at once.
		StubServer.start();
		// setDoOutput on the following line turns this into a POST whose body is the
		// password-grant form.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("garsania.api") + "oauth2/token").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=zhoujie&password=123456".getBytes("UTF-8"));
		}
		// Reading the input stream sends the request and blocks for the reply. updateFromJson then
		// stores the token and its expiry in the shared static session.
		UserInfo.TokenInfo.updateFromJson(new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")));
	}

	/**
	 * Runs after every test: a zero expiry and an empty access token leave the next test signed
	 * out, since the session is static state shared by every test.
	 */
	@After
	public void logout() {
		UserInfo.TokenInfo.setExpiresTime(0);
		UserInfo.TokenInfo.setAccessToken("");
	}

	/** The list of the page the news pager shows. */
	static ListView pageList(Activity main) {
		// The ViewPager keeps neighbouring pages as children too. The shown page is the child
		// whose left edge equals currentItem times the pager width; for example, item 2 of a
		// 480-pixel-wide pager sits at left 960.
		ViewPager pager = main.findViewById(R.id.msg_viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return ((PullDownListView) pager.getChildAt(i).findViewById(R.id.pulldownlistview)).listView;
			}
		}
		// Null until the pager has laid out its current page, which is why callers that switch
		// pages poll for a non-null result.
		return null;
	}

	/** The list's footer, the load-more label. */
	static View footer(ListView list) {
		// The footer is the adapter's last position. It is fetched from the adapter rather than
		// from the visible children, so it is found even when scrolled out of view, and its first
		// child is the load-more label.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void footerPagesToTheEndAndThirdLabelShowsCategoryFour() throws Exception {
		Activity main = AppStart.launch();
		ListView list = pageList(main);
		// 12 is the adapter count after the first page. One load-more brings it to 15, and the
		// footer is then hidden because no further page follows.
		assertTrue(AppStart.waitFor(() -> list.getCount() == 12, 10000));
		footer(list).performClick();
		assertTrue(AppStart.waitFor(() -> list.getCount() == 15, 10000));
		assertTrue(AppStart.waitFor(() -> footer(list).getVisibility() == View.GONE, 2000));

		// Clicking the third category label moves the pager to item 2, whose page loads its own
		// list of count 5.
		main.findViewById(R.id.txt_teacher_classroom).performClick();
		assertTrue(AppStart.waitFor(() -> pageList(main) != null && pageList(main).getCount() == 5, 10000));
		assertEquals(2, ((ViewPager) main.findViewById(R.id.msg_viewPager)).getCurrentItem());
		assertEquals("亲子阅读分享会", ((TextView) pageList(main).getChildAt(1).findViewById(R.id.txt_title)).getText().toString());
		assertEquals("周末亲子阅读分享会。", ((TextView) pageList(main).getChildAt(1).findViewById(R.id.txt_desc)).getText().toString());
		// Icons load after the text, so the drawable is polled on its own.
		assertTrue(AppStart.waitFor(() -> ((ImageView) pageList(main).getChildAt(1).findViewById(R.id.img_icon)).getDrawable() != null, 10000));
	}

	@Test
	public void offlineShowsNoNetworkAndPullRefreshesOnceBack() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the shadow reporting no active network, the app shows its no-network text in the
		// empty view instead of listing articles.
		shadowOf(network).setDefaultNetworkActive(false);
		Activity main = AppStart.launch();
		// The empty TextView is a sibling of the pull-down list inside the same parent, so it is
		// looked up through that parent.
		TextView empty = ((View) main.findViewById(R.id.pulldownlistview).getParent()).findViewById(android.R.id.empty);
		assertTrue(AppStart.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals("没有网络", empty.getText().toString());
		ListView list = pageList(main);
		// This pull is made while still offline. The later pull must still reload, so the offline
		// attempt must not leave the list stuck.
		pull(list);
		shadowOf(network).setDefaultNetworkActive(true);
		// waitFor with a condition that is always false serves as a fixed 300 ms pause before
		// pulling again.
		AppStart.waitFor(() -> false, 300);
		pull(list);
		assertTrue(AppStart.waitFor(() -> list.getCount() == 12, 10000));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void afterAFailedRefreshThePullAndTheFooterWorkAgain() throws Exception {
		Activity main = AppStart.launch();
		ListView list = pageList(main);
		assertTrue(AppStart.waitFor(() -> list.getCount() == 12, 10000));
		String api = System.getProperty("garsania.api");
		// Pointing the API base at a path the server does not serve makes the refresh fail with
		// HTTP 404, which the app reports in a toast.
		System.setProperty("garsania.api", api + "missing/");
		pull(list);
		assertTrue(AppStart.waitFor(() -> "加载数据失败404".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The base URL is restored before the second pull. The pull must reload and the footer
		// must work again, so the failed request must not have left the list blocked.
		System.setProperty("garsania.api", api);
		AppStart.waitFor(() -> false, 300);
		pull(list);
		assertTrue(AppStart.waitFor(() -> footer(list).getVisibility() == View.VISIBLE, 10000));
		footer(list).performClick();
		assertTrue(AppStart.waitFor(() -> list.getCount() == 15, 10000));
	}

	@Test
	public void favouritesOpenedOfflineLoadOnReturnOnceBack() throws Exception {
		login();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setDefaultNetworkActive(false);
		// The favourites screen is created while offline, so its first load cannot run. Coming
		// back online and cycling pause and resume must start the load.
		ActivityController<FavorActivity> favor = Robolectric.buildActivity(FavorActivity.class).setup();
		ListView list = ((PullDownListView) favor.get().findViewById(R.id.pulldownlistview)).listView;
		shadowOf(network).setDefaultNetworkActive(true);
		AppStart.waitFor(() -> false, 300);
		favor.pause().resume();
		// 11 is the favourites list count after this account's first page.
		assertTrue(AppStart.waitFor(() -> list.getCount() == 11, 10000));
	}

	@Test
	public void favouritesLoadOnReturnAfterARefusedLoad() throws Exception {
		StubServer.start();
		// Clears the session left by any earlier test, so the first load is refused with 401 and
		// reported in a toast.
		logout();
		ActivityController<FavorActivity> favor = Robolectric.buildActivity(FavorActivity.class).setup();
		assertTrue(AppStart.waitFor(() -> "加载数据失败401".equals(ShadowToast.getTextOfLatestToast()), 10000));
		login();
		// After logging in, resuming the screen must retry the load that was refused.
		favor.pause().resume();
		ListView list = ((PullDownListView) favor.get().findViewById(R.id.pulldownlistview)).listView;
		assertTrue(AppStart.waitFor(() -> list.getCount() == 11, 10000));
	}

	/** A pull down the list as its pull-down view sees it (clickable rows would take the touches first). */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Each pair is an action and a y coordinate, and all events share one down time and x of
		// 100. The drag runs from y 101 to 500, 399 pixels downward, and the release at 500 ends
		// the pull. The events go straight to the view's onTouch.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 101}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
			((PullDownListView) list.getParent()).onTouch(list, MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void withATokenThePageHeaderShowsItsPositionsBannersAndDots() throws Exception {
		login();
		Activity main = AppStart.launch();
		// tab0 is clicked to bring the news tab forward before its page is read.
		main.findViewById(R.id.tab0).performClick();
		assertTrue(AppStart.waitFor(() -> pageList(main) != null && pageList(main).getCount() > 2, 10000));
		// Child 0 of the list is the page header holding the banner pager and its dot row. Two
		// banners give two dots, and the first dot starts selected.
		View header = pageList(main).getChildAt(0);
		ViewGroup dots = header.findViewById(R.id.ll_adv_dotgroup);
		assertTrue(AppStart.waitFor(() -> dots.getChildCount() == 2, 10000));
		assertEquals(2, ((ViewPager) header.findViewById(R.id.vp_adv_show)).getAdapter().getCount());
		assertTrue(dots.getChildAt(0).isSelected());
	}

	@Test
	public void readArticleLoadsItsPageAndItsRowTurnsReadColours() throws Exception {
		Activity main = AppStart.launch();
		ListView list = pageList(main);
		assertTrue(AppStart.waitFor(() -> list.getCount() > 2, 10000));
		list.getChildAt(1).performClick();
		// The row opens the article with startActivityForResult. The intent is taken from the
		// shadow and used to build the article screen directly.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("1", open.getStringExtra("id"));
		// Main is paused while the article is open and resumed after it finishes, as on a real
		// return. The read colour is expected only after that resume.
		new Instrumentation().callActivityOnPause(main);
		Activity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		WebView web = article.findViewById(R.id.webview);
		assertTrue(AppStart.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page/article/1"));
		article.finish();
		new Instrumentation().callActivityOnResume(main);
		int read = main.getResources().getColor(R.color.app_text_noenable);
		assertTrue(AppStart.waitFor(() -> pageList(main).getChildCount() > 2
				&& ((TextView) pageList(main).getChildAt(1).findViewById(R.id.txt_title)).getCurrentTextColor() == read, 10000));
		// Row 2 was never opened, so it keeps the default title colour.
		assertEquals(main.getResources().getColor(R.color.tab_label_def),
				((TextView) pageList(main).getChildAt(2).findViewById(R.id.txt_title)).getCurrentTextColor());
	}

	/**
	 * Builds the article screen for an id and waits until its WebView has been given a URL. A
	 * further 300 ms lets replies the screen asked for on opening arrive, such as the favourite
	 * state the icon reflects.
	 */
	static Activity article(String id) throws Exception {
		StubServer.start();
		Activity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("id", id)).setup().get();
		AppStart.waitFor(() -> shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl() != null, 10000);
		AppStart.waitFor(() -> false, 300);
		return article;
	}

	@Test
	public void favourTogglesThroughTheServerAndTheIconFollowsIt() throws Exception {
		login();
		Activity first = article("19");
		// The favour icon's enabled state mirrors whether the article is a favourite, and article
		// 19 starts as not one.
		assertFalse(first.findViewById(R.id.iv_favour).isEnabled());
		first.findViewById(R.id.favour).performClick();
		assertTrue(AppStart.waitFor(() -> first.findViewById(R.id.iv_favour).isEnabled(), 10000));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// A fresh screen reads the state the first click stored on the server, so this also checks
		// that the change persisted.
		Activity again = article("19");
		assertTrue(again.findViewById(R.id.iv_favour).isEnabled());
		again.findViewById(R.id.favour).performClick();
		assertTrue(AppStart.waitFor(() -> !again.findViewById(R.id.iv_favour).isEnabled(), 10000));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favourWithoutATokenAsksToLogIn() throws Exception {
		// No login here, and the @After method cleared any earlier session, so the favour click
		// ends at the please-log-in toast.
		article("19").findViewById(R.id.favour).performClick();
		assertTrue(AppStart.waitFor(() -> "请先登陆".equals(ShadowToast.getTextOfLatestToast()), 2000));
	}

	@Test
	public void shareHandsTheArticleUrlAndSiteToTheChooser() throws Exception {
		Activity article = article("1");
		article.findViewById(R.id.share).performClick();
		AppStart.waitFor(() -> false, 100);
		Intent chooser = shadowOf(article).getNextStartedActivity();
		// The chooser wraps the SEND intent as EXTRA_INTENT, so the subject and text are read from
		// that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(article.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("page/article/1"));
	}

	@Test
	public void favouritesListAppendsNextPageOpensAndDeletesThenRestartsAtPageOne() throws Exception {
		login();
		Activity main = AppStart.launch();
		// tab3 is the Me tab. Its favourites entry starts FavorActivity, and that intent is built
		// into a real activity below.
		main.findViewById(R.id.tab3).performClick();
		AppStart.waitFor(() -> false, 200);
		main.findViewById(R.id.menu_item_favor).performClick();
		Activity favor = Robolectric.buildActivity(FavorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((PullDownListView) favor.findViewById(R.id.pulldownlistview)).listView;
		assertTrue(AppStart.waitFor(() -> list.getCount() == 11, 10000));
		footer(list).performClick();
		// The first page gives 11 rows, and one load-more brings the count to 13.
		assertTrue(AppStart.waitFor(() -> list.getCount() == 13, 10000));
		// Scrolls back to the top so that child 0 is the first favourite again.
		list.setSelection(0);
		AppStart.waitFor(() -> false, 100);
		assertEquals("文章: 学校举办春季运动会", ((TextView) list.getChildAt(0).findViewById(R.id.tv_collect_title)).getText().toString());

		// Outside edit mode, a row click opens the article with its id.
		list.getChildAt(0).findViewById(R.id.LL_collect).performClick();
		assertEquals("1", shadowOf(favor).getNextStartedActivity().getStringExtra("id"));
		// In edit mode the same click asks for confirmation instead. The positive button deletes,
		// the list then restarts at page one, the count returns to 11, and the next favourite
		// moves to the top.
		favor.findViewById(R.id.titlebar_edit).performClick();
		list.getChildAt(0).findViewById(R.id.LL_collect).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppStart.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 11, 10000));
		assertEquals("文章: 期中考试安排公布", ((TextView) list.getChildAt(0).findViewById(R.id.tv_collect_title)).getText().toString());
	}
}

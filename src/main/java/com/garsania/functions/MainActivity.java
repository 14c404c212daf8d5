/*
 * Main tabbed screen: four tab views switch between lazily created fragments, and two of the tabs
 * send the user to login first when the token is invalid. On create, on every resume and on each
 * message broadcast it posts the v2 and v1 latest requests, whose handlers store badge data in
 * PrefsStore. Five seconds after each resume MainHandler triggers a version check, which may open
 * the update dialog guarded by updateDialogShowing. A successful login result opens the requested
 * tab and reloads school data, the personal center and contacts.
 */
package com.garsania.functions;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseFragmentActivity;
import com.garsania.functions.irong.RongIMService;
import com.garsania.functions.message.MessageFragment;
import com.garsania.functions.news.NewsFragment;
import com.garsania.functions.discover.DiscoverFragment;
import com.garsania.functions.personalcenter.PersonalCenterFragment;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.util.RongConnectionHelper;
import com.garsania.util.SchoolDataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity {
	/**
	 * Static so other components can tell whether this screen is in front; set before
	 * super.onResume and cleared in onPause.
	 */
	public static boolean isForeground = false;
	private View tabHome;
	private View tabMessage;
	private View tabDiscover;
	private View tabMe;
	private FragmentManager fragmentManager;
	private NewsFragment newsFragment;
	MessageFragment messageFragment;
	private DiscoverFragment discoverFragment;
	private PersonalCenterFragment meFragment;

	/**
	 * Delivers the delayed what=1 message that runs checkAppVersion.
	 */
	private Handler handler = new MainHandler(this);
	/**
	 * Time of the first press in a possible double press to exit.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Tab to open after a login started from a tab click; set by startLogin and read in
	 * onActivityResult.
	 */
	int pendingTab = 2;

	/**
	 * -1 means no tab is highlighted yet, so the first updateTabUI call only highlights.
	 */
	private int currentTab = -1;
	/**
	 * Shared with the dialog listeners and VersionCheckHandler; true from showUpdateDialog until a
	 * dialog button is clicked, and blocks further version checks meanwhile.
	 */
	boolean updateDialogShowing = false;
	private MessageReceiver messageReceiver;
	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects the order of delivery when these actions are sent as ordered
		// broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.garsania.functions.MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.garsania.functions.MESSAGE_RECEIVED_UPDATE");
		registerReceiver(messageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions lead to the same reload; the receiver is registered in onCreate and
			// removed in onDestroy.
			if ("com.garsania.functions.MESSAGE_RECEIVED_UPDATE".equals(intent.getAction())) {
				loadLatestData();
			}
			if ("com.garsania.functions.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				loadLatestData();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// startService on a service that is already running does not create a second instance, so
		// recreating this activity is harmless here.
		Intent intent = new Intent(this, RongIMService.class);
		startService(intent);
		
		// The dialog must exist before SwitchRoleHandler calls showLoading.
		initLoadingDialog(this);
		initViews(savedInstanceState);
		loadLatestData();
		
		registerMessageReceiver();
	}

	protected void initViews(Bundle savedInstanceState) {
		tabHome = findViewById(R.id.tab0);
		tabMessage = findViewById(R.id.tab1);
		tabDiscover = findViewById(R.id.tab2);
		tabMe = findViewById(R.id.tab3);

		tabHome.setOnClickListener(this);
		tabMessage.setOnClickListener(this);
		tabDiscover.setOnClickListener(this);
		tabMe.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		// After a restore the fragment manager has re-added the old tab fragments while the fields
		// here are null, so they are removed first to avoid duplicate fragments.
		if (savedInstanceState != null) {
			clearFragments(fragmentManager);
		}
		// Users with a valid token start on the message tab, others on the news tab.
		switchTab(UserInfo.isTokenValid() ? 1 : 0);
	}

	/**
	 * A new intent to this activity refreshes the personal center if its fragment exists.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshPersonalCenter();
	};

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		loadLatestData();
		// Removing first keeps repeated resumes from stacking pending version checks; the check
		// runs 5000 ms after the latest resume.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Both requests are skipped when offline or without a valid token; the responses arrive
	 * asynchronously in MsgboxHandler and ScoreHandler.
	 */
	private void loadLatestData() {
		if (!DateUtil.isNetworkConnected(this)) {
			return;
		}

		if (!UserInfo.isTokenValid()) {
			return;
		}
		
		ApiClient.post("v2/latest?access-token=" + UserInfo.tokenInfo.getAccessToken(), null,
				new MsgboxHandler(this));
		ApiClient.post("v1/latest?access-token=" + UserInfo.tokenInfo.getAccessToken(), null,
				new ScoreHandler(this));

		if (discoverFragment != null) {
			discoverFragment.refreshBadge();
		}
	}

	@Override
	public void onBackPressed() {
		// While the discover tab is visible and reports that login is required, the back press is
		// swallowed; otherwise the double-press exit logic runs.
		if (discoverFragment != null && discoverFragment.isVisible()) {
			if (!discoverFragment.isLoginRequired()) {
				handleBackPress();
			}
		} else {
			handleBackPress();
		}
	}

	private void handleBackPress() {
		// Two presses within 1500 ms exit: presses at t and t+1000 exit, while presses at t and
		// t+2000 each only show the toast.
		if (System.currentTimeMillis() - lastBackPressTime < 1500) {
			super.onBackPressed();
		} else {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(this, "再按返回键退出应用", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Every tab event carries the current user id.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		switch (v.getId()) {
		case R.id.tab0:
			switchTab(0);
			MobclickAgent.onEvent(this, "main_tab_0", map);
			break;
		case R.id.tab1:
			if (UserInfo.isTokenValid()) {
				switchTab(1);
				map.put("user_id", UserInfo.getUserId());
				MobclickAgent.onEvent(this, "main_tab_1", map);
			} else {
				// The debounce keeps a double tap from opening two login screens.
				if (isFastClick()) {
					return;
				}
				startLogin(1);
			}
			break;
		case R.id.tab2:
			switchTab(2);
			MobclickAgent.onEvent(this, "main_tab_2", map);
			break;
		case R.id.tab3:
			if (UserInfo.isTokenValid()) {
				switchTab(3);
				MobclickAgent.onEvent(this, "main_tab_3", map);
			} else {
				if (isFastClick()) {
					return;
				}
				startLogin(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request code 1 is the one onActivityResult matches to restore pendingTab.
	 */
	private void startLogin(int tab) {
		pendingTab = tab;
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Masking the low 16 bits also matches code 1 when a child fragment started the login,
		// since the support library puts the fragment index in the upper bits; only the activity's
		// own code 1 restores pendingTab, a fragment's keeps currentTab. Result code 1 marks a
		// successful login.
		if (1 == (requestCode & 0xffff) && 1 == resultCode) {
			switchTab(1 == requestCode ? pendingTab : currentTab);
			SchoolDataManager.loadSchoolAndClasses(this);
			refreshPersonalCenter();
			RongConnectionHelper.fetchToken(null);
			// Roles 3 and 2 are fetched separately; each ContactsHandler tags its items with its
			// role and merges them into the one shared cache.
			loadContacts(3);
			loadContacts(2);
		}
		// For request code 50 the message tab opens if the token is now valid, otherwise login is
		// offered again.
		if (50 == requestCode) {
			if (UserInfo.isTokenValid()) {
				switchTab(1);
			} else {
				if (isFastClick()) {
					return;
				}
				startLogin(1);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadContacts(final int role) {
		RequestParams rp = new RequestParams();
		rp.put("access-token", UserInfo.tokenInfo.getAccessToken());
		// The filter is a JSON string: role 3 gives {"status":1,"roles":3}.
		rp.put("filter", "{\"status\":1,\"roles\":" + role + "}");
		ApiClient.post("v2/contact", rp, new ContactsHandler(this, role));
	}

	private void refreshPersonalCenter() {
		if (meFragment != null) {
			meFragment.refresh();
		}
	}

	/**
	 * Hides every tagged fragment, then shows the target or creates and adds it with tag "tab"
	 * plus its index; getFragments finds fragments by these tags, so tags and indices must stay in
	 * step. An index outside 0 to 3 only hides everything.
	 */
	private void switchTab(final int tab) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		List<Fragment> exists = getFragments(fragmentManager);
		if (exists != null && !exists.isEmpty()) {
			int size = exists.size();
			for (int i = 0; i < size; i++) {
				ft.hide(exists.get(i));
			}
		}

		Fragment f;
		switch (tab) {
		case 0:
			f = newsFragment;
			if (f == null) {
				f = new NewsFragment();
				this.newsFragment = (NewsFragment) f;
				ft.add(R.id.tabcontent, f, "tab0");
			} else {
				ft.show(f);
			}
			break;
		case 1:
			f = messageFragment;
			if (f == null) {
				f = new MessageFragment();
				this.messageFragment = (MessageFragment) f;
				ft.add(R.id.tabcontent, f, "tab1");
			} else {
				ft.show(f);
			}
			break;
		case 2:
			f = discoverFragment;
			if (f == null) {
				f = new DiscoverFragment();
				this.discoverFragment = (DiscoverFragment) f;
				ft.add(R.id.tabcontent, f, "tab2");
			} else {
				ft.show(f);
			}
			break;
		case 3:
			f = meFragment;
			if (f == null) {
				f = new PersonalCenterFragment();
				this.meFragment = (PersonalCenterFragment) f;
				ft.add(R.id.tabcontent, f, "tab3");
			} else {
				ft.show(f);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss avoids an exception when state has already been saved, at the
		// cost of losing this change if the activity is then recreated.
		ft.commitAllowingStateLoss();
		updateTabUI(tab);
	}

	/**
	 * Looks up only tags tab0 to tab3, so a fragment added under another tag is neither hidden nor
	 * cleared.
	 */
	private List<Fragment> getFragments(FragmentManager fm) {
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (int tab = 0; tab < 4; tab++) {
			if (fm.findFragmentByTag("tab" + tab) != null) {
				fragments.add(fm.findFragmentByTag("tab" + tab));
			}
		}
		return fragments;
	}

	private void clearFragments(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> exists = getFragments(fm);
		if (exists != null && !exists.isEmpty()) {
			int size = exists.size();
			for (int i = 0; i < size; i++) {
				ft.remove(exists.get(i));
			}
		}
		ft.commitAllowingStateLoss();
		this.newsFragment = null;
		this.messageFragment = null;
		this.discoverFragment = null;
		this.meFragment = null;
	}

	/**
	 * Resets the previous tab's icon and label style, then highlights the new one; the views are
	 * found by the tags img and label inside each tab layout.
	 */
	private void updateTabUI(final int tab) {
		if (currentTab == tab)
			return;

		switch (currentTab) {
		case 0:
			ImageView img = (ImageView) tabHome.findViewWithTag("img");
			img.setImageResource(R.drawable.home_no);
			TextView txt = (TextView) tabHome.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_def);
			break;
		case 1:
			img = (ImageView) tabMessage.findViewWithTag("img");
			img.setImageResource(R.drawable.message_no);
			txt = (TextView) tabMessage.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_def);
			break;
		case 2:
			img = (ImageView) tabDiscover.findViewWithTag("img");
			img.setImageResource(R.drawable.discover_no);
			txt = (TextView) tabDiscover.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_def);
			break;
		case 3:
			img = (ImageView) tabMe.findViewWithTag("img");
			img.setImageResource(R.drawable.me_no);
			txt = (TextView) tabMe.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_def);
			break;
		default:
			break;
		}

		switch (tab) {
		case 0:
			ImageView img = (ImageView) tabHome.findViewWithTag("img");
			img.setImageResource(R.drawable.home_yes);
			TextView txt = (TextView) tabHome.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_highlight);
			break;
		case 1:
			img = (ImageView) tabMessage.findViewWithTag("img");
			img.setImageResource(R.drawable.message_yes);
			txt = (TextView) tabMessage.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_highlight);
			break;
		case 2:
			img = (ImageView) tabDiscover.findViewWithTag("img");
			img.setImageResource(R.drawable.discover_yes);
			txt = (TextView) tabDiscover.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_highlight);
			break;
		case 3:
			img = (ImageView) tabMe.findViewWithTag("img");
			img.setImageResource(R.drawable.me_yes);
			txt = (TextView) tabMe.findViewWithTag("label");
			txt.setTextAppearance(this, R.style.tab_label_highlight);
			break;
		default:
			break;
		}
		currentTab = tab;
	}

	final void checkAppVersion() {
		// Skipped when offline or while an update dialog is open; the response is handled by
		// VersionCheckHandler.
		if (DateUtil.isNetworkConnected(this) && !updateDialogShowing) {
			ApiClient.post("v1/appversion/" + "2", null,
					new VersionCheckHandler(this));
		}
	}

	final void showUpdateDialog(String message, Double buildNumber, boolean isForceUpdate,
			String updateUrl) {
		// Set before showing so a check that arrives while the dialog is open returns early; each
		// button listener clears it. The dialog is not cancelable, so only a button closes it.
		updateDialogShowing = true;
		new AlertDialog.Builder(this).setIcon(R.drawable.logo).setTitle("app更新提示")
				.setCancelable(false).setMessage(message)
				.setNegativeButton(isForceUpdate ? "退出" : "不更新",
						new ForceUpdateClickListener(this, isForceUpdate, buildNumber))
				.setPositiveButton("更新", new UpdateClickListener(this, updateUrl)).show();
	}

	/**
	 * Moves to another role the user holds: from 2 it prefers 6 then 3, from 3 it prefers 2 then
	 * 6, from 6 it prefers 3 then 2. With no alternative, or any other current role, to stays 0
	 * and no request is sent; role 3 with roles [3, 6] switches to 6.
	 */
	public void switchRole() {
		int to = 0;
		switch (UserInfo.getRole()) {
		case 2:
			if (UserInfo.getRoles().contains(6)) {
				to = 6;
			} else if (UserInfo.getRoles().contains(3)) {
				to = 3;
			}
			break;
		case 3:
			if (UserInfo.getRoles().contains(2)) {
				to = 2;
			} else if (UserInfo.getRoles().contains(6)) {
				to = 6;
			}
			break;
		case 6:
			if (UserInfo.getRoles().contains(3)) {
				to = 3;
			} else if (UserInfo.getRoles().contains(2)) {
				to = 2;
			}
			break;
		default:
			break;
		}
		if (to != 0) {
			RequestParams rp = new RequestParams();
			rp.put("access-token", UserInfo.tokenInfo.getAccessToken());
			rp.put("role", to);
			ApiClient.post("v2/user/switchrole", rp, new SwitchRoleHandler(this));
		}
	}
}

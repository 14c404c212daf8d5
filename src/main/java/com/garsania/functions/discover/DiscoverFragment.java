/*
 * Shows the discover tab's two menu entries and an unread badge. A click is dropped when
 * isFastClick reports one; a user without a valid token is sent to LoginActivity. Otherwise the
 * click logs a MobclickAgent event with the user id and opens ColorfulActActivity or
 * SocreSerachListActivity. The badge is refreshed when the view is created and on every resume
 * from the stored "global_msgbox_score" JSON.
 */
package com.garsania.functions.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsania.R;
import com.garsania.common.BaseFragment;
import com.garsania.model.UserInfo;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.util.PrefsStore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment {
	
	/**
	 * Always false; the token check is made per click in onClick instead.
	 */
	public boolean isLoginRequired() {
		return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_discover, null);
		fragmentView.findViewById(R.id.menu_act).setOnClickListener(this);
		fragmentView.findViewById(R.id.menu_search).setOnClickListener(this);
		unreadBadge = (ImageView)fragmentView.findViewById(R.id.is_read);
		// Stays hidden until refreshBadge finds a stored unread count of at least 1; if the
		// preference key is absent it is never shown.
		unreadBadge.setVisibility(View.GONE);
		refreshBadge();
		return fragmentView;
	}
	
	@Override
	public void onClick(View v) {
		if(isFastClick()) return;
		// Checked before the switch, so both menu entries need a valid token.
		if(!UserInfo.isTokenValid()){
			openLogin();
			return;
		}
		switch (v.getId()) {
		case R.id.menu_act:
			openColorfulAct();
			break;
		case R.id.menu_search:
			openScoreSearch();
			break;
		default:
			break;
		}
	}

	private void openColorfulAct() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "discover_act", map);
		Intent intent = new Intent(getActivity(),ColorfulActActivity.class);
		startActivity(intent);
	}

	final int loginRequestCode = 1;
	private void openLogin(){
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		// Tagged with loginRequestCode so onActivityResult can tell the login screen's reply
		// apart.
		startActivityForResult(intent, loginRequestCode);
	}
	
	@SuppressWarnings("unused")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(loginRequestCode == requestCode){
			if(1 == resultCode){
				int tabId = 0;
				System.out.println(tabId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openScoreSearch(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "msg_score_serach", map);
		Intent intent = new Intent(getActivity(),SocreSerachListActivity.class);
		startActivity(intent);
	}
	@Override
	protected String getPageName() {
		return "com.garsania.functions.discover.DiscoverFragment";
	}
	
	ImageView unreadBadge;
	@Override
	public void onResume() {
		super.onResume();
		refreshBadge();
	}
	
	@SuppressWarnings("unused")
	public void refreshBadge() {
		try {
			if (PrefsStore.prefs.contains("global_msgbox_score")) {
				// A stored string that is not valid JSON throws here, and the catch only logs it,
				// leaving the badge as it was.
				JSONObject json = new JSONObject(PrefsStore.getString("global_msgbox_score", "{}"));
				// Math.abs makes a stored -3 count as 3, so a negative count still shows the
				// badge; a missing "unread" gives 0 and hides it.
				int socreCount = Math.abs(json.optInt("unread"));
				setBadgeVisible(socreCount, unreadBadge);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBadgeVisible(int msgCount, View v) {
		if (msgCount < 1)
			v.setVisibility(View.GONE);
		else
			v.setVisibility(View.VISIBLE);
	}
}

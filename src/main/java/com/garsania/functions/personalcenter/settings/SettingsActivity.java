/*
 * Settings menu that routes each row's click to the password change, version info or about screen,
 * or to logout. Logout runs entirely here: it records an analytics event, clears stored session
 * values, cancels the service's periodic token check and returns to MainActivity.
 */
package com.garsania.functions.personalcenter.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.MainActivity;
import com.garsania.functions.personalcenter.account.UpdatePasswordActivity;
import com.garsania.functions.service.GarsaNiaService;
import com.garsania.model.UserInfo;
import com.garsania.util.RongConnectionHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_settings_main);

		initViews(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("设置");
		findViewById(R.id.titlebar_back).setOnClickListener(this);

		findViewById(R.id.menu_mod_pwd).setOnClickListener(this);
		findViewById(R.id.menu_version_info).setOnClickListener(this);
		findViewById(R.id.menu_about_we).setOnClickListener(this);
		findViewById(R.id.menu_user_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat clicks are ignored before the switch, so a double tap cannot open two
		// screens.
		if (isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.menu_mod_pwd:
			openChangePassword();
			break;
		case R.id.menu_version_info:
			openVersionInfo();
			break;
		case R.id.menu_about_we:
			openAbout();
			break;
		case R.id.menu_user_logout:
			logout();
			break;
		}
	}

	private void openChangePassword() {
		startActivity(new Intent(this, UpdatePasswordActivity.class));
	}

	private void openVersionInfo() {
		startActivity(new Intent(this, VersionInfoActivity.class));
	}

	private void openAbout() {
		startActivity(new Intent(this, AboutWeActivity.class));
	}

	private void logout() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(this, "logout", map);

		// An expiry of 0 also makes GarsaNiaService skip token refresh, since its check requires
		// an expiry of at least 1.
		UserInfo.TokenInfo.setExpiresTime(0L);
		UserInfo.TokenInfo.setRongyunToken("");
		UserInfo.setRole(0);

		RongConnectionHelper.disconnect();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), GarsaNiaService.class);
		// Command 2 makes GarsaNiaService remove its pending message 1, stopping the five-minute
		// refresh loop.
		intent.putExtra("command", 2);
		startService(intent);

		Intent frontIntent = new Intent(this, MainActivity.class);
		JPushInterface.stopPush(getApplicationContext());
		// If MainActivity is already in the task, CLEAR_TOP finishes every activity above it, this
		// one included, so back cannot return to settings.
		frontIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(frontIntent);
	}

}

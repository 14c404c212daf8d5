/*
 * Shows the installed version and asks the server whether a newer build exists, offering a
 * download when it does. onCreate reads the package version, prepares the loading dialog and then
 * posts the check. VersionInfoHandler compares the server build with versionCode, stores
 * downloadUrl and reveals the download button, whose click hands that URL to AppUpdater.
 */
package com.garsania.functions.personalcenter.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.util.ApiClient;
import com.garsania.util.AppUpdater;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

public class VersionInfoActivity extends BaseActivity {
	private String apiVersion;

	int versionCode = 0;
	private String versionName = "";
	private TextView versionText;
	TextView downloadHint;
	/**
	 * Created with the activity so the handler can reach its views and fields when the response
	 * arrives.
	 */
	protected JsonHttpResponseHandler responseHandler = new VersionInfoHandler(this);
	String downloadUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_settings_versioninfo);

		initViews(savedInstanceState);

		apiVersion = "2";
		// The dialog must exist before checkVersion posts, because the handler's onStart shows it.
		initLoadingDialog(this);

		// 检查版本
		checkVersion();
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("版本信息");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.button_down_app).setOnClickListener(this);

		downloadHint = (TextView) findViewById(R.id.txt_down_app);
		versionText = (TextView) findViewById(R.id.txt_version);
		try {
			String pkName = getPackageName();
			// If the package lookup throws, versionCode stays 0, so any server build above 0 is
			// treated as newer.
			versionCode = getPackageManager()
					.getPackageInfo(pkName, 0).versionCode;
			versionName = getPackageManager()
					.getPackageInfo(pkName, 0).versionName;
			versionText.setText("家长会 Touch " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.button_down_app:
			downloadApp();
			break;
		}
	}

	// 检查是否有新的版本需要更新
	private void checkVersion() {
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.show(this, "没有网络");
		} else {
			// With apiVersion "2" the request path is v1/appversion/2; no parameters are sent.
			ApiClient.post("v1/appversion/" + apiVersion, null,
					responseHandler);
		}
	}

	private void downloadApp() {
		if ("".equals(downloadUrl) || downloadUrl == null) {
			return;
		}

		// Hiding the button first prevents a second tap from starting another download.
		findViewById(R.id.button_down_app).setVisibility(View.GONE);
		AppUpdater.getInstance(this).startDownload(
				downloadUrl);
	}
}

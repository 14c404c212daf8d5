/*
 * Shows a fixed about screen titled in the title bar; the only wired control is the back button,
 * which finishes the activity, and clicks arriving while isFastClick returns true are dropped
 * before any handling.
 */
package com.garsania.functions.personalcenter.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;

public class AboutWeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_settings_aboutwe);

		initViews(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("关于我们");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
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
		}
	}
}

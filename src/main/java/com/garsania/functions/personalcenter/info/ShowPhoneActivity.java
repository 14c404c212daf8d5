/*
 * Shows the bound phone number from UserInfo, with a back button and an update button that opens
 * UpdatePhoneActivity. Both buttons go through onClick, which drops clicks that isFastClick
 * reports as too quick.
 */
package com.garsania.functions.personalcenter.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;

/**
 * 我的信息 - 账号管理 - 显示绑定手机号码
 */
public class ShowPhoneActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_account_showphone);
		initViews(savedInstanceState);
	}

	/**
	 * The number is read only here, from onCreate, so it is not refreshed when the screen is
	 * resumed.
	 */
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.button_update).setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("手机号码");
		((TextView) findViewById(R.id.update_phone_txt)).setText(UserInfo.getMobile());
	}

	@Override
	public void onClick(View v) {
		if (!isFastClick()) { //防止快速点击
			switch (v.getId()) {
				case R.id.titlebar_back:  //返回
					finish();
					break;
				case R.id.button_update:  //修改手机号
					openUpdatePhone();
					break;
			}
		}
	}

	private void openUpdatePhone() {
		startActivity(new Intent(this, UpdatePhoneActivity.class));
	}
}

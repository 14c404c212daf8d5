/*
 * Splash screen: it shows its layout, posts JumpToMainTask for 500 ms later, sets up MobclickAgent
 * and starts GarsaNiaService with a command extra. The jump runs on the main thread after onCreate
 * returns, so the rest of this setup always finishes first.
 */
package com.garsania.functions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.service.GarsaNiaService;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends BaseActivity{
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		delayToMain();
		
        // 统计数据
		MobclickAgent.a(false);
		MobclickAgent.c(this);
		
		//启动服务
		Intent service = new Intent();
		service.setClass(this.getApplicationContext(), GarsaNiaService.class);
		service.putExtra("command", 1);
		startService(service);
	}

	private void delayToMain() {
		handler.postDelayed(new JumpToMainTask(this), 500L);
	}
	
	/**
	 * Does nothing; the listener interface comes from BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		
	}

}

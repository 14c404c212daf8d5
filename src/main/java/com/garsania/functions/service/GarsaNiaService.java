/*
 * Runs a repeating access-token refresh check for as long as command 1 keeps it scheduled. Command
 * 1 restarts a five-minute timer on ServiceHandler, whose message calls checkRefreshTokenExpire
 * and re-arms itself; command 2, sent at logout, removes the pending message. A refresh request is
 * sent only when the device is online and the stored expiry is near, and RefreshTokenHandler
 * stores the returned token data.
 */
package com.garsania.functions.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.loopj.android.http.RequestParams;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;

public class GarsaNiaService extends Service {
	Handler handler = new ServiceHandler(this);

	final void checkRefreshTokenExpire() // OAuth2 token
	{
		System.out.println("checkRefreshTokenExpire");
		if (!DateUtil.isNetworkConnected(this)) {
			return;
		}

		// refresh when the token expires within the next 10 minutes
		if (UserInfo.isTokenValid() && UserInfo.TokenInfo.getExpiresTime() >= 1L
				&& System.currentTimeMillis() >= UserInfo.TokenInfo.getExpiresTime() - 600000L) {
			RequestParams params = new RequestParams();
			params.put("grant_type", "refresh_token");
			params.put("client_id", "YOUR_CLIENT_ID");
			params.put("client_secret", "YOUR_CLIENT_SECRET");
			params.put("refresh_token", UserInfo.TokenInfo.getRefreshToken());

			ApiClient.get("oauth2/token", params,
					new RefreshTokenHandler(this));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("GarsaNiaService.onBind");
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("GarsaNiaService.onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("GarsaNiaService.onStartCommand");
		if (intent != null) {
			int cmd = intent.getIntExtra("command", 0);
			System.out.println("GarsaNiaService.onStartCommand:" + cmd);
			if (1 == cmd) {
				// Removing first keeps repeated starts from stacking timers: only one message 1 is
				// pending, due 300000 ms after the latest start.
				handler.removeMessages(cmd);
				handler.sendEmptyMessageDelayed(1, 5*60000L);
			} else if (2 == cmd) {
				handler.removeMessages(1);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		System.out.println("GarsaNiaService.onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("GarsaNiaService.onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		System.out.println("GarsaNiaService.onDestroy");
		super.onDestroy();
	}
}

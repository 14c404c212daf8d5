package com.garsania.functions;

import com.c.a.a.l;
import com.garsania.model.UserInfo;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.widgets.ToastUtil;

class SwitchRoleHandler extends l {
	final MainActivity activity;

	SwitchRoleHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void a() {
		activity.showLoading();
		activity.showLoadingMessage("切换中...");
	};
	@Override
	public void b() {
		activity.hideLoading();
	};

	@Override
	public void a(int statusCode, Header[] headers, JSONObject response) {
		UserInfo.updateBasicFromJson(response);
		
		switch (UserInfo.getRole()) {
        case 2:
        	ToastUtil.show("成功切换成老师");
            break;
        case 3:
        	ToastUtil.show("成功切换成家长");
            break;
        default:
            break;
    }
		
	}

	@Override
	public void a(int statusCode, Header[] headers, String responseBody,
			Throwable e) {
		activity.hideLoading();
		ToastUtil.showError(activity, "切换错误" + statusCode);
	}

	@Override
	public void a(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		activity.hideLoading();
		ToastUtil.showError(activity, "切换失败" + statusCode);
	}
}

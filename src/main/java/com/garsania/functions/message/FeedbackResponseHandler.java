/*
 * Reports the outcome of a feedback request to FeedbackActivity. A loading message shows while the
 * request runs, and a failure shows a warning with the status code. A success sends an analytics
 * event, sets result code 1 and finishes the activity.
 */
package com.garsania.functions.message;

import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class FeedbackResponseHandler extends JsonHttpResponseHandler {
	final FeedbackActivity activity;

	@Override
	public void onStart() {
		this.activity.showLoading();
		this.activity.showLoadingMessage("发送反馈...");
	}

	@Override
	public void onFinish() {
		this.activity.hideLoading();
	}

	FeedbackResponseHandler(FeedbackActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// onFinish hides the loading dialog as well, so the dialog is already closed when the
		// warning appears.
		this.activity.hideLoading();
		ToastUtil.showWarning(this.activity, "发送反馈错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		this.activity.hideLoading();
		ToastUtil.showWarning(this.activity, "发送反馈失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		ToastUtil.showWarning(this.activity, "发送反馈成功" + statusCode);
		// The event data carries only the current user id.
		Map<String,String> map = new HashMap<String, String>();
		map.put("user_id", UserInfo.getUserId());
		
		// Type 1 reports an ask-teacher event. Otherwise the event depends on role: 3 is a parent,
		// 2 is a teacher, and any other role sends no event.
		if((1 == this.activity.type)){
			com.umeng.analytics.MobclickAgent.onEvent(this.activity, "parent_ask_teacher", map);
		}else{//反馈
			if(UserInfo.getRole() == 3){//家长反馈
				com.umeng.analytics.MobclickAgent.onEvent(this.activity, "parent_feedback", map);
			}else if(UserInfo.getRole() == 2){//老师反馈
				com.umeng.analytics.MobclickAgent.onEvent(this.activity, "teacher_feedback", map);
			}
		}
		
		// Result code 1 is set before finish so the calling screen can tell the send succeeded.
		this.activity.setResult(1);
		this.activity.finish();
	}
}

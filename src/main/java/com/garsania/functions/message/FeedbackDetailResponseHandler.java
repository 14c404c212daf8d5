/*
 * Handles the response to a single feedback-message request for FeedbackDetailActivity. onStart
 * shows a loading message and onFinish hides it, and either failure callback toasts an error text
 * with the HTTP status code appended. onSuccess builds a FeedbackMessage into activity.feedback,
 * fills the sender, date and content text views from it, and may reveal the reply button. The
 * handler writes straight into the activity's fields and views, so it must belong to the activity
 * that made the request.
 */
package com.garsania.functions.message;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.R;
import com.garsania.model.FeedbackMessage;
import com.garsania.model.UserInfo;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 反馈详情数据处理
 */
class FeedbackDetailResponseHandler extends JsonHttpResponseHandler {

	/**
	 * The activity whose loading view, feedback field and views this handler updates.
	 */
	final FeedbackDetailActivity activity;

	FeedbackDetailResponseHandler(FeedbackDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		ToastUtil.show(activity, "加载数据错误" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		ToastUtil.show(activity, "加载数据失败" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// Any exception while parsing or binding is printed and swallowed, so activity.feedback
		// and the views can be left partly filled.
		try {
			activity.feedback = new FeedbackMessage();
			activity.feedback.id = response.optString("id", "0");
			activity.feedback.fromUser = response.optString("from_user", "");
			activity.feedback.fromName = response.optString("from_name", "");
			activity.feedback.toUser = response.optString("to_user", "");
			activity.feedback.content = response.optString("content", "");
			activity.feedback.status = response.optInt("status", 1);
			activity.feedback.isRead = response.optInt("is_read", 0);
			activity.feedback.updateTime = response.optString("utime", "");
			activity.feedback.createTime = response.optString("ctime", "");
			activity.feedback.subjectName = response.optString("subject_name",
					"");
			activity.feedback.schoolName = response.optString("school_name", "");
			// displayDate is derived from createTime, so it must come after the ctime line.
			activity.feedback.displayDate = DateUtil.formatDateWithWeekday(
					activity.feedback.createTime, "000");
			((TextView) activity.findViewById(R.id.txt_from_name))
					.setText(activity.feedback.fromName);
			((TextView) activity.findViewById(R.id.txt_date))
					.setText(activity.feedback.displayDate);
			((TextView) activity.findViewById(R.id.txt_content))
					.setText(activity.feedback.content);
			// The reply button is shown, with the activity as its click listener, only when the
			// current user did not send the message; otherwise its visibility stays as it was.
			if(!UserInfo.getUserId().equals(activity.feedback.fromUser)){
				activity.findViewById(R.id.button_reply).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.button_reply).setOnClickListener(
						activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

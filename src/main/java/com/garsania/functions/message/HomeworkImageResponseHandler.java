/*
 * Loads one homework record as JSON and shows it as image homework. onStart shows a loading dialog
 * and onFinish hides it. onSuccess builds a new HomeWork on activity.homework and fills the
 * subject icon, title, subject, stime date and teacher views. Failures only print the status code
 * and show it in a toast, leaving the screen unchanged. Any exception thrown while parsing or
 * binding is printed and stops the remaining view updates.
 */
package com.garsania.functions.message;

import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.model.HomeWork;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class HomeworkImageResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	final HomeworkImageActivity activity;

	HomeworkImageResponseHandler(HomeworkImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		// Shows the progress dialog with the loading text; onFinish() below dismisses it.
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		System.out.println(statusCode);
		// The toast text is only the numeric status code, e.g. "404".
		ToastUtil.showText(activity, statusCode + "");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.showText(activity, statusCode + "");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);

		try {

			// A fresh HomeWork replaces any previous one, so fields absent from this response
			// never keep older values.
			activity.homework = new HomeWork();
			// optString and optInt return the given default when a key is missing, so a partial
			// response still yields a complete object.
			activity.homework.id = response.optString("id", "0");
			activity.homework.uid = response.optString("uid", "0");
			activity.homework.status = response.optInt("status", 0);
			activity.homework.cid = response.optString("cid", "0");
			activity.homework.content = response.optString("content", "");
			activity.homework.utime = response.optString("utime", "");
			activity.homework.ctime = response.optString("ctime", "");
			activity.homework.stime = response.optString("stime", "");
			// stimeText is kept on the model only; the date view below formats stime separately
			// with formatDateWithWeekday.
			activity.homework.stimeText = "上交时间:" + DateUtil.formatDayOnly(activity.homework.stime, "000");
			activity.homework.subjectName = response.optString("subject_name", "");
			activity.homework.teacherUserId = response.optString("teacher_user_id", "");
			activity.homework.teacherName = response.optString("teacher_name", "");
			activity.homework.teacherId = response.optString("teacher_id", "");
			activity.homework.subjectId = response.optInt("subjectid", 0);
			activity.homework.classId = response.optInt("classid", 0);
			// The icon changes only when subjectName is a key in PrefsStore.subjectIcons;
			// otherwise the layout's image stays.
			Integer resId = PrefsStore.subjectIcons.get(activity.homework.subjectName);
			if (resId != null) {

				((ImageView) activity.findViewById(R.id.img_subject))
						.setImageResource(resId);
			}

			((TextView) activity.findViewById(R.id.titlebar_title)).setText(""
					+ activity.homework.subjectName + "作业");

			((TextView) activity.findViewById(R.id.txt_subject)).setText(activity.homework.subjectName);
			((TextView) activity.findViewById(R.id.txt_date)).setText("上交时间: "
					+ DateUtil.formatDateWithWeekday(activity.homework.stime, "000"));
			((TextView) activity.findViewById(R.id.txt_from_teacher)).setText("来自xxx"
					.replace("xxx", activity.homework.teacherName));

			((ImageView) activity.findViewById(R.id.txt_homework_image))
					.setImageResource(R.drawable.english);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

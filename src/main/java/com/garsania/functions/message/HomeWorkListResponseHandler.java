/*
 * Parses one page of homework for HomeWorkListv2Activity and merges it into the adapter, keeping
 * activity.state in step. onSuccess copies the _meta page figures into state, builds a HomeWork
 * for each row of items, and replaces or appends them. The failure callbacks and the success
 * path's finally block all clear loading and refreshing and call scheduleRefresh, so the list
 * indicators end however the request goes. Only success clears firstLoad and toggles the empty
 * view from state.total.
 */
package com.garsania.functions.message;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.HomeWork;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class HomeWorkListResponseHandler extends JsonHttpResponseHandler {

	final HomeWorkListv2Activity activity;

	HomeWorkListResponseHandler(HomeWorkListv2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// loading is set here and cleared when the request ends, in the failure callbacks or the
		// finally block of the success callback.
		activity.state.loading = true;
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "加载数据错误" + statusCode);
		// firstLoad is not cleared on failure, so a failed first load still lets the next success
		// replace the list.
		activity.state.loading = false;
		activity.state.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "加载数据失败" + statusCode);
		activity.state.loading = false;
		activity.state.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			// optJSONObject yields null when _meta is absent; the following line then throws into
			// the catch, and the adapter keeps its old items.
			JSONObject pageInfo = response.optJSONObject("_meta");
			activity.state.pageCount = pageInfo.optInt("pageCount", 0);
			activity.state.total = pageInfo.optInt("totalCount", 0);
			activity.state.pageSize = pageInfo.optInt("perPage", 0);
			activity.state.currentPage = pageInfo.optInt("currentPage", 0);
			List<HomeWork> uis = new ArrayList<HomeWork>();
			JSONArray rows = response.optJSONArray("items");
			// A missing items array throws on rows.length() after state has already taken the new
			// page figures.
			for (int i = 0, count = rows.length(); i < count; i++) {
				JSONObject json = rows.optJSONObject(i);
				HomeWork homeWork = new HomeWork();
				homeWork.id = json.optString("id", "0");
				homeWork.uid = json.optString("uid", "0");
				homeWork.status = json.optInt("status", 0);
				homeWork.cid = json.optString("cid", "0");
				homeWork.content = json.optString("content", "");
				homeWork.utime = json.optString("utime", "");
				homeWork.ctime = json.optString("ctime", "");
				homeWork.stime = json.optString("stime", "");
				// The label is the prefix "submission time:" plus the formatted stime, so stime
				// must be read before this line.
				homeWork.stimeText = "上交时间:"
						+ DateUtil.formatDayOnly(homeWork.stime, "000");
				homeWork.subjectName = json.optString("subject_name", "");
				homeWork.teacherUserId = json.optString("teacher_user_id", "");
				homeWork.teacherName = json.optString("teacher_name", "");
				homeWork.teacherId = json.optString("teacher_id", "");
				// subjectId and classId are parsed as ints, while cid and the teacher ids stay
				// strings.
				homeWork.subjectId = json.optInt("subjectid", 0);
				homeWork.classId = json.optInt("classid", 0);
				uis.add(homeWork);
				// loadedCount advances once per parsed row and is never reset here. Rows parsed
				// before an exception still count.
				activity.state.loadedCount++;
			}
			// Replaces the items when refreshing or firstLoad is set, and appends them
			// otherwise.
			if (activity.state.refreshing || activity.state.firstLoad) {
				activity.adapter.getItems().clear();
			}
			activity.adapter.getItems().addAll(uis);
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.state.loading = false;
			activity.state.firstLoad = false;
			activity.state.refreshing = false;
			activity.scheduleRefresh();
			// Visible when totalCount is zero or below, e.g. 0 shows it and 5 hides it, whatever
			// the adapter holds.
			activity.findViewById(android.R.id.empty).setVisibility(
					(activity.state.total <= 0) ? View.VISIBLE
							: View.GONE);
		}
	}
}

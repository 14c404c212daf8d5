/*
 * Parses one page of school notices for SchoolNoticeActivity and merges it into the adapter,
 * keeping queryState in step. onSuccess copies the _meta page figures, builds a Notice for each
 * row of items, and replaces or appends them. The failure callbacks and the success path's finally
 * block all clear loading and refreshing and call scheduleRefresh. Only success clears firstLoad
 * and toggles the empty view from queryState.total.
 */
package com.garsania.functions.message;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SchoolNoticeListHandler extends JsonHttpResponseHandler {

	final SchoolNoticeActivity activity;

	SchoolNoticeListHandler(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	/**
	 * loading is set here and cleared when the request succeeds or fails.
	 */
	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		activity.queryState.loading = true;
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
		// firstLoad is kept on failure, so the next successful response after a failed first load
		// still replaces the list.
		activity.queryState.loading = false;
		activity.queryState.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "加载数据失败" + statusCode);
		activity.queryState.loading = false;
		activity.queryState.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			// A missing _meta gives null here and the next line throws into the catch; the finally
			// block still resets the flags.
			JSONObject pageInfo = response.optJSONObject("_meta");
			activity.queryState.pageCount = pageInfo.optInt("pageCount", 0);
			activity.queryState.total = pageInfo.optInt("totalCount", 0);
			activity.queryState.pageSize = pageInfo.optInt("perPage", 0);
			activity.queryState.currentPage = pageInfo.optInt("currentPage", 0);
			List<SchoolNoticeActivity.Notice> uis = new ArrayList<SchoolNoticeActivity.Notice>();
			JSONArray rows = response.optJSONArray("items");
			for (int i = 0, count = rows.length(); i < count; i++) {
				JSONObject json = rows.optJSONObject(i);
				// Notice is an inner class of SchoolNoticeActivity, so each item is created
				// through the activity instance.
				SchoolNoticeActivity.Notice item = activity.new Notice();
				item.id = json.optString("id", "0");
				item.sender = json.optString("uid", "0");
				item.state = json.optInt("status", 0);
				item.type = json.optInt("type", 0);
				item.classId = json.optString("cid", "0");
				item.content = json.optString("content", "");
				item.utime = json.optString("utime", "");
				item.date = json.optString("ctime", "");
				// The shown time is formatted from utime, the update time, while ctime goes
				// unformatted into date.
				item.time = DateUtil.formatWeekDate(item.utime, "000");
				uis.add(item);
			}
			// Items are replaced when refreshing or firstLoad is set, and appended when neither
			// is.
			if (activity.queryState.refreshing
					|| activity.queryState.firstLoad) {
				activity.adapter.getNotices().clear();
			}
			activity.adapter.getNotices().addAll(uis);
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.queryState.loading = false;
			activity.queryState.firstLoad = false;
			activity.queryState.refreshing = false;
			activity.scheduleRefresh();
			// Visible when the server total is zero or below, e.g. totalCount 0 shows it and 3
			// hides it, whatever the adapter holds.
			activity.findViewById(android.R.id.empty).setVisibility(
					(activity.queryState.total <= 0) ? View.VISIBLE
							: View.GONE);
		}
	}
}

package com.garsania.functions.message;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.c.a.a.l;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class SchoolNoticeListHandler extends l {

	final SchoolNoticeActivity activity;

	SchoolNoticeListHandler(SchoolNoticeActivity activity) {
		this.activity = activity;
	}

	/**
	 * loading is set here and cleared only in the finally block of the success callback.
	 */
	@Override
	public void a() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		activity.queryState.loading = true;
	}

	@Override
	public void b() {
		activity.hideLoading();
	}

	@Override
	public void a(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "加载数据错误" + statusCode);
	}

	@Override
	public void a(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "加载数据失败" + statusCode);
	}

	@Override
	public void a(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			// Paging fields come from "_meta", and any missing value becomes 0.
			JSONObject pageInfo = response.optJSONObject("_meta");
			activity.queryState.pageCount = pageInfo.optInt("pageCount", 0);
			activity.queryState.totalCount = pageInfo.optInt("totalCount", 0);
			activity.queryState.perPage = pageInfo.optInt("perPage", 0);
			activity.queryState.currentPage = pageInfo.optInt("currentPage", 0);
			List<SchoolNoticeActivity.Notice> uis = new ArrayList<SchoolNoticeActivity.Notice>();
			JSONArray rows = response.optJSONArray("items");
			for (int i = 0, count = rows.length(); i < count; i++) {
				JSONObject json = rows.optJSONObject(i);
				SchoolNoticeActivity.Notice item = activity.new Notice();
				item.id = json.optString("id", "0");
				item.sender = json.optString("uid", "0");
				item.state = json.optInt("status", 0);
				item.readFlag = json.optInt("type", 0);
				item.classId = json.optString("cid", "0");
				item.content = json.optString("content", "");
				item.extra = json.optString("utime", "");
				item.date = json.optString("ctime", "");
				item.time = DateUtil.formatWeekDate(item.extra, "000");
				uis.add(item);
			}
			// Items are replaced when refreshing or loadingMore is set, and appended when neither
			// is.
			if (activity.queryState.refreshing
					|| activity.queryState.loadingMore) {
				activity.adapter.getItems().clear();
			}
			activity.adapter.getItems().addAll(uis);
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.queryState.loading = false;
			activity.queryState.loadingMore = false;
			activity.queryState.refreshing = false;
			activity.scrollToTop();
			activity.findViewById(android.R.id.empty).setVisibility(
					(activity.queryState.totalCount <= 0) ? View.VISIBLE
							: View.GONE);
		}
	}
}

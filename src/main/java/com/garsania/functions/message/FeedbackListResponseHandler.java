/*
 * Parses one page of the feedback list for FeedbackListActivity and merges it into the adapter,
 * keeping the activity's paging state in step. onStart marks a request as loading. onSuccess
 * copies the _meta page figures into paging, builds FeedbackMessage items from the items array,
 * and replaces or appends them. Both failure callbacks and the success path clear loading and
 * refreshing and call scheduleRefresh, which ends the list indicators. Only the success path
 * clears firstLoad and updates the empty view.
 */
package com.garsania.functions.message;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.FeedbackMessage;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FeedbackListResponseHandler extends JsonHttpResponseHandler {

	final FeedbackListActivity activity;

	FeedbackListResponseHandler(FeedbackListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// loading is set here and cleared when the request succeeds or fails.
		activity.paging.loading = true;
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	/**
	 * Both failure callbacks print the status code and toast nothing but that code, then clear
	 * the loading flags and end the refresh and load-more indicators.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "" + statusCode);
		// firstLoad is left as it was here, so after a failed first load the next successful
		// response still replaces the items.
		activity.paging.loading = false;
		activity.paging.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.show(activity, "" + statusCode);
		activity.paging.loading = false;
		activity.paging.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			// optJSONObject returns null when _meta is absent, so the next line throws; the catch
			// prints it, the finally block still resets the flags, and the adapter is left
			// unchanged.
			JSONObject pageInfo = response.optJSONObject("_meta");
			activity.paging.pageCount = pageInfo.optInt("pageCount", 0);
			activity.paging.total = pageInfo.optInt("totalCount", 0);
			activity.paging.pageSize = pageInfo.optInt("perPage", 0);
			activity.paging.currentPage = pageInfo.optInt("currentPage", 0);
			List<FeedbackMessage> uis = new ArrayList<FeedbackMessage>();
			JSONArray rows = response.optJSONArray("items");
			// A missing items array throws here, after paging has already taken the new page
			// figures.
			for (int i = 0, count = rows.length(); i < count; i++) {
				JSONObject json = rows.optJSONObject(i);
				FeedbackMessage item = new FeedbackMessage();
				item.id = json.optString("id", "0");
				item.fromUser = json.optString("from_user", "");
				item.fromName = json.optString("from_name", "");
				item.toUser = json.optString("to_user", "");
				item.content = json.optString("content", "");
				item.status = json.optInt("status", 1);
				item.isRead = json.optInt("is_read", 0);
				item.updateTime = json.optString("utime", "");
				item.createTime = json.optString("ctime", "");
				item.subjectName = json.optString("subject_name", "");
				item.schoolName = json.optString("school_name", "");
				// displayDate is computed from createTime, so the ctime line must come first.
				item.displayDate = DateUtil.formatWeekDate(item.createTime,
						"000");
				uis.add(item);
			}
			// Replaces the items when refreshing or firstLoad is set, and appends them
			// otherwise.
			if (activity.paging.refreshing || activity.paging.firstLoad) {
				activity.adapter.getItems().clear();
			}
			activity.adapter.getItems().addAll(uis);
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.paging.loading = false;
			activity.paging.firstLoad = false;
			activity.paging.refreshing = false;
			activity.scheduleRefresh();
			// The empty view follows the server's total, not the adapter size: totalCount 0 shows
			// it, 12 hides it. If _meta was missing, total keeps its previous value.
			activity.findViewById(android.R.id.empty).setVisibility(
					(activity.paging.total <= 0) ? View.VISIBLE
							: View.GONE);
		}
	}
}

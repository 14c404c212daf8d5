/*
 * Handles one page of the homework list. onSuccess turns each item into a HomeWork, groups the
 * items by creation day into GroupModel entries, and appends only the groups new to this page to
 * the expandable list adapter. A refresh or the first load clears the day map and the adapter's
 * groups; later pages keep both, so items can join an existing day group. Every outcome clears the
 * loading and refreshing flags before refreshDelayed is called.
 */
package com.garsania.functions.message;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.garsania.model.GroupModel;
import com.garsania.model.HomeWork;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

class HomeworkListResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	final HomeworkListActivity activity;

	HomeworkListResponseHandler(HomeworkListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Maps a day key to its group and outlives single responses, so consecutive pages share groups
	 * until a refresh or first load clears it.
	 */
	public HashMap<String, GroupModel> items = new HashMap<String, GroupModel>();

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// Marks a request in flight; the failure callbacks and the success path's finally clear it.
		activity.state.loading = true;
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		ToastUtil.showText(activity, "加载数据错误" + statusCode);
		activity.state.loading = false;
		activity.state.refreshing = false;
		activity.refreshDelayed();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		ToastUtil.showText(activity, "加载数据失败" + statusCode);
		activity.state.loading = false;
		activity.state.refreshing = false;
		activity.refreshDelayed();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		try {
			if (activity.state.refreshing || activity.state.firstLoad) {
				items.clear();
			}

			// A missing _meta or items makes optJSONObject or optJSONArray return null; the
			// dereference then throws, the catch prints it, and finally still resets the flags.
			JSONObject meta = response.optJSONObject("_meta");
			activity.state.pageCount = meta.optInt("pageCount", 0);
			activity.state.total = meta.optInt("totalCount", 0);
			activity.state.pageSize = meta.optInt("perPage", 0);
			activity.state.currentPage = meta.optInt("currentPage", 0);
			ArrayList<GroupModel> itemCache = new ArrayList<GroupModel>();
			JSONArray arrays = response.optJSONArray("items");
			int count = arrays.length();

			for (int i = 0; i < count; i++) {
				JSONObject item = arrays.optJSONObject(i);

				HomeWork order = new HomeWork();
				order.id = item.optString("id", "0");
				order.uid = item.optString("uid", "0");
				order.status = item.optInt("status", 0);
				order.cid = item.optString("cid", "0");
				order.content = item.optString("content", "");
				order.utime = item.optString("utime", "");
				order.ctime = item.optString("ctime", "");
				order.stime = item.optString("stime", "");
				order.stimeText = "上交时间:" + DateUtil.formatDayOnly(order.stime, "000");
				order.subjectName = item.optString("subject_name", "");
				order.teacherUserId = item.optString("teacher_user_id", "");
				order.teacherName = item.optString("teacher_name", "");
				order.teacherId = item.optString("teacher_id", "");
				order.subjectId = item.optInt("subjectid", 0);
				order.classId = item.optInt("classid", 0);
				// homework is grouped by the day it was created
				String key = DateUtil.formatDayOnly(order.ctime, "000");
				GroupModel mg;
				// Example: page 1 ends with a group for day D; an item from day D on page 2 joins
				// that group, which is not in itemCache and so is not appended twice.
				if (items.containsKey(key)) {
					mg = items.get(key);
				} else {
					mg = new GroupModel();
					// The key is the day-only string used for grouping; title is the fuller
					// formatted value stored on the group.
					mg.title = DateUtil.formatDate(order.ctime, "000");
					itemCache.add(mg);
					items.put(key, mg);
				}
				mg.items.add(order);
				// Counts homework entries, not groups; HomeworkListRefreshRunnable compares it
				// with state.total.
				activity.state.loadedCount++;

			}

			// Groups are cleared only after parsing succeeds, so a refresh response that throws
			// leaves the shown list in place.
			if (activity.state.refreshing || activity.state.firstLoad) {
				activity.adapter.getGroups().clear();
			}

			activity.adapter.getGroups().addAll(itemCache);
			activity.adapter.notifyDataSetChanged();

			// The first day is expanded only on the first load, and only when that load produced
			// at least one group.
			if (activity.state.firstLoad) {
				if (itemCache.size() > 0) {

					activity.listView.expandGroup(0);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.state.loading = false;
			activity.state.firstLoad = false;
			activity.state.refreshing = false;
			activity.refreshDelayed();

			// The empty view follows state.total, not the adapter: a total of zero or less shows
			// it, any positive total hides it.
			activity.findViewById(android.R.id.empty)
					.setVisibility(
							activity.state.total <= 0 ? android.view.View.VISIBLE
									: android.view.View.GONE);

		}

	}

}

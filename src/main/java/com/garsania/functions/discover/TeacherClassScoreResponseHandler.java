/*
 * Fills the class score list for one score sheet. The handler sets the title from the response's
 * subject name and parses each student into an item, keeping the total in sum and the other
 * subjects in a list. It then shows the student count and the integer average total, sorts the
 * students by descending total and appends them to the adapter. The empty view is set from the
 * adapter's size in finally, so this also happens after a parse error.
 */
package com.garsania.functions.discover;

import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.model.SubjectModel;
import com.garsania.util.ChatLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.widgets.ToastUtil;

class TeacherClassScoreResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	
	final TeacherClassSocreListActivity activity;

	@Override
	public void onStart() {
		// Initiated the request
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
	}

	@Override
	public void onFinish() {
		// Finished the request
		activity.hideLoading();
	}

	/**
	 * 初始化
	 * 
	 * @param classScoreActivity
	 */
	TeacherClassScoreResponseHandler(TeacherClassSocreListActivity classScoreActivity) {
		activity = classScoreActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// Response failed :(
		System.out.println(statusCode);
		// Failures only show the status code; the list and empty view are not changed.
		ToastUtil.showToast(activity, statusCode + "");

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// Response failed :(
		System.out.println(statusCode);
		
		ToastUtil.showToast(activity, statusCode + "");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// Response success :)
		System.out.println(statusCode);

		try {
			TeacherClassSocreListActivity.ScoreQuery query = activity.new ScoreQuery(); 
            // Of these fields only subjectName, read from "name", is used below, as the screen title.
            query.scoreId = response.optString("id", "0");
            query.userId = response.optString("uid", "0");
            query.status = response.optInt("status", 0);
            query.published = response.optInt("is_published", 0);
            query.courseId = response.optString("cid", "0");
            query.updateTime = response.optString("utime", "");
            query.createTime = response.optString("ctime", "");
            query.classId = response.optString("classid", "");
            query.className = response.optString("class_name", "");
            query.subjectName = response.optString("name", "");
            // The title is also stored on the activity, not only written to the text view.
            activity.title = query.subjectName;
			((TextView) activity.findViewById(R.id.teacher_score_title)).setText(activity.title);
			JSONObject scoresObj = response.optJSONObject("scores");
			
            List<TeacherClassSocreListActivity.ClassScoreItem> groups = new ArrayList<TeacherClassSocreListActivity.ClassScoreItem>();
            
            @SuppressWarnings("rawtypes")
			Iterator iterator = scoresObj.keys();
            int sum = 0;
            // Each key of scores is a student name whose value maps subject names to score
            // strings.
            while(iterator.hasNext()){
            	TeacherClassSocreListActivity.ClassScoreItem item = activity.new ClassScoreItem();
                item.name = iterator.next().toString();
                JSONObject subjectsObj = scoresObj.getJSONObject(item.name);
					Iterator subjectIterator = subjectsObj.keys();
					while(subjectIterator.hasNext()){
						SubjectModel subItem = new SubjectModel();
						subItem.subject = subjectIterator.next().toString();
						subItem.score = subjectsObj.getString(subItem.subject);
						// the total score is kept apart from the per-subject entries
						if ("总分".equals(subItem.subject)) {
							sum += Integer.parseInt(subItem.score);
							// Parsed twice, once for the class sum and once for this student; a
							// student with no total key keeps whatever sum the item starts with.
							item.sum = Integer.parseInt(subItem.score);
						} else {
							item.subjects.add(subItem);
						}
					}
                groups.add(item);
            }
            
			ChatLog.logInfo("TeacherClassSocreListActivity", "students.size()="+groups.size());
			((TextView) activity.findViewById(R.id.teacher_score_num)).setText(groups.size()+"");
			ChatLog.logInfo("TeacherClassSocreListActivity", "sum="+sum);
			((TextView) activity.findViewById(R.id.teacher_score_avg)).setText(sum/groups.size()+"");
            
            // Sorting before addAll puts the highest total first, for example 300, 271, 250. Later
            // re-sorting is done by SortOptionClickListener.
            Collections.sort(groups, new ClassScoreDescComparator(this));
            // Appended without clearing the adapter first.
            activity.adapter.getItems().addAll(groups);
            activity.adapter.notifyDataSetChanged();
            
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	activity.findViewById(android.R.id.empty).setVisibility(activity.adapter.getItems().size() > 0 ? View.GONE : View.VISIBLE);
        }
	}
}

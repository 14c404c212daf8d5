/*
 * Fills the detail screen for one score sheet: header text, student count, average total, and one
 * row per subject with that subject's average and pass rate. The response's scores object maps
 * each student name to an object of subject-to-score strings, in which the total-score key is
 * handled apart from the subjects. Students are parsed first; a second pass over their entries
 * then sums the scores and counts the passes per subject. The new rows are appended to the
 * adapter, and the empty view is set from the adapter's size whether or not parsing succeeded.
 */
package com.garsania.functions.discover;

import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.util.ChatLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

import com.garsania.widgets.ToastUtil;

class TeacherClassMoreResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	
	final TeacherClassSocreListMoreActivity activity;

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
	 * @param classDetailAnalysisMoreActivity
	 */
	TeacherClassMoreResponseHandler(TeacherClassSocreListMoreActivity classDetailAnalysisMoreActivity) {
		activity = classDetailAnalysisMoreActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// Response failed :(
		System.out.println(statusCode);
		// Failures only show the status code; no rows or empty view are changed.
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
			ChatLog.logInfo("TeacherClassSocreListMoreActivity", "jsonObject="+response);
			TeacherClassSocreListMoreActivity.MoreScoreQuery query = activity.new MoreScoreQuery(); 
            query.scoreId = response.optString("id", "0");
            query.userId = response.optString("uid", "0");
            query.status = response.optInt("status", 0);
            query.published = response.optInt("is_published", 0);
            query.courseId = response.optString("cid", "0");
            query.updateTime = response.optString("utime", "");
            query.createTime = response.optString("ctime", "");
            query.classId = response.optString("classid", "");
            query.className = response.optString("class_name", "");
            // Only subjectName (from "name") and className (from "class_name") are shown below.
            query.subjectName = response.optString("name", "");
            ((TextView) activity.findViewById(R.id.teacher_detail_title)).setText(query.subjectName);
            ((TextView) activity.findViewById(R.id.teacher_detail_class)).setText(query.className);
			// A missing scores object makes keys() below throw, which skips straight to the
			// finally block.
			JSONObject scoresObj = response.optJSONObject("scores");
			ChatLog.logInfo("TeacherClassSocreListMoreActivity", "scores="+scoresObj);
			
            List<TeacherClassSocreListMoreActivity.ScoreReport> students = new ArrayList<TeacherClassSocreListMoreActivity.ScoreReport>();
            Set<String> subjects = new HashSet<String>();
            @SuppressWarnings("rawtypes")
			Iterator iterator = scoresObj.keys();
            // Adds up every student's total score for the class average.
            int sum = 0;
            while(iterator.hasNext()){
            	TeacherClassSocreListMoreActivity.ScoreReport student = activity.new ScoreReport();
                student.name = iterator.next().toString();
                JSONObject subjectsObj = scoresObj.getJSONObject(student.name);
					Iterator subjectIterator = subjectsObj.keys();
					TeacherClassSocreListMoreActivity.ScoreEntry totalScore = null;
					while(subjectIterator.hasNext()){
						TeacherClassSocreListMoreActivity.ScoreEntry subItem = activity.new ScoreEntry();
						subItem.subject = subjectIterator.next().toString();
						subItem.score = subjectsObj.getString(subItem.subject);
						// Integer.parseInt throws on a non-numeric total, which abandons the rest
						// of the response.
						if ("总分".equals(subItem.subject)) {
							totalScore = subItem;
							sum += Integer.parseInt(subItem.score);
							// total receives the total score string.
							student.total = subItem.score;
						} else {
							student.entries.add(subItem);
							subjects.add(subItem.subject);
						}
					}
					// the total score goes last, after all subjects
					if (totalScore != null) {
						student.entries.add(totalScore);
					}
					students.add(student);
            }
            
			ChatLog.logInfo("TeacherClassSocreListMoreActivity", "students.size()="+students.size());
			((TextView) activity.findViewById(R.id.teacher_detail_num)).setText(students.size()+"/"+students.size());
			ChatLog.logInfo("TeacherClassSocreListMoreActivity", "sum="+sum);
			((TextView) activity.findViewById(R.id.teacher_detail_avg)).setText(sum/students.size()+"");
            
			// The arrays are indexed like subjectKeys, whose order comes from the HashSet and does
			// not follow the response order.
			int[] sumScore = new int[subjects.size()];
			int[] passNum = new int[subjects.size()];
			String[] subjectKeys = subjects.toArray(new String[subjects.size()]);
			for (int i = 0; i < students.size(); i++) {
				// Total entries also pass through this loop but match no key, because the total
				// was never added to subjects.
				for (int j = 0; j < students.get(i).entries.size(); j++) {
					TeacherClassSocreListMoreActivity.ScoreEntry entity = students.get(i).entries.get(j);
					for (int k = 0; k < subjectKeys.length; k++) {
						if (entity.subject.equals(subjectKeys[k])) {
							int score = Integer.parseInt(entity.score);
							sumScore[k] += score;
							// A score of 60 or more counts as a pass.
							if (score >= 60) {
								passNum[k] ++;
							}
						}
					}
				}
			}
			List<TeacherClassSocreListMoreActivity.SubjectAverage> items = new ArrayList<TeacherClassSocreListMoreActivity.SubjectAverage>();
			for (int i = 0; i < subjectKeys.length; i++) {
				TeacherClassSocreListMoreActivity.SubjectAverage item = activity.new SubjectAverage();
				item.subject = subjectKeys[i];
				// Divides by the student count, not by how many students have this subject: scores
				// 58 and 91 over two students give 149/2 = 74.
				item.average = sumScore[i]/students.size();
				// Whole percent: one pass out of two students gives 100/2 = 50.
				item.passRate = passNum[i] * 100 / students.size();
				items.add(item);
			}
			
			// Rows are appended without clearing the adapter first.
			activity.adapter.getItems().addAll(items);
            activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	activity.findViewById(android.R.id.empty).setVisibility(activity.adapter.getItems().size() > 0 ? View.GONE : View.VISIBLE);
        }
	}
}

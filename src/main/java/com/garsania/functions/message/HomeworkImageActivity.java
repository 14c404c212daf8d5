/*
 * Shows one homework fetched by the id given in the launch intent, posting to v1/homework/{id}
 * with the access token and handing the reply to HomeworkImageResponseHandler. Without a network
 * only a toast is shown. The consultation button opens FeedbackActivity with the teacher and
 * subject of the homework field, and does nothing while that field is null.
 */
package com.garsania.functions.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.HomeWork;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

/**
 * 作业详情
 */
public class HomeworkImageActivity extends BaseActivity {

	/**
	 * Stays null until it is assigned; openConsultation checks it before use.
	 */
	HomeWork  homework;
	
	private com.loopj.android.http.JsonHttpResponseHandler responseCallback = new HomeworkImageResponseHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		// 加载布局文件
		setContentView(R.layout.activity_message_homework_image);
		
		// 初始化资源
		initViews(savedInstanceState);
		
		// 初始化遮罩
		initLoadingDialog(this);
		
		String homeworkId = getIntent().getStringExtra("id");
		// A missing or empty id means no request is sent and the screen stays unfilled.
		if (null != homeworkId && !"".equals(homeworkId)) {
			loadHomework(homeworkId);
		}
		
	}
	
	@Override
	public void onClick(View v){
		if(isFastClick())
			return;
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.button_consultation:
			openConsultation();
			break;
		default:
			break;
		}
	}
	
	private void openConsultation(){
	    if(homework != null){
            Intent feedback = new Intent(HomeworkImageActivity.this, FeedbackActivity.class);
            feedback.putExtra("teacher_user_id", homework.teacherUserId);
            feedback.putExtra("teacher_name", homework.teacherName);
            feedback.putExtra("teacher_id", homework.teacherId);
            feedback.putExtra("subject_name", homework.subjectName);
            // Type 1 is passed along with the teacher fields to the feedback screen.
            feedback.putExtra("type", 1);
            
            startActivity(feedback);
        }
	
	}
	
	protected void initViews(Bundle savedInstanceState) {
		// 初始化Title标题控件
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		
		findViewById(R.id.button_consultation).setOnClickListener(this);
	}
	
	private void loadHomework(String homeworkId) {
		if(!DateUtil.isNetworkConnected(this)){
		    // 没有网络就不加载数据
		    ToastUtil.show(this, "没有网络");
		}else{
		    // 加载网络数据
    		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
    		params.put("access-token", UserInfo.tokenInfo.getAccessToken());    
    		// The id is appended straight to the path, so the request targets that single
    		// homework.
    		ApiClient.post("v1/homework/" + homeworkId, params, responseCallback);
		}
	}
}

/*
 * Builds and sends a notice for one class. On create it requests the class list; the user then
 * picks a class, a target role and optionally specific contacts before publishing. The selection
 * state (classes, selectedClass, allContacts, selectedNames, selectedIds, dialogShowing) is
 * package-visible and shared with the helper listener and handler classes that receive this
 * activity. The role shown in targetText is mapped to a number both when opening the contact
 * picker and when building the publish request.
 */
package com.garsania.functions.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.message.contacts.list.ContactsPickerActivity;
import com.garsania.model.ClassInfo;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

public class PublishSchoolNoticeActivity extends BaseActivity {
	
	private EditText contentEdit;
	private InputMethodManager manager;// 输入管理器
	TextView targetText;
	TextView classText;
	private TextView contactText;
	ClassInfo selectedClass;
	ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
	TextView hintText;
	/**
	 * Index 0 maps to role 2 and index 1 to role 3 wherever targetText is compared; index 1 is the
	 * initial target.
	 */
	static final String[] roleNames = { "老师", "家长" };
	
	private JsonHttpResponseHandler classListHandler = new PublishSchoolNoticeClassLoadHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_publishnotice);
		initViews(savedInstanceState);
		initLoadingDialog(this);
		loadClasses();
		// The input manager is set inside onCreate, so hideKeyboard has it before any click can
		// arrive.
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		getWindow().getDecorView().setOnTouchListener(new PublishSchoolNoticeTouchListener(this));
	}

	void hideKeyboard(View v) {
		if (this.manager.isActive())
			this.manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("发布通知");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.img_set_class).setOnClickListener(this);
		findViewById(R.id.img_set_target).setOnClickListener(this);
		findViewById(R.id.img_set_contact).setOnClickListener(this);
		findViewById(R.id.button_publish).setOnClickListener(this);
		contentEdit = ((EditText) findViewById(R.id.edittext_content));
		classText = (TextView) findViewById(R.id.txt_class);
		targetText = (TextView) findViewById(R.id.txt_target);
		contactText = (TextView) findViewById(R.id.txt_contact);
		hintText = (TextView) findViewById(R.id.publish_hint);
		// Starts at the 300-character figure; later edits reach the text watcher added below.
		hintText.setText("还可以输入" + 300 + "个字符");
		targetText.setText(roleNames[1]);
		updateContactText();
		contentEdit.addTextChangedListener(new PublishSchoolNoticeTextWatcher(this));
	}
	
	/**
	 * With specific contacts, names are joined with a trailing separator, e.g. [A, B] gives
	 * "A;B;". A null or empty name list leaves the previous text unchanged.
	 */
	final void updateContactText() {
		if (allContacts) {
			contactText.setText("全部");
		} else {
			if (selectedNames == null || selectedNames.size() <= 0)
				return;
			String s = "";
			for (String name : selectedNames) {
				s += name + ";";
			}
			contactText.setText(s);
		}
	}
	
	private void loadClasses() {
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
		} else {
			RequestParams params = new RequestParams();
			params.put("access-token", UserInfo.tokenInfo.getAccessToken());
			params.put("page", 1);
			// Only the first page of up to 50 classes is requested; no further pages are fetched
			// here.
			params.put("per-page", 50);
			ApiClient.post("v1/class", params, classListHandler);
		}
	}
	
	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click, even one that isFastClick then drops.
		hideKeyboard(view);
		if (!isFastClick()) {
			switch (view.getId()) {
			case R.id.titlebar_back:
				finish();
				break;
			case R.id.img_set_class:
				showClassDialog();
				break;
			case R.id.button_publish:
				publishNotice();
				break;
			case R.id.img_set_target:
				showTargetDialog();
				break;
			case R.id.img_set_contact:
				openContactPicker();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Set before either picker dialog opens and checked to refuse a second one; nothing in this
	 * class resets it.
	 */
	boolean dialogShowing = false;
	
	private void showClassDialog() {

		if (classes.isEmpty()) {
			ToastUtil.showWarning(this, "没有班级数据");
			return;
		}
		
		if (dialogShowing) {
			return;
		}
		dialogShowing = true;
		
		// Dialog positions match indices in classes because the names are copied in list order.
		String[] classNames = new String[classes.size()];
		for (int i = 0; i < classNames.length; i++) {
			classNames[i] = classes.get(i).className;
		}
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
		ad.setTitle("选择班级");
		ad.setIcon(R.drawable.logo);
		ad.setItems(classNames, new PublishSchoolNoticeClassPickListener(this));
		ad.setCancelable(false);
		ad.show();
	}
	
	private JsonHttpResponseHandler publishHandler = new PublishSchoolNoticeResponseHandler(this);
	
	/**
	 * Request code that identifies the contact picker's reply in onActivityResult.
	 */
	int requestCode = 20;
	boolean allContacts = true;
	ArrayList<String> selectedNames = new ArrayList<String>();
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	private void openContactPicker() {
		// Until the class list has loaded there is no class to pick contacts from.
		if (selectedClass == null) {
			return;
		}
		// Role stays 0 if the target text matches neither role name.
		int role = 0;
		if (roleNames[0].equals(targetText.getText().toString())) {
			role = 2;
		} else if (roleNames[1].equals(targetText.getText().toString())) {
			role = 3;
		}
		Intent intent = new Intent(this, ContactsPickerActivity.class);
		intent.putExtra("class_id", selectedClass.classId);
		intent.putExtra("role", role);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This toast shows for every returned result, including cancels and other request codes.
		ToastUtil.showToast("完成！");
		if ((resultCode == Activity.RESULT_OK) && (requestCode == this.requestCode)) {
			// A missing or zero result extra means all contacts. Otherwise the names and ids are
			// replaced with the picker's lists, and a missing names list leaves the contact text
			// unchanged.
			allContacts = (data.getIntExtra("result", 0) == 0);
			if (!allContacts) {
				selectedNames = data.getStringArrayListExtra("names");
				selectedIds = data.getIntegerArrayListExtra("ids");
			}
			updateContactText();
		}
	}
	
	private void showTargetDialog() {
		if (dialogShowing) {
			return;
		}
		dialogShowing = true;
		
		android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
		ad.setTitle("选择发送对象");
		ad.setIcon(R.drawable.logo);
		ad.setItems(roleNames, new PublishSchoolNoticeOptionPickListener(this));
		ad.setCancelable(false);
		ad.show();
	}
	
	private void publishNotice() {
		// Checks run in this order: class chosen, non-blank content, network. Each failure stops
		// with its own toast.
		if (selectedClass == null) {
			ToastUtil.showToast(this, "请设置班级");
			return;
		}

		String content = contentEdit.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.showToast(this, "请输入公告内容");
			return;
		}
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("type", 2);
		params.put("content", content);
		params.put("class_ids", selectedClass.classId);
		params.put("school_ids", selectedClass.schoolId);
		// If the target text matches neither role name, no roles parameter is sent.
		if (roleNames[0].equals(targetText.getText().toString()))
			params.put("roles", "2");
		else if (roleNames[1].equals(targetText.getText().toString()))
			params.put("roles", "3");
		
		// User ids are sent only when all-contacts is off and ids exist; e.g. [5, 9] becomes "5,9"
		// once the trailing comma is cut.
		if (!allContacts && (selectedIds != null && selectedIds.size() > 0)) {
			String users ="";
			for (int uid : selectedIds)
				users += uid + ",";
			params.put("users", users.substring(0, users.length() - 1));
		}
		// The access token goes in the URL query, and the other fields go in params.
		ApiClient.get("v1/note?access-token=" + UserInfo.tokenInfo.getAccessToken(), params, publishHandler);
	}
}

/*
 * Edits the user's display name for the parent and teacher roles and submits it to the
 * v2/user/modify endpoint. Every edit passes through validateName, which sets nameValid and the
 * enabled look of the icon and the title-bar button. submitName sends only while nameValid holds.
 * originalName is read from UserInfo when the activity is constructed, and
 * UpdateNameResponseHandler reports the result and closes the screen. Touches on the window and
 * button clicks hide the soft keyboard.
 */
package com.garsania.functions.personalcenter.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;

/**
 * 修改称呼
 */
public class UpdateNameActivity extends BaseActivity {
	/** 尝试提交的名称 */
	private TextView nameInput;
	private ImageView nameImage;
	/**
	 * Result of the last validateName call, and the only gate submitName checks.
	 */
	private boolean nameValid;
	private InputMethodManager inputMethodManager;

	private String namePattern = "[a-zA-Z\u4e00-\u9fa5]{2,}";
	/** 当前显示的原始名称 */
	private String originalName = UserInfo.getRealname();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_account_updatename);
		initViews(savedInstanceState);
		initLoadingDialog(this);
		// Assigned after initViews, so hideKeyboard must not run before onCreate reaches this
		// line.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().getDecorView().setOnTouchListener(new UpdateNameTouchListener(this));
	}

	void hideKeyboard(View v) {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void initViews(Bundle savedInstanceState) {
		nameInput = (TextView) findViewById(R.id.update_name_txt);
		nameImage = (ImageView) findViewById(R.id.update_name_image);

		int role = UserInfo.getRole();
		if (role == 3) { //家长
			((TextView) findViewById(R.id.titlebar_title)).setText("修改家长称呼");
			((TextView) findViewById(R.id.update_name_explain)).setText(R.string.jz_uodate_name_explain);
			nameInput.setHint(R.string.jz_uodate_name_hint);
		} else if (role == 2) { //老师
			((TextView) findViewById(R.id.titlebar_title)).setText("修改老师称呼");
			((TextView) findViewById(R.id.update_name_explain)).setText(R.string.ls_uodate_name_explain);
			nameInput.setHint(R.string.ls_uodate_name_hint);
		} else {
			// finish() only schedules closing, so the setup below still runs.
			finish();
		}

		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.titlebar_edit).setOnClickListener(this);
		// Filling in the original name before the watcher is attached keeps this setText from
		// triggering it. validateName is called directly instead, and because the text equals
		// originalName, nameValid starts false.
		nameInput.setText(originalName);
		validateName(originalName);

		nameInput.addTextChangedListener(new UpdateNameTextWatcher(this));
	}

	@Override
	public void onClick(View v) {
		// Runs before the fast-click check, so even an ignored click hides the keyboard.
		hideKeyboard(v);

		if (!isFastClick()) { //防止连续点击
			switch (v.getId()) {
				case R.id.titlebar_back:  //返回
					finish();
					break;
				case R.id.titlebar_edit:  //编辑
					submitName();
					break;
			}
		}
	}

	private void submitName() {
		if (isNameValid()) {
			String realname = nameInput.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.put("realname", realname);
			// The access token goes in the query string and the name goes as a request parameter.
			// Progress and results go to the shared responseHandler.
			ApiClient.get("v2/user/modify?access-token=" + UserInfo.TokenInfo.getAccessToken(), params, responseHandler);
		}
	}

	/**
	 * One handler per activity, created at construction and reused for every submission.
	 */
	JsonHttpResponseHandler responseHandler = new UpdateNameResponseHandler(this);

	private boolean isNameValid() {
		return nameValid;
	}

	boolean validateName(CharSequence name) {
		String realname = name.toString().trim();
		// The pattern and the unchanged check both use the trimmed text. With original "Li", input
		// "Li " counts as unchanged.
		nameValid = realname.matches(namePattern) && !realname.equals(originalName);
		// Only the look of the icon and the title-bar text changes here; submitName reads
		// nameValid, not these views.
		nameImage.setEnabled(nameValid);
		TextView titlebarButton = ((TextView) findViewById(R.id.titlebar_button));
		int textColor = nameValid ? getResources().getColor(R.color.app_titlebar_button) : getResources().getColor(R.color.app_text_noenable);
		titlebarButton.setTextColor(textColor);
		return nameValid;
	}
}

/*
 * Takes a new phone number entered twice and submits it to v2/user/mobile. Two text watchers cache
 * the fields into phoneText and confirmPhoneText and call validatePhones, which sets each image's
 * visibility and enabled state. updateSubmitState derives submitEnabled from those images, and
 * submitPhone sends only while it is true. currentPhone is read from UserInfo at construction, and
 * UpdatePhoneResponseHandler reports the result and reads phoneText on success.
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
 * 我的信息 - 账号管理 - 修改绑定手机号码
 */
public class UpdatePhoneActivity extends BaseActivity {
	/**
	 * Trimmed new-number text written by PhoneTextWatcher; on success the response handler stores
	 * it in UserInfo.
	 */
	String phoneText = "";
	/**
	 * Confirmation text as typed, without trimming.
	 */
	String confirmPhoneText = "";
	/** 尝试提交的手机号 */
	private TextView newPhoneInput, confirmPhoneInput;
	private TextView errorText;
	private ImageView newPhoneImage, confirmPhoneImage;
	/**
	 * Set only by updateSubmitState, and the only check submitPhone makes.
	 */
	private boolean submitEnabled;
	private InputMethodManager inputMethodManager;

	/**
	 * Whole-string match of exactly eleven ASCII digits, so "+8613800000000" or a ten-digit entry
	 * fails.
	 */
	private String phonePattern = "[0-9]{11}";
	/** 当前手机号 */
	private String currentPhone = UserInfo.getMobile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_account_updatephone);
		initViews(savedInstanceState);
		initLoadingDialog(this);

		// Assigned after initViews; hideKeyboard depends on it.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Touches that reach the decor view hide the keyboard without being consumed.
		getWindow().getDecorView().setOnTouchListener(new UpdatePhoneTouchListener(this));
	}

	void hideKeyboard(View v) {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("修改手机号");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		findViewById(R.id.titlebar_edit).setOnClickListener(this);

		newPhoneInput = (TextView) findViewById(R.id.new_phone_txt);
		confirmPhoneInput = (TextView) findViewById(R.id.new_phone_txt2);
		// Seeds the caches from the inflated fields before the watchers are attached.
		phoneText = newPhoneInput.getText().toString();
		confirmPhoneText = confirmPhoneInput.getText().toString();
		newPhoneImage = (ImageView) findViewById(R.id.new_phone_image);
		confirmPhoneImage = (ImageView) findViewById(R.id.new_phone_image2);
		errorText = (TextView) findViewById(R.id.txt_error_msg);
		errorText.setText("");

		// Runs before any validatePhones call, so the first submit state comes from the images as
		// the layout defines them.
		updateSubmitState();

		// From here on, each edit in either field re-runs validatePhones.
		newPhoneInput.addTextChangedListener(new PhoneTextWatcher(this));
		confirmPhoneInput.addTextChangedListener(new ConfirmPhoneTextWatcher(this));
	}

	/**
	 * Each image is shown only when its field is non-empty. The new number fails if it equals the
	 * current one or is not eleven digits. The confirmation fails when it is non-empty and differs
	 * from a new number of eleven digits.
	 */
	final void validatePhones() {
		if ("".equals(phoneText)) {
			newPhoneImage.setVisibility(View.GONE);
		} else {
			newPhoneImage.setVisibility(View.VISIBLE);
		}

		if ("".equals(confirmPhoneText)) {
			confirmPhoneImage.setVisibility(View.GONE);
		} else {
			confirmPhoneImage.setVisibility(View.VISIBLE);
		}

		// Worked cases: a phone equal to currentPhone fails both checks. "13800000000" with
		// confirmation "13800000001" takes the mismatch branch. "123" with "456" falls to the last
		// branch, where confirmValid is true but the pattern check below disables the new-number
		// image.
		boolean newPhoneValid = false;
		boolean confirmValid = false;
		if (phoneText.equals(currentPhone)) {
			newPhoneValid = false;
			confirmValid = false;
			errorText.setText("与以前号码一致");
		} else if (!phoneText.equals(confirmPhoneText) && !"".equals(confirmPhoneText) && phoneText.matches(phonePattern)) {
			newPhoneValid = true;
			confirmValid = false;
			errorText.setText("再次输入的手机号不一致");
		} else {
			newPhoneValid = true;
			confirmValid = true;
			errorText.setText("");
		}

		// The pattern is checked again here because the last branch sets newPhoneValid without it.
		newPhoneImage.setEnabled(newPhoneValid && phoneText.matches(phonePattern));
		confirmPhoneImage.setEnabled(confirmValid);
		// Must follow the image updates above, because the submit state is read from them.
		updateSubmitState();
	}

	@Override
	public void onClick(View v) {
		// Runs before the fast-click check, so even ignored clicks hide the keyboard.
		hideKeyboard(v);

		if (!isFastClick()) {
			switch (v.getId()) {
				case R.id.titlebar_back:  //返回
					finish();
					break;
				case R.id.titlebar_edit:  //编辑
					submitPhone();
					break;
			}
		}
	}

	private void submitPhone() {
		if (isSubmitEnabled()) {
			// Trimmed like phoneText. The token goes in the query string and the number goes as a
			// parameter.
			String mobile = newPhoneInput.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			ApiClient.get("v2/user/mobile?access-token=" + UserInfo.TokenInfo.getAccessToken(), params, responseHandler);
		}
	}

	/**
	 * Created at construction and reused for every submission.
	 */
	JsonHttpResponseHandler responseHandler = new UpdatePhoneResponseHandler(this);

	private boolean isSubmitEnabled() {
		return submitEnabled;
	}

	private void updateSubmitState() {
		// The visibility checks require both fields to be non-empty. With an empty confirmation,
		// validatePhones leaves confirmValid true, but that image is GONE, so submitting stays
		// off.
		submitEnabled = newPhoneImage.isEnabled()
				&& confirmPhoneImage.isEnabled()
				&& newPhoneImage.getVisibility() == View.VISIBLE
				&& confirmPhoneImage.getVisibility() == View.VISIBLE;

		TextView titlebarButton = ((TextView) findViewById(R.id.titlebar_button));

		int textColor = submitEnabled ? getResources().getColor(R.color.app_titlebar_button) : getResources().getColor(R.color.app_text_noenable);
		titlebarButton.setTextColor(textColor);
	}
}

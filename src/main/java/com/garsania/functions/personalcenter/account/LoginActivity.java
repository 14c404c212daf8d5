/*
 * Logs in with two requests that share one response handler. attemptLogin posts a password grant
 * to oauth2/token with loginType 1, and fetchUserInfo requests v2/user/info with the stored access
 * token and loginType 2. onLoginSuccess stores the reply in UserInfo, sends a broadcast so other
 * screens can update, and logs an analytics login event with the user id. The back text and the
 * system back key both finish with -1, and the decor view, the inputs and the clear buttons each
 * have their own helper listener.
 */
package com.garsania.functions.personalcenter.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.service.GarsaNiaService;
import com.garsania.model.ClassInfo;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Password login; on success registers the push alias and tags, starts GarsaNiaService and returns 1
 * to the caller.
 */
public class LoginActivity extends BaseActivity {
    private EditText accountInput;
    ImageView clearAccountButton;
    ImageView clearPwdButton;
    private InputMethodManager inputMethodManager;
    /**
     * Set to 1 before the token request and to 2 before the user-info request. Both replies go to
     * the same responseHandler, so this field records which request was sent last.
     */
    int loginType = 1;
    private EditText passwordInput;
    protected com.loopj.android.http.JsonHttpResponseHandler responseHandler = new LoginCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter_account_login);
        initViews(savedInstanceState);
        initLoadingDialog(this);
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        getWindow().getDecorView().setOnTouchListener(new LoginTouchListener(this));
    }

    void hideKeyboard(View view) {
        // When the input method is not active, there is nothing to hide.
        if (this.inputMethodManager.isActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.img_clear_account).setOnClickListener(this);
        findViewById(R.id.img_clear_pwd).setOnClickListener(this);
        findViewById(R.id.txt_forget_password).setOnClickListener(this);
        findViewById(R.id.button_login).setOnClickListener(this);
        this.accountInput = (EditText) findViewById(R.id.txt_account);
        this.passwordInput = (EditText) findViewById(R.id.txt_password);
        this.clearAccountButton = (ImageView) findViewById(R.id.img_clear_account);
        this.clearPwdButton = (ImageView) findViewById(R.id.img_clear_pwd);
        this.accountInput.addTextChangedListener(new LoginUsernameWatcher(this));
        this.passwordInput.addTextChangedListener(new LoginPasswordWatcher(this));
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, even one that isFastClick then rejects.
        hideKeyboard(v);
        if (!isFastClick()) {
            switch (v.getId()) {
                case R.id.button_login:
                    attemptLogin();
                    return;
                case R.id.img_clear_account:
                    this.accountInput.setText("");
                    return;
                case R.id.img_clear_pwd:
                    this.passwordInput.setText("");
                    return;
                case R.id.txt_back:
                    finishWithResult(-1);
                    return;
                case R.id.txt_forget_password:
                    openValidatePassword();
                    return;
                default:
            }
        }
    }

    private void attemptLogin() {
        String phone = this.accountInput.getText().toString().trim();
        String pwd = this.passwordInput.getText().toString().trim();
        // An account or password that is empty after trimming does nothing and shows no message.
        // For example, a password made only of spaces is ignored.
        if (phone.length() != 0 && pwd.length() != 0) {
            // Length is counted after trimming, so " 12345 " counts as 5 characters and is
            // rejected.
            if (pwd.length() < 6) {
                ToastUtil.showToast(this, "密码小于6位");
            } else if (DateUtil.isNetworkConnected(this)) {
                this.loginType = 1;
                RequestParams params = new RequestParams();
                params.put("grant_type", "password");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("username", phone);
                params.put("password", pwd);
                ApiClient.post("oauth2/token", params, this.responseHandler);
            } else {
                ToastUtil.showToast(this, "没有网络");
            }
        }
    }

    final void fetchUserInfo() {
        this.loginType = 2;
        RequestParams params = new RequestParams();
        // Reads the access token already held in UserInfo.TokenInfo, so this must run after a
        // token has been stored.
        params.put("access-token", UserInfo.TokenInfo.getAccessToken());
        ApiClient.get("v2/user/info", params, this.responseHandler);
    }

    void onLoginSuccess(JSONObject response) {
        UserInfo.updateFromJson(response);
        sendBroadcast(new Intent("com.garsania.functions.MESSAGE_RECEIVED_UPDATE"));
        Map<String, String> param = new HashMap<>();
        param.put("user_id", UserInfo.getUserId());
        MobclickAgent.onEvent(this, "login", param);
        JPushInterface.resumePush(getApplicationContext());
        String phoneNum = UserInfo.getUsername();
        Set<String> tagSet = new HashSet<>();
        String[] roleNames = new String[]{"", "admin", "teacher", "parent", "student", "support"};
        // A non-negative role indexes the six names modulo six. For example, role 3 gives "parent"
        // and role 7 wraps to "admin".
        tagSet.add(roleNames[UserInfo.getRole() % roleNames.length]);
        // Tags go into a set, so two classes in the same school add one school tag and two class
        // tags.
        for (int i = 0; i < UserInfo.getClasses().size(); i++) {
            ClassInfo classInfo = UserInfo.getClasses().get(i);
            tagSet.add("school_" + classInfo.schoolId);
            tagSet.add("class_" + classInfo.classId);
        }
        JPushInterface.setAliasAndTags(getApplicationContext(), phoneNum, tagSet);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), GarsaNiaService.class);
        intent.putExtra("command", 1);
        startService(intent);
        // Result 1 is what PersonalCenterFragment checks before refreshing its panel; any other
        // result makes it reset the token expiry.
        finishWithResult(1);
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes with -1, the same as the back text, and the caller treats
        // that as a cancelled login.
        finishWithResult(-1);
    }

    private void openValidatePassword() {
        startActivity(new Intent(this, ValidatePasswordActivity.class));
    }
}

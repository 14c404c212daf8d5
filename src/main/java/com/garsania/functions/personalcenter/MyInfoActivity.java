/*
 * Shows the user's profile from the UserInfo store: name, a role-dependent label, avatar and
 * mobile number. When a network is available, it first posts the access token to v2/user/info,
 * with MyInfoResponseHandler handling the reply. Offline, it fills the fields from the stored
 * values at once. The name and phone rows open the editor and phone screens. A successful name
 * edit refreshes the fields and passes RESULT_OK back to the caller.
 */
package com.garsania.functions.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.personalcenter.info.ShowPhoneActivity;
import com.garsania.functions.personalcenter.info.UpdateNameActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;

public class MyInfoActivity extends BaseActivity {
    private JsonHttpResponseHandler userInfoCallback = new MyInfoResponseHandler(this);

    public MyInfoActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personalcenter_myinfo);
        ((ImageView)this.findViewById(R.id.myinfo_img_head)).setImageResource(UserInfo.getAvatarResId());
        this.setupViews(savedInstanceState);
    }

    protected void setupViews(Bundle savedInstanceState) {
        ((TextView)this.findViewById(R.id.titlebar_title)).setText("我的信息");
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.findViewById(R.id.menu_name).setOnClickListener(this);
        this.findViewById(R.id.menu_phone).setOnClickListener(this);
        if(!DateUtil.isNetworkConnected(this)) {
            this.showUserInfo();
        } else {
            // The loading dialog is prepared only on the network path, before the request is sent.
            this.initLoadingDialog(this);
            this.loadUserInfo();
        }

    }

    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.TokenInfo.getAccessToken());
        ApiClient.post("v2/user/info", params, this.userInfoCallback);
    }

    /**
     * Not private, so other classes in this package can call it.
     */
    final void showUserInfo() {
        ((TextView)this.findViewById(R.id.myinfo_txt_parentname)).setText(UserInfo.getRealname());
        int role = UserInfo.getRole();
        // Only roles 3 and 2 change the label; any other role keeps the text from the layout.
        if(role == 3) {
            ((TextView)this.findViewById(R.id.myinfo_label_parentname)).setText("家长称呼");
        } else if(role == 2) {
            ((TextView)this.findViewById(R.id.myinfo_label_parentname)).setText("老师称呼");
        }

        ((ImageView)this.findViewById(R.id.myinfo_img_head)).setImageResource(UserInfo.getAvatarResId());
        ((TextView)this.findViewById(R.id.myinfo_txt_moblie)).setText(UserInfo.getMobile());
    }

    @Override
    public void onClick(View view) {
        if(!this.isFastClick()) {
            switch(view.getId()) {
                case R.id.menu_name:
                    this.openNameEditor();
                    break;
                case R.id.menu_phone:
                    this.openPhoneInfo();
                    break;
                case R.id.titlebar_back:
                    this.finish();
            }
        }

    }

    private void openPhoneInfo() {
        this.startActivity(new Intent(this, ShowPhoneActivity.class));
    }

    private void openNameEditor() {
        // onActivityResult checks for request code 2 to refresh after a name edit.
        this.startActivityForResult(new Intent(this, UpdateNameActivity.class), 2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.showUserInfo();
        // RESULT_OK lets the caller learn that the profile may have changed.
        this.setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and any request code other than 2, leave the screen
        // unchanged. super is still called in every case.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case 2:
                    this.showUserInfo();
                    this.setResult(RESULT_OK);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

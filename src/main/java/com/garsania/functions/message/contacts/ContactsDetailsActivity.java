/*
 * Shows a contact detail screen built from intent extras: contact_id, role, realname, idname,
 * mobile and, for role 2, school. initViews closes the screen when contact_id or role is missing,
 * picks the header image and visible rows by role, and shows the phone row and call button only
 * when UserInfo.getRole() is 2. The call button dials mobile with ACTION_CALL, and the chat button
 * starts a private chat through ContactsChatRunnable.
 */
package com.garsania.functions.message.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ChatLog;
import com.garsania.util.RongConnectionHelper;
import com.garsania.widgets.RippleView;
import com.garsania.widgets.ToastUtil;

public class ContactsDetailsActivity extends BaseActivity{
	
	/**
	 * A value of -1 means no contact id. The chat button refuses to start a chat while it is -1.
	 */
	int contactId = -1;
	private String phone = "";
	String realname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_contacts_detail);
		initViews(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		if (isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.button_call:
			ChatLog.logInfo("ContactsDetailsActivity", "PHONE"+phone);
			if (phone != null && !"".equals(phone)) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone)));
			}
			break;
		case R.id.button_chat:
			
			// realname is read from the intent again before ContactsChatRunnable uses it.
			realname = getIntent().getStringExtra("realname");
			
			if (contactId != -1) {
				if (!RongConnectionHelper.ensureConnected(new ContactsChatRunnable(this)))
					ToastUtil.showToast("连接中，请稍等");
			} else {
				ToastUtil.showToast("id未获取");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back only hides the loading dialog. It does not call super, so it does not finish the
		// activity.
		hideLoading();
	}
	
	protected void initViews(Bundle savedInstanceState) {
		contactId = getIntent().getIntExtra("contact_id", -1);
		// finish does not end initViews. The rest of the method still runs and sets up the views.
		if (-1 == contactId)
			finish();
		
		int role = getIntent().getIntExtra("role", 0);
		if (role == 0) {
			finish();
		}
		ImageView headimg = (ImageView) findViewById(R.id.contact_detail_headimg);
		TextView txtSchool = (TextView) findViewById(R.id.contact_txt_school);
		RippleView callButton = (RippleView)findViewById(R.id.button_call);
		callButton.setOnClickListener(this);
		findViewById(R.id.menu_school).setVisibility(View.GONE);
		// Role 3 hides the call button and school text, and role 2 shows them along with the
		// school extra. Any other role keeps the layout defaults, apart from menu_school, which
		// was hidden just above.
		if (role == 3) {
			headimg.setImageResource(R.drawable.box_radius_contacts_white_headbg_jz);
			callButton.setVisibility(View.GONE);
			txtSchool.setVisibility(View.GONE);
		} else if (role == 2) {
			headimg.setImageResource(R.drawable.box_radius_contacts_white_headbg_ls);
			callButton.setVisibility(View.VISIBLE);
			txtSchool.setVisibility(View.VISIBLE);
			txtSchool.setText(getIntent().getStringExtra("school"));
			findViewById(R.id.menu_school).setVisibility(View.VISIBLE);
		}
		
		realname = getIntent().getStringExtra("realname");
		String idname = getIntent().getStringExtra("idname");
		String phoneNum = getIntent().getStringExtra("mobile");
		
		TextView txtName = (TextView) findViewById(R.id.contact_detail_name);
		TextView txtIdname = (TextView) findViewById(R.id.contact_detail_idname);
		
		txtName.setText(realname);
		txtIdname.setText(idname);
		
		phone = phoneNum;
		TextView txtPhone = (TextView) findViewById(R.id.contact_txt_phone);
		txtPhone.setText(phone);
		
		RippleView button = (RippleView) findViewById(R.id.button_chat);
		button.setOnClickListener(this);
		
		// This check runs after the role branch, so it decides the call button's final visibility.
		// For example, a role 2 contact seen while UserInfo.getRole() is 3 shows no call button.
		if (UserInfo.getRole() == 2) {
			findViewById(R.id.menu_phone).setVisibility(View.VISIBLE);
			callButton.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.menu_phone).setVisibility(View.GONE);
			callButton.setVisibility(View.GONE);
		}
		
		initLoadingDialog(this);
		findViewById(R.id.titlebar_back).setOnClickListener(this);
	}
}

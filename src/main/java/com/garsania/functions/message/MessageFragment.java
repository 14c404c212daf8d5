/*
 * Builds the message tab: a header with three entries that open the official notice, school notice
 * and homework list screens, above a list of chat conversations. Header texts and unread badges
 * come from JSON strings kept in PrefsStore and are redrawn on creation, on resume and whenever
 * the fragment is shown again. Conversations load through RongConnectionHelper on creation, on
 * resume and after a login that returns result 1, and ConversationAdapter binds each to a reusable
 * row. A row click posts a StartChatRunnable to the handler made in onAttach.
 */
package com.garsania.functions.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseFragment;
import com.garsania.functions.message.contacts.PeopleActivity;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.model.PageInfo;
import com.garsania.model.UserInfo;
import com.garsania.util.ChatLog;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.util.RongConnectionHelper;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
	View headView;
	private TextView homeworkDesc;
	private TextView homeworkUpdateDate;
	private TextView scNoticeDesc;
	private TextView scNoticeUpdateDate;
	private TextView gfNoticeDesc;
	private TextView gfNoticeUpdateDate;
	private TextView gfNoticeMore;
	private TextView scNoticeMore;
	private TextView homeworkMore;
	private int requestCode = 110;
	/**
	 * selectedId and selectedName are written by a row click just before StartChatRunnable is
	 * posted.
	 */
	int selectedId;
	String selectedName;
	List<RongIMClient.Conversation> conversations;
	int pageIndex = 1;
	final int messageType = 1;
	/**
	 * Created in onAttach, so it exists before onResume posts ContactsCacheLoader and before any
	 * row click posts StartChatRunnable.
	 */
	Handler handler;
	private ListView listView;
	ConversationAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_message, null);
		// 顶部的view
		headView = View.inflate(getActivity(), R.layout.fragment_message_head,
				null);
		headView.findViewById(R.id.menu_gfnotice).setOnClickListener(this);
		headView.findViewById(R.id.menu_scnotice).setOnClickListener(this);
		headView.findViewById(R.id.menu_homework).setOnClickListener(this);
		gfNoticeUpdateDate = (TextView) headView
				.findViewById(R.id.txt_updatedate_gfnotice);
		gfNoticeDesc = (TextView) headView.findViewById(R.id.txt_desc_gfnotice);
		gfNoticeMore = (TextView) headView.findViewById(R.id.img_more_gfnotice);
		scNoticeUpdateDate = (TextView) headView
				.findViewById(R.id.txt_updatedate_scnotice);
		scNoticeDesc = (TextView) headView.findViewById(R.id.txt_desc_scnotice);
		scNoticeMore = (TextView) headView.findViewById(R.id.img_more_scnotice);
		homeworkUpdateDate = (TextView) headView
				.findViewById(R.id.txt_updatedate_homework);
		homeworkDesc = (TextView) headView.findViewById(R.id.txt_desc_homework);
		homeworkMore = (TextView) headView.findViewById(R.id.img_more_homework);
		root.findViewById(R.id.titlebar_button).setOnClickListener(this);

		// 会话的list
		listView = (ListView) root.findViewById(android.R.id.list);
		// The header is added before the adapter's constructor calls setAdapter, since ListView on
		// older Android versions throws if addHeaderView follows setAdapter.
		listView.addHeaderView(headView);
		// The constructor attaches the adapter to listView itself, so no separate setAdapter call
		// follows.
		adapter = new ConversationAdapter(getActivity(), listView);
		loadConversations();
		this.refreshNoticeViews();
		return root;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires when a fragment transaction shows or hides this fragment, not on
		// resume, so both paths refresh the header.
		if (hidden == false) {
			this.refreshNoticeViews();
		}
	}

	/**
	 * Each of the three blocks runs only when its key exists in PrefsStore, so a missing key
	 * leaves that entry's views untouched. One try covers the whole method, so an exception such
	 * as malformed JSON skips every later block and the adapter notify.
	 */
	public void refreshNoticeViews() {
		try {
			long date;
			if (PrefsStore.prefs.contains("global_msgbox_officialNote")) {
				JSONObject tmpResp = new JSONObject(PrefsStore.getString(
						"global_msgbox_officialNote", "{}"));
				// Appending "000" multiplies the utime digits by 1000, e.g. "12" becomes 12000; a
				// missing utime gives "000", which parses to 0.
				date = Long.valueOf(tmpResp.optString("utime") + "000");
				gfNoticeUpdateDate.setText(DateUtil.relativeTime(date) + "");
				gfNoticeDesc.setText(tmpResp.optString("content"));
				// Math.abs turns a negative unread count into a positive badge, e.g. -3 shows as
				// 3.
				setUnreadBadge(Math.abs(tmpResp.optInt("unread")),
						gfNoticeMore);
			}
			if (PrefsStore.prefs.contains("global_msgbox_schoolNote")) {
				JSONObject tmpResp = new JSONObject(PrefsStore.getString(
						"global_msgbox_schoolNote", "{}"));
				date = Long.valueOf(tmpResp.optString("utime") + "000");
				scNoticeUpdateDate.setText(DateUtil.relativeTime(date) + "");
				scNoticeDesc.setText(tmpResp.optString("content"));
				setUnreadBadge(Math.abs(tmpResp.optInt("unread")),
						scNoticeMore);
			}
			if (PrefsStore.prefs.contains("global_msgbox_homework")) {
				JSONObject tmpResp = new JSONObject(PrefsStore.getString(
						"global_msgbox_homework", "{}"));
				date = Long.valueOf(tmpResp.optString("utime") + "000");
				homeworkUpdateDate.setText(DateUtil.relativeTime(date) + "");
				homeworkDesc.setText(tmpResp.optString("content"));
				setUnreadBadge(Math.abs(tmpResp.optInt("unread")),
						homeworkMore);
			}
			// Rebinds the visible conversation rows too, so their relative send times are
			// recomputed.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.handler = new ConversationListHandler(this);
	}

	public void loadConversations() {
		// Called on creation, on resume and after a login that returns result 1.
		RongConnectionHelper.ensureConnected(new RefreshRunnable(this));
	}

	final void syncConversations() {
		final ConversationLoadThread thread = new ConversationLoadThread(this);
		thread.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadConversations();
		this.refreshNoticeViews();
		handler.post(new ContactsCacheLoader(this));
	}

	/**
	 * Zero or less hides the badge; 99 shows as "99", 100
	 * and above as "99+".
	 */
	private void setUnreadBadge(int num, TextView numTextView) {
		Log.i("CYCYCY", num + "--------------");
		if (num < 1) {
			numTextView.setVisibility(View.GONE);
		} else {
			numTextView.setVisibility(View.VISIBLE);
			String text = "" + num;
			if (num >= 100) {
				text = "99+";
			}
			numTextView.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		// A click that comes too fast does nothing; without a valid token, every button opens
		// login instead of its own screen.
		if (isFastClick()) {

		} else {
			if (!UserInfo.isTokenValid()) {
				openLogin();
			} else {

				switch (v.getId()) {
				case R.id.menu_gfnotice:
					openOfficialNotice();
					break;
				case R.id.menu_scnotice:
					openSchoolNotice();
					break;
				case R.id.menu_homework:
					openHomeworkList();
					break;
				case R.id.titlebar_button:
					openContacts();
					break;

				default:
					break;
				}
			}
		}

	}

	private void openContacts() {
		// 打开联系人
		HashMap hashMap = new HashMap();
		// Each open method records a MobclickAgent event tagged with the user id before starting
		// its screen.
		hashMap.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "msg_contacts", hashMap);
		Intent openFriendsList = new Intent(getActivity(), PeopleActivity.class);
		startActivity(openFriendsList);
	}

	private void openLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// Request code 1 is matched in onActivityResult, which reloads conversations only when
		// login returns result code 1.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (1 == resultCode)
				loadConversations();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openOfficialNotice() {
		HashMap hashMap = new HashMap();
		hashMap.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "msg_official_notice", hashMap);
		Intent intent = new Intent(getActivity(),
				OfficialNoticeActivity.class);
		startActivity(intent);
	}

	private void openSchoolNotice() {
		HashMap hashMap = new HashMap();
		hashMap.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "msg_school_notice", hashMap);
		Intent intent = new Intent(getActivity(), SchoolNoticeActivity.class);
		startActivity(intent);
	}

	private void openHomeworkList() {
		HashMap hashMap = new HashMap();
		hashMap.put("user_id", UserInfo.getUserId());
		MobclickAgent.onEvent(getActivity(), "msg_homework_list", hashMap);
		Intent intent = new Intent(getActivity(),
				HomeWorkListv2Activity.class);
		startActivity(intent);
	}

	@Override
	protected String getPageName() {
		return "com.garsania.functions.message.MessageFragment";
	}

	/**
	 * Text messages show their own content, image and voice messages show fixed labels, and any
	 * other type, null included, gets the default label.
	 */
	private String getContentText(RongIMClient.MessageContent msg) {
		String text = "[信息]";
		if (msg instanceof TextMessage) {
			text = ((TextMessage) msg).getContent();
		} else if (msg instanceof ImageMessage) {
			text = "[图片]";
		} else if (msg instanceof VoiceMessage) {
			text = "[声音]";
		}
		return text;
	}

	/**
	 * Backs the conversation list: conversations holds the rows in display order and userInfos
	 * maps a numeric user id to the PageInfo used for names and avatars. The getters return these
	 * fields themselves, so code that fills them must call notifyDataSetChanged afterwards.
	 */
	public class ConversationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		MessageFragment fragment = MessageFragment.this;

		public Object getItem(int index) {
			return getConversation(index);
		}

		public ConversationAdapter(Activity activity, ListView lv) {
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			lv.setAdapter(this);
		}

		private ArrayList<RongIMClient.Conversation> conversations = new ArrayList<RongIMClient.Conversation>();
		private Map<Integer, PageInfo> userInfos = new HashMap<Integer, PageInfo>();

		public Map<Integer, PageInfo> getUserInfos() {
			return userInfos;
		}

		public ArrayList<RongIMClient.Conversation> getConversations() {
			return conversations;
		}

		public int getCount() {
			return conversations.size();
		}

		public RongIMClient.Conversation getConversation(int index) {
			return conversations.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConversationViewHolder holder;
			// A new holder inflates a row and stores itself as the row's tag; a recycled
			// convertView gives back its holder from that tag, and bindConversation rewrites every
			// field either way.
			if (convertView == null) {
				holder = new ConversationViewHolder();
			} else {
				holder = (ConversationViewHolder) convertView.getTag();
			}
			holder.bindConversation(position);
			return holder.rowView;
		}

		public class ConversationViewHolder implements View.OnClickListener {
			ConversationAdapter adapter = ConversationAdapter.this;
			View rowView;
			TextView unreadView;
			TextView dateView;
			TextView contentView;
			TextView nameView;
			ImageView avatarView;
			/**
			 * Last bound index; onClick reads it to find the tapped conversation.
			 */
			int position;

			public ConversationViewHolder() {
				this.rowView = inflater
						.inflate(R.layout.fragment_message_listview_item, null);
				rowView.setTag(this);
				rowView.findViewById(R.id.container).setOnClickListener(this);

				this.nameView = (TextView) rowView.findViewById(R.id.txt_name);
				this.avatarView = (ImageView) rowView
						.findViewById(R.id.img_contact);
				this.contentView = (TextView) rowView
						.findViewById(R.id.txt_content);
				this.dateView = (TextView) rowView.findViewById(R.id.txt_date);
				this.unreadView = (TextView) rowView
						.findViewById(R.id.txt_more_num);
			}

			public void bindConversation(int position) {
				this.position = position;
				RongIMClient.Conversation conv = getConversation(position);
				String tmpId = conv.getTargetId();
				// A target id that is not a decimal integer leaves uid at 0 and is logged; the
				// name then shows the raw target id unless userInfos has an entry for 0.
				int uid = 0;
				try {
					uid = Integer.parseInt(tmpId);
				} catch (NumberFormatException e) {
					ChatLog.logInfo("MessageFragment", "TID=" + tmpId);
				}

				if (userInfos.containsKey(uid)) {
					nameView.setText(userInfos.get(uid).name + "");
				} else {
					nameView.setText(conv.getTargetId() + "");
				}
				contentView.setText(getContentText(conv.getLatestMessage()));
				// Roles 3 and 2 get their own avatar drawables; an unknown user or any other role
				// gets the default head image.
				if (userInfos.get(uid) != null
						&& 3 == userInfos.get(uid).role) {
					avatarView.setImageResource(R.drawable.jztx);
				} else if (userInfos.get(uid) != null
						&& 2 == userInfos.get(uid).role) {
					avatarView.setImageResource(R.drawable.lstx);
				} else {
					avatarView.setImageResource(R.drawable.head);
				}
				dateView.setText(DateUtil.relativeTime(conv.getSentTime()) + "");
				// Unlike the header badges, this count is not capped, e.g. 150 shows as "150".
				int count = conv.getUnreadMessageCount();
				if (count == 0) {
					unreadView.setVisibility(View.GONE);
				} else {
					unreadView.setVisibility(View.VISIBLE);
					unreadView.setText(count + "");
				}
			}

			@Override
			public void onClick(View v) {
				RongIMClient.Conversation conv = getConversation(position);
				String tmpId = conv.getTargetId();
				String userTypeId = conv.getTargetId();
				// Resetting to 0 stops a non-numeric target id from leaving the previous click's
				// id in place.
				selectedId = 0;
				try {
					selectedId = Integer.parseInt(tmpId);
				} catch (NumberFormatException e) {
					Log.e("Message", "tmpId=" + tmpId);
				}
				String userName;
				if (userInfos.containsKey(selectedId)) {
					userName = userInfos.get(selectedId).name;
				} else {
					userName = userTypeId;
				}
				selectedName = userName;
				// Both selection fields are set on the fragment before posting, and the runnable
				// receives this holder.
				handler.post(new StartChatRunnable(this));
			}
		}
	}
}

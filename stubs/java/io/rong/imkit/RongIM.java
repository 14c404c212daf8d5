package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsania.util.ApiClient;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the chat service's client kit, which can't be had. It talks to the stub server (stubs/server,
 * paths rongcloud/..., at the app's address, ApiClient's): connect() checks the chat token; the conversation
 * list is the user's messages there, per contact the latest one and the count not yet read; startPrivateChat()
 * marks that contact's messages read (no chat screen is rebuilt) and keeps a chat with no messages yet in the list.
 */
public class RongIM {
	private static RongIM instance;
	private static final Map<String, List<RongIMClient.Conversation>> conversations = new HashMap<String, List<RongIMClient.Conversation>>();
	/** Sends the requests one at a time, so a chat marked read is read before the list is asked for again. */
	private static final ExecutorService requests = Executors.newSingleThreadExecutor();

	private ConnectionStatusListener listener;
	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String userId;
	private String token;

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED, LOGIN_ON_WEB, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * Reports CONNECTING to the listener, then posts the outcome to the main looper. With no
	 * userId in the reply, the code is the reply's own, or -1 if it names none. With any
	 * exception, such as an unreachable server, the code is 3001. The chat kit's connect opens its
	 * own connection to the chat service instead of posting a token over HTTP.
	 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
		new Thread() {
			public void run() {
				String user = null;
				int code = 3001;
				try {
					JSONObject reply = post("rongcloud/connect", token, "");
					if (reply.has("userId")) {
						user = reply.getString("userId");
					} else {
						code = reply.optInt("code", -1);
					}
				} catch (Exception e) {
					code = 3001;
				}
				final String connected = user;
				final int error = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (connected != null) {
							instance.userId = connected;
							instance.token = token;
							instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
							callback.onSuccess(connected);
						} else {
							instance.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
							callback.onError(new RongIMClient.ConnectCallback.ErrorCode(error));
						}
					}
				});
			}
		}.start();
	}

	/** POSTs the chat token and form fields to the stub server; its JSON reply, or the error's. */
	private static JSONObject post(String path, String token, String fields) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ApiClient.buildUrl(path)).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("token=" + URLEncoder.encode(String.valueOf(token), "UTF-8") + fields).getBytes("UTF-8"));
		out.close();
		boolean ok = conn.getResponseCode() == 200;
		return new JSONObject(read(ok ? conn.getInputStream() : conn.getErrorStream()));
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
		this.status = status;
		if (listener != null) {
			listener.onChanged(status);
		}
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		this.listener = listener;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	/**
	 * Only forgets the user and token here: nothing is sent and the listener is not told. The chat
	 * kit instead closes its connection to the service.
	 */
	public void disconnect() {
		userId = null;
		token = null;
		status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	/**
	 * The read request is queued without waiting. The contact then moves to the front of this
	 * user's opened list, so any earlier entry for it is replaced.
	 */
	public void startPrivateChat(Context context, final String targetId, String title) {
		final String token = this.token;
		requests.submit(new Callable<JSONObject>() {
			public JSONObject call() throws Exception {
				return post("rongcloud/read", token, "&targetId=" + URLEncoder.encode(targetId, "UTF-8"));
			}
		});
		List<RongIMClient.Conversation> opened = opened();
		opened.removeAll(find(opened, targetId));
		opened.add(0, new RongIMClient.Conversation(targetId, null, System.currentTimeMillis(), 0));
	}

	/** The chats opened by this user here. */
	private List<RongIMClient.Conversation> opened() {
		List<RongIMClient.Conversation> list = conversations.get(userId);
		if (list == null) {
			list = new ArrayList<RongIMClient.Conversation>();
			conversations.put(userId, list);
		}
		return list;
	}

	private static List<RongIMClient.Conversation> find(List<RongIMClient.Conversation> list, String targetId) {
		List<RongIMClient.Conversation> found = new ArrayList<RongIMClient.Conversation>();
		for (RongIMClient.Conversation conversation : list) {
			if (conversation.getTargetId().equals(targetId)) {
				found.add(conversation);
			}
		}
		return found;
	}

	/** Asks the stub server; chats opened here with no messages yet follow, the newest opened first. */
	public List<RongIMClient.Conversation> getConversationList() {
		// Blocks the calling thread until the queued conversations request has answered, which
		// comes after any read marks queued before it. The chat kit instead reads the list from
		// its own client.
		final String token = this.token;
		List<RongIMClient.Conversation> list = new ArrayList<RongIMClient.Conversation>();
		try {
			JSONArray rows = requests.submit(new Callable<JSONObject>() {
				public JSONObject call() throws Exception {
					return post("rongcloud/conversations", token, "");
				}
			}).get().getJSONArray("conversations");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				String kind = row.getString("kind");
				RongIMClient.MessageContent content = "text".equals(kind) ? new TextMessage(row.getString("text"))
						: "image".equals(kind) ? new ImageMessage() : "voice".equals(kind) ? new VoiceMessage() : null;
				list.add(new RongIMClient.Conversation(row.getString("targetId"), content, row.getLong("time"), row.getInt("unread")));
			}
		} catch (Exception e) {
			// Not connected or the server unreachable: only the chats opened here.
		}
		for (RongIMClient.Conversation conversation : opened()) {
			if (find(list, conversation.getTargetId()).isEmpty()) {
				list.add(conversation);
			}
		}
		return list;
	}
}

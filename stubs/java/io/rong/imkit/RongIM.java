package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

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

/**
 * Stand-in for the chat service's client kit, which can't be had. connect() checks the chat token with the
 * stub server (stubs/server, path rongcloud/connect, at the address in the system property garsania.api);
 * startPrivateChat() records the conversation (no chat screen is rebuilt); conversations are held per user.
 */
public class RongIM {
	private static RongIM instance;
	private static final Map<String, List<RongIMClient.Conversation>> conversations = new HashMap<String, List<RongIMClient.Conversation>>();

	private ConnectionStatusListener listener;
	private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private String userId;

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

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		instance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
		new Thread() {
			public void run() {
				String user = null;
				int code = 3001;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("garsania.api") + "rongcloud/connect").openConnection();
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
					out.close();
					boolean ok = conn.getResponseCode() == 200;
					JSONObject reply = new JSONObject(read(ok ? conn.getInputStream() : conn.getErrorStream()));
					if (ok) {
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

	public void disconnect() {
		userId = null;
		status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		List<RongIMClient.Conversation> list = getConversationList();
		for (RongIMClient.Conversation conversation : list) {
			if (conversation.getTargetId().equals(targetId)) {
				list.remove(conversation);
				list.add(0, conversation);
				return;
			}
		}
		list.add(0, new RongIMClient.Conversation(targetId, null, System.currentTimeMillis(), 0));
	}

	public List<RongIMClient.Conversation> getConversationList() {
		List<RongIMClient.Conversation> list = conversations.get(userId);
		if (list == null) {
			list = new ArrayList<RongIMClient.Conversation>();
			conversations.put(userId, list);
		}
		return list;
	}
}

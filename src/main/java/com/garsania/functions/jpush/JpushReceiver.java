/*
 * Receives JPush broadcasts and branches on the intent action. Registration, connection and
 * rich-push callbacks are only logged. Custom messages and arrived notifications are re-broadcast
 * through forwardMessage. An opened notification launches a screen chosen from the "type" field of
 * its JSON extra. Each open* helper starts one activity from the receiver's context, and an
 * unrecognised or unparsable type falls back to openMain.
 */
package com.garsania.functions.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.garsania.functions.MainActivity;
import com.garsania.functions.discover.SocreSerachListActivity;
import com.garsania.functions.message.FeedbackListActivity;
import com.garsania.functions.message.HomeWorkListv2Activity;
import com.garsania.functions.message.OfficialNoticeActivity;
import com.garsania.functions.message.SchoolNoticeActivity;
import com.garsania.functions.personalcenter.settings.VersionInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jpush 推送广播接收器
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read once and shared by the log line below and whichever branch handles the
        // action.
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[JpushReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            forwardMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[JpushReceiver] 接收到推送下来的通知");
            // The notification id is stored as an int, so it is read with getInt; here it is only
            // logged.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d("JPush", "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            forwardMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //消息通知打开
            Log.e("JPush", "[JpushReceiver] 用户点击打开了通知");
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d("JPush", "[JpushReceiver] 用户点击打开了通知" + extras);

            // Only text that starts with "{" and ends with "}" is parsed. For example, {"type":3}
            // goes on, while a null, empty or array extra returns without opening any screen.
            if (extras == null || "".equals(extras) || !extras.startsWith("{") || !extras.endsWith("}")) {
                return;
            }

            // type starts at -1 and stays there if parsing throws or the object has no "type" key,
            // so such notifications reach the default branch and open the main screen.
            int type = -1;
            try {
                type = new JSONObject(extras).optInt("type", -1);
            } catch (Exception e) {
            }
            Log.d("JPush", "[JpushReceiver] type=" + type);

            // For example, {"type":4} opens the score search list, {"type":100} opens version
            // info, and {"type":7} opens MainActivity.
            switch (type) {
                case 1:
                    //官方公告
                    openOfficialNotice(context);
                    break;
                case 2:
                    //校内公告
                    openSchoolNotice(context);
                    break;
                case 3:
                    //我的作业
                    openHomeWorkList(context);
                    break;
                case 4:
                    //查分
                    openScoreSearch(context);
                    break;
                case 5:
                    //反馈、回复统一消息列表
                    openFeedbackList(context);
                    break;
                case 100:
                    //版本更新
                    openVersionInfo(context);
                    break;
                default:
                    openMain(context);
                    break;
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The connection flag is a boolean read straight from the intent and defaults to false
            // when absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w("JPush", "[JpushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 官方公告
    private void openOfficialNotice(Context context) {
        Intent i = new Intent(context, OfficialNoticeActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP removes
        // whatever sits above an existing instance of the target in its task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 校内公告
    private void openSchoolNotice(Context context) {
        Intent i = new Intent(context, SchoolNoticeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 我的作业
    private void openHomeWorkList(Context context) {
        Intent i = new Intent(context, HomeWorkListv2Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 查分
    private void openScoreSearch(Context context) {
        Intent i = new Intent(context, SocreSerachListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 反馈列表
    private void openFeedbackList(Context context) {
        Intent i = new Intent(context, FeedbackListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 版本更新
    private void openVersionInfo(Context context) {
        Intent i = new Intent(context, VersionInfoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // 无法识别的通知, 打开主程序
    private void openMain(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        // Unlike the other helpers, only NEW_TASK is set here, so activities above an existing
        // main screen are kept.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    // 拼接所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The two known non-string keys use their own getters. Every other key uses getString,
        // which yields null for a value of another type, so the log shows "value:null" for it.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 将消息以自定义广播转发
    private void forwardMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String title = bundle.getString(JPushInterface.EXTRA_ALERT);
        Intent msgIntent = new Intent("com.garsania.functions.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", message);
        msgIntent.putExtra("title", title);
        // extras is attached only when it parses as a JSON object with at least one key. Both "{}"
        // and malformed JSON are dropped silently, while message and title are still sent, even
        // when null.
        if (extras != null && !"".equals(extras)) {
            try {
                JSONObject extrasJson = new JSONObject(extras);
                if (extrasJson != null && extrasJson.length() > 0) {
                    msgIntent.putExtra("extras", extras);
                }
            } catch (JSONException e) {
            }
        }
        // Any receiver registered for this action gets one broadcast per custom message or arrived
        // notification.
        context.sendBroadcast(msgIntent);
    }
}

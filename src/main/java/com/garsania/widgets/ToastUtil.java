/*
 * Every method leads into toast, which posts Toast.makeText to a handler on the main looper, so
 * callers on any thread get the toast shown on the main thread. All forms are short except
 * showLong. The forms without a Context read PrefsStore.appContext at the moment they are called.
 * Because the toast is posted, it appears only after the main looper runs the post, even when the
 * call is made from the main thread.
 */
package com.garsania.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garsania.util.PrefsStore;

/**
 * Shows toasts from any thread; the forms without a Context use the app's.
 */
public class ToastUtil {
	/**
	 * Bound to the main looper when the class loads, so posts run on the main thread whichever
	 * thread loads the class.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(String text) {
		toast(PrefsStore.appContext, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(String text) {
		toast(PrefsStore.appContext, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showMessage(String text) {
		toast(PrefsStore.appContext, text, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showError(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showErrorToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showWarning(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showNotice(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showText(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showHint(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String text) {
		toast(context, text, Toast.LENGTH_LONG);
	}

	public static void showContextToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showWithContext(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Context, text and duration are captured in the runnable; the toast is built only when the
	 * main thread runs it.
	 */
	private static void toast(final Context context, final String text, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}

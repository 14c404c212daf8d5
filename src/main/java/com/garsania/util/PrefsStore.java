/*
 * Holds the application context and one private SharedPreferences file as static state, with typed
 * save and read helpers and a fixed map from subject names to drawable icons. init must run before
 * any save or get call, because they all dereference prefs. Each save commits synchronously, so
 * the value is written when it returns.
 */
package com.garsania.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsania.R;

import java.util.HashMap;

public class PrefsStore {
	public static Context appContext;

	public static SharedPreferences prefs;

	/**
	 * Keyed by subject name; a subject that is not listed gives null from get.
	 */
	public final static HashMap<String, Integer> subjectIcons = new HashMap<String, Integer>();
	static {
		subjectIcons.put("语文", R.drawable.chinese);
		subjectIcons.put("英语", R.drawable.english);
		subjectIcons.put("数学", R.drawable.mathematics);
		subjectIcons.put("物理", R.drawable.physics);
		subjectIcons.put("化学", R.drawable.chemistry);
		subjectIcons.put("生物", R.drawable.biology);
		subjectIcons.put("地理", R.drawable.geography);
		subjectIcons.put("历史", R.drawable.history);
		subjectIcons.put("政治", R.drawable.politics);
	}

	public static void init(Context context) {
		PrefsStore.appContext = context;
		PrefsStore.prefs = context.getSharedPreferences("com_garsania",
				Context.MODE_PRIVATE);
	}

	public static void saveString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit blocks until written and returns whether it succeeded; the result is ignored
		// here.
		editor.commit();
	}

	public static void saveLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void saveInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

}

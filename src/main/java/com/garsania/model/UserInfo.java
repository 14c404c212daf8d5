/*
 * Keeps the signed-in user's profile and token data in static fields and mirrors each value to
 * PrefsStore under its own key. Setters write both the field and the store. Getters read the store
 * only while the field still holds its unset marker: null, -1, 0 or an empty list. The
 * updateFromJson methods map server JSON onto these setters, and isTokenValid combines the cached
 * access token with the expiry time that setExpiresIn derives.
 */
package com.garsania.model;

import com.garsania.R;
import com.garsania.util.PrefsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * All TokenInfo state is static, so this instance holds nothing of its own and reaches the
	 * same values as the class itself.
	 */
	public static final TokenInfo tokenInfo = new TokenInfo();

	public static class TokenInfo {
		private static String tokenType;

		private static String expiresIn;

		private static String refreshToken;

		private static String scope;

		private static String accessToken;

		/**
		 * -1 means the value has not yet been read from the store; 0 means no expiry is known,
		 * which isTokenValid treats as expired.
		 */
		private static long expiresTime = -1;
		
		private static String rongyunToken;

		/**
		 * The setters run in this order, and missing keys become empty strings or "0". If
		 * setExpiresIn throws on a non-numeric value, the catch leaves the refresh token, scope
		 * and access token at their earlier values.
		 */
		public static void updateFromJson(JSONObject jObject) {
			try {
				TokenInfo.setTokenType(jObject.optString("token_type", ""));
				TokenInfo.setExpiresIn(jObject.optString("expires_in", "0"));
				TokenInfo
						.setRefreshToken(jObject.optString("refresh_token", ""));
				TokenInfo.setScope(jObject.optString("scope", ""));
				TokenInfo.setAccessToken(jObject.optString("access_token", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static String getRongyunToken() {
			if (rongyunToken == null) {
				rongyunToken = PrefsStore.getString("rongyun_token", "");
			}
			return rongyunToken;
		}

		public static void setRongyunToken(String rongyunToken) {
			TokenInfo.rongyunToken = rongyunToken;
			PrefsStore.saveString("rongyun_token", rongyunToken);
		}

		public static void setTokenType(String tokenType) {
			TokenInfo.tokenType = tokenType;
			PrefsStore.saveString("token_token_type", tokenType);
		}

		public static void setExpiresIn(String expiresIn) {
			TokenInfo.expiresIn = expiresIn;
			PrefsStore.saveString("token_expires_in", expiresIn);
			// An empty or "0" lifetime persists expiry 0. Otherwise the lifetime is taken as
			// seconds from now; for example, "7200" gives now plus 7,200,000 ms. The product is
			// computed as an int before widening, so it holds only up to 2,147,483 seconds.
			if ("".equals(expiresIn) || "0".equals(expiresIn)) {
				expiresTime = 0;
				setExpiresTime(0);
			} else {
				expiresTime = System.currentTimeMillis() + 1000
						* Integer.valueOf(expiresIn);
				setExpiresTime(expiresTime);
			}
		}

		public static long getExpiresTime() {
			if (expiresTime == -1)
				expiresTime = PrefsStore.getLong("token_expires_time", 0);
			return expiresTime;
		}

		public static void setExpiresTime(long expiresTime) {
			TokenInfo.expiresTime = expiresTime;
			PrefsStore.saveLong("token_expires_time", expiresTime);
		}

		public static String getRefreshToken() {
			if (refreshToken == null)
				refreshToken = PrefsStore.getString("token_refresh_token", "");
			return refreshToken;
		}

		public static void setRefreshToken(String refreshToken) {
			TokenInfo.refreshToken = refreshToken;
			PrefsStore.saveString("token_refresh_token", refreshToken);
		}

		public static void setScope(String scope) {
			TokenInfo.scope = scope;
			PrefsStore.saveString("token_scope", scope);
		}

		public static String getAccessToken() {
			if (accessToken == null)
				accessToken = PrefsStore.getString("token_access_token", "");
			return accessToken;
		}

		public static void setAccessToken(String accessToken) {
			TokenInfo.accessToken = accessToken;
			PrefsStore.saveString("token_access_token", accessToken);
		}

	}

	private static String userId;
	private static String username;
	private static String realname;
	private static String mobile;
	private static int role;
	private static int defaultAvatar = R.drawable.head;
	private static ArrayList<Integer> roles = new ArrayList<Integer>();
	private static ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
	private static ArrayList<ChildInfo> childUsers = new ArrayList<ChildInfo>();

	/**
	 * True only for a non-empty access token whose stored expiry is still in the future; an expiry
	 * of 0 always yields false.
	 */
	public static boolean isTokenValid() {
		return (!"".equals(TokenInfo.getAccessToken())
				&& TokenInfo.getAccessToken() != null)
				&& System.currentTimeMillis() < TokenInfo.getExpiresTime();
	}

	/**
	 * For each list, optString supplies the raw text to persist and optJSONArray the parsed array.
	 * If a key is missing, the text is "[]" and the array null, so the list is emptied but the
	 * stored copy is not overwritten.
	 */
	public static void updateFromJson(JSONObject jObject) {
		try {
			UserInfo.setUserId(jObject.optString("id", ""));
			UserInfo.setRole(jObject.optInt("role", 0));
			UserInfo.setUsername(jObject.optString("username", ""));
			UserInfo.setRealname(jObject.optString("realname", ""));
			UserInfo.setMobile(jObject.optString("mobile", ""));
			UserInfo.updateClasses(jObject.optString("classes", "[]"),
					jObject.optJSONArray("classes"));
			UserInfo.updateChildren(jObject.optString("children", "[]"),
					jObject.optJSONArray("children"));
			UserInfo.updateRoles(jObject.optString("roles", "[]"),
					jObject.optJSONArray("roles"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the same profile fields but leaves the class, child and role lists untouched.
	 */
	public static void updateBasicFromJson(JSONObject jObject) {
		try {
			UserInfo.setUserId(jObject.optString("id", ""));
			UserInfo.setRole(jObject.optInt("role", 0));
			UserInfo.setUsername(jObject.optString("username", ""));
			UserInfo.setRealname(jObject.optString("realname", ""));
			UserInfo.setMobile(jObject.optString("mobile", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like updateBasicFromJson, but the role is kept as well.
	 */
	public static void updateMinimalFromJson(JSONObject jObject) {
		try {
			UserInfo.setUserId(jObject.optString("id", ""));
			UserInfo.setUsername(jObject.optString("username", ""));
			UserInfo.setRealname(jObject.optString("realname", ""));
			UserInfo.setMobile(jObject.optString("mobile", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the stored JSON only while the list is empty, so a user with no classes
	 * re-parses the store on every call. It returns the shared list itself.
	 */
	public static ArrayList<ClassInfo> getClasses() {
		if (classes.isEmpty()) {
			updateClasses(PrefsStore.getString("userinfo_classes", "[]"), null);
		}
		return classes;
	}

	/**
	 * The text is persisted only when a parsed array is also given, so rebuilding from the store
	 * never rewrites it. Text that fails to parse leaves the array null and the list empty. The
	 * list is cleared first so the result replaces the old entries rather than adding to them.
	 */
	public static void updateClasses(String source, JSONArray jArray) {
		if (source != null && jArray != null) {
			PrefsStore.saveString("userinfo_classes", source);
		}
		if (jArray == null) {
			try {
				jArray = new JSONArray(source);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		classes.clear();
		int count = jArray == null ? 0 : jArray.length();
		for (int index = 0; index < count; index++) {
			JSONObject classObject = jArray.optJSONObject(index);
			ClassInfo cInfo = new ClassInfo();
			cInfo.className = classObject.optString("classname", "");
			cInfo.createTime = classObject.optString("ctime", "");
			cInfo.description = classObject.optString("description", "");
			cInfo.classId = classObject.optString("id", "");
			cInfo.schoolId = classObject.optInt("school_id", 0);
			cInfo.status = classObject.optInt("status", 0);
			cInfo.updateTime = classObject.optString("utime", "");
			classes.add(cInfo);
		}
	}

	public static void updateChildren(String source, JSONArray jArray) {
		if (source != null && jArray != null) {
			PrefsStore.saveString("userinfo_childrens", source);
		}
		if (jArray == null) {
			try {
				jArray = new JSONArray(source);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		childUsers.clear();
		int count = jArray == null ? 0 : jArray.length();
		for (int index = 0; index < count; index++) {
			JSONObject user = jArray.optJSONObject(index);
			ChildInfo cInfo = new ChildInfo();
			cInfo.userId = user.optString("id", "");
			cInfo.mobile = user.optString("mobile", "");
			cInfo.realname = user.optString("realname", "");
			cInfo.role = user.optInt("role", 0);
			cInfo.username = user.optString("username", "");
			childUsers.add(cInfo);
		}
	}
	

	public static ArrayList<Integer> getRoles() {
		if (roles.isEmpty()) {
			updateRoles(PrefsStore.getString("userinfo_roles", "[]"), null);
		}
		return roles;
	}

	/**
	 * Each element is read with getInt on its own, so an unconvertible one is logged and skipped;
	 * for example, [2,"x",3] yields [2, 3].
	 */
	public static void updateRoles(String source, JSONArray jArray) {
		if (source != null && jArray != null) {
			PrefsStore.saveString("userinfo_roles", source);
		}
		if (jArray == null) {
			try {
				jArray = new JSONArray(source);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		roles.clear();
		if (jArray != null) {
			int count = jArray.length();
			for (int index = 0; index < count; index++) {
				try {
					roles.add(jArray.getInt(index));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 0 is both the unset marker and the stored default, so a role of 0 causes a store read on
	 * every call.
	 */
	public static int getRole() {
		if (role == 0) {
			role = PrefsStore.getInt("userinfo_role", 0);
		}
		return role;
	}

	public static void setRole(int role) {
		UserInfo.role = role;
		PrefsStore.saveInt("userinfo_role", role);
	}

	/**
	 * Reads the field directly, not through getRole, so before the role is set or loaded this
	 * returns the default avatar for 0.
	 */
	public static int getAvatarResId() {
		return getAvatarResIdForRole(role);
	}

	/**
	 * Roles 2 and 3 get their own drawables; any other value falls back to head.
	 */
	public static int getAvatarResIdForRole(int role) {
		int defa = R.drawable.head;
		if (role == 2) {
			defa = R.drawable.lstx;
		} else if (role == 3) {
			defa = R.drawable.jztx;
		}
		return defa;
	}

	public static String getUserId() {
		if (userId == null) {
			userId = PrefsStore.getString("userinfo_id", "");
		}
		return userId;
	}

	public static void setUserId(String userId) {
		UserInfo.userId = userId;
		PrefsStore.saveString("userinfo_id", userId);
	}

	public static String getUsername() {
		if (username == null) {
			username = PrefsStore.getString("userinfo_username", "");
		}
		return username;
	}

	public static void setUsername(String username) {
		UserInfo.username = username;
		PrefsStore.saveString("userinfo_username", username);
	}

	public static String getRealname() {
		if (realname == null) {
			realname = PrefsStore.getString("userinfo_realname", "");
		}
		return realname;
	}

	public static void setRealname(String realname) {
		UserInfo.realname = realname;
		PrefsStore.saveString("userinfo_realname", realname);
	}

	public static String getMobile() {
		if (mobile == null) {
			mobile = PrefsStore.getString("userinfo_mobile", "");
		}
		return mobile;
	}

	public static void setMobile(String mobile) {
		UserInfo.mobile = mobile;
		PrefsStore.saveString("userinfo_mobile", mobile);
	}

}

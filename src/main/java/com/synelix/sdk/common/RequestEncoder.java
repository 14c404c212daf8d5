/*
 * Static helpers that turn a HeaderList of parameters into a URL query for GET or an XML body for
 * POST, both skipping the names in HEADER_NAMES. They also give an MD5 signature in upper-case
 * hex, a timestamp and the ANDROID_ID device number.
 */
package com.synelix.sdk.common;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.synelix.sdk.core.HeaderList;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * REST请求的签名、时间戳、设备号与参数编码.
 */
public class RequestEncoder {

	/** 这些字段是http头或加密密钥, 不作为请求参数发送. */
	private static final List<String> HEADER_NAMES = Arrays.asList("content-type", "Authorization", "secret_key");

	/**
	 * 时间戳, 格式yyyyMMddHHmmss.
	 */
	public static String formatTimestamp(long millis) {
		// A new formatter on each call, using the default time zone, so the text shows local time
		// to the second.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/**
	 * 签名: 内容的MD5, 大写十六进制.
	 */
	public static String sign(String content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
				// Each digest byte is masked to 0..255 and printed as two upper-case hex digits,
				// so the result is always 32 characters.
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 设备号: 系统的ANDROID_ID.
	 */
	public static String getDeviceNo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * GET请求参数: name=value&..., 名称与值做URL编码.
	 */
	public static String toQueryString(HeaderList params) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < params.getCount(); i++) {
			String name = params.getName(i);
			if (!HEADER_NAMES.contains(name)) {
				// The separator goes only before the second and later kept pairs. For example,
				// a=1, Authorization=t and b="x y" give a=1&b=x%20y.
				query.append(query.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=').append(Uri.encode(params.getValueAt(i)));
			}
		}
		return query.toString();
	}

	/**
	 * POST请求包体: 以action为根节点(未设置时为Request), 每个参数一个子节点.
	 */
	public static String toBody(HeaderList params) {
		// Parameter names become element names as they are; only values pass through
		// ValueUtil.escapeXml.
		String root = params.getAction() == null ? "Request" : params.getAction();
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(root).append('>');
		for (int i = 0; i < params.getCount(); i++) {
			String name = params.getName(i);
			if (!HEADER_NAMES.contains(name)) {
				body.append('<').append(name).append('>').append(ValueUtil.escapeXml(params.getValueAt(i))).append("</").append(name).append('>');
			}
		}
		// With no kept parameters and no action, the body is the XML declaration followed by an
		// empty Request element.
		return body.append("</").append(root).append('>').toString();
	}
}

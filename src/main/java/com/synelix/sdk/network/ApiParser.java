package com.synelix.sdk.network;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.error.ResponseException;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Turns an XML response stream into a Response; subclasses supply the response objects and
 * per-field or per-message parsing.
 */
public abstract class ApiParser {

	/**
	 * do xml parser
	 * @param resId
	 * @param xml
	 * @throws ResponseException
	 */
	public Response parse(int resId, InputStream xml) throws ResponseException {
		return parse(resId, xml, null);
	}

	/**
	 * do xml parser
	 * @param resId
	 * @param xml
	 * @param response
	 * @return
	 * @throws ResponseException
	 */
	public Response parse(int resId, InputStream xml, Response response) throws ResponseException {
		// A null stream fails here, outside the try, so the caller gets IllegalArgumentException
		// rather than ResponseException.
		if (xml == null) {
			throw new IllegalArgumentException("resource is null.");
		}
		Response _response = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml, null); // setting the response content xml
			// Moves to the root element, whose name must be Response, VoiceMessage or
			// InstanceMessage, ignoring case.
			parser.nextTag();
			final String rootName = parser.getName();
			if (!isRootTag(rootName)) {
				throw new IllegalArgumentException("xml root node is invalid.");
			}
			// 处理VoiceMessage/InstanceMessage消息
			if (980107 == resId) {
				// The code comes from the root's var attribute; a missing or non-numeric value
				// aborts the parse with ResponseException.
				final int code = parseResultCode(parser);
				if (response == null) {
					_response = createEmptyResponse(code);
				} else {
					_response = response;
				}
				parseMessages(parser, _response, code);
			} else {
				//处理其他数据
				if (response == null) {
					_response = createResponse(resId);
				} else {
					_response = response;
				}
				// Every direct child of the root is consumed: status fields here, others by
				// parseField, and the rest skipped as text.
				parser.require(XmlPullParser.START_TAG, null, rootName);
				while (parser.nextTag() != XmlPullParser.END_TAG) {

					final String name = parser.getName();
					if (name != null && (name.equals("statusCode") || name.equals("statuscode"))) {
						_response.statusCode = parser.nextText();
						continue;
					}
					if (name != null && (name.equals("statusMsg"))) {
						_response.statusMsg = parser.nextText();
						continue;
					}
					boolean parseResult = parseField(parser, _response, resId);
					if (!parseResult) {
						// nextText only skips text-only elements; an unhandled child with nested
						// elements aborts the parse.
						parser.nextText(); // skip
					}
				}
				// After the root closes, only the end of document may follow, or parsing fails.
				parser.require(XmlPullParser.END_TAG, null, rootName);
				parser.next();
				parser.require(XmlPullParser.END_DOCUMENT, null, null);
			}
			releaseResponse(_response);
		} catch (Exception e) {
			// Any failure resets the partly filled response, even one the caller passed in, then
			// rethrows as ResponseException. The stream is closed either way.
			e.printStackTrace();
			// handler exception
			if (_response != null) {
				_response.reset();
			}
			throw new ResponseException("ApiParser.doParser parse xml occur errors:" + e.getMessage());
		} finally {
			if (xml != null) {
				try {
					xml.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return _response;
	}

	/**
	 * 解析完成后处理响应对象.
	 * @param response
	 */
	private static void releaseResponse(Response response) {
		if (response != null) {
			response.logFailure();
		}
	}

	/**
	 * parser the result code
	 * @param parser
	 * @return
	 * @throws Exception
	 */
	private int parseResultCode(XmlPullParser parser) throws Exception {
		// Only exact-case VoiceMessage or InstanceMessage roots carry a code; any other root gives
		// 0.
		final String rootName = parser.getName();
		if (rootName != null && (rootName.equals("VoiceMessage") || rootName.equals("InstanceMessage"))) {
			return Integer.parseInt(parser.getAttributeValue(null, "var"));
		}
		return 0;
	}

	/**
	 * parser the message body
	 * @param parser
	 * @param response
	 * @param code
	 * @throws Exception
	 */
	private void parseMessages(XmlPullParser parser, Response response, int code) throws Exception {
		final String rootName = parser.getName();
		if (rootName != null && (rootName.equals("VoiceMessage") || rootName.equals("InstanceMessage"))) {
			// Each child goes to parseMessage, which must leave the parser on that child's end tag
			// for this loop to advance.
			while (parser.nextTag() != XmlPullParser.END_TAG) {
				parseMessage(parser, response, code);
			}
		} else {
			// Other roots have their text skipped, leaving a response with no messages.
			parser.nextText(); // skip
		}
	}

	/**
	 * is current root tag
	 * @param tag
	 * @return
	 */
	private boolean isRootTag(String tag) {
		if (tag != null && (tag.equalsIgnoreCase("Response") || tag.equalsIgnoreCase("VoiceMessage") || tag.equalsIgnoreCase("InstanceMessage"))) {
			return true;
		}
		return false;
	}

	/**
	 * 根据请求类型创建响应对象.
	 * @param resId
	 * @return
	 */
	protected abstract Response createResponse(int resId);

	/**
	 * do parse other element
	 * @param parser
	 * @param response 
	 * @param resId 
	 * @return
	 * @throws Exception 
	 */
	protected abstract boolean parseField(XmlPullParser parser, Response response, int resId) throws Exception;

	/**
	 * 根据消息结果码创建响应对象.
	 * @param code
	 * @return
	 */
	protected abstract Response createEmptyResponse(int code);

	/**
	 * do parse message of body
	 * @param parser
	 * @param response
	 * @return
	 * @throws Exception
	 */
	protected abstract boolean parseMessage(XmlPullParser parser, Response response, int code) throws Exception;
}

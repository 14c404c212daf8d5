/*
 * Parses message payloads by status code. For code 980118, parseField fills a text message field
 * by field; for the notImplemented code, parseMessage fills a file message. createResponse and
 * createEmptyResponse supply the matching objects, and createEmptyResponse falls back to a plain
 * Response for any other code. The two paths spell their tags differently: lower-case msgid and
 * userdata for text messages, camel-case msgId and userData for file messages.
 */
package com.synelix.sdk.message.parse;

import com.synelix.sdk.common.ValueUtil;
import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.network.ApiParser;
import com.synelix.sdk.network.ErrorCodes;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageParser extends ApiParser {

    /**
     * Only 980118 yields a text message, which matches the code parseField handles; any other code
     * gives null.
     */
    @Override
    protected Response createResponse(int responseCode) {
        if (responseCode == 980118) {
            return ECMessage.createECMessage(ECMessage.MessageType.TXT);
        }
        return null;
    }

    /**
     * A file message for the notImplemented code, as parseMessage reads it; a plain non-null
     * Response for any other code.
     */
    @Override
    protected Response createEmptyResponse(int responseCode) {
        if (responseCode == ErrorCodes.ServerErrorCodes.notImplemented) {
            return ECMessage.createECMessage(ECMessage.MessageType.FILE);
        }
        return new Response();
    }

    @Override
    protected boolean parseMessage(XmlPullParser parser, Response response, int responseCode) throws Exception {
        // Any other code is ignored without consuming the element.
        if(responseCode == ErrorCodes.ServerErrorCodes.notImplemented) {
        	String tag = parser.getName();
        	ECMessage message = (ECMessage) response;
            // Keeps an existing body and attaches a new ECFileMessageBody only when none is set,
            // so each element's value lands on the same body.
            ECFileMessageBody messageBody = (ECFileMessageBody)message.getBody();
            if(messageBody == null) {
            	messageBody = new ECFileMessageBody();
            	message.setBody(messageBody);
            }
            if (tag != null && tag.equals("sender")) {
            	message.setSender(parser.nextText());
            } else if(tag != null && tag.equals("receiver")) {
            	message.setReceiver(parser.nextText());
            } else if(tag != null && tag.equals("msgId")) {
            	message.setMsgId(parser.nextText());
            } else if(tag != null && tag.equals("dateCreated")) {
            	message.setMsgTime(ValueUtil.parseDateTime(parser.nextText()));
            } else if(tag != null && tag.equals("fileSize")) {
            	messageBody.setFileSize(ValueUtil.parseLongOrDefault(parser.nextText(), 0));
            } else if(tag != null && tag.equals("fileUrl")) {
                messageBody.setFileUrl(parser.nextText());
            } else if(tag != null && tag.equals("fileExt")) {
                messageBody.setFileExt(parser.nextText());
            } else if(tag != null && tag.equals("type")) {
                // A value of 1 sets the flag; any other value, or the 0 fallback, clears it.
                messageBody.setTypeFlag(ValueUtil.parseIntOrDefault(parser.nextText(), 0) == 1 ? true : false);
            } else if(tag != null && tag.equals("userData")) {
            	message.setUserData(parser.nextText());
            } else {
                parser.nextText();
            }
        } 
        // Always false, whatever was read.
        return false;
    }

    @Override
    protected boolean parseField(XmlPullParser parser, Response response, int responseCode) throws Exception {
        // readed stays true only when the 980118 branch consumed the element, so other codes
        // report it as unhandled.
        boolean readed = true;
        if (responseCode == 980118) {
            parseMessageField(parser, (ECMessage) response);
        } else {
            readed = false;
        }
        return readed;
    }

    /**
     * 解析消息体.
     *
     * @param parser 解析器实例
     * @param msg    消息实体
     * @throws XmlPullParserException 异常
     * @throws IOException            异常
     */
    private void parseMessageField(XmlPullParser parser, ECMessage msg) throws XmlPullParserException, IOException {

        // Matches lower-case tag names exactly. Each recognised value is ignored when empty, which
        // leaves whatever the message already held; unknown elements have their text read and
        // discarded.
        String tag = parser.getName();
        if (tag.equals("msgid")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            msg.setMsgId(temp);
        } else if (tag.equals("sender")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            msg.setSender((temp));
        } else if (tag.equals("receiver")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            msg.setReceiver(temp);
        } else if (tag.equals("message")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            // The message text replaces any existing body with a new ECTextMessageBody.
            msg.setBody(new ECTextMessageBody(temp));
        } else if (tag.equals("userdata")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            msg.setUserData((temp));
        } else if (tag.equals("time")) {
            String temp = parser.nextText();
            if (temp == null || temp.equals("")) {
                return;
            }
            // time must match yyyyMMddHHmmss: fourteen digits, four for the year, then two each
            // for month, day, hour, minute and second.
            msg.setMsgTime(ValueUtil.parseDateWithPattern(temp, "yyyyMMddHHmmss"));
        } else {
            parser.nextText();
        }
    }
}

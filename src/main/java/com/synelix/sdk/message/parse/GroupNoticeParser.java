/*
 * Turns XML group-notice and file-message payloads into typed response objects, choosing the type
 * from a numeric status code. createEmptyResponse builds the object for a code. parseMessage is
 * called with the parser on one element's start tag; it casts that object back to the same type
 * and copies the element's text into the matching setter. Both methods must therefore map each
 * code to the same class, or the cast fails. parseMessage and parseField always return false, and
 * createResponse only yields a text message, for 980118.
 */
package com.synelix.sdk.message.parse;

import com.synelix.sdk.common.ValueUtil;
import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.im.group.IMGroupDismissMsg;
import com.synelix.sdk.im.group.IMInviterJoinGroupReplyMsg;
import com.synelix.sdk.im.group.IMInviterMsg;
import com.synelix.sdk.im.group.IMProposerMsg;
import com.synelix.sdk.im.group.IMQuitGroupMsg;
import com.synelix.sdk.im.group.IMRemoveMemeberMsg;
import com.synelix.sdk.im.group.IMReplyGroupApplyMsg;
import com.synelix.sdk.network.ApiParser;
import com.synelix.sdk.network.ErrorCodes;

import org.xmlpull.v1.XmlPullParser;

/**
 * 群组通知消息解析器.
 *
 */
public class GroupNoticeParser extends ApiParser {

    /**
     * Produces a text-type message only for code 980118 and null for every other code;
     * parseMessage has no branch for 980118, so such a message gets no fields filled here.
     */
    @Override
    protected Response createResponse(int statusCode) {
        if (statusCode == 980118) {
            return ECMessage.createECMessage(ECMessage.MessageType.TXT);
        }
        return null;
    }

    @Override
    protected Response createEmptyResponse(int statusCode) {
        // Each branch pairs a code with the notice class and notice type that parseMessage later
        // casts to. The codes named unauthorized and proxyAuthRequired both yield an APPLY_JOIN
        // notice, and a code not listed here returns null.
        if (statusCode == ErrorCodes.HttpErrorCodes.unauthorized || statusCode == ErrorCodes.HttpErrorCodes.proxyAuthRequired) {
            return new IMProposerMsg(ECGroupNotice.GroupNoticeType.APPLY_JOIN);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.paymentRequired) {
            return new IMReplyGroupApplyMsg(ECGroupNotice.GroupNoticeType.REPLY_GROUP_APPLY);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.forbidden) {
            return new IMInviterMsg(ECGroupNotice.GroupNoticeType.INVITE);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.notFound) {
            return new IMRemoveMemeberMsg(ECGroupNotice.GroupNoticeType.REMOVEMEMBER);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.methodNotAllowed) {
            return new IMQuitGroupMsg(ECGroupNotice.GroupNoticeType.QUIT);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.notAcceptable) {
            return new IMGroupDismissMsg(ECGroupNotice.GroupNoticeType.DISMISS);
        } else if (statusCode == ErrorCodes.HttpErrorCodes.requestTimeout) {
            return new IMInviterJoinGroupReplyMsg(ECGroupNotice.GroupNoticeType.REPLY_INVITE);
        }else if (statusCode == ErrorCodes.ServerErrorCodes.notImplemented) {
            // The notImplemented code yields a file message, whose body parseMessage creates on
            // demand if it is missing.
            return ECMessage.createECMessage(ECMessage.MessageType.FILE);
        }
        return null;
    }

    /**
     * Handles one element per call. The status code picks a branch, the current tag name picks a
     * setter within it, and nextText reads the element's text, leaving the parser on that
     * element's end tag. Unrecognised tags in a known branch still have their text read so the
     * parser moves past them; a code with no branch reads nothing at all.
     */
    @Override
    protected boolean parseMessage(XmlPullParser parser, Response response, int statusCode) throws Exception {
        String tag = parser.getName();
        // response must be the IMProposerMsg made by createEmptyResponse for these two codes,
        // otherwise this cast throws ClassCastException.
        if (statusCode == ErrorCodes.HttpErrorCodes.unauthorized || statusCode == ErrorCodes.HttpErrorCodes.proxyAuthRequired) {
            IMProposerMsg imProposerMsg = (IMProposerMsg) response;
            if (tag != null && tag.equals("groupId")) {
                imProposerMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("proposer")) {
            	imProposerMsg.setProposer(parser.nextText());
            } else if(tag != null && tag.equals("dateCreated")) {
            	// dateCreated text goes through ValueUtil.parseDateTime before it is stored,
            	// unlike the plain string fields beside it.
            	imProposerMsg.setDateCreated(ValueUtil.parseDateTime(parser.nextText()));
            } else if(tag != null && tag.equals("declared")) {
            	imProposerMsg.setDeclared(parser.nextText());
            } else {
                // Reading an unknown element's text advances the parser to its end tag; nextText
                // accepts only elements holding text, not nested elements.
                parser.nextText();
            }
        } else if (statusCode == ErrorCodes.HttpErrorCodes.paymentRequired) {
        	IMReplyGroupApplyMsg imReplyGroupApplyMsg = (IMReplyGroupApplyMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imReplyGroupApplyMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("admin")) {
            	imReplyGroupApplyMsg.setAdmin(parser.nextText());
            } else if(tag != null && tag.equals("confirm")) {
            	// confirm is parsed as an int, with 0 passed as the fallback value.
            	imReplyGroupApplyMsg.setConfirm(ValueUtil.parseIntOrDefault(parser.nextText(), 0));
            } else if(tag != null && tag.equals("member")) {
            	imReplyGroupApplyMsg.setMember(parser.nextText());
            } else {
                parser.nextText();
            }
        } else if (statusCode == ErrorCodes.HttpErrorCodes.forbidden) {
        	// The code named forbidden maps to an INVITE notice, which carries admin, confirm and
        	// declared besides groupId.
        	IMInviterMsg imInviterMsg = (IMInviterMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imInviterMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("admin")) {
            	imInviterMsg.setAdmin(parser.nextText());
            } else if(tag != null && tag.equals("confirm")) {
            	imInviterMsg.setConfirm(ValueUtil.parseIntOrDefault(parser.nextText(), 0));
            } else if(tag != null && tag.equals("declared")) {
            	imInviterMsg.setDeclared(parser.nextText());
            } else {
                parser.nextText();
            }
        } else if (statusCode == ErrorCodes.HttpErrorCodes.notFound) {
        	IMRemoveMemeberMsg imRemoveMemeberMsg = (IMRemoveMemeberMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imRemoveMemeberMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("member")) {
            	imRemoveMemeberMsg.setMember(parser.nextText());
            } else {
                parser.nextText();
            }
        } else if (statusCode == ErrorCodes.HttpErrorCodes.methodNotAllowed) {
        	IMQuitGroupMsg imQuitGroupMsg = (IMQuitGroupMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imQuitGroupMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("member")) {
            	imQuitGroupMsg.setMember(parser.nextText());
            } else {
                parser.nextText();
            }
        } else if (statusCode == ErrorCodes.HttpErrorCodes.notAcceptable) {
        	// Only groupId is stored for a dismissal; every other element is read and discarded.
        	IMGroupDismissMsg imGroupDismissMsg = (IMGroupDismissMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imGroupDismissMsg.setGroupId(parser.nextText());
            } else {
                parser.nextText();
            }
        }  else if (statusCode == ErrorCodes.HttpErrorCodes.requestTimeout) {
        	// The REPLY_INVITE notice is the only one here that carries inviter, alongside
        	// declared, confirm and member.
        	IMInviterJoinGroupReplyMsg imInviterJoinGroupReplyMsg = (IMInviterJoinGroupReplyMsg) response;
            if (tag != null && tag.equals("groupId")) {
            	imInviterJoinGroupReplyMsg.setGroupId(parser.nextText());
            } else if(tag != null && tag.equals("inviter")) {
            	imInviterJoinGroupReplyMsg.setInviter(parser.nextText());
            } else if(tag != null && tag.equals("declared")) {
            	imInviterJoinGroupReplyMsg.setDeclared(parser.nextText());
            } else if(tag != null && tag.equals("confirm")) {
            	imInviterJoinGroupReplyMsg.setConfirm(ValueUtil.parseIntOrDefault(parser.nextText(), 0));
            } else if(tag != null && tag.equals("member")) {
            	imInviterJoinGroupReplyMsg.setMember(parser.nextText());
            } else {
                parser.nextText();
            }
        } else if(statusCode == ErrorCodes.ServerErrorCodes.notImplemented) {
        	ECMessage message = (ECMessage) response;
            // Reuses a body already on the message and creates one only when it is missing, so
            // fields from successive elements accumulate on the same body. A body of another class
            // makes this cast throw.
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
            	// dateCreated becomes the message time rather than a separate field.
            	message.setMsgTime(ValueUtil.parseDateTime(parser.nextText()));
            } else if(tag != null && tag.equals("fileSize")) {
            	// fileSize is parsed as a long, with 0 as the fallback value.
            	messageBody.setFileSize(ValueUtil.parseLongOrDefault(parser.nextText(), 0));
            } else if(tag != null && tag.equals("thumbnailFileUrl")) {
            	// thumbnailFileUrl is read here but not by the file branch of MessageParser.
            	messageBody.setThumbnailFileUrl(parser.nextText());
            } else if(tag != null && tag.equals("fileUrl")) {
                messageBody.setFileUrl(parser.nextText());
            } else if(tag != null && tag.equals("fileExt")) {
                messageBody.setFileExt(parser.nextText());
            } else if(tag != null && tag.equals("type")) {
                // The flag is true only when the text parses to 1. For example "1" gives true,
                // while "2" or the 0 fallback gives false.
                messageBody.setTypeFlag(ValueUtil.parseIntOrDefault(parser.nextText(), 0) == 1 ? true : false);
            } else if(tag != null && tag.equals("userData")) {
            	message.setUserData(parser.nextText());
            } else {
                parser.nextText();
            }
        } 
        // Returns false for every code and every tag, whether or not a field was stored.
        return false;
    }

    /**
     * Does no field parsing of its own and reports every element as not handled.
     */
    @Override
    protected boolean parseField(XmlPullParser parser, Response response, int statusCode) throws Exception {
        return false;
    }

}

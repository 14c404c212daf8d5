/*
 * Feeds fixed XML strings through each ApiParser together with a resource id and checks the
 * Response objects that come out. For SoftSwitchParser it checks the address, group id and connect
 * info for a single switch and for a list, its error flags, and a rejected document. For
 * MessageParser it checks text and file messages, and for GroupNoticeParser the notice types
 * chosen by the var attribute.
 */
package com.synelix.sdk.message.parse;

import android.app.Application;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.error.ResponseException;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.im.group.IMProposerMsg;
import com.synelix.sdk.network.ApiParser;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParserTest {

	private static Response parse(ApiParser parser, int resId, String xml) throws ResponseException {
		// getBytes uses the platform charset; every document here is ASCII, so the result is the
		// same in any charset.
		return parser.parse(resId, new ByteArrayInputStream(xml.getBytes()));
	}

	@Test
	public void softSwitchSingleListAndError() throws Exception {
		SoftSwitch single = (SoftSwitch) parse(SoftSwitchParser.getInstance(), 910100, "<Response><statusCode>000000</statusCode>"
				+ "<switch><p2p> p:1 </p2p><nwgid>g1</nwgid><ip>10.0.0.9</ip><port>7000</port></switch></Response>");
		// The p2p value " p:1 " comes back trimmed, and nwgid fills the network group id rather
		// than going into the connect info.
		assertEquals("10.0.0.9:7000", single.getSwitchUrl());
		assertEquals("g1", single.getNetworkGroupId());
		assertEquals("<connector><server><ip>10.0.0.9</ip><port>7000</port></server><p2p>p:1</p2p></connector>", single.getConnectInfo());

		SoftSwitch list = (SoftSwitch) parse(SoftSwitchParser.getInstance(), 910101, "<Response><statusCode>0</statusCode><s>"
				+ "<clpss><port>1</port></clpss><CLPSS><ip>h2</ip><port>2</port></CLPSS><control>c</control></s></Response>");
		// Of the two switch entries, the one lacking an ip does not become the address; the entry
		// with ip h2 and port 2 does. control is carried into the connect info.
		assertEquals("h2:2", list.getSwitchUrl());
		assertEquals("<connector><server><ip>h2</ip><port>2</port></server><control>c</control></connector>", list.getConnectInfo());

		// A non-zero status code comes back as a Response flagged hasError, not as an exception.
		// The document with an element after the root closes is the one that throws
		// ResponseException.
		SoftSwitch error = (SoftSwitch) parse(SoftSwitchParser.getInstance(), 910100, "<Response><statusCode>111003</statusCode><statusMsg>sig</statusMsg></Response>");
		assertTrue(error.hasError());
		assertFalse(error.isAvailable());
		try {
			parse(SoftSwitchParser.getInstance(), 910100, "<Response><statusCode>0</statusCode></Response><x/>");
			fail();
		} catch (ResponseException expected) {
		}
	}

	@Test
	public void textMessage() throws Exception {
		// The empty second sender does not replace s1, and &amp; is unescaped. The unknown element
		// other is ignored. The 14-digit time 20240105083000 is read in the default time zone as
		// 2024-01-05 08:30.
		ECMessage message = (ECMessage) parse(new MessageParser(), 980118, "<Response><statusCode>000000</statusCode><sender>s1</sender>"
				+ "<sender></sender><message>hi &amp; bye</message><time>20240105083000</time><other>x</other></Response>");
		assertEquals("s1", message.getSender());
		assertEquals("hi & bye", ((ECTextMessageBody) message.getBody()).getMessage());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-05 08:30").getTime(), message.getMsgTime());
	}

	@Test
	public void fileMessageWithoutPresetMessage() throws Exception {
		// var 501 with a fileUrl and no message element gives a FILE message, and fileSize "42" is
		// read as the number 42.
		ECMessage message = (ECMessage) parse(new MessageParser(), 980107, "<InstanceMessage var=\"501\"><sender>s2</sender>"
				+ "<fileUrl>http://f/1.amr</fileUrl><fileSize>42</fileSize><thumbnailFileUrl>t</thumbnailFileUrl></InstanceMessage>");
		assertEquals(ECMessage.MessageType.FILE, message.getType());
		assertEquals("s2", message.getSender());
		assertEquals("http://f/1.amr", ((ECFileMessageBody) message.getBody()).getFileUrl());
		assertEquals(42, ((ECFileMessageBody) message.getBody()).getFileSize());
	}

	@Test
	public void groupNoticesByVar() throws Exception {
		// var 407 gives an IMProposerMsg of type APPLY_JOIN and 406 gives a DISMISS notice. An
		// unknown var such as 499 gives null rather than an exception, so callers must check for
		// null.
		ECGroupNotice apply = (ECGroupNotice) parse(new GroupNoticeParser(), 980107, "<InstanceMessage var=\"407\"><groupId>g1</groupId>"
				+ "<proposer>u1</proposer><extra>x</extra></InstanceMessage>");
		assertTrue(apply instanceof IMProposerMsg);
		assertEquals(ECGroupNotice.GroupNoticeType.APPLY_JOIN, apply.getType());
		assertEquals("g1", apply.getGroupId());

		ECGroupNotice dismiss = (ECGroupNotice) parse(new GroupNoticeParser(), 980107, "<InstanceMessage var=\"406\"><groupId>g2</groupId>"
				+ "<declared>bye</declared></InstanceMessage>");
		assertEquals(ECGroupNotice.GroupNoticeType.DISMISS, dismiss.getType());
		assertEquals("g2", dismiss.getGroupId());

		assertNull(parse(new GroupNoticeParser(), 980107, "<InstanceMessage var=\"499\"></InstanceMessage>"));
	}
}

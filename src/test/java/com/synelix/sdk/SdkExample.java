/*
 * Exercises the SDK from start to end and prints what comes back instead of asserting on the
 * login. It makes a cmwap mobile network active under Robolectric and logs in through ECDeviceImpl
 * with a listener that keeps the first error. It runs the main looper until there is an error or a
 * connected state, then prints the state and destroys the device. After that it feeds two fixed
 * XML documents to the parsers and pushes silent PCM through AmrEncoder. Unlike ECDeviceImplTest,
 * it starts no server, so one must already listen at the sdk.server address.
 */
package com.synelix.sdk;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.synelix.sdk.control.EventListener;
import com.synelix.sdk.core.ECDeviceImpl;
import com.synelix.sdk.core.audio.AmrEncoder;
import com.synelix.sdk.core.impl.ECDeviceStateInfo;
import com.synelix.sdk.core.setup.AccountConfig;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.message.parse.GroupNoticeParser;
import com.synelix.sdk.message.parse.MessageParser;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's start, tried as a caller would: registers a seeded account through ECDeviceImpl
 * against the soft-switch stand-in at -Dsdk.server=host:port (-Dsdk.password overrides the VoIP
 * password), then parses a pushed text message and a group notice and encodes 60 ms of PCM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A carrier WAP access point, on which the SDK speaks plain http.
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// NetStatusUtil reads the access point name from the extra info. With "cmwap" it gives
		// network type 5 and useHttp true, as CommonRulesTest checks; with "cmnet" it would not
		// choose http.
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);

		String server = System.getProperty("sdk.server");
		if (server == null) {
			throw new IllegalStateException("set -Dsdk.server=host:port of the soft-switch stand-in");
		}
		AccountConfig account = new AccountConfig(server,
				"8af828aa8f7a50a20a2f5e95bce95a99", "4fb393aa7761fefeab597a6329c0deb8", "80010001", System.getProperty("sdk.password", "vp8001"));
		account.setResourceId("rs01");
		// A one-element array, because the anonymous listener can only write through a local that
		// is effectively final.
		final ErrorEvent[] error = new ErrorEvent[1];
		ECDeviceImpl device = new ECDeviceImpl(context);
		device.login(account, new EventListener() {
			@Override
			public void onError(ErrorEvent event) {
				error[0] = event;
			}
		});
		// idleUntil runs the main looper in 20 ms steps for up to 10 s. After a timeout, error[0]
		// is still null, so the else branch prints the account with connected false.
		SoftSwitchStandIn.idleUntil(() -> error[0] != null || device.getDeviceState().isConnected());
		ECDeviceStateInfo state = device.getDeviceState();
		if (error[0] != null) {
			System.out.println("registration of " + state.getVoipAccount() + " failed: " + error[0].getCode() + " " + error[0].getMessage());
		} else {
			System.out.println("registered " + state.getVoipAccount() + ", connected " + state.isConnected() + ", addresses " + state.getConnectInfo());
		}
		// The state is read before this call, because after destroy it reports not connected, as
		// ECDeviceImplTest checks.
		device.destroy();

		String pushed = "<Response><statusCode>000000</statusCode><msgid>m1</msgid><sender>80010002</sender>"
				+ "<receiver>80010001</receiver><message>see you at 8</message><time>20240105083000</time></Response>";
		// The id 980118 with a <Response> document is the same pairing ParserTest uses for a text
		// message, which is why the casts to ECMessage and ECTextMessageBody hold.
		ECMessage message = (ECMessage) new MessageParser().parse(980118, new ByteArrayInputStream(pushed.getBytes("UTF-8")));
		System.out.println("message from " + message.getSender() + ": " + ((ECTextMessageBody) message.getBody()).getMessage());
		String notice = "<InstanceMessage var=\"406\"><groupId>g42</groupId></InstanceMessage>";
		// With id 980107, var 406 gives a DISMISS notice, as ParserTest checks.
		ECGroupNotice groupNotice = (ECGroupNotice) new GroupNoticeParser().parse(980107, new ByteArrayInputStream(notice.getBytes("UTF-8")));
		System.out.println("group notice " + groupNotice.getType() + " for group " + groupNotice.getGroupId());

		AmrEncoder.init();
		byte[] pcm = new byte[960];
		byte[] amr = new byte[32];
		int encoded = 0;
		// Steps in whole 320-byte frames: offsets 0, 320 and 640 pass and 960 ends the loop, so
		// there are three frames. Each frame overwrites the same 32-byte buffer and only the
		// returned counts are summed, so 32-byte frames print 96.
		for (int offset = 0; offset + 320 <= pcm.length; offset += 320) {
			encoded += AmrEncoder.encode(pcm, offset, amr, 0);
		}
		System.out.println("encoded " + pcm.length + " bytes of PCM into " + encoded + " bytes of AMR-NB");
	}
}

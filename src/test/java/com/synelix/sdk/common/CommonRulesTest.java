/*
 * Checks three helpers against fixed answers. Base64Encoder is compared with java.util.Base64,
 * KeyedCipher's base64 output with two known strings, and NetStatusUtil's network type, http
 * choice and connected check are tested while Robolectric's active network is swapped.
 */
package com.synelix.sdk.common;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRulesTest {

	@Test
	public void base64PadsEachRemainderAndKeepsHighBytes() {
		byte[] bytes = {(byte) 0xFF, (byte) 0x80, 0x00, 0x7F, (byte) 0xFE};
		// Lengths 0 to 5 cover every remainder mod 3, so each padding case appears: none, "==" and
		// "=". The empty array must give an empty string. 0xFF and 0x80 show that high bytes are
		// not sign-extended.
		for (int length = 0; length <= bytes.length; length++) {
			byte[] block = Arrays.copyOf(bytes, length);
			assertEquals(Base64.getEncoder().encodeToString(block), Base64Encoder.encode(block));
		}
	}

	@Test
	public void cipherReversesBlocksChainsThemAndPadsWithZeros() {
		// Known answers from an independent implementation of the rule (the stand-in server's inverse).
		assertEquals("SsJo3Sc1PN1lC+ZnjCQgPAX2Pu9U1y0bzEkmmhaS0qy=", KeyedCipher.encryptToBase64("YOUR_DEFAULT_SECRET_KEY", "<voippwd>vp8001</voippwd>"));
		assertEquals("GBgYGBgYGBgjIyMjIyMjIw==", KeyedCipher.encryptToBase64("YOUR_DEFAULT_SECRET_KEY", "AAAAAAAAAAAAAAAA"));
	}

	@Test
	public void networkTypeAndSchemeFollowTheAccessPoint() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		connectivity.setActiveNetworkInfo(wifi);
		assertEquals(0, NetStatusUtil.getNetworkType(context));
		assertFalse(NetStatusUtil.useHttp(context));

		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		connectivity.setActiveNetworkInfo(mobile);
		shadowOf(mobile).setExtraInfo("cmwap");
		// The extra info is read again on each call. So changing it on the same NetworkInfo object
		// turns the type from 5 into 6 without installing the network again.
		assertEquals(5, NetStatusUtil.getNetworkType(context));
		assertTrue(NetStatusUtil.useHttp(context));
		shadowOf(mobile).setExtraInfo("cmnet");
		assertEquals(6, NetStatusUtil.getNetworkType(context));
		assertFalse(NetStatusUtil.useHttp(context));

		connectivity.setActiveNetworkInfo(null);
		// With no active network the type is -1 and the connected check is false, with no
		// exception.
		assertEquals(-1, NetStatusUtil.getNetworkType(context));
		assertFalse(NetStatusUtil.isNetworkConnected(context));
	}
}

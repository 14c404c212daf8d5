/*
 * Runs ECDeviceImpl against a fresh SoftSwitchStandIn process for each test, on a cmwap mobile
 * network. It logs in with the seeded account and a chosen password and resource id. It then
 * checks the connected state, the connect info from the address lookup, the error code handed to
 * the listener, and which network changes reach the NativeInterface log tag. setUp and tearDown
 * pair each server with stop and each device with destroy, so no test leaves a process behind.
 */
package com.synelix.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.synelix.sdk.ErrorEvent;
import com.synelix.sdk.SoftSwitchStandIn;
import com.synelix.sdk.core.impl.ECDeviceStateInfo;
import com.synelix.sdk.core.setup.AccountConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ECDeviceImplTest {
	private SoftSwitchStandIn standIn;
	private ECDeviceImpl device;
	/**
	 * Written by the login listener. It stays null unless a login fails, and it starts null in
	 * every test because JUnit makes a new instance per test method.
	 */
	private ErrorEvent error;

	@Before
	public void setUp() throws Exception {
		standIn = new SoftSwitchStandIn();
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("cmwap");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		device = new ECDeviceImpl(context);
	}

	@After
	public void tearDown() {
		device.destroy();
		standIn.stop();
	}

	/**
	 * Returns the state whether the login succeeded, failed or ran out its 10 s, so callers tell
	 * these apart by error and isConnected. A null resourceId leads to the lookup that yields one
	 * address on port 8640. "rs01" leads to the one that checks the password and lists ports 8641
	 * and 8642.
	 */
	private ECDeviceStateInfo login(String password, String resourceId) throws Exception {
		AccountConfig account = new AccountConfig(standIn.server, "8af828aa8f7a50a20a2f5e95bce95a99", "4fb393aa7761fefeab597a6329c0deb8", "80010001", password);
		account.setResourceId(resourceId);
		device.login(account, event -> error = event);
		SoftSwitchStandIn.idleUntil(() -> error != null || device.getDeviceState().isConnected());
		return device.getDeviceState();
	}

	@Test
	public void lookupGetsTheSeededAddressAndConnects() throws Exception {
		ECDeviceStateInfo state = login("vp8001", null);
		assertNull(error);
		assertTrue(state.isConnected());
		assertEquals("<connector><server><ip>127.0.0.1</ip><port>8640</port></server></connector>", state.getConnectInfo());
	}

	@Test
	public void resourceLookupChecksPasswordAndListsAddresses() throws Exception {
		ECDeviceStateInfo state = login("vp8001", "rs01");
		assertNull(error);
		assertTrue(state.getConnectInfo().contains("<port>8641</port></server><server><ip>127.0.0.1</ip><port>8642</port>"));
	}

	@Test
	public void wrongPasswordReachesListenerWithServerCode() throws Exception {
		ECDeviceStateInfo state = login("wrong", "rs01");
		assertEquals("111005", error.getCode());
		assertFalse(state.isConnected());
	}

	/**
	 * Installs the new active network (null means none) and sends the connectivity broadcast. It
	 * then idles the main looper so the SDK's receiver has run before the caller goes on.
	 */
	private void switchNetwork(NetworkInfo info) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkChangesReachTheEngineUntilDestroy() throws Exception {
		login("vp8001", null);
		switchNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("uniwap");
		switchNetwork(mobile);
		switchNetwork(null);
		device.destroy();
		switchNetwork(mobile);
		assertEquals(Arrays.asList("setNetworkType(0, true, true)", "setNetworkType(2, true, true)", "setNetworkType(-1, false, false)"),
				ShadowLog.getLogsForTag("NativeInterface").stream().map(log -> log.msg).collect(Collectors.toList()));
	}

	@Test
	public void stateIsNotConnectedBeforeLoginAndAfterDestroy() throws Exception {
		assertFalse(device.getDeviceState().isConnected());
		assertTrue(login("vp8001", null).isConnected());
		device.destroy();
		assertFalse(device.getDeviceState().isConnected());
	}
}

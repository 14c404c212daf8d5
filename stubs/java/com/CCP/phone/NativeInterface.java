package com.CCP.phone;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the native VoIP engine's JNI bridge (its .so can't be had). It only lets the SDK's
 * Java code run: no engine, no registration with a signalling server and no real AMR codec.
 * connectToCCPWithXML answers 0 for a well-formed "host:port" address and -1 otherwise;
 * AmrNBEncode answers one AMR-NB 12.2 kbit/s frame (a mode header and silent payload) for each
 * whole 20 ms PCM frame. setNetworkType logs what it is handed.
 */
public class NativeInterface {

	/** 160 samples of 16-bit PCM, 20 ms at 8 kHz. */
	private static final int PCM_FRAME_BYTES = 320;
	/** Header byte plus 31 bytes of speech bits. */
	private static final int AMR_FRAME_BYTES = 32;

	public static int setCallBackParams(Object target, String method, String signature) {
		return 0;
	}

	public static void setAudioContext(Context context) {
	}

	public static int initialize() {
		return 0;
	}

	public static int unInitialize() {
		return 0;
	}

	public static void setTraceFlag(boolean enable) {
	}

	public static void setLogLevel(int level) {
	}

	public static void setNetworkType(int type, boolean connected, boolean reconnect) {
		Log.i("NativeInterface", "setNetworkType(" + type + ", " + connected + ", " + reconnect + ")");
	}

	public static void SetNetworkGroupId(String groupId) {
	}

	public static int connectToCCPWithXML(String switchUrl, String voipAccount, String voipPassword, String connectInfo) {
		int colon = switchUrl == null ? -1 : switchUrl.lastIndexOf(':');
		if (colon <= 0 || voipAccount == null || voipAccount.length() == 0) {
			return -1;
		}
		try {
			int port = Integer.parseInt(switchUrl.substring(colon + 1));
			return port > 0 && port < 65536 ? 0 : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static int AmrNBCreateEnc() {
		return 0;
	}

	public static int AmrNBEncoderInit(int dtx) {
		return 0;
	}

	/**
	 * The PCM bytes are never read, only the room left in both buffers; a real AMR-NB encoder
	 * codes the samples themselves.
	 */
	public static int AmrNBEncode(byte[] in, int inOffset, byte[] out, int outOffset) {
		if (in.length - inOffset < PCM_FRAME_BYTES || out.length - outOffset < AMR_FRAME_BYTES) {
			return 0;
		}
		out[outOffset] = 0x3C;
		Arrays.fill(out, outOffset + 1, outOffset + AMR_FRAME_BYTES, (byte) 0);
		return AMR_FRAME_BYTES;
	}
}

/*
 * Static wrappers over a native AMR-NB encoder: init creates the encoder and then initializes it,
 * and encode passes the buffers and offsets through and returns the native result.
 */
package com.synelix.sdk.core.audio;

import com.CCP.phone.NativeInterface;

public class AmrEncoder {

	public static void init() {
		NativeInterface.AmrNBCreateEnc();
		NativeInterface.AmrNBEncoderInit(0);
	}
	
	public static int encode(byte[] buffer, int offset, byte[] outputbuffer, int outputbufferoffset) {
		return NativeInterface.AmrNBEncode(buffer, offset, outputbuffer, outputbufferoffset);
	}


}

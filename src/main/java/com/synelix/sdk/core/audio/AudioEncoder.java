/*
 * Cuts the PCM stream into fixed 320-byte blocks and hands each one to AmrEncoder.
 * setRecording(true) must come before writes so that the header packet is queued first.
 */
package com.synelix.sdk.core.audio;

import java.util.Arrays;

/**
 * 把录音的PCM按20ms一帧编码为AMR-NB, 以ProductPacket放入ProductQueue:
 * 开始时是AMR文件头, 每帧一个数据包, 停止后的空写入产生结束包.
 */
public class AudioEncoder {
	/**
	 * 320 bytes are 160 16-bit samples, which is 20 ms at the 8 kHz rate of AMR-NB.
	 */
	private static final int PCM_FRAME_BYTES = 320;
	private final byte[] frame = new byte[PCM_FRAME_BYTES];
	private final byte[] amr = new byte[64];
	private int framed;
	private boolean recording;

	public void setRecording(boolean recording) {
		if (recording && !this.recording) {
			// Only a change from off to on resets the frame position and queues the header;
			// calling it again while on does nothing new.
			framed = 0;
			enqueue(ProductPacket.PacketType.ProductStart, AudioRecorder.AMR_MAGIC);
		}
		this.recording = recording;
	}

	public void write(byte[] pcm, int len) {
		// An empty write after recording stops queues the end packet; each such write queues
		// another one.
		if (len == 0 && !recording) {
			enqueue(ProductPacket.PacketType.ProductEnd, null);
		}
		for (int i = 0; i < len; i++) {
			frame[framed++] = pcm[i];
			if (framed == PCM_FRAME_BYTES) {
				framed = 0;
				// Encoded into the reused amr buffer, then copied to exactly the returned size so
				// each packet owns its bytes. A 500-byte write yields one packet and keeps 180
				// bytes for the next write.
				int size = AmrEncoder.encode(frame, 0, amr, 0);
				enqueue(ProductPacket.PacketType.ProductData, Arrays.copyOf(amr, size));
			}
		}
	}

	private void enqueue(ProductPacket.PacketType type, byte[] data) {
		ProductPacket packet = new ProductPacket(type);
		packet.data = data;
		try {
			ProductQueue.getInstance().enqueue(packet);
		} catch (InterruptedException e) {
			// The interrupt flag is restored and this packet is dropped.
			Thread.currentThread().interrupt();
		}
	}
}

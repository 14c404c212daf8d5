/*
 * Writes PCM to an AudioEncoder while recording is on and reads the shared ProductQueue
 * afterwards. It expects a start packet carrying AudioRecorder.AMR_MAGIC, one 32-byte data packet
 * per whole 320-byte frame, and an end packet.
 */
package com.synelix.sdk.core.audio;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioEncoderTest {

	@Test
	public void framesPcmAcrossWritesBetweenStartAndEnd() {
		// ProductQueue is a singleton that outlives the test, so it is emptied first or earlier
		// packets would be counted.
		ProductQueue.getInstance().queue.clear();
		AudioEncoder encoder = new AudioEncoder();
		encoder.setRecording(true);
		encoder.write(new byte[800], 800);
		// The first write holds two frames with 160 bytes left over. Only the first 160 bytes of
		// this array count, and they complete a third frame, so leftovers carry across writes.
		encoder.write(new byte[200], 160);
		encoder.setRecording(false);
		// The empty write after recording stops is what produces the end packet here.
		encoder.write(new byte[0], 0);

		ProductPacket[] packets = ProductQueue.getInstance().queue.toArray(new ProductPacket[0]);
		assertEquals(5, packets.length);
		assertEquals(ProductPacket.PacketType.ProductStart, packets[0].type);
		assertArrayEquals(AudioRecorder.AMR_MAGIC, packets[0].data);
		for (int i = 1; i <= 3; i++) {
			assertEquals(ProductPacket.PacketType.ProductData, packets[i].type);
			assertEquals(32, packets[i].data.length);
		}
		assertEquals(ProductPacket.PacketType.ProductEnd, packets[4].type);
	}
}

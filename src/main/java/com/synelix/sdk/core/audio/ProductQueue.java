/*
 * A lazily created shared queue of product packets: enqueue blocks on put into an unbounded
 * LinkedBlockingQueue, then logs the packet.
 */
package com.synelix.sdk.core.audio;

import com.synelix.sdk.log.Logger;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ProductQueue {
	BlockingQueue<ProductPacket> queue = new LinkedBlockingQueue<ProductPacket>();

	private static ProductQueue instance;
	
	public static ProductQueue getInstance() { 
		if (instance == null) {
			instance = new ProductQueue();
		}
		return instance;
	}
	
	public void enqueue(ProductPacket p) throws InterruptedException {
		queue.put(p);
		
		// Only ProductData packets log their length, so they need non-null data.
		if (p.type == ProductPacket.PacketType.ProductData) {
			Logger.d("ECSDK", "put type:" + p.type + ";data length:" + p.data.length);
		} else {
			Logger.d("ECSDK", "put type:" + p.type);
		}
		
	}
}

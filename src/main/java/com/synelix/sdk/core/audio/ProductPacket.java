/*
 * A typed packet with an optional header and data bytes; the constructor sets only the type.
 */
package com.synelix.sdk.core.audio;

public class ProductPacket {

	public static enum PacketType {
		ProductStart,
		ProductInfo,
		ProductData,
		ProductEnd
	}
	public PacketType type;
	public ProductHeader header;
	public byte[] data;
	
	public ProductPacket(PacketType t) {
		this.type = t;
	}
}

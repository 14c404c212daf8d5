/*
 * Holds one public text label, used as a product packet's header.
 */
package com.synelix.sdk.core.audio;

public class ProductHeader {
	public String label;
}

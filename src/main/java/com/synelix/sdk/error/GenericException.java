/*
 * Checked exception with only a no-argument constructor, carrying no message.
 */
package com.synelix.sdk.error;

public class GenericException extends  Exception {
	public GenericException(){
		
	}

}

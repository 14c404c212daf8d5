/*
 * Holds the two eight-int halves that KeyedCipher builds from a key and reads as its starting
 * block state; the setters store the given arrays themselves, not copies.
 */
package com.synelix.sdk.common;

public class CipherState {

    private int[] leftHalf = new int[8];
    private int[] rightHalf = new int[8];
    
    public int[] getLeftHalf() {
        return leftHalf;
    }

    public void setLeftHalf(int[] leftHalf) {
        this.leftHalf = leftHalf;
    }

    public int[] getRightHalf() {
        return rightHalf;
    }

    public void setRightHalf(int[] rightHalf) {
        this.rightHalf = rightHalf;
    }
 
}

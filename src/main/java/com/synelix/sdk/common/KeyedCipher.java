/*
 * Encrypts a string with an eight-value block scheme keyed by another string and returns the
 * result as Base64. encryptToBase64 runs the whole path: toState folds the key into a CipherState,
 * encrypt widens the text's bytes to unsigned ints and hands them to process, and toBase64 encodes
 * the resulting bytes. process chains blocks through a running state, so each output block depends
 * on every block before it.
 */
package com.synelix.sdk.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class KeyedCipher {
	
/**
 * Substitution applied to both nibbles of each value in process.
 */
private static final int[] permutation={0xB,0x4,0xF,0x6,0x1,0xA,0x3,0x9,0xD,0x7,0x5,0x0,0xE,0x8,0xC,0x2};
    private static final int[] keyBytes={0x00,0x00,0x00,0x00,
                                         0x00,0x00,0x00,0x00,
                                         0x00,0x00,0x00,0x00,
                                         0x00,0x00,0x00,0x00};
    /**
     * 加密入口
     */
    public static byte[] encrypt(CipherState cipherState,String plainText){
        byte[] bytesPlain = plainText.getBytes();
        int[] plainIntArray = new int[bytesPlain.length];
        for(int index = 0;index<bytesPlain.length;++index){
            try {
                plainIntArray[index] = widenByte(bytesPlain[index]);
            } catch (Exception e) {
                plainIntArray[index] = 0;
                e.printStackTrace();
            }
        }

        int[] resultIntArray = process(cipherState,plainIntArray);
        byte[] bytesResult = new byte[resultIntArray.length];
        for(int index = 0;index<resultIntArray.length;++index){
            bytesResult[index] = (byte) resultIntArray[index];
        }
        return bytesResult;
    }
    
    /**
     * Output length is the input length rounded up to a multiple of eight: 10 ints give 16, and an
     * empty array gives an empty one. The state's right half seeds tempL, which stays fixed; the
     * left half seeds tempR, which carries from block to block.
     */
    public static int[] process(CipherState cipherState,int[] plainIntArray){
        int textLen = plainIntArray.length;
        int[] result = new int[textLen + 8];
        int[] tempL = new int[8];
        int[] tempR = new int[8];

        System.arraycopy(cipherState.getRightHalf(), 0, tempL, 0,
                cipherState.getRightHalf().length);
        System.arraycopy(cipherState.getLeftHalf(), 0, tempR, 0,
                cipherState.getLeftHalf().length);
        int i, fcnt, okey, icnt;
        fcnt = icnt = okey = 0;
        while (textLen > 0) {
            for (i = 0; i < 8; i++) {
                // Each block of eight is read back to front (position i takes input icnt+7-i), and
                // positions past the end count as 0.
                tempR[i] = tempR[i]
                        ^ (plainIntArray.length > icnt + 7 - i ? plainIntArray[icnt
                                + 7 - i]
                                : 0);
                // The substitute of the high nibble becomes the low nibble and the substitute of
                // the low nibble becomes the high one, keeping values within 0–255. For 0x12,
                // permutation[1]=0x4 and permutation[2]=0xF give 0xF4.
                tempR[i] = permutation[tempR[i] >> 4]
                        + (permutation[tempR[i] & 0xF] << 4);
                // The mixed value is both emitted and kept in tempR, which makes the next block
                // depend on this one.
                tempR[i] = tempR[i] ^ tempL[i] ^ keyBytes[i];
                result[i + okey] = tempR[i];
                fcnt++;
            }
            textLen -= 8;
            okey += 8;
            icnt += 8;
        }
        int[] returnArray = new int[fcnt];
        System.arraycopy(result, 0, returnArray, 0, fcnt);
        return returnArray;
    }
    /**
     * Each UTF-16 char of the key becomes one int, so values can exceed 255 before buildState
     * masks them.
     */
    public static CipherState toState(String key){
        char[] keyChars = key.toCharArray();
        int[] keyIntArray = new int[keyChars.length];
        for(int index=0;index<keyChars.length;++index){
            keyIntArray[index] = keyChars[index];
        }
        return buildState(keyIntArray);
    }
    public static String encryptToBase64(String key,String plainText){
        CipherState cipherState = toState(key);
        return toBase64(encrypt(cipherState,plainText));
    }
    /**
     * XORs key values into eight slots by position modulo 8, then builds each right-half entry
     * from bit 7-j of slot j; the left half stays zero. Because (end + start) & 7 visits all eight
     * slots for every start, all eight entries get the same value. Key "ab" fills slots 0x61 and
     * 0x62, giving (0x61 & 0x80) | (0x62 & 0x40) = 0x40. An empty key gives all zeros.
     */
    public static  CipherState buildState(int key[])
    {
        int[] bitMasks = {0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01};
        int start = 0;
        int[] tmp = new int[8];
        CipherState result = new CipherState();
        result.setRightHalf(new int[8]);
        result.setLeftHalf(new int[8]);

        for (; start < key.length; start++)
        {
            tmp[start&7] = tmp[start&7] ^ key[start];
        }

        for (start = 0; start < 8; start++)
        {
            for (int end = 0; end < 8; end++)
            {
                result.getRightHalf()[start] = result.getRightHalf()[start] | (tmp[end + start & 7 ]& bitMasks[end + start & 7 ]);
            }
        }
        return result;

    }
    public static String toBase64(byte[] signature)
    {
        return Base64Encoder.encode(signature);
    }
    /**
     * Reads the byte as the low byte of a big-endian int, so the result is 0–255: byte -1 becomes
     * 255.
     */
    public static int widenByte(byte b) throws Exception
    {
        return bytesToInt(new byte[] { 0, 0, 0, b });
    }
    /**
     * Needs at least four bytes; with fewer, readInt throws EOFException.
     */
    public static int bytesToInt(byte[] b) throws Exception
    {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        return dataInputStream.readInt();
    }
}

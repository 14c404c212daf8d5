package com.synelix.sdk.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class KeyedCipher {
	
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
    
    public static int[] process(CipherState cipherState,int[] plainIntArray){
        int textLen = plainIntArray.length;
        int[] result = new int[textLen + 8];
        int[] tempL = new int[8];
        int[] tempR = new int[8];

        System.arraycopy(cipherState.getRightHalf(), 0, tempL, 0,
                cipherState.getRightHalf().length);
        System.arraycopy(cipherState.getLeftHalf(), 0, tempR, 0,
                cipherState.getLeftHalf().length);
        int b0, fcnt, okey, icnt;
        fcnt = icnt = okey = 0;
        while (textLen > 0) {
            for (b0 = 0; b0 < 8; b0++) {
                tempR[b0] = tempR[b0]
                        ^ (plainIntArray.length > icnt + 7 - b0 ? plainIntArray[icnt
                                + 7 - b0]
                                : 0);
                tempR[b0] = permutation[tempR[b0] >> 4]
                        + (permutation[tempR[b0] & 0xF] << 4);
                tempR[b0] = tempR[b0] ^ tempL[b0] ^ keyBytes[b0];
                result[b0 + okey] = tempR[b0];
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
    public static CipherState toState(String plainText){
        char[] plainChars = plainText.toCharArray();
        int[] plainIntArray = new int[plainChars.length];
        for(int index=0;index<plainChars.length;++index){
            plainIntArray[index] = (int) plainChars[index];
        }
        return buildState(plainIntArray);
    }
    public static String encryptToBase64(String plainText,String key){
        CipherState cipherState = toState(plainText);
        byte[] bytesCipherTex = encrypt(cipherState,key);
        return toBase64(bytesCipherTex);
    }
    public static  CipherState buildState(int plainText[])
    {
        int[] bitMasks = {0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01};
        int start = 0;
        int[] tmp = new int[8];
        CipherState cipherState = new CipherState();
        CipherState result = cipherState;
        result.setRightHalf(new int[8]);
        result.setLeftHalf(new int[8]);

        for (; start < plainText.length; start++)
        {
            tmp[start&7] = tmp[start&7] ^ plainText[start];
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
    public static int widenByte(byte b) throws Exception
    {
        byte[] widenBytes = new byte[] { 0, 0, 0, b };
        return bytesToInt(widenBytes);
    }
    public static int bytesToInt(byte[] b) throws Exception
    {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        return dataInputStream.readInt();
    }
}

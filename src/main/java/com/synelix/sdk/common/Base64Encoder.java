/*
 * Converts a byte array to padded Base64 text with the standard alphabet. encode walks the input
 * three bytes at a time, turning each group into four 6-bit indexes into that alphabet, then
 * handles the one or two bytes left over with '=' padding.
 */
package com.synelix.sdk.common;

public class Base64Encoder{
		
	private static final char[] alphabet= (new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/")).toCharArray();
    private static char padChar = '=';
    private static String padString = "==";
    // reverse lookup table from ASCII code to 6-bit value, -1 for characters outside the alphabet
    private static final byte[] decodeTable = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 62, -1, -1, -1, 63,
            52, 53, 54, 55, 56, 57, 58, 59, 60, 61, -1, -1, -1, 64, -1, -1,
            -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,
            15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, -1, -1, -1, -1, -1,
            -1, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
            41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, -1, -1, -1, -1, -1};
    /**
     * A null block throws NullPointerException because its length is read first; an empty block
     * gives an empty string.
     */
    public static String encode(byte[] block) {

        if (block.length == 0)
            return "";

        // Output size is four characters per started group of three bytes: 5 bytes give
        // ((5+2)/3)*4 = 8.
        int len = ((block.length + 2) / 3) * 4;
        StringBuffer out = new StringBuffer(len);
        int index = 0;

        int end = block.length / 3;
        while (end > 0) {
            byte b0 = block[index++];
            byte b1 = block[index++];
            byte b2 = block[index++];

            // Bytes above 0x7F are sign-extended to negative ints before shifting, so each index
            // is masked back to 6 bits before the lookup.
            out.append(alphabet[(b0 >>> 2) & 0x3f]);
            out.append(alphabet[((b0 & 3) << 4) | ((b1 >>> 4) & 0xf)]);
            out.append(alphabet[((b1 & 0xf) << 2) | ((b2 >>> 6) & 3)]);
            out.append(alphabet[b2 & 0x3f]);

            end--;
        }

        // Leftover bytes are zero-filled on the right. For 0x4D 0x61 ("Ma") the indexes are 19, 22
        // and 4, giving "TWE=" with one pad char; a single leftover byte gives two chars plus
        // "==".
        switch (block.length % 3) {
            case 1 :
                byte b0 = block[index++];
                out.append(alphabet[(b0 >>> 2) & 0x3f]);
                out.append(alphabet[(b0 & 3) << 4]);
                out.append(padString);
                break;
            case 2 :
                b0 = block[index++];
                byte b1 = block[index++];
                out.append(alphabet[(b0 >>> 2) & 0x3f]);
                out.append(alphabet[((b0 & 3) << 4) | ((b1 >>> 4) & 0xf)]);
                out.append(alphabet[(b1 & 0xf) << 2]);
                out.append(padChar);
                break;
        }

        return out.toString();
    }

}

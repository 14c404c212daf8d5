/*
 * Static helpers for parsing dates and numbers with fallbacks, escaping XML text and testing for
 * empty strings and byte arrays. The parsers never throw to the caller: failures are printed and
 * replaced by a default, so the returned value alone does not show whether the input was valid.
 */
package com.synelix.sdk.common;

import com.synelix.sdk.log.Logger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ValueUtil {

    public static final String TAG = "ECSDK." + ValueUtil.class.getSimpleName();

    private static final long[] RETRY_DELAYS = new long[]{300, 200,300L,200};
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    private static final char[] WHITESPACE_CHARS = new char[]{'\t', '\n', '\r'};
    private static final char[] XML_SPECIAL_CHARS={'<','>','\"','\'','&'};
    private static final String[] XML_ESCAPES={"&lt;","&gt;","&quot;","&apos;","&amp;"};

    /**
     * Parses in the default time zone and locale; any failure returns the current time rather than
     * a distinct error value.
     */
    public static long parseDateTime(String formatTime) {
        long result;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = f.parse(formatTime);
            result = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "formatTime " + formatTime + " to long error " + e.getLocalizedMessage());
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * An invalid pattern fails in the SimpleDateFormat constructor inside the try, so it also
     * falls back to the current time.
     */
    public static long parseDateWithPattern (String formatTime, String pattern) {
        long result;
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            Date d = f.parse(formatTime);
            result = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "formatTime " + formatTime + " to long error " + e.getLocalizedMessage());
            result = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Each character is looked up in XML_SPECIAL_CHARS and replaced by the escape at the same
     * index. Because this is a single pass, an existing "&lt;" becomes "&amp;lt;", and "a<b&"
     * gives "a&lt;b&amp;". A null str throws NullPointerException.
     */
    public static String escapeXml(String str) {
        StringBuilder escaped = new StringBuilder();
        for (char c : str.toCharArray()) {
            int i = new String(XML_SPECIAL_CHARS).indexOf(c);
            escaped.append(i < 0 ? String.valueOf(c) : XML_ESCAPES[i]);
        }
        return escaped.toString();
    }

    public static boolean isEmpty(final String str) {
        return str == null || str.length() <= 0;
    }

    public static boolean isEmptyArray(final byte[] arr) {
        return arr == null || arr.length <= 0;
    }

    /**
     * Null returns the default with no output. Non-numeric or out-of-range text such as "12x" or
     * "3000000000" prints the exception and returns the default.
     */
    public static int parseIntOrDefault(String str, int defInt) {
        int num;
        if (str != null) {
            try {
                num = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                num = defInt;
            }
        } else {
            num = defInt;
        }
        return num;
    }

    /**
     * Follows the same rules as parseIntOrDefault over the long range.
     */
    public static long parseLongOrDefault(String str, long defLong) {
        long num;
        if (str != null) {
            try {
                num = Long.parseLong(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                num = defLong;
            }
        } else {
            num = defLong;
        }
        return num;
    }
}

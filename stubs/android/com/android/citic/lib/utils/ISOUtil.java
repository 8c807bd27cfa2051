// Stand-in for com.android.citic.lib.utils.ISOUtil (a payment utility served by no registry), with
// the two members NFCEmvHandler calls.
package com.android.citic.lib.utils;

import java.util.Locale;

public class ISOUtil {
    /** Left-pads the text with zeros to the length. */
    public static String zeropad(String text, int length) {
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(text).toString();
    }

    /** Upper-case hex of the bytes. */
    public static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return hex.toString();
    }
}

// Stand-in for the handheld SDK's com.symevan.utils.StringUtils (the SDK is served by no registry):
// hex conversions of the frames the handlers exchange, lower-case as the handlers compare them.
package com.symevan.utils;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    public static String convertBytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static byte[] convertHexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String covertHexToASCII(String hex) {
        return new String(convertHexToBytes(hex), StandardCharsets.ISO_8859_1);
    }
}

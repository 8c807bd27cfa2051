// Stand-in for the handheld SDK's com.symevan.utils.Base16EnDecoder (the SDK is served by no registry).
package com.symevan.utils;

public class Base16EnDecoder {
    public static byte[] Decode(String hex) {
        return StringUtils.convertHexToBytes(hex);
    }
}

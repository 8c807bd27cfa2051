// Stand-in for the handheld SDK's com.symevan.utils.HCBoolean (the SDK is served by no registry).
package com.symevan.utils;

public class HCBoolean {
    /** True for null and for empty text. */
    public static boolean isEmpty(Object value) {
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }
}

// Stand-in for com.android.citic.lib.utils.StringUtil (a payment utility served by no registry),
// with the member NFCEmvHandler calls.
package com.android.citic.lib.utils;

public class StringUtil {
    /** An amount in minor units ("000000012345") as a decimal with two places ("123.45"). */
    public static String TwoWei(String minorUnits) {
        String digits = minorUnits.replaceFirst("^0+", "");
        while (digits.length() < 3) {
            digits = "0" + digits;
        }
        return digits.substring(0, digits.length() - 2) + "." + digits.substring(digits.length() - 2);
    }
}

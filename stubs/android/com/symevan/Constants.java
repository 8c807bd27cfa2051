// Stand-in for the handheld SDK's com.symevan.Constants (the SDK is served by no registry; the first
// commit holds only part of it): the model names MposHandler and FingerprintHandler compare.
package com.symevan;

import com.symevan.enums.PosModel;

public class Constants {
    public static final String POS_Z90 = PosModel.Z90.toString();
    public static final String POS_Z91 = PosModel.Z91.toString();
    public static final String POS_PHONE = PosModel.PHONE.toString();
}

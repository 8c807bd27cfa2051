// Stand-in for the native com.zcs.SmartPosJni (JNI of the handheld's fingerprint sensor, served by
// no registry). The stand-in handheld has no fingerprint sensor: every call answers an error.
package com.zcs;

public class SmartPosJni {
    private static final int NO_DEVICE = -1;

    public int sdkFingerOpen() {
        return NO_DEVICE;
    }

    public void sdkFingerClose() {
    }

    public int sdkFingerSend(byte[] data, int length) {
        return NO_DEVICE;
    }

    public int sdkFingerRecv(byte[] buffer, int length, int timeoutMs) {
        return NO_DEVICE;
    }
}

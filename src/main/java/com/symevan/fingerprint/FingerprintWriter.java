/*
 * Sends fingerprint reader commands through SmartPosJni on a background thread. Commands go out
 * one at a time in array order, and each one waits for its reply before the next is sent. Every
 * reply, or the failure to get one, is handed to FingerprintHandler.onCallBackData. The handler
 * routes it by the command's tenth byte and receives the reply bytes as a hex string.
 */
package com.symevan.fingerprint;

import android.util.Log;

import com.symevan.utils.StringUtils;
import com.zcs.SmartPosJni;

public class FingerprintWriter {
    private FingerprintHandler handler;
    private SmartPosJni jni;
    private String TAG = FingerprintWriter.class.getSimpleName();
    
    private StringBuffer sb = new StringBuffer();

    public FingerprintWriter(FingerprintHandler handler, SmartPosJni jni) {
        this.jni = jni;
        this.handler = handler;
    }

    /**
     * Each call starts its own thread, and those threads share the sb buffer.
     */
    public void send(final String[] command, final boolean isBigData) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    int iRet = 0;
                    int cmdcount = 0;

                    byte[] outbuf = null;
                    // 2350 bytes holds a full upload chunk reply of up to 4700 hex characters;
                    // other replies use 20 bytes.
                    if(isBigData)
                        outbuf = new byte[4700 / 2];
                    else 
                        outbuf = new byte[20];
                    for (String cmd : command) {
                        cmdcount++;
                        if (handler.isShowLog())
                            Log.d(TAG, "sdkFingerSend cmd=" + cmd);
                        byte[] inbuf = StringUtils.convertHexToBytes(cmd);
                        iRet = jni.sdkFingerSend(inbuf, inbuf.length);
                        if (handler.isShowLog())
                            Log.d(TAG, "sdkFingerSend iRet=" + iRet);
                        sb.setLength(0);
                        // Blocks for a reply with a timeout of 3000; the return value is the byte
                        // count received, and only a positive count is kept.
                        iRet = jni.sdkFingerRecv(outbuf, outbuf.length, 3000);
                        if (handler.isShowLog())
                            Log.d(TAG, "sdkFingerRecv iRet[" + cmdcount + "]=" + iRet);
                        if (iRet > 0) {
                            byte[] ret = new byte[iRet];
                            System.arraycopy(outbuf, 0, ret, 0, iRet);
                            sb.append(StringUtils.convertBytesToHex(ret));
                        } else
                            inbuf[9] = (byte) 0xFF;

                        // The command must be at least ten bytes long, since its tenth byte is the
                        // code the handler routes on.
                        handler.onCallBackData(inbuf[9], sb.toString());
                    }
                } catch (Exception e) {
                    // An exception ends the loop, so any later commands are not sent and receive
                    // no callback.
                    System.out.println("Write data fail! " + e.getMessage());
                }

            }
        }).start();
    }
}

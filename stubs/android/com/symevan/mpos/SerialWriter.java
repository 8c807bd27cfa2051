// Stand-in for the handheld SDK's com.symevan.mpos.SerialWriter (the SDK is served by no registry):
// sends the handler's hex commands as bytes on the serial link.
package com.symevan.mpos;

import android.util.Log;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

public class SerialWriter {
    private static final String TAG = "SerialWriter";
    private final OutputStream output;
    private boolean running;

    public SerialWriter(EMVHandler handler, OutputStream output) {
        this.output = output;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    /** Sends the bytes the hex text gives; nothing before start or after stop. */
    public synchronized void send(String hex) {
        if (!running) {
            return;
        }
        try {
            output.write(StringUtils.convertHexToBytes(hex));
            output.flush();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "send", e);
        }
    }
}

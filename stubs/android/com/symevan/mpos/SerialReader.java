// Stand-in for the handheld SDK's com.symevan.mpos.SerialReader (the SDK is served by no registry):
// reads the card reader MCU's frames from the serial link and hands each frame's data to the handler.
package com.symevan.mpos;

import android.util.Log;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A frame is 02, a two-byte length, the data and an XOR of the length and data bytes, as the
 * handlers write them. Bytes that do not make a frame are dropped.
 */
public class SerialReader implements Runnable {
    private static final String TAG = "SerialReader";
    private static final long POLL_MS = 10;

    private final EMVHandler handler;
    private final InputStream input;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean running;
    private Thread thread;

    public SerialReader(EMVHandler handler, InputStream input) {
        this.handler = handler;
        this.input = input;
    }

    public synchronized void start() {
        running = true;
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    /** Ends the reading thread; Thread.stop() is not available on Android. */
    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                int count = input.read(buffer);
                if (count > 0) {
                    received(Arrays.copyOf(buffer, count));
                } else {
                    Thread.sleep(POLL_MS);
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "run", e);
            }
        }
    }

    protected void received(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
        byte[] data = pending.toByteArray();
        int start = 0;
        while (start < data.length) {
            if (data[start] != 0x02) {
                start++;
                continue;
            }
            if (data.length - start < 3) {
                break;
            }
            int length = ((data[start + 1] & 0xff) << 8) | (data[start + 2] & 0xff);
            if (data.length - start < length + 4) {
                break;
            }
            int xor = 0;
            for (int i = start + 1; i < start + 3 + length; i++) {
                xor ^= data[i];
            }
            if ((byte) xor != data[start + 3 + length]) {
                start++;
                continue;
            }
            parsed(Arrays.copyOfRange(data, start + 3, start + 3 + length));
            start += length + 4;
        }
        pending.reset();
        pending.write(data, start, data.length - start);
    }

    protected void parsed(byte[] data) {
        handler.onParseData(StringUtils.convertBytesToHex(data));
    }
}

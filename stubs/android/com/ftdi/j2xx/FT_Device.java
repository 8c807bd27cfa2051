// Stand-in for one opened FTDI D2XX UART (com.ftdi.j2xx.FT_Device), which no registry serves. It
// exchanges bytes through the devices folder (dodla.devices.DeviceFiles): reads come from
// <name>.in, writes are appended to <name>.out. Line settings are accepted and have no effect.
package com.ftdi.j2xx;

import android.util.Log;

import java.io.IOException;

import dodla.devices.DeviceFiles;

public class FT_Device {
    private static final String TAG = "FT_Device";
    private final DeviceFiles port;
    private boolean open = true;

    FT_Device(String name) {
        port = new DeviceFiles(name);
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public boolean setBitMode(byte mask, byte bitMode) {
        return isOpen();
    }

    public boolean setBaudRate(int baudRate) {
        return isOpen();
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return isOpen();
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        return isOpen();
    }

    public boolean setLatencyTimer(byte latency) {
        return isOpen();
    }

    /** The bytes of <name>.in count as arriving when they are read, so nothing is queued to drop. */
    public boolean purge(byte flags) {
        return isOpen();
    }

    public boolean restartInTask() {
        return isOpen();
    }

    /** Number of bytes waiting to be read. */
    public int getQueueStatus() {
        return isOpen() ? port.available() : -1;
    }

    /** Reads up to length bytes of what is waiting; returns the count, -1 on error. */
    public int read(byte[] data, int length) {
        if (!isOpen()) {
            return -1;
        }
        try {
            return port.read(data, 0, Math.min(length, data.length));
        } catch (IOException e) {
            Log.e(TAG, "read", e);
            return -1;
        }
    }

    public int write(byte[] data) {
        return write(data, data.length);
    }

    /** Sends the first length bytes; returns the count, -1 on error. */
    public int write(byte[] data, int length) {
        if (!isOpen()) {
            return -1;
        }
        int count = Math.min(length, data.length);
        try {
            port.write(data, 0, count);
            return count;
        } catch (IOException e) {
            Log.e(TAG, "write", e);
            return -1;
        }
    }

    public synchronized void close() {
        open = false;
    }
}

// Stand-in for Prolific's PL2303 multi-port USB-serial host library
// (tw.com.prolific.pl2303multilib.PL2303MultiLib), which no registry serves. Its ports are the
// devices pl2303-0..pl2303-2 of the devices folder (see dodla.devices.DeviceFiles); line settings
// are accepted and have no effect.
package tw.com.prolific.pl2303multilib;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import dodla.devices.DeviceFiles;

public class PL2303MultiLib {
    private static final String TAG = "PL2303MultiLib";
    public static final String PLUART_MESSAGE = "tw.prolific.pl2303multilib.PLUART_MESSAGE";
    public static final String PLUART_DETACHED = "PLUART_DETACHED";

    /** Ports attached: the three of the devices folder. */
    private static final int DEVICE_COUNT = 3;
    /** How long a read waits for bytes, as a USB bulk read's timeout would. */
    private static final long READ_WAIT_MS = 20;

    public enum BaudRate {B1200, B2400, B4800, B9600, B19200, B38400, B57600, B115200}

    public enum DataBits {D5, D6, D7, D8}

    public enum StopBits {S1, S2}

    public enum Parity {NONE, ODD, EVEN}

    public enum FlowControl {OFF, RTSCTS, XONXOFF}

    private final DeviceFiles[] ports = new DeviceFiles[DEVICE_COUNT];

    public PL2303MultiLib(UsbManager manager, Context context, String permissionAction) {
    }

    public int PL2303Enumerate() {
        return DEVICE_COUNT;
    }

    public boolean PL2303IsDeviceConnectedByIndex(int index) {
        return index >= 0 && index < DEVICE_COUNT;
    }

    public String PL2303getDevicePathByIndex(int index) {
        return new File(DeviceFiles.folder(), "pl2303-" + index).getPath();
    }

    public synchronized boolean PL2303OpenDevByUARTSetting(int index, BaudRate baudRate, DataBits dataBits,
                                                           StopBits stopBits, Parity parity, FlowControl flowControl) {
        if (!PL2303IsDeviceConnectedByIndex(index)) {
            return false;
        }
        if (ports[index] == null) {
            ports[index] = new DeviceFiles("pl2303-" + index);
        }
        return true;
    }

    /** Returns 0 on success, a negative value when the port is not open. */
    public int PL2303SetupCOMPort(int index, BaudRate baudRate, DataBits dataBits, StopBits stopBits,
                                  Parity parity, FlowControl flowControl) throws IOException {
        return port(index) != null ? 0 : -1;
    }

    /** Returns the count of bytes written, negative when the port is not open. */
    public int PL2303Write(int index, byte[] data) {
        DeviceFiles port = port(index);
        if (port == null) {
            return -1;
        }
        try {
            port.write(data, 0, data.length);
            return data.length;
        } catch (IOException e) {
            Log.e(TAG, "PL2303Write", e);
            return -1;
        }
    }

    /** Returns the count of bytes read (0 when none came within the wait), negative when not open. */
    public int PL2303Read(int index, byte[] buffer) {
        DeviceFiles port = port(index);
        if (port == null) {
            return -1;
        }
        try {
            if (port.available() == 0) {
                Thread.sleep(READ_WAIT_MS);
            }
            return port.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            Log.e(TAG, "PL2303Read", e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    public synchronized void PL2303Release() {
        for (int i = 0; i < DEVICE_COUNT; i++) {
            ports[i] = null;
        }
    }

    private synchronized DeviceFiles port(int index) {
        return PL2303IsDeviceConnectedByIndex(index) ? ports[index] : null;
    }
}

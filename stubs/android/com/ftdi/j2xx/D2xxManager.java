// Stand-in for the FTDI D2XX Android driver (com.ftdi.j2xx.D2xxManager), which no registry serves.
// The Black Box's three FTDI UARTs are the devices ftdi0..ftdi2 of the devices folder (see
// dodla.devices.DeviceFiles).
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {
    public static final byte FT_PURGE_RX = 1;
    public static final byte FT_PURGE_TX = 2;
    public static final byte FT_BITMODE_RESET = 0;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PARITY_ODD = 1;
    public static final byte FT_PARITY_EVEN = 2;
    public static final byte FT_PARITY_MARK = 3;
    public static final byte FT_PARITY_SPACE = 4;
    public static final short FT_FLOW_NONE = 0;
    public static final short FT_FLOW_RTS_CTS = 0x100;
    public static final short FT_FLOW_DTR_DSR = 0x200;
    public static final short FT_FLOW_XON_XOFF = 0x400;

    /** The Black Box: ftdi0 analyzer, ftdi1 weighing scale, ftdi2 printer. */
    private static final int DEVICE_COUNT = 3;
    private static D2xxManager instance;

    private final FT_Device[] devices = new FT_Device[DEVICE_COUNT];

    private D2xxManager() {
    }

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        return DEVICE_COUNT;
    }

    /** The device at this index, opened if it is not open already; null when there is none. */
    public synchronized FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= DEVICE_COUNT) {
            return null;
        }
        if (devices[index] == null || !devices[index].isOpen()) {
            devices[index] = new FT_Device("ftdi" + index);
        }
        return devices[index];
    }

    public static class D2xxException extends Exception {
    }
}

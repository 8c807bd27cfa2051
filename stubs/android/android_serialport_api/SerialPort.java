// Stand-in for the native tty wrapper android_serialport_api.SerialPort (JNI, served by no
// registry), used by everest.DefaultSerialController. The port /dev/<tty> is the device <tty> of
// the devices folder (see dodla.devices.DeviceFiles); the baud rate and flags have no effect.
package android_serialport_api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dodla.devices.DeviceFiles;

public class SerialPort {
    private final DeviceFiles port;
    private boolean open = true;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        port = new DeviceFiles(device.getName());
    }

    public InputStream getInputStream() {
        return port.inputStream();
    }

    public OutputStream getOutputStream() {
        return port.outputStream();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
    }
}

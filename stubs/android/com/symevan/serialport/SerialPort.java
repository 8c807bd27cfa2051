// Stand-in for the handheld SDK's native tty wrapper com.symevan.serialport.SerialPort (JNI, served
// by no registry), which MposHandler opens on /dev/ttyHSL1 or /dev/ttyS2. The port /dev/<tty> is the
// device <tty> of the devices folder (see dodla.devices.DeviceFiles); the baud rate and flags have
// no effect.
package com.symevan.serialport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dodla.devices.DeviceFiles;

public class SerialPort {
    private final DeviceFiles port;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        port = new DeviceFiles(device.getName());
    }

    public InputStream getInputStream() {
        return port.inputStream();
    }

    public OutputStream getOutputStream() {
        return port.outputStream();
    }

    public void close() {
    }
}

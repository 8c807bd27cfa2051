// Stand-in for the handheld SDK's com.symevan.bluetooth.spp.SerialReader (the SDK is served by no
// registry): the same framed reading as com.symevan.mpos.SerialReader, over the Bluetooth socket.
package com.symevan.bluetooth.spp;

import java.io.InputStream;

public class SerialReader extends com.symevan.mpos.SerialReader {
    public SerialReader(SppHandler handler, InputStream input) {
        super(handler, input);
    }
}

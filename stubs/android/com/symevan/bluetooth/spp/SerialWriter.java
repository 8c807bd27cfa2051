// Stand-in for the handheld SDK's com.symevan.bluetooth.spp.SerialWriter (the SDK is served by no
// registry): the same writing as com.symevan.mpos.SerialWriter, over the Bluetooth socket.
package com.symevan.bluetooth.spp;

import java.io.OutputStream;

public class SerialWriter extends com.symevan.mpos.SerialWriter {
    public SerialWriter(SppHandler handler, OutputStream output) {
        super(handler, output);
    }
}

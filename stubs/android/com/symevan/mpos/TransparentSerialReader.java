// Stand-in for the handheld SDK's com.symevan.mpos.TransparentSerialReader (the SDK is served by no
// registry): in transparent mode the MCU's bytes come unframed, and each read goes to the handler
// as it is.
package com.symevan.mpos;

import java.io.InputStream;

public class TransparentSerialReader extends SerialReader {
    public TransparentSerialReader(MposHandler handler, InputStream input) {
        super(handler, input);
    }

    @Override
    protected void received(byte[] bytes) {
        parsed(bytes);
    }
}

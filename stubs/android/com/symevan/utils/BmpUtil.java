// Stand-in for the handheld SDK's com.symevan.utils.BmpUtil (the SDK is served by no registry):
// saves a fingerprint image, one grey byte per pixel, as an 8-bit BMP file.
package com.symevan.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BmpUtil {
    /** Width of the sensor's image in pixels: 40 packets of 2304 bytes make 256 x 360. */
    private static final int WIDTH = 256;

    public void getBmpWith8(byte[] pixels, String path) throws IOException {
        int height = pixels.length / WIDTH;
        int offset = 14 + 40 + 256 * 4;
        ByteBuffer bmp = ByteBuffer.allocate(offset + WIDTH * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(WIDTH).putInt(height).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(WIDTH * height).putInt(0).putInt(0).putInt(256).putInt(0);
        for (int grey = 0; grey < 256; grey++) {
            bmp.put((byte) grey).put((byte) grey).put((byte) grey).put((byte) 0);
        }
        // BMP rows run from the bottom up.
        for (int row = height - 1; row >= 0; row--) {
            bmp.put(pixels, row * WIDTH, WIDTH);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bmp.array());
        }
    }
}

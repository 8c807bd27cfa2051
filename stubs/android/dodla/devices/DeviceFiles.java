// Stand-in helper, no outside counterpart: the devices folder of the device stand-ins in this tree
// (FTDI D2XX, Prolific PL2303, the serial ports, the handheld SDK's printer). The folder is named by
// the system property "dodla.devices" (default <java.io.tmpdir>/dodla-devices). A device reads, once
// and in order, the bytes of <name>.in and appends what it is sent to <name>.out.
package dodla.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * One opened device. Each instance keeps its own read offset into <name>.in, so what it has read is
 * not read again while it stays open. A read returns what is available, possibly nothing, and never
 * waits.
 */
public class DeviceFiles {
    private final File in;
    private final File out;
    private long offset;

    public DeviceFiles(String name) {
        in = new File(folder(), name + ".in");
        out = new File(folder(), name + ".out");
    }

    public static File folder() {
        return new File(System.getProperty("dodla.devices",
                new File(System.getProperty("java.io.tmpdir"), "dodla-devices").getPath()));
    }

    /** Bytes of <name>.in not yet read. */
    public synchronized int available() {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, in.length() - offset));
    }

    /** Reads up to len bytes; 0 when nothing is waiting. */
    public synchronized int read(byte[] buffer, int off, int len) throws IOException {
        int count = Math.min(len, available());
        if (count <= 0) {
            return 0;
        }
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            file.seek(offset);
            count = file.read(buffer, off, count);
        }
        if (count <= 0) {
            return 0;
        }
        offset += count;
        return count;
    }

    /** Appends the bytes to <name>.out. */
    public synchronized void write(byte[] buffer, int off, int len) throws IOException {
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out, true)) {
            file.write(buffer, off, len);
        }
    }

    /** A stream over read(); read() of one byte gives -1 while nothing is waiting. */
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return DeviceFiles.this.read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
            }

            @Override
            public int read(byte[] buffer, int off, int len) throws IOException {
                return DeviceFiles.this.read(buffer, off, len);
            }

            @Override
            public int available() {
                return DeviceFiles.this.available();
            }
        };
    }

    public OutputStream outputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                DeviceFiles.this.write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] buffer, int off, int len) throws IOException {
                DeviceFiles.this.write(buffer, off, len);
            }
        };
    }
}

/*
 * Drives one serial port with two background threads. openPort opens the port, then starts a
 * reader that polls the input stream every 100 ms and passes each non-empty read to
 * onDataReceived. It also starts a writer that waits until resumed, writes the current mDataToSend
 * once, then suspends again. setAndSend and stopSendingData do nothing until openPort has created
 * the writer, so openPort must come first. closePort interrupts both threads and closes the port.
 * Port name and baud rate are read only in openPort, so their setters take effect on the next
 * open.
 */
package ssg.dodladairy1.everest;

import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultSerialController {
    private static final String TAG = "DefaultSerialController";
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private SerialPort mSerialPort;
    private WriterThread mWriterThread;
    private ReaderThread mReaderThread;
    private String mPortName;
    private int mBaudRate;

    private boolean mIsOpen;

    private byte[] mDataToSend;

    public DefaultSerialController() {
        this("/dev/s3c2410_serial0", 9600);
    }

    private DefaultSerialController(String portName, int baudRate) {
        mPortName = portName;
        mBaudRate = baudRate;
        // Placeholder of 48 zero bytes until setAndSend replaces it.
        mDataToSend = new byte[48];
    }

    public final void openPort() {
        try {
            mSerialPort = new SerialPort(new File(mPortName), mBaudRate, 0);
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
            // Both threads check this flag each pass and stop reading or skip writing once it is
            // false.
            mIsOpen = mSerialPort.isOpen();

            mReaderThread = new ReaderThread();
            mReaderThread.start();

            mWriterThread = new WriterThread();
            // The writer starts suspended, so nothing is sent until the first setAndSend resumes
            // it.
            mWriterThread.suspendWriteThread();
            mWriterThread.start();
        } catch (IOException e) {
            Log.e(TAG, "openPort: ", e);
        } catch (Exception e) {
            final String message = "openPort: " + e.getMessage();
            Log.e(TAG, message, e);
        }
    }

    public final void closePort() {
        if (mReaderThread != null) {
            mReaderThread.interrupt();
            mReaderThread = null;
        }

        if (mWriterThread != null) {
            mWriterThread.interrupt();
            mWriterThread = null;
        }

        if (mSerialPort != null) {
            // The port is closed after both threads have been interrupted.
            mSerialPort.close();
            mSerialPort = null;
        }

        mIsOpen = false;
    }


    private class ReaderThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                try {
                    // Returning here ends the reader thread for good; only a new openPort starts
                    // another.
                    if (mInputStream == null || !DefaultSerialController.this.mIsOpen) return;
                    // A fresh 512-byte buffer is used on each pass; PortData copies only the first
                    // size bytes of it.
                    byte[] buffer = new byte[512];
                    int size = mInputStream.read(buffer);

                    if (size > 0) {
                        onDataReceived(new PortData(DefaultSerialController.this.mPortName, size, buffer));
                    }
                    Thread.sleep(100);
                } catch (IOException e) {
                    Log.e(TAG, "run: ", e);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: ", e);
                }
            }
        }
    }

    private class WriterThread extends Thread {
        /**
         * Guarded by this thread's own monitor, which is also the lock used for wait and notify.
         */
        private boolean mSuspended = true;

        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                synchronized (this) {
                    // The loop re-checks the flag after each wake, so a wake-up without a resume
                    // goes back to waiting.
                    while (mSuspended) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "run: ", e);
                            // Interrupted by closePort: stop the thread
                            return;
                        }
                    }
                    // Re-suspends before each write, so the next transmission waits for another
                    // resume.
                    mSuspended = true;
                }

                try {
                    if (mOutputStream != null && DefaultSerialController.this.mIsOpen) {
                        // The whole array is written as referenced at this moment. Two setAndSend
                        // calls made before the thread wakes give one write, of the later array.
                        mOutputStream.write(DefaultSerialController.this.mDataToSend);
                    }

                    Thread.sleep(100);
                } catch (IOException e) {
                    Log.e(TAG, "run: ", e);
                } catch (InterruptedException e) {
                    Log.w(TAG, "run: ", e);
                    return;
                }
            }
        }

        synchronized void suspendWriteThread() {
            mSuspended = true;
        }

        synchronized void resumeWriterThread() {
            mSuspended = false;
            notify();
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    @SuppressWarnings("unused")
    public boolean isClose() {
        return !isOpen();
    }

    public int getBaudRate() {
        return mBaudRate;
    }

    @SuppressWarnings("unused")
    public void setBaudRate( int baudRate ) {
        mBaudRate = baudRate;
    }

    public String getPortName() {
        return mPortName;
    }

    public void setPort( String port ) {
        mPortName = port;
    }

    /**
     * The array is kept by reference, so changes the caller makes before the write are what gets
     * sent.
     */
    public void setAndSend( byte[] dataToSend ) {
        mDataToSend = dataToSend;
        sendData();
    }

    private void sendData() {
        if (mWriterThread != null)
            mWriterThread.resumeWriterThread();
    }

    /**
     * Only cancels a resume the writer has not yet acted on, because the writer suspends itself
     * after every write.
     */
    public void stopSendingData() {
        if (mWriterThread != null)
            mWriterThread.suspendWriteThread();
    }

    /**
     * Called on the reader thread, not the UI thread; subclasses override it to handle incoming
     * bytes.
     */
    protected void onDataReceived( PortData portData ) {}

}

/*
 * Drives receipt printing through one of three outputs chosen by two stored settings, the
 * infrastructure and the printer name. Black Box uses an FTDI USB device through D2xx, Table Top
 * uses a serial port through DefaultSerialController, and Handheld uses PosPrinter.
 * onActivityCreated prepares the chosen output and onResume prepares it again, and for Black Box
 * also registers a USB receiver, counts devices and opens one. onPause, onDetach and onDestroy
 * release what was set up. Subclasses set mDataExists and then call print, writeLine,
 * writeConfiguration or printWithHandheld, and each of these branches on mInfraUsed.
 */
package ssg.dodladairy1.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.util.List;

import ssg.dodladairy1.R;
import ssg.dodladairy1.everest.DefaultSerialController;
import ssg.dodladairy1.handheld.PosPrinter;
import ssg.dodladairy1.utils.SharedPref;

public class PrintFragment extends Fragment {
    /**
     * Holds the stored "infrastructure" value, compared against the HANDHELD, TABLE_TOP and
     * BLACKBOX names. Every lifecycle and print method calls equals on it, so they rely on
     * onActivityCreated having read a non-null value.
     */
    protected String mInfraUsed;
    protected static final String HANDHELD = "Everest Handheld";
    protected static final String TABLE_TOP = "Everest Table Top";
    protected static final String BLACKBOX = "Black Box";
    protected static final String EVEREST_INTEGRATED_PRINTER = "Everest Integrated Printer";
    /**
     * Holds the printer name stored under "baudrateP", not a number; it picks the Table Top port
     * and baud and whether Black Box uses the FTDI path.
     */
    protected String mPrinterUsed;
    /**
     * Gate checked by print and printWithHandheld; while false they only show "No data to print".
     */
    protected boolean mDataExists = false;
    private PosPrinter mHandheldPrinter;
    private FT_Device mBlackBoxPrinter;
    private DefaultSerialController mPrinterPort;
    private boolean mReceiverRegistered = false;
    /** The lines a handheld prints with printWithHandheld; writeLine adds to them there. */
    protected List<String> receiptLines;
    /**
     * Stays null if getInstance throws in onActivityCreated; onResume's createDeviceInfoList call
     * then fails inside its catch, leaving DevCount at 0.
     */
    D2xxManager ftdid2xx = null;
    byte dataBit;
    byte parity1;
    byte flowControl;
    /**
     * Starts at -1, and onResume sets it to 0 and then to the number of devices D2xx reports;
     * openDevice opens a device only when it is positive.
     */
    int DevCount = -1;
    byte stopBit;
    int printerbaudRate;
    byte parity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mInfraUsed = SharedPref.readString("infrastructure");
            mPrinterUsed = SharedPref.readString("baudrateP");
            // A null setting makes this switch throw, and the outer catch turns that into the
            // "Could not initialize printer" toast.
            switch (mInfraUsed) {
                case BLACKBOX:
                    if (!mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
                        //BLACK BOX
                        try {
                            ftdid2xx = D2xxManager.getInstance(getActivity());
                        } catch (D2xxManager.D2xxException e) {
                            e.printStackTrace();
                        }

                        // These serial settings are fed to SetConfig by openDevice: 8 data bits, 1
                        // stop bit, parity case 0 and flow case 0.
                        dataBit = 8;
                        stopBit = 1;
                        parity = 0;
                        parity1 = 4;
                        flowControl = 0;
                    } else {
                        showToast("Incorrect Printer Selected in Settings");
                    }
                    break;
                case TABLE_TOP:
                    //Everest Table Top
                    if (mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
                        setUpIntegratedPrinter();
                    } else {
                        setUpPortForExternalPrinter();
                    }
                    break;
                case HANDHELD:
                    //Everest Handheld
                    setUpHandheldPrinter();
                    break;
            }
        } catch (Exception e) {
            showToast("Could not initialize printer");
        }
    }

    private void setUpHandheldPrinter() {
        // Reuses a connected printer, so a repeat call from onResume after onActivityCreated does
        // not connect twice.
        if (mHandheldPrinter == null || !mHandheldPrinter.isConnected()) {
            mHandheldPrinter = new PosPrinter(requireContext());
            mHandheldPrinter.connect();
        }
    }

    private void setUpPortForExternalPrinter() {
        // Opens a new port only when none exists or the current one is closed, so onResume can
        // call this every time.
        if (mPrinterPort == null || mPrinterPort.isClose()) {
            mPrinterPort = new DefaultSerialController();
            mPrinterPort.setPort("/dev/ttyS4");

            // Only these two names set a baud; any other printer name opens the port at the
            // controller's own default rate.
            if (mPrinterUsed.equals("Smart Printer")) {
                mPrinterPort.setBaudRate(1200);
            } else if (mPrinterUsed.equals("Eprinter")) {
                mPrinterPort.setBaudRate(9600);
            }

            mPrinterPort.openPort();
        }
    }

    private void setUpIntegratedPrinter() {
        if (mPrinterPort == null || mPrinterPort.isClose()) {
            mPrinterPort = new DefaultSerialController();
            mPrinterPort.setPort("/dev/ttysWK1");
            mPrinterPort.setBaudRate(9600);
            mPrinterPort.openPort();
        }
    }


    private void openDevice() {
        try {
            // The baud starts at 1200, "Smart Printer" raises it to 9600 and "Eprinter" keeps
            // 1200, matched ignoring case.
            printerbaudRate = 1200;
            if (SharedPref.readString("baudrateP").equalsIgnoreCase("Smart Printer"))
                printerbaudRate = 9600;
            if (SharedPref.readString("baudrateP").equalsIgnoreCase("Eprinter"))
                printerbaudRate = 1200;
            // An already open device is only reconfigured and purged; otherwise, when onResume
            // found devices, the device at index 2 is opened first.
            if (mBlackBoxPrinter != null && mBlackBoxPrinter.isOpen()) {
                SetConfig(printerbaudRate, dataBit, stopBit, parity, flowControl, 2);
                mBlackBoxPrinter.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                mBlackBoxPrinter.restartInTask();
            } else if (DevCount <= 0) {

            } else {
                if (mBlackBoxPrinter == null) {
                    mBlackBoxPrinter = ftdid2xx.openByIndex(getActivity(), 2);
                } else {
                    // Locks the old device object while the field is replaced, so a print or
                    // writeLine holding that lock finishes before the reference changes.
                    synchronized (mBlackBoxPrinter) {
                        mBlackBoxPrinter = ftdid2xx.openByIndex(getActivity(), 2);
                    }
                }

                if (mBlackBoxPrinter.isOpen()) {
                    SetConfig(printerbaudRate, dataBit, stopBit, parity, flowControl, 2);
                    mBlackBoxPrinter.purge((byte) (D2xxManager.FT_PURGE_TX | D2xxManager.FT_PURGE_RX));
                    mBlackBoxPrinter.restartInTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only printerType 2 touches the FTDI device; any other type maps the values and shows the
     * toast without configuring anything. With openDevice's values 8, 1, 0, 0 the result is 8 data
     * bits, FT_STOP_BITS_1, FT_PARITY_NONE and FT_FLOW_NONE; unknown codes fall back to 8 bits,
     * one stop bit, no parity and no flow control.
     */
    public void SetConfig(int baud, byte dataBits, byte stopBits, byte parity, byte flowControl, int printerType) {
        byte stop = 0;
        byte data = 0;
        byte par = 0;
        int flow = 0;
        // configure our port
        // reset to UART mode for 232 devices
        if (printerType == 2) {
            if (mBlackBoxPrinter.isOpen() == false) {
                Log.e("j2xx", "SetConfig: device not open");
                return;
            }

            // Resets the bit mode to plain UART before the baud rate and line settings are
            // applied.
            mBlackBoxPrinter.setBitMode((byte) 0, D2xxManager.FT_BITMODE_RESET);
            mBlackBoxPrinter.setBaudRate(baud);
        }
        switch (dataBits) {
            case 7:
                data = 7;
                break;
            case 8:
                data = 8;
                break;
            default:
                data = 8;
                break;
        }

        switch (stopBits) {
            case 1:
                stop = D2xxManager.FT_STOP_BITS_1;
                break;
            case 2:
                stop = D2xxManager.FT_STOP_BITS_2;
                break;
            default:
                stop = D2xxManager.FT_STOP_BITS_1;
                break;
        }

        switch (parity) {
            case 0:
                par = D2xxManager.FT_PARITY_NONE;
                break;
            case 1:
                par = D2xxManager.FT_PARITY_ODD;
                break;
            case 2:
                par = D2xxManager.FT_PARITY_EVEN;
                break;
            case 3:
                par = D2xxManager.FT_PARITY_MARK;
                break;
            case 4:
                par = D2xxManager.FT_PARITY_SPACE;
                break;
            default:
                par = D2xxManager.FT_PARITY_NONE;
                break;
        }
        if (printerType == 2) {
            mBlackBoxPrinter.setDataCharacteristics(data, stop, par);
        }
        switch (flowControl) {
            case 0:
                flow = D2xxManager.FT_FLOW_NONE;
                break;
            case 1:
                flow = D2xxManager.FT_FLOW_RTS_CTS;
                break;
            case 2:
                flow = D2xxManager.FT_FLOW_DTR_DSR;
                break;
            case 3:
                flow = D2xxManager.FT_FLOW_XON_XOFF;
                break;
            default:
                flow = D2xxManager.FT_FLOW_NONE;
                break;
        }
        if (printerType == 2) {
            // The two byte arguments go in as the XON and XOFF characters together with the chosen
            // flow mode.
            mBlackBoxPrinter.setFlowControl((short) flow, (byte) 0x0b, (byte) 0x0d);
        }
        Toast.makeText(getActivity(), "Config done", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Black Box branch runs only when the printer is not the integrated one, matching the
        // FTDI setup in onActivityCreated.
        if (mInfraUsed.equals(BLACKBOX) && !mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.setPriority(500);
            // The flag keeps the receiver from being registered twice; onPause clears it, so every
            // resume registers it again.
            if (!mReceiverRegistered) {
                requireActivity().registerReceiver(mUsbReceiver, filter);
                mReceiverRegistered = true;
            }

            DevCount = 0;
            try {
                DevCount = ftdid2xx.createDeviceInfoList(getActivity());

                Toast.makeText(getActivity(), "dev count" + DevCount, Toast.LENGTH_SHORT).show();
                if (DevCount > 0) {
                    //finally open device
                    openDevice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mInfraUsed.equals(TABLE_TOP)) {
            if (mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
                setUpIntegratedPrinter();
            } else {
                setUpPortForExternalPrinter();
            }
        } else if (mInfraUsed.equals(HANDHELD)) {
            setUpHandheldPrinter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReceiverRegistered) {
            requireActivity().unregisterReceiver(mUsbReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Plays a sound when a USB device is attached or detached; it does not reopen the printer.
     * Each player is released when its sound ends.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.usb);
            player.setOnCompletionListener(mp -> mp.release());

            player.start();
        }
    };

    /**
     * True only when both the handheld infrastructure and the integrated printer are selected.
     */
    protected boolean isHandheldPrinter() {
        return mInfraUsed.equals(HANDHELD) && mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER);
    }

    protected void print(String data) {
        if (!mDataExists) {
            showToast("No data to print");
            return;
        }

        switch (mInfraUsed) {
            // print and writeLine both synchronize on the FTDI device, so their writes to it never
            // overlap.
            case BLACKBOX:
                //BLACK BOX
                if (mBlackBoxPrinter == null) {
                    showToast("Printer is not found");
                    return;
                }

                synchronized (mBlackBoxPrinter) {
                    if (!mBlackBoxPrinter.isOpen()) {
                        Log.e("ftdi", "onClickWrite : Device is not open");
                        showToast("Printer is not open");
                        return;
                    }

                    showToast("Printing...");
                    // Sets the latency timer and sends the same three-byte command as
                    // writeConfiguration, with bit 0 of its last byte set, before the text.
                    mBlackBoxPrinter.setLatencyTimer((byte) 16);
                    byte[] value = {(byte) 27, (byte) 33, 0};
                    value[2] |= 0x01;
                    mBlackBoxPrinter.write(value);

                    byte[] writeBytes;
                    // Converts the text with the platform default charset; the same conversion is
                    // used for every output.
                    writeBytes = data.getBytes();
                    mBlackBoxPrinter.write(writeBytes, writeBytes.length);
                }
                break;
            case TABLE_TOP:
                //Everest Table Top
                if (mPrinterPort != null && mPrinterPort.isOpen()) {
                    showToast("Printing...");
                    final byte[] byteData = data.getBytes();
                    mPrinterPort.setAndSend(byteData);
                } else {
                    showToast("Printer is not open");
                }
                break;
            case HANDHELD:
                //Everest Handheld
                if (mHandheldPrinter != null && mHandheldPrinter.isConnected()) {
                    showToast("Printing...");
                    mHandheldPrinter.print(data);
                } else {
                    showToast("Printer is not open");
                }
                break;
        }
    }

    /**
     * As print does, only the Black Box gets the configuration. There this method checks neither
     * null nor isOpen, so the caller must already hold an open device.
     */
    protected void writeConfiguration() {
        if (!mInfraUsed.equals(BLACKBOX)) {
            return;
        }
        mBlackBoxPrinter.setLatencyTimer((byte) 16);
        byte[] value = {(byte) 27, (byte) 33, 0};
        value[2] |= 0x01;
        mBlackBoxPrinter.write(value);
    }

    /**
     * On a handheld the line joins receiptLines. On the Black Box and the Table Top's port it sleeps
     * 400 ms per line on the calling thread while holding the device lock. Ten lines take about
     * 4 s, and print waits for the lock meanwhile.
     */
    protected void writeLine(String data) {
        if (mInfraUsed.equals(HANDHELD)) {
            receiptLines.add(data);
            return;
        }
        boolean tableTop = mInfraUsed.equals(TABLE_TOP);
        Object lock = tableTop ? mPrinterPort : mBlackBoxPrinter;
        if (lock == null) {
            showToast("Printer is not open");
            return;
        }
        synchronized (lock) {
            if (tableTop ? !mPrinterPort.isOpen() : !mBlackBoxPrinter.isOpen()) {
                Log.e("ftdi", "onClickWrite : Device is not open");
                showToast("Printer is not open");
                return;
            }

            byte[] writeBytes;
            writeBytes = data.getBytes();
            if (tableTop) {
                mPrinterPort.setAndSend(writeBytes);
            } else {
                mBlackBoxPrinter.write(writeBytes, writeBytes.length);
            }
            // The pause follows the line: the port's writer holds one buffer, which the next send
            // would replace before it goes out.
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void printWithHandheld(String slipKey, List<String> allSummaries) {
        // Prints only with the handheld infrastructure and the integrated printer, and only when
        // it is connected; in any other case it returns without a message.
        if (!mDataExists) {
            showToast("No data to print");
            return;
        }

        if (mInfraUsed.equals(HANDHELD) && mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
            if (mHandheldPrinter != null && mHandheldPrinter.isConnected()) {
                mHandheldPrinter.printSummaryReport(slipKey, allSummaries);
            }
        }
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Black Box is not closed here; onDestroy closes it and unregisters its receiver.
        if (mInfraUsed.equals(TABLE_TOP)) {
            if (mPrinterPort != null) {
                mPrinterPort.closePort();
                mPrinterPort = null;
            }
        } else if (mInfraUsed.equals(HANDHELD)) {
            if (mHandheldPrinter != null && mHandheldPrinter.isConnected()) {
                mHandheldPrinter.disconnect();
                // Clearing the field after disconnecting keeps onDestroy's check from
                // disconnecting the same printer again.
                mHandheldPrinter = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInfraUsed.equals(BLACKBOX) && !mPrinterUsed.equals(EVEREST_INTEGRATED_PRINTER)) {
            try {
                if (mReceiverRegistered) {
                    requireActivity().unregisterReceiver(mUsbReceiver);
                    mReceiverRegistered = false;
                }
                closeDevice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mInfraUsed.equals(HANDHELD)) {
            if (mHandheldPrinter != null && mHandheldPrinter.isConnected()) {
                mHandheldPrinter.disconnect();
                mHandheldPrinter = null;
            }
        }
    }

    private void closeDevice() {
        if(mBlackBoxPrinter != null) {
            mBlackBoxPrinter.close();
        }
    }
}

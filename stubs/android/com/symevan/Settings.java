// Stand-in for the handheld SDK's com.symevan.Settings (the SDK is served by no registry): the
// handheld's device commands. Queries go to the card reader's MCU through the handler's serial link;
// printed text is appended to the pos-printer device of the devices folder (see
// dodla.devices.DeviceFiles). The stand-in handheld has no fingerprint module and no contactless
// reader: their commands answer nothing.
package com.symevan;

import android.util.Log;

import com.symevan.emv.EMVHandler;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import dodla.devices.DeviceFiles;

public class Settings {
    private static final String TAG = "Settings";
    public static final int SLOT_NFC = 3;
    /** The stand-in MCU's command asking for its firmware version (answered in ASCII). */
    private static final String CMD_VERSION = "0101";

    private static Settings instance;

    private SwipeHandler handler;
    private final DeviceFiles printer = new DeviceFiles("pos-printer");
    private final StringBuilder page = new StringBuilder();
    private boolean poweredOn = false;
    private volatile boolean printing = false;

    private Settings(SwipeHandler handler) {
        this.handler = handler;
    }

    /** One instance, bound to the handler of the latest call, until onDestroy. */
    public static synchronized Settings getInstance(SwipeHandler handler) {
        if (instance == null) {
            instance = new Settings(handler);
        } else {
            instance.handler = handler;
        }
        return instance;
    }

    public synchronized void mPosPowerOn() {
        poweredOn = true;
    }

    public synchronized void mPosPowerOff() {
        poweredOn = false;
    }

    /** The MCU's firmware version, null when it does not answer. */
    public String readVersion() {
        if (!(handler instanceof EMVHandler)) {
            return null;
        }
        String reply = ((EMVHandler) handler).getDataWithCipherCode(CMD_VERSION);
        return HCBoolean.isEmpty(reply) ? null : StringUtils.covertHexToASCII(reply);
    }

    public boolean isPrinting() {
        return printing;
    }

    public synchronized void prnStrClear() {
        page.setLength(0);
    }

    /** Adds the text to the page as one paragraph. */
    public synchronized void prnStr(String text) {
        page.append(text);
        if (!text.endsWith("\n")) {
            page.append('\n');
        }
    }

    public void prnStr(String text, PrnStrFormat format) {
        prnStr(text);
    }

    /** Prints the page and clears it: 0 when printed, -1 when powered off or the printer failed. */
    public int prnStart() {
        byte[] text;
        synchronized (this) {
            if (!poweredOn) {
                return -1;
            }
            text = page.toString().getBytes(StandardCharsets.UTF_8);
            page.setLength(0);
            printing = true;
        }
        try {
            printer.write(text, 0, text.length);
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "prnStart", e);
            return -1;
        } finally {
            printing = false;
        }
    }

    public void onDestroy() {
        synchronized (Settings.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void mPosFingerprintInit() {
    }

    /** No fingerprint module: no command to send. */
    public String mPosFingerprintGetImg() {
        return null;
    }

    public void mPosFingerprintUploadImg() {
    }

    public String mPosFingerprintUploadImg(String packet) {
        return null;
    }

    public boolean mPosFingerprintConfig(int flags) {
        return false;
    }

    public String analysis2(String data) {
        return null;
    }

    /** No contactless reader: no reply. */
    public String getDataWithAPDUForStr(int slot, String apdu) {
        return null;
    }
}

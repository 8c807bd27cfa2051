/*
 * Runs a contactless EMV transaction through a native kernel and reports the outcome to registered
 * listeners. kernelInit must come first: it stores the amount and installs the callback that
 * carries each kernel APDU to the reader's NFC slot through Settings. process then feeds the
 * amount to the kernel, runs the card flow, and collects the ICC field data, result code, balance
 * and track 2 details into a map for the listeners. transResult keeps the last kernel result for
 * callers. A single shared instance is used until onDestroy drops it.
 */
package com.symevan.emv.nfc;

import android.content.Context;
import android.util.Log;

import com.android.citic.lib.utils.ISOUtil;
import com.android.citic.lib.utils.StringUtil;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.emv.TransConstants;
import com.symevan.emv.TransListener;
import com.symevan.utils.Base16EnDecoder;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.android.emvl2test.activity.EmvCoreJNI;
import mobile.android.emvl2test.activity.TransAPDU;

public class NFCEmvHandler extends SwipeHandler {
    private static NFCEmvHandler instance;

    private static String TAG = NFCEmvHandler.class.getSimpleName();

    private List<TransListener> listeners = new ArrayList<TransListener>();
    private EmvCoreJNI emvCore;

    private Settings _settings;
    private String transAmt = "0";
    private int transResult = TransConstants.NFC_INIT;

    public NFCEmvHandler(Context context) {
        super(context);
        _settings = Settings.getInstance(this);
        emvCore = new EmvCoreJNI();
    }

    /**
     * Lazily creates the one shared handler; while an instance exists, the context passed on later
     * calls is ignored.
     */
    public static NFCEmvHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (NFCEmvHandler.class) {
                if (instance == null) {
                    instance = new NFCEmvHandler(context);
                }
            }
        }

        return instance;
    }

    public String getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(String transAmt) {
        this.transAmt = transAmt;
    }

    public void addTransListener(TransListener listener) {
        listeners.add(listener);
    }

    public void removeTransListener(TransListener listener) {
        listeners.remove(listener);
    }

    public int getTransResult() {
        return transResult;
    }

    public void setTransResult(int transResult) {
        this.transResult = transResult;
    }

    public void kernelInit(String amt) {
        setTransAmt(amt);

        // The path returned here is captured by the callback below and handed to the kernel
        // through onGetDataPath.
        final String path = emvCore.exists();

        emvCore.addTransMethod(new TransAPDU() {
            public byte[] onTransmitApdu(byte[] commandApdu) {
                // The command goes to the NFC slot as a hex string and the reply comes back as
                // hex; a null reply is passed to the kernel as null.
                String resp = _settings.getDataWithAPDUForStr(Settings.SLOT_NFC, StringUtils.convertBytesToHex(commandApdu));
                if (resp == null)
                    return null;

                // Drops the first four hex characters of the reply and decodes the rest, so a
                // 12-character reply yields 8 hex characters and a 4-byte result.
                byte[] result = new byte[resp.substring(4).length() / 2];
                System.arraycopy(Base16EnDecoder.Decode(resp.substring(4)), 0, result, 0, resp.substring(4).length() / 2);
                return result;
            }

            @Override
            public String onGetDataPath() {
                return path;
            }
        });

        try {
            // Holds the calling thread for 100 ms after the callback is registered; an interrupt
            // only prints the stack trace and returns early.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int process() {
        // Reset first, so a run where the kernel fails leaves NFC_INIT rather than the previous
        // outcome.
        setTransResult(TransConstants.NFC_INIT);

        // 根据金额初始化
        emvCore.EmvQTransParamInit(ISOUtil.zeropad(getTransAmt(), 12));

        // 调EMV内核，进入卡片交易流程
        byte[] result = new byte[1], balance = new byte[6], touchCard = new byte[1];
        // The kernel fills the six balance bytes and the one-byte result; only a return of 0 leads
        // to the field collection and the success callback.
        final int iRet = emvCore.EmvQTrans(balance, result, touchCard);
        Map<String, Object> params = new HashMap<String, Object>();
        if (iRet == 0) {
            // 获取55域数据
            int[] tags = new int[]{0x9F26, 0x9F27, 0x9F10, 0x9F37, 0x9F36, 0x95, 0x9A, 0x9C, 0x9F02, 0x5F2A, 0x82, 0x9F1A,
                    0x9F03, 0x9F33, 0x9F34, 0x9F35, 0x9F1E, 0x84, 0x9F09, 0x9F41, 0x9F63};
            // Reads the listed tags as one hex string, upper-cased, for the ICC data entry.
            String _55Field = emvCore.getIcField(tags).toUpperCase();
            params.put(TransConstants.CARD_55FIELD, _55Field);
            // The byte is stored unsigned, so 0x40 is stored as 64 and 0x80 as 128.
            setTransResult(result[0] & 0xFF);
            // The map gets the signed byte, so an online result of 0x80 appears there as -128,
            // while transResult holds 128.
            params.put(TransConstants.TRANS_RESULT, result[0]);
            params.put(TransConstants.CARD_TYPE, TransConstants.SWIPE_NFC);
            // Track 2 is read only for online or offline approval; a decline just logs, and any
            // other value adds nothing more to the map.
            if (result[0] == (byte) 0x80 || result[0] == (byte) 0x40) {
                // 交易授权
                if (result[0] == (byte) 0x40) {
                    // 脱机消费,不必再联机
                    Log.d(TAG, "Transaction approval\n" + "available balance:"
                            + StringUtil.TwoWei(ISOUtil.hexString(balance)));
                    // The six balance bytes become a 12-character hex string before TwoWei formats
                    // it.
                    params.put(TransConstants.CARD_BALANCE, StringUtil.TwoWei(ISOUtil.hexString(balance)));
                } else {
                    Log.d(TAG, "Please take the card, online consumption.");
                }
                // 默认获取Track2
                int[] track2Tag = new int[]{0x57};
                String track2 = emvCore.getIcField(track2Tag);
                // Needs more than four characters, since the first four are stripped before
                // parsing.
                if (track2 != null && track2.length() > 4) {
                    // 去掉返回数据的前4个字符
                    track2 = track2.substring(4);
                    // The length counts hex characters after the four are removed.
                    params.put(TransConstants.CARD_TRACK2LEN, track2.length());
                    params.put(TransConstants.CARD_TRACK2, track2);
                    // "D" separates the account number from the expiry; indexOf > 0 skips both
                    // when there is no separator or it is the first character. For
                    // "6212345678901234D2512..." the PAN entry is "6212345678901234", unmasked,
                    // and the expiry is "2512".
                    if (track2.indexOf("D") > 0) {
                        String maskedPAN = track2.substring(0, track2.indexOf("D"));
                        String expliryDate = track2.substring(track2.indexOf("D") + 1, track2.indexOf("D") + 5);
                        params.put(TransConstants.CARD_MASKEDPAN, maskedPAN);
                        params.put(TransConstants.CARD_EXPIRYDATE, expliryDate);
                    }
                }
            } else if (result[0] == 0x00) {
                // 当返回值是0时表示交易拒绝
                Log.d(TAG, "The transaction is rejected");
            }
            // Listeners get true whenever the kernel returned 0, declines included; the result
            // entry tells the cases apart.
            for (TransListener listener : listeners)
                listener.onTransCompleted(true, params);

            return TransConstants.TRANS_OK;
        }

        // On kernel failure, listeners receive false with an empty map.
        for (TransListener listener : listeners)
            listener.onTransCompleted(false, params);

        return TransConstants.TRANS_ERROR;
    }

    /**
     * Returns the fields upper-cased, or null when the kernel gives an empty value.
     */
    public String getIcField(int[] tags) {
        String ic = emvCore.getIcField(tags);
        if (!HCBoolean.isEmpty(ic))
            return ic.toUpperCase().toUpperCase();
        return null;
    }

    /**
     * Same track 2 parsing as process: null if the field is empty, too short, or has no "D" after
     * its first character.
     */
    public String getMaskedPAN() {
        int[] track2Tag = new int[]{0x57};
        String track2 = emvCore.getIcField(track2Tag);
        if (!HCBoolean.isEmpty(track2) && track2.length() > 4) {
            track2 = track2.substring(4);
            if (track2.indexOf("D") > 0)
                return track2.substring(0, track2.indexOf("D"));
        }
        return null;
    }

    public String getExpiryDate() {
        int[] track2Tag = new int[]{0x57};
        String track2 = emvCore.getIcField(track2Tag);
        if (!HCBoolean.isEmpty(track2) && track2.length() > 4) {
            track2 = track2.substring(4);
            if (track2.indexOf("D") > 0)
                return track2.substring(track2.indexOf("D") + 1, track2.indexOf("D") + 5);
        }
        return null;
    }

    /**
     * Unlike process and the two getters above, this returns track 2 with its first four
     * characters kept.
     */
    public String getTrack2() {
        int[] track2Tag = new int[]{0x57};
        String track2 = emvCore.getIcField(track2Tag);
        if (!HCBoolean.isEmpty(track2)) {
            return track2.toUpperCase();
        }
        return null;
    }

    /**
     * Only clears the shared reference; the next getInstance builds a new handler with a new
     * kernel object.
     */
    public void onDestroy() {
        instance = null;
    }
}

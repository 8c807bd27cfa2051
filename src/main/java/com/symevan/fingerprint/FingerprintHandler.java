/*
 * Drives a fingerprint reader on two device types and passes captured images to
 * FingerprintListeners. When the build string starts with PS118, the handler switches to Z90 and
 * registers itself as a swipe listener, so device data arrives through onParseData. On Z91 it
 * opens the SDK through SmartPosJni and sends commands through a FingerprintWriter. That writer's
 * replies return through onCallBackData: a capture status (0x71) starts a 40-chunk upload, and
 * each chunk reply (0x0A) is appended until the image is complete. On Z90, frames are collected
 * between getImage and an end flag. bufferdata1, isupImage and fpCount hold the capture state
 * shared by these paths.
 */
package com.symevan.fingerprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.symevan.Constants;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.mpos.MposHandler;
import com.symevan.utils.BmpUtil;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;
import com.zcs.SmartPosJni;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FingerprintHandler extends MposHandler implements SwipeListener {
    private static String LOG_TAG = FingerprintHandler.class.getSimpleName();

    private static FingerprintHandler instance;

    private Settings _setting;
    private String posModel = "Z91";
    private SmartPosJni posJNI;
    private List<FingerprintListener> listeners = new CopyOnWriteArrayList<FingerprintListener>();
    private Bitmap bitmap;
    private StringBuffer bufferdata1 = new StringBuffer();
    private boolean isupImage = false;
    private int fpTotal = 40;
    private int fpCount = 0;

    private FingerprintWriter fwriter;

    private Context _context;

    /**
     * Returns the shared handler typed as MposHandler.
     */
    public static MposHandler getInstance(Context context) {
        return getInstance_2(context);
    }

    public FingerprintHandler(Context context) {
        super(context);
        String buildVersion = Build.DISPLAY;
        _setting = Settings.getInstance(this);
        // On PS118 builds the model becomes Z90, so the Z91 block below is skipped and posJNI and
        // fwriter stay null.
        if (buildVersion.startsWith("PS118")) {
            setPosModel(Constants.POS_Z90);
            addSwipeListener(this);
            _setting.mPosFingerprintInit();
        }
        Log.d(LOG_TAG, new StringBuilder(buildVersion).append(",").append(getPosModel()).toString());

        if (getPosModel().equals(Constants.POS_Z91)) {
            posJNI = new SmartPosJni();
            // fwriter exists only when the SDK opens with 0; otherwise the Z91 getImage and
            // uploadImage send nothing.
            if (init()) {
                // init success
                fwriter = new FingerprintWriter(this, posJNI);
            }
        }
        this._context = context;
    }

    /**
     * Lazily creates the one shared handler; later contexts are ignored while it exists.
     */
    public static FingerprintHandler getInstance_2(Context context) {
        if (instance == null) {
            synchronized (FingerprintHandler.class) {
                if (instance == null) {
                    instance = new FingerprintHandler(context);
                }
            }
        }

        return instance;
    }

    public void addFignerprintListener(FingerprintListener listener) {
        listeners.add(listener);
    }

    public void removeFignerprintListener(FingerprintListener listener) {
        listeners.remove(listener);
    }

    private boolean init() {
        // SDK初始化
        int nRet = posJNI.sdkFingerOpen();
        if (isShowLog())
            Log.d(LOG_TAG, "init nRet:" + nRet);
        if (nRet == 0) {
            // init success
            return true;
        }
        return false;
    }

    public void enrollment() {
        getPosModel().equals(Constants.POS_Z90);
    }

    @Override
    public void onCardDetect(CardDetected cardDetected) {

    }

    public List<Integer> getEnrolledFingerprints() {
        return new ArrayList<Integer>();
    }

    public boolean hasEnrolledFingerprints(int groupId) {
        return false;
    }

    /**
     * progress packs two 4-bit values: the low nibble and bits 8 to 11. For 0x0305, progressNumber
     * is 5 and completeProgress is 3. They reach the listener's fingerprintId and progress
     * parameters, with enrollmentResult passed as groupId.
     */
    public void onEnrollmentProgress(int enrollmentResult, int progress) {
        int progressNumber = progress & 0xf;
        int completeProgress = progress >> 8 & 0xf;
        for (FingerprintListener listener : listeners)
            listener.onEnrollmentProgress(enrollmentResult, progressNumber, completeProgress);
    }

    public void cancelEnrollment() {

    }

    public void remove(int fingerprintId) {

    }

    public void authenticate() {

    }

    public void cancelAuthentication() {

    }

    @Override
    public void onDestroy() {
        // Clears the shared reference, closes the SDK on Z91, and stops any Z90 frame collection
        // in progress.
        instance = null;
        if (getPosModel().equals(Constants.POS_Z91)) {
            if (!HCBoolean.isEmpty(posJNI))
                posJNI.sdkFingerClose();
        }
        isupImage = false;
    }

    // 获取指纹图片
    public void getImage() {
        if (getPosModel().equals(Constants.POS_Z91)) {
            String bufferdata = "";
            // Z91: the capture command built by Settings is sent with the small receive buffer;
            // its reply comes back to onCallBackData with code 0x71.
            bufferdata = _setting.mPosFingerprintGetImg();
            if (!HCBoolean.isEmpty(fwriter))
                this.fwriter.send(new String[]{bufferdata,}, false);
        } else {
            String flags = _setting.mPosFingerprintGetImg();
            // Z90: an empty reply ends the capture at once, and listeners receive that value with
            // no image.
            if (HCBoolean.isEmpty(flags)) {
                for (FingerprintListener listener : listeners)
                    listener.onGetImageComplete(flags, null);
                return;
            }
            // Clears old data and turns on collection in onParseData before asking the device to
            // upload.
            bufferdata1.setLength(0);
            isupImage = true;
            _setting.mPosFingerprintUploadImg();
        }
    }

    /** 上送指纹数据 */
    private void uploadImage() {
        // Resets the counter so that the 0x0A replies count from 1 up to fpTotal.
        bufferdata1.setLength(0);
        fpCount = 0;
        String bufferdata = "";
        String[] cmd = new String[fpTotal];
        for (int i = 0; i < fpTotal; i++) {
            // Each request carries its chunk index as two lowercase hex digits: 0 gives "00", 10
            // gives "0a", 39 gives "27".
            bufferdata = _setting.mPosFingerprintUploadImg(toHexString(i));
            cmd[i] = bufferdata;
        }
        if (!HCBoolean.isEmpty(fwriter))
            this.fwriter.send(cmd, true);
    }

    public boolean config(int flags) {
        return _setting.mPosFingerprintConfig(flags);
    }

    private String toHexString(int keyCode) {
        // Pads values below 16 to two digits; the indexes used here run only from 0 to 39.
        if (keyCode < 16) {
            return "0" + Integer.toHexString(keyCode);
        }
        return Integer.toHexString(keyCode);
    }

    /**
     * Writes the buffer as an 8-bit BMP at the given path and decodes it from that file. On any
     * exception the trace is printed and the previously decoded bitmap, or null, is returned.
     */
    public Bitmap generateBmp(byte[] buff, String finger_image_path) {
        try {
            BmpUtil b = new BmpUtil();
            b.getBmpWith8(buff, finger_image_path);
            FileInputStream fis = new FileInputStream(finger_image_path);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onParseData(SwipeEvent swipeEvent) {
        String data = swipeEvent.getValue();
        if (isupImage) {
            // The first two characters of the parsed frame are a flag: "02" adds data and more is
            // expected, "08" adds the final data, and other flags are ignored.
            String flag = _setting.analysis2(data);
            if ("02".equals(flag.subSequence(0, 2))) {
                bufferdata1.append(flag.substring(2));
            } else if ("08".equals(flag.subSequence(0, 2))) {
                bufferdata1.append(flag.substring(2));
                this.isupImage = false;
                // Each hex character becomes one byte by appending "0" as the low nibble, so "A"
                // gives 0xA0. The buffer therefore has one byte per collected character.
                byte[] buff = new byte[bufferdata1.length()];
                int j = 0;
                for (int i = 0; i < bufferdata1.length(); i++) {
                    buff[j] = (byte) Integer.parseInt(bufferdata1.substring(i, i + 1) + "0", 16);
                    j++;
                }
                for (FingerprintListener listener : listeners)
                    listener.onGetImageComplete("00", buff);
            }
        }
    }

    /** 指令回调 */
    public void onCallBackData(byte cmd, String value) {
        // The writer passes the tenth command byte as cmd, or 0xFF when no reply arrived.
        if (cmd == 0x71) {
            // 获取指纹图像
            if (isShowLog())
                Log.d(LOG_TAG, value);
            String data = "";
            if (!HCBoolean.isEmpty(value)) {
                // The status is the tenth reply byte, hex characters 18 and 19; only "00" goes on
                // to the chunk upload.
                data = value.substring(18, 20);
                if (data.equals("00")) { // success
                    this.uploadImage();
                } else {
                    for (FingerprintListener listener : listeners)
                        listener.onGetImageComplete(data, null);
                }
            }
        } else if (cmd == 0x0A) {
            // 上传数据包
            fpCount++;
            String data = parseFPData(value);
            if (isShowLog())
                Log.d(LOG_TAG, "fpCount:" + fpCount);
            // Listeners are told only when the fpTotal-th chunk arrives; if fewer replies come, no
            // image is delivered.
            if (fpCount == fpTotal) {
                bufferdata1.append(data);
                for (FingerprintListener listener : listeners)
                    listener.onGetImageComplete("00",
                            StringUtils.convertHexToBytes(bufferdata1.toString()));
            } else
                bufferdata1.append(data);
        } else if (cmd == (byte) 0xFF) {
            // 0xFF marks a failed receive in the writer, and listeners get "FF" with no image.
            for (FingerprintListener listener : listeners)
                listener.onGetImageComplete("FF", null);
        }

    }

    private String parseFPData(String value) {
        // Takes 4608 hex characters (2304 bytes) after a 9-byte header. Forty chunks give 92160
        // bytes in all.
        return value.substring(18, 4626);
    }

    @Override
    public void onConnected(SwipeEvent swipeEvent) {

    }

    @Override
    public void onDisconnected(SwipeEvent swipeEvent) {

    }

    @Override
    public void onPrintStatus(PrintStatus status) {

    }

    @Override
    public void onEmvStatus(EmvStatus status) {

    }
}

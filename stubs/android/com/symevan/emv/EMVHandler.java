// Stand-in for the handheld SDK's com.symevan.emv.EMVHandler (the SDK is served by no registry; the
// first commit holds its subclasses MposHandler and SppHandler): the link to the card reader's MCU,
// which the subclasses implement. The stand-in has no EMV kernel, so no contact transaction runs.
package com.symevan.emv;

import android.content.Context;

import com.symevan.Constants;
import com.symevan.SwipeHandler;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PrintStatus;

public abstract class EMVHandler extends SwipeHandler {
    private boolean prnText = false;
    private boolean imageOK = false;
    private boolean highSpeed = true;

    public EMVHandler(Context context) {
        super(context);
    }

    public abstract void addSwipeListener(SwipeListener swipeListener);

    public abstract void removeSwipeListener(SwipeListener swipeListener);

    public abstract int getRetryCount();

    public abstract void setRetryCount(int retryCount);

    public abstract int getTimeout();

    public abstract void setTimeout(int timeout);

    public abstract boolean isConnected();

    public abstract boolean isPrn();

    public abstract void setPrn(boolean isPrn);

    public abstract boolean isExit();

    public abstract void setExit(boolean isExit);

    public abstract void setShowLog(boolean showFlag);

    public abstract boolean isShowLog();

    /** Called with the data of each frame the MCU sends, as hex. */
    public abstract void onParseData(String data);

    /** Sends a command, framed, to the MCU. */
    public abstract void writeCipherCode(String data);

    /** Sends a command and waits for the reply; null when none came. */
    public abstract String getDataWithCipherCode(String cmdData);

    public abstract void close();

    public String getPosModel() {
        return Constants.POS_PHONE;
    }

    public void setPrnText(boolean isPrnText) {
        this.prnText = isPrnText;
    }

    public boolean isImageOK() {
        return imageOK;
    }

    public void setImageOK(boolean imageOK) {
        this.imageOK = imageOK;
    }

    public boolean isHighSpeed() {
        return highSpeed;
    }

    public void setHighSpeed(boolean highSpeed) {
        this.highSpeed = highSpeed;
    }

    public void onCardDected(CardDetected cardDetected) {
    }

    public void printStatusCallBack(PrintStatus status) {
    }

    /** The key mode the MCU reports, "" when it does not answer. */
    public String mPoscheckConfig() {
        String reply = getDataWithCipherCode("0903");
        return reply != null ? reply : "";
    }

    /** Without an EMV kernel the contact transaction fails at once. */
    @Override
    public int process() {
        return TransConstants.TRANS_ERROR;
    }

    /** No contact transaction ever runs without an EMV kernel. */
    public boolean isRunning() {
        return false;
    }

    public void cancel() {
    }

    public void resetKernel() {
    }
}

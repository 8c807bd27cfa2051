// Stand-in for the native EMV L2 kernel's callback mobile.android.emvl2test.activity.TransAPDU
// (served by no registry).
package mobile.android.emvl2test.activity;

public interface TransAPDU {
    byte[] onTransmitApdu(byte[] commandApdu);

    String onGetDataPath();
}

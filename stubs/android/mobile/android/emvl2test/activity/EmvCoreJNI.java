// Stand-in for the native EMV L2 kernel mobile.android.emvl2test.activity.EmvCoreJNI (JNI, served by
// no registry). The stand-in handheld has no kernel: transactions fail and no card field is read.
package mobile.android.emvl2test.activity;

public class EmvCoreJNI {
    private static final int NO_KERNEL = -1;

    /** The kernel's data folder; none without a kernel. */
    public String exists() {
        return null;
    }

    public void addTransMethod(TransAPDU transAPDU) {
    }

    public void EmvQTransParamInit(String amount) {
    }

    public int EmvQTrans(byte[] balance, byte[] result, byte[] touchCard) {
        return NO_KERNEL;
    }

    public String getIcField(int[] tags) {
        return null;
    }
}

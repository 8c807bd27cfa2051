/*
 * Holds one serial read: the port name, the byte count and a private copy of exactly that many
 * bytes.
 */
package ssg.dodladairy1.everest;

public class PortData{

    private final String mPortName;
    private final int mNoOfBytesRead;
    private byte[] mData;


    public PortData(String portName, int noOfBytesRead, byte[] data) {
        mPortName = portName;
        mNoOfBytesRead = noOfBytesRead;
        mData = new byte[noOfBytesRead];
        // Trims the read buffer; e.g. size 5 from a 512-byte buffer keeps five bytes.
        System.arraycopy(data, 0, mData, 0, noOfBytesRead);
    }

    public String getPortName() {
        return mPortName;
    }

    public int getNoOfBytesRead() {
        return mNoOfBytesRead;
    }

    public byte[] getData() {
        return mData;
    }
}

package ssg.dodladairy1;

import tw.com.prolific.pl2303multilib.PL2303MultiLib;

/**
 * The settings one PL2303 port is opened with: port 0 (scale) with mBaudrate, 9600 unless chosen,
 * the analyzer and printer ports with mBaudrate1, 1200 as the printer is always set up; 8 data
 * bits, 1 stop bit, no parity, no flow control.
 */
public class UARTSettingInfo {
    public int iPortIndex = 0;
    public PL2303MultiLib.BaudRate mBaudrate = PL2303MultiLib.BaudRate.B9600;
    public PL2303MultiLib.BaudRate mBaudrate1 = PL2303MultiLib.BaudRate.B1200;
    public PL2303MultiLib.DataBits mDataBits = PL2303MultiLib.DataBits.D8;
    public PL2303MultiLib.StopBits mStopBits = PL2303MultiLib.StopBits.S1;
    public PL2303MultiLib.Parity mParity = PL2303MultiLib.Parity.NONE;
    public PL2303MultiLib.FlowControl mFlowControl = PL2303MultiLib.FlowControl.OFF;
}

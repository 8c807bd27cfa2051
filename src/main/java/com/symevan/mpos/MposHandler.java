/*
 * Drives a card reader and printer over a serial port. connect opens the port, starts reader and
 * writer threads, and probes the device version at the fast baud rate; if no version comes back it
 * falls back to 115200 and reconnects. Commands go out either framed, with a start byte, a
 * two-byte length and an XOR checksum, or raw; the getDataWith* methods clear the last reply,
 * send, then poll until the reader thread stores a reply through onParseData and setLast.
 * onParseData turns each hex message into card, print or EMV events for every registered
 * SwipeListener, or, after a "0204" command, into magnetic-track fields exposed by getters.
 * Key-mode status is cached in SharedPreferences, and one shared instance lives until close clears
 * it.
 */
package com.symevan.mpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.symevan.Constants;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PosModel;
import com.symevan.enums.PrintStatus;
import com.symevan.serialport.SerialPort;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.StringUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 与读卡器进行交互的串口类
 */
public class MposHandler extends EMVHandler {
	private static final String TAG = "TTLHandler";
	private static MposHandler instance;
	/**
	 * A copy-on-write list lets listeners be added or removed while the reader thread is looping
	 * over it in onParseData, without a ConcurrentModificationException.
	 */
	private List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();
	/**
	 * The send loops make retryCount + 1 attempts, so the default of 1 gives two tries.
	 */
	private int retryCount = 1;// 默认重试1次
	/**
	 * Seconds each attempt waits for a reply; connect lowers it to 1 during the high-speed probe
	 * and restores 3 on fallback.
	 */
	private int timeout = 3;// 默认3秒
	/**
	 * Poll interval in milliseconds, also the step added to the elapsed counter; with timeout 3
	 * and cmdTime 3 one attempt polls up to 3000 / 3 = 1000 times.
	 */
	private int cmdTime = 3;
	/**
	 * Written by the reader thread through setLast and polled by the sending thread, so it is
	 * volatile.
	 */
	private volatile String lastResponse = null;
	private boolean connected = false;

	private SerialPort serialPort;
	private SerialReader reader;
	private TransparentSerialReader transparentReader;
	private SerialWriter writer;

	/**
	 * When set, writeCipherCode sends data without framing, and both getDataWith* methods return
	 * null right after sending instead of waiting for a reply.
	 */
	private boolean isPrn = false;
	private boolean isExit = true;
	private boolean showFlag = false;
	/**
	 * Filled in the constructor with the hex form of the bytes of "ESC"; a message exactly equal
	 * to it sets the exit flag in onParseData.
	 */
	private String prnFlag = "";

	private SharedPreferences _preferences = null;

	/**
	 * Device messages are hex strings. The card codes and the lack-paper code are matched exactly,
	 * while the print-exit, image and EMV codes are matched as suffixes of a longer message.
	 */
	private String IC_IN = "49";
	private String IC_OUT = "4f";
	private String MAG_SWIPE = "4d";
	private String PRINT_EXIT = "45584954205052494e54";
	private String PRINT_IMAG = "4249544d4150204f4b";
	private String PRINT_LACK_PAPER = "4e4f205041504552";
	private String EMV_OK = "49434f4b";
	private String EMV_ERR = "4943455252";

	/**
	 * Lets only one command round-trip run at a time; a second caller gets null at once instead of
	 * queueing.
	 */
	private volatile boolean isSending = false;
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _pan = "";
	private String _exp = "";
	private String _serviceCode = "";
	private String _trackRandom = "";
	private String cardHolder;
	/**
	 * Set when the command sent is "0204"; while true, replies that match no card or print code go
	 * to checkValueForMag instead of EMV or listener dispatch.
	 */
	private boolean isReadMag = false;
	private String posModel = "Z91";
	private boolean isPrnText = false;
	public boolean isTransparent = false;
	/**
	 * Chooses 230400 or 115200 baud in the constructors, and decides whether connect probes first
	 * or goes straight to reConnect.
	 */
	private boolean highSpeed = true;

	// 串口相关参数，默认使用230400
	private String devName;
	private int baudrate;
	private boolean imageOK = false;

	/**
	 * Mode keys accepted by mPosmodifyConfig; each selects a different pair of commands.
	 */
	public static String MPOS_PLAIN_STATE = "Mpos_Plain_state";
	public static String MPOS_UNIONPAY_STATE = "Mpos_UnionPay_state";
	public static String MPOS_DUKPT_STATE = "Mpos_dukpt_state";
	public static String MPOS_BPOS_STATE = "Mpos_BPos_state";
	private boolean _checkState;
	private boolean _modifyState;
	private Settings settings;

	/**
	 * Picks the model from the start of Build.DISPLAY: "PS118" means Z90 at low speed, a name
	 * starting with "V" that contains "_" means Z91, and anything else is treated as a phone. Z91
	 * opens /dev/ttyHSL1; every other model opens /dev/ttyS2.
	 */
	public MposHandler(Context mContext) {
		super(mContext);
		String displayName = Build.DISPLAY;
		if (displayName.startsWith("PS118")) {
			this.setPosModel(Constants.POS_Z90);
			this.setHighSpeed(false);
		} else if (displayName.startsWith("V") && displayName.contains("_")) {
			this.setPosModel(Constants.POS_Z91);
		} else {
			this.setPosModel(Constants.POS_PHONE);
		}
		Log.d(TAG, displayName + "," + this.getPosModel());
		// The key-mode flags and cached status read by mPoscheckConfig are kept in a private
		// preferences file named after TAG.
		_preferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
		if (this.getPosModel().equals(Constants.POS_Z91)) {
			devName = "/dev/ttyHSL1";
		} else {
			devName = "/dev/ttyS2";
		}

		if (this.isHighSpeed()) {
			baudrate = 230400;
		} else {
			baudrate = 115200;
		}
		// settings is used by connect to read the device version during the speed probe.
		settings = Settings.getInstance(this);
	}

	/**
	 * @deprecated 请使用 {@link MposHandler#getInstance(Context)}.
	 * @param mContext
	 * @param posModel
	 * @see MposHandler#MposHandler(Context)
	 */
	@Deprecated
	public MposHandler(Context mContext, PosModel posModel) {
		super(mContext);

		_preferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
		if (posModel.toString().equals(Constants.POS_Z91)) {
			devName = "/dev/ttyHSL1";
		} else {
			devName = "/dev/ttyS2";
		}
		this.posModel = posModel.toString();
		if (this.isHighSpeed()) {
			baudrate = 230400;
		} else {
			baudrate = 115200;
		}
		settings = Settings.getInstance(this);
	}

	/**
	 * 获取Handler的实例。
	 * 
	 * @param mContext
	 *            Context
	 * @param posModel
	 *            PosModel
	 * @return MposHandler
	 * @deprecated 请使用 {@link MposHandler#getInstance(Context)}.
	 */
	@Deprecated
	public static MposHandler getInstance(Context mContext, PosModel posModel) {
		// The first caller's arguments decide the instance; later calls return it unchanged,
		// whatever context or model they pass, until close sets instance back to null.
		if (instance == null) {
			synchronized (MposHandler.class) {
				if (instance == null) {
					instance = new MposHandler(mContext, posModel);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取Handler的实例。
	 * 
	 * @param mContext
	 *            Context
	 * @return MposHandler
	 */
	public static MposHandler getInstance(Context mContext) {
		// Same lazy creation as the deprecated overload, but the model is detected from the build
		// display name.
		if (instance == null) {
			synchronized (MposHandler.class) {
				if (instance == null) {
					instance = new MposHandler(mContext);
				}
			}
		}
		return instance;
	}

	@Override
	public void addSwipeListener(SwipeListener swipeListener) {
		this.listeners.add(swipeListener);
	}

	@Override
	public void removeSwipeListener(SwipeListener swipeListener) {
		this.listeners.remove(swipeListener);
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getCmdTime() {
		return cmdTime;
	}

	public void setCmdTime(int cmdTime) {
		this.cmdTime = cmdTime;
	}

	public String getLastResponse() {
		return lastResponse;
	}

	public void setLastResponse(String lastResponse) {
		this.lastResponse = lastResponse;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean isPrn() {
		return isPrn;
	}

	@Override
	public void setPrn(boolean isPrn) {
		this.isPrn = isPrn;
	}

	@Override
	public boolean isExit() {
		return isExit;
	}

	@Override
	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	@Override
	public void setShowLog(boolean showFlag) {
		this.showFlag = showFlag;
	}

	@Override
	public boolean isShowLog() {
		return showFlag;
	}

	@Override
	public String getPosModel() {
		return posModel;
	}

	public void setPosModel(String posModel) {
		this.posModel = posModel;
	}

	public boolean isPrnText() {
		return isPrnText;
	}

	@Override
	public void setPrnText(boolean isPrnText) {
		this.isPrnText = isPrnText;
	}

	@Override
	public boolean isImageOK() {
		return imageOK;
	}

	@Override
	public void setImageOK(boolean imageOK) {
		this.imageOK = imageOK;
	}

	@Override
	public boolean isHighSpeed() {
		return highSpeed;
	}

	@Override
	public void setHighSpeed(boolean highSpeed) {
		this.highSpeed = highSpeed;
	}

	/**
	 * 设置TTL设备参数。
	 * 
	 * @param devName
	 *            设备节点
	 * @param baudrate
	 *            通信速率，这里230400波特率。<br/>
	 *            Z91：/dev/ttyHSL1，<br/>
	 *            Z90：/dev/ttyS2，
	 *            <p>
	 *            注意：Z90使用低速。
	 */
	public void setParameters(String devName, int baudrate) {
		// Only stores the values; they take effect the next time connect or reConnect opens the
		// port, and a failed high-speed probe can still overwrite baudrate with 115200.
		this.devName = devName;
		this.baudrate = baudrate;
	}

	public int getBaudrate() {
		return baudrate;
	}

	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	/**
	 * 进入透传模式，成功返回true。
	 * 
	 */
	public boolean setTransparentMode() {
		// Sends the command through the raw path and accepts only a reply of exactly "00". On
		// success it stops the normal reader and starts a TransparentSerialReader on the same
		// input stream, so connect must have opened serialPort first. A null reply, caused by
		// busy, disconnected or timed-out sends, returns false and leaves the mode unchanged.
		boolean ret = false;
		String data = getDataWithTransparentCode("02 00 03 25 05 00 23");
		if ("00".equals(data)) {
			isTransparent = true;
			try {
				if (reader != null)
					reader.stop();
			} catch (Exception e) {
			}
			transparentReader = new TransparentSerialReader(this,
					serialPort.getInputStream());
			transparentReader.start();
			if (this.isShowLog() && this.isConnected()) {
				Log.d(TAG, "Enter transparent mode success");
			}
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * 开始连接读卡器。
	 * <p>
	 * 内部初始化启用线程，勿使用UI线程连接。
	 */
	public synchronized boolean connect() {
		// At low speed there is no probe: reConnect opens the port and reports the connection
		// after 100 ms.
		if (!this.isHighSpeed()) {
			Log.d(TAG, "start with 01speed");
			reConnect();
			return true;
		}

		try {
			serialPort = new SerialPort(new File(devName), baudrate, 0);
			reader = new SerialReader(this, serialPort.getInputStream());
			reader.start();
			writer = new SerialWriter(this, serialPort.getOutputStream());
			writer.start();
			// The probe runs on its own thread, so connect returns true before the speed is known;
			// listeners learn the outcome through onConnected.
			new Thread(new Runnable() {

				public void run() {
					try {
						Log.d(TAG, "start with 02speed");
						Thread.sleep(100);
						// Connected is set before the version read because write and the
						// getDataWith* loops do nothing while isConnected is false; the 1-second
						// timeout keeps a silent high-speed attempt short.
						MposHandler.this.setTimeout(1);
						MposHandler.this.setConnected(true);
						String deviceVersion = settings.readVersion();
						Log.d(TAG, "ver:" + deviceVersion);
						// An empty version means no answer at the fast rate. Reader, writer and
						// port are torn down, the baud rate drops to 115200, and connected is
						// cleared so that reConnect's onConnected will fire. Low speed and the
						// 3-second timeout are then recorded.
						if (HCBoolean.isEmpty(deviceVersion)) {
							// 高速无响应，回退到低速重新连接
							reader.stop();
							reader = null;
							writer.stop();
							writer = null;
							serialPort.close();
							serialPort = null;
							baudrate = 115200;
							Log.d(TAG, "start to 01speed");
							MposHandler.this.setConnected(false);
							reConnect();
							MposHandler.this.setHighSpeed(false);
							MposHandler.this.setTimeout(3);
						} else {
							// Cleared so that onConnected passes the already-connected guard.
							MposHandler.this.setConnected(false);
							MposHandler.this.onConnected();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			return true;
		} catch (Exception e) {
			// Only failures that happen synchronously, such as opening the port, are thrown here;
			// the probe thread handles a silent device by falling back.
			throw new IllegalArgumentException("TTL Connection Failed!", e);
		}
	}

	/**
	 * Opens the port with the current devName and baudrate, starts both I/O threads, and after a
	 * 100 ms pause reports the connection through onConnected.
	 */
	private synchronized boolean reConnect() {
		try {
			Log.d(TAG, "devName:" + devName + ",baudrate:" + baudrate);
			serialPort = new SerialPort(new File(devName), baudrate, 0);
			reader = new SerialReader(this, serialPort.getInputStream());
			reader.start();
			writer = new SerialWriter(this, serialPort.getOutputStream());
			writer.start();
			new Thread(new Runnable() {

				public void run() {
					try {
						Log.d(TAG, "start with 01speed");
						Thread.sleep(100);
						MposHandler.this.onConnected();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			return true;
		} catch (Exception e) {
			throw new IllegalArgumentException("TTL Connection Failed!", e);
		}
	}

	/**
	 * The guard stops listeners from being notified twice for the same connection.
	 */
	private void onConnected() {
		if (this.isConnected()) {
			return;
		}
		this.setConnected(true);
		for (SwipeListener swipeListener : listeners) {
			swipeListener.onConnected(new SwipeEvent(MposHandler.this,
					SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
		}
	}

	@Override
	public void onCardDected(CardDetected carddetected) {
		for (SwipeListener swipeListener : listeners) {
			swipeListener.onCardDetect(carddetected);
		}
	}

	public boolean isPowerOn() {
		return this.isConnected();
	}

	private void onDisconnected() {
		this.setConnected(false);

		for (SwipeListener swipeListener : listeners) {
			swipeListener.onDisconnected(new SwipeEvent(MposHandler.this,
					SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
		}
	}

	@Override
	public void onParseData(String data) {
		if (data.equals(prnFlag))
			setExit(true);
		this.setLast(data);
		if (!isConnected())
			return;
		if (data.equals(IC_IN)) // - 卡插入
		{
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onCardDetect(CardDetected.INSERTED);
			}
		} else if (data.equals(IC_OUT)) // - 卡拔出
		{
			// A running EMV flow is cancelled before listeners hear that the card was removed.
			if (this.isRunning()) {
				cancel();
			}
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onCardDetect(CardDetected.REMOVED);
			}
		} else if (data.equals(MAG_SWIPE))// 磁条卡 - 刷卡
		{
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onCardDetect(CardDetected.SWIPED);
			}
		} else if (data.endsWith(PRINT_EXIT)) {
			setExit(true);
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onPrintStatus(PrintStatus.EXIT);
			}
		} else if (data.endsWith(PRINT_IMAG)) {
			// An image-print status clears imageOK before listeners are told.
			this.setImageOK(false);
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onPrintStatus(PrintStatus.IMAGES);
			}
		} else if (data.equals(PRINT_LACK_PAPER)) {
			for (SwipeListener swipeListener : listeners) {
				swipeListener.onPrintStatus(PrintStatus.LACK_PAPER);
			}
		} else if (isReadMag == false) {
			if (data.endsWith(EMV_OK))// EMV IC 流程结束处理
			{
				for (SwipeListener swipeListener : listeners) {
					swipeListener.onEmvStatus(EmvStatus.OK);
				}
			} else if (data.endsWith(EMV_ERR)) {
				for (SwipeListener swipeListener : listeners) {
					swipeListener.onEmvStatus(EmvStatus.ERR);
				}
			} else {
				for (SwipeListener swipeListener : listeners) {
					swipeListener.onParseData(new SwipeEvent(MposHandler.this,
							SwipeEvent.TYPE_PARSEDATA, data));
				}
			}
		} else {
			checkValueForMag(data);
		}

	}

	@Override
	public void printStatusCallBack(PrintStatus status) {
		for (SwipeListener swipeListener : listeners) {
			swipeListener.onPrintStatus(status);
		}
	}

	@Override
	public void writeCipherCode(String data) {
		if (this.isConnected() && writer != null) {
			if (!isPrn()) {
				// 报文: 02 + 两字节长度 + 数据 + 异或校验
				data = data.replaceAll(" ", "");
				int dataLen = data.length();
				int totlelen = dataLen + 4;
				StringBuffer sb = new StringBuffer();
				sb.append("02");
				byte aa;
				aa = (byte) (dataLen / 2 / 256);
				String dataLen1 = String.valueOf(StringUtils.convertBytesToHex(new byte[] { aa }));
				aa = (byte) (dataLen / 2 % 256);
				dataLen1 += StringUtils.convertBytesToHex(new byte[] { aa });
				dataLen1 += data;
				sb.append(dataLen1);

				int sum = 0;
				for (int i = 0; i < totlelen; i += 2) {
					String s = dataLen1.substring(i, i + 2);
					if (i == 0) {
						sum = Integer.parseInt(s, 16);
					} else {
						sum ^= Integer.parseInt(s, 16);
					}
				}

				// XOR of bytes stays within 0..255, so only a single-digit result needs a leading
				// zero.
				if (Integer.toHexString(sum).length() != 1) {
					writer.send(sb.toString()
							+ Integer.toHexString(sum));
				} else {
					writer.send(sb.toString() + "0"
							+ Integer.toHexString(sum));
				}
			} else {
				// In print mode the data goes out unframed.
				writer.send(data.replaceAll(" ", ""));
			}

		}
	}

	/**
	 * Sends raw hex with spaces removed, and silently drops it when disconnected or without a
	 * writer.
	 */
	public void write(String data) {
		if (this.isConnected() && writer != null) {
			data = data.replaceAll(" ", "");
			writer.send(data);
		}
	}

	@Override
	public String getDataWithCipherCode(String cmdData) {
		// Only the check-and-set of isSending is synchronized; the later resets are plain writes
		// by the thread that owns the send.
		synchronized (this) {
			if (isSending)
				return null;// 发送中
			isSending = true;
		}
		// Each attempt returns null if disconnected, pauses 10 ms, clears the last reply, sends,
		// then polls. With retryCount 1 and timeout 3 that is at most two waits of about 3 seconds
		// each.
		int _retryCount = retryCount + 1;
		for (; _retryCount > 0; _retryCount--) {
			if (!this.isConnected()) {
				isSending = false;
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			// Clearing the reply before sending means any earlier message cannot be taken as the
			// answer to this command.
			this.setLast(null);
			if (cmdData.equals("0204")) {
				isReadMag = true;
			} else {
				isReadMag = false;
			}
			this.writeCipherCode(cmdData);
			if (this.isPrn) {
				isSending = false;
				return null;
			}
			int start = 0;
			while (this.isConnected() && this.getLast() == null
					&& start < timeout * 1000) {
				try {
					Thread.sleep(cmdTime);
				} catch (InterruptedException e) {
				}
				start += cmdTime;
			}
			// The first non-null reply ends the loop; after every attempt has timed out, getLast
			// normally returns null.
			if (getLast() != null) {
				isSending = false;
				return getLast();
			}
		}
		isSending = false;
		return getLast();
	}

	/**
	 * Same retry and poll loop as getDataWithCipherCode, but the command is sent raw through
	 * write; setTransparentMode uses it.
	 */
	public String getDataWithTransparentCode(String cmdData) {
		synchronized (this) {
			if (isSending)
				return null;// 发送中
			isSending = true;
		}
		int _retryCount = retryCount + 1;
		for (; _retryCount > 0; _retryCount--) {
			if (!this.isConnected()) {
				isSending = false;
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			this.setLast(null);
			if (cmdData.equals("0204")) {
				isReadMag = true;
			} else {
				isReadMag = false;
			}
			this.write(cmdData);
			if (this.isPrn) {
				isSending = false;
				return null;
			}
			int start = 0;
			while (this.isConnected() && this.getLast() == null
					&& start < timeout * 1000) {
				try {
					Thread.sleep(cmdTime);
				} catch (InterruptedException e) {
				}
				start += cmdTime;
			}
			if (getLast() != null) {
				isSending = false;
				return getLast();
			}
		}
		isSending = false;
		return getLast();
	}

	@Override
	public synchronized void close() {
		if (isRunning()) {
			cancel();
		}
		resetKernel();
		try {
			if (reader != null)
				reader.stop();
		} catch (Exception e) {

		}
		reader = null;
		try {
			if (transparentReader != null)
				transparentReader.stop();
		} catch (Exception e) {

		}
		transparentReader = null;
		try {
			if (writer != null)
				writer.stop();
		} catch (Exception e) {

		}
		writer = null;
		try {
			if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		} catch (Exception e) {

		}
		// Clearing the shared instance makes the next getInstance build a fresh handler with its
		// own detection and settings.
		instance = null;
		this.onDisconnected();
	}

	public void onDestroy() {
		this.close();
	}

	/**
	 * The reply is kept in memory only, and the polling loops read it through getLast. Storing
	 * null clears it, so getLast then returns null.
	 */
	public void setLast(String last) {
		lastResponse = last;
	}

	public String getLast() {
		return lastResponse;
	}

	/**
	 * Clears every track field first so the getters never mix two cards. Messages are told apart
	 * by two fixed suffixes and otherwise by a leading "01" to "07". Parsing runs inside a try
	 * whose catch discards exceptions, so a message too short for an offset stops parsing; fields
	 * set earlier remain and the rest stay empty.
	 */
	private void checkValueForMag(String values) {
		resetData();
		try {
			if (values != null) {
				int start = 0;
				int end = 0;
				String effectiveData = "";
				// Fixed layout: byte 0 (chars 0-2) selects the tracks, chars 2-18 hold the random
				// value and chars 18-66 hold track 2. Then come a length byte, the PAN of that
				// many bytes, a 3-byte service code, one skipped byte and a 4-byte expiry. For
				// "02" with length 0x10, the PAN is chars 68-100, the service code chars 100-106
				// and the expiry chars 108-116.
				if (values.endsWith("4d414745")) {
					effectiveData = values.substring(0, 2);
					_trackRandom = values.substring(2, 18);
					_track2 = values.substring(18, 66);
					if (effectiveData.equals("06")
							|| effectiveData.equals("07")) {
						// Selectors "06" and "07" also carry a fixed 56-byte track 3 in chars
						// 66-178, which pushes the PAN length byte to chars 178-180.
						_track3 = values.substring(66, 178);
						start = 178 + 2;
						end = start
								+ Integer.parseInt(values.substring(start - 2,
										start), 16) * 2;
						_pan = StringUtils.covertHexToASCII(values.substring(
								start, end));
						start = end;
						end = start + 6;
						_serviceCode = StringUtils.covertHexToASCII(values
								.substring(start, end));
						start = end + 2;
						end = start + 8;
						_exp = StringUtils.covertHexToASCII(values.substring(
								start, end));
						this.icchip();
					} else if (effectiveData.equals("03")
							|| effectiveData.equals("02")) {
						start = 66 + 2;

						end = start
								+ Integer.parseInt(values.substring(start - 2,
										start), 16) * 2;
						_pan = StringUtils.covertHexToASCII(values.substring(
								start, end));
						start = end;
						end = start + 6;
						_serviceCode = StringUtils.covertHexToASCII(values
								.substring(start, end));
						start = end + 2;
						end = start + 8;
						_exp = StringUtils.covertHexToASCII(values.substring(
								start, end));
						this.icchip();
					}

				} else if (values.endsWith("4d414752")) {
					effectiveData = values.substring(0, 2);
					if (effectiveData.equals("06")
							|| effectiveData.equals("07")) {
						start = 2;
						end = start + 2;
						int track2Index = end;
						int packetLen = Integer.parseInt(values.substring(
								start, end), 16);
						int packetMale = packetLen % 2;
						end += packetLen;
						_track2 = values.substring(track2Index, end);
						if (packetMale == 0) {
							// Track3 data
							start = end;
							end = start + 2;
							int track3Index = end;
							int track3len = Integer.parseInt(values.substring(
									start, end), 16);
							int track3Male = track3len % 2;
							end += track3len;
							_track3 = values.substring(track3Index, end);
							if (track3Male == 0) {
								start = end;
								end = start + 2;
								_pan = StringUtils.covertHexToASCII(values
										.substring(end, Integer.parseInt(
												values.substring(start, end),
												16) * 2 + end));
								start = end + Integer.parseInt(
										values.substring(start, end), 16) * 2;
								end = start + 6;
								_serviceCode = StringUtils.covertHexToASCII(values
										.substring(start, end));
								start = end + 2;
								end = start + 8;
								_exp = StringUtils.covertHexToASCII(values.substring(start, end));
								this.icchip();
							} else {
								start = end;
								end = start + 2;
								_pan = StringUtils.covertHexToASCII(values
										.substring(end + 1, Integer.parseInt(
												values.substring(start + 1, end + 1),
												16) * 2 + end + 1));
								start = end + Integer.parseInt(
										values.substring(start + 1, end + 1), 16) * 2;
								end = start + 6;
								_serviceCode = StringUtils.covertHexToASCII(values
										.substring(start + 1, end + 1));
								start = end + 2;
								end = start + 8;
								_exp = StringUtils.covertHexToASCII(values.substring(start + 1, end + 1));
								this.icchip();
							}

						} else {
							start = end;
							end = start + 2;
							int track3Index = end;
							int track3len = Integer.parseInt(values.substring(
									start + 1, end + 1), 16);
							int track3Male = track3len % 2;
							end += track3len;
							_track3 = values.substring(track3Index + 1, end + 1);
							if (track3Male == 0) {
								start = end;
								end = start + 2;
								_pan = StringUtils.covertHexToASCII(values
										.substring(
												end + 1,
												end
														+ Integer.parseInt(
																values.substring(start + 1, end + 1),
																16) * 2
														+ 1));
								start = end
										+ 1
										+ Integer.parseInt(
												values.substring(start + 1, end + 1), 16)
										* 2;
								end = start + 6;
								_serviceCode = StringUtils.covertHexToASCII(values
										.substring(start, end));
								start = end + 2;
								end = start + 8;
								_exp = StringUtils.covertHexToASCII(values.substring(start, end));
								this.icchip();
							} else {
								start = end;
								end = start + 2;
								_pan = StringUtils.covertHexToASCII(values
										.substring(
												end + 1 + 1,
												end
														+ Integer.parseInt(
																values.substring(start + 1 + 1, end + 1 + 1),
																16) * 2
														+ 1 + 1));
								start = end
										+ 1 + 1
										+ Integer.parseInt(
												values.substring(start + 1 + 1, end + 1 + 1), 16)
										* 2;
								end = start + 6;
								_serviceCode = StringUtils.covertHexToASCII(values
										.substring(start, end));
								start = end + 2;
								end = start + 8;
								_exp = StringUtils.covertHexToASCII(values.substring(start, end));
								this.icchip();
							}

						}
					} else if (effectiveData.equals("03")
							|| effectiveData.equals("02")) {
						start = 2;
						end = start + 2;
						int packetLen = Integer.parseInt(values.substring(
								start, end), 16);
						start = end;
						end = start + packetLen;
						int packetMale = packetLen % 2;
						_track2 = values.substring(start, end);
						if (packetMale == 0) {
							start = end;
							end = start + 2;
							_pan = StringUtils.covertHexToASCII(values
									.substring(end, Integer.parseInt(values
											.substring(start, end), 16) * 2
											+ end));
							start = end
									+ Integer.parseInt(
											values.substring(start, end), 16) * 2;
							end = start + 6;
							_serviceCode = StringUtils.covertHexToASCII(values
									.substring(start, end));
							start = end + 2;
							end = start + 8;
							_exp = StringUtils.covertHexToASCII(values.substring(start,end));
							this.icchip();
						} else {
							start = end;
							end = start + 2;
							_pan = StringUtils.covertHexToASCII(values
									.substring(
											end + 1,
											end
													+ Integer.parseInt(
															values.substring(
																	start + 1, end + 1),
															16) * 2 + 1));
							start = end
									+ 1
									+ Integer.parseInt(
											values.substring(start + 1, end + 1), 16)
									* 2;
							end = start + 6;
							_serviceCode = StringUtils.covertHexToASCII(values
									.substring(start, end));
							start = end + 2;
							end = start + 8;
							_exp = StringUtils.covertHexToASCII(values.substring(start, end));
							this.icchip();
						}
					}
				} else if ((values.startsWith("01")
						|| values.startsWith("02") || values.startsWith("03")
						|| values.startsWith("04") || values.startsWith("05")
						|| values.startsWith("06") || values.startsWith("07"))
						&& !values.endsWith("4d414745")
						&& !values.endsWith("4d414752")) {
					// Plain-text tracks: the message is converted to ASCII and split by sentinels.
					// Track 1 runs from "B" to the first "?", with "^" separating PAN, holder name
					// and expiry; track 2 starts at the first ";" after that; track 3 starts at
					// ";99".
					String tmp = StringUtils.covertHexToASCII(values);
					int sta = tmp.indexOf("B");// 开始字符,即Track 1开始
					int edd = tmp.indexOf("?");// 结束字符
					int start1 = tmp.indexOf(";");// Track 2起始符
					int last = tmp.lastIndexOf("?");// 最后找到的结束符号
					int end1 = tmp.indexOf(";99");// Track 3的起始符
					if (sta >= 0) {
						edd = tmp.indexOf("?", sta);// 重新寻找第一个结束符号
						start1 = tmp.indexOf(";", edd);// 重新寻找第一个起始符
						start = tmp.indexOf("^");
						end = tmp.indexOf("^", start + 1);
						_track1 = tmp.substring(sta, edd);
						_pan = tmp.substring(sta + 1, start);
						if (end > 0
								&& end < (tmp.length() - 4)) {
							cardHolder = tmp.substring(start + 1, end);
							_exp = tmp.substring(end + 1, end + 5);
						}
					}
					// Track 2 is taken only when its start differs from the track 3 start, and it
					// supplies the PAN when track 1 gave none.
					if (start1 >= 0 && start1 != end1) {
						int end12 = tmp.indexOf("?", start1);
						_track2 = tmp.substring(start1 + 1, end12);
						if (_pan.equals("")) {
							_pan = tmp.substring(start1 + 1, tmp.indexOf("="));
						}
					}
					if (end1 >= 0) {
						_track3 = tmp.substring(end1 + 1, last - 1);
					}
					// The expiry and service code follow "=" in track 2. For "1234=25121010", ex
					// is 4, so the expiry is "2512" and the service code is "101". Only this path
					// calls icchip in the plain-text format.
					if (!_track2.equals("") && _track2 != null
							&& _track2.contains("=")) {
						int ex = _track2.indexOf("=");
						_exp = _track2.substring(ex + 1, ex + 5);
						_serviceCode = _track2
								.substring(ex + 5, ex + 7 + 1);
						this.icchip();
					}
				}
			} else {
				// A null message clears the fields and reports a magnetic read error.
				this.resetData();
				onCardDected(CardDetected.MAGERR);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reports ICCHIP when the service code starts with 2 or 6; other codes raise no event.
	 */
	private void icchip() {
		if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
			this.onCardDected(CardDetected.ICCHIP);
		}
	}

	private void resetData() {
		cardHolder = "";
		_track1 = "";
		_track2 = "";
		_track3 = "";
		_pan = "";
		_exp = "";
		_serviceCode = "";
		_trackRandom = "";
	}

	public String getMagPan() {
		return _pan;
	}

	public String getTrack1Data() {
		return _track1;
	}

	public String getTrack2Data() {
		return _track2;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public String getTrackRandom() {
		return _trackRandom;
	}

	public String getTrack3Data() {
		return _track3;
	}

	public String getTrackServiceCode() {
		return _serviceCode;
	}

	/**
	 * An empty expiry is reported as null instead of an empty string.
	 */
	public String getMagExpDate() {
		return (HCBoolean.isEmpty(_exp)) ? null : _exp;
	}

	/**
	 * Sends one command for DUKPT and two for the other modes, and succeeds only if each one
	 * returns a non-null reply. Success records modifyState as true so the next mPoscheckConfig
	 * queries the device again, and the replies are returned joined together. An unknown mode or
	 * any null reply, including a busy sender, returns "".
	 */
	public String mPosmodifyConfig(String mPosType) {
		if (mPosType.equals(MPOS_PLAIN_STATE)) {
			String plainData = getDataWithCipherCode("230100");
			String rootKeyData = getDataWithCipherCode("09020000");
			if (plainData != null && rootKeyData != null) {
				// 保存对应状态
				commitPreferences(4);
				return plainData + rootKeyData;
			}
		} else if (mPosType.equals(MPOS_DUKPT_STATE)) {
			String dukptData = getDataWithCipherCode("230102");
			if (dukptData != null) {
				// 保存对应状态
				commitPreferences(4);
				return dukptData;
			}
		} else if (mPosType.equals(MPOS_BPOS_STATE)) {
			String bPosData = getDataWithCipherCode("230103");
			String rootKeyData = getDataWithCipherCode("09020003");
			if (bPosData != null && rootKeyData != null) {
				// 保存对应状态
				commitPreferences(4);
				return bPosData + rootKeyData;
			}
		} else if (mPosType.equals(MPOS_UNIONPAY_STATE)) {
			String unionpayData = getDataWithCipherCode("230104");
			String rootKeyData = getDataWithCipherCode("09020001");
			if (unionpayData != null && rootKeyData != null) {
				// 保存对应状态
				commitPreferences(4);
				return unionpayData + rootKeyData;
			}
		}

		return "";
	}

	/**
	 * 校验当前手机设备密钥模式状态
	 *
	 */
	@Override
	public String mPoscheckConfig() {
		// 读取保存手机设备密钥模式状态
		_checkState = _preferences.getBoolean("checkState", false);
		_modifyState = _preferences.getBoolean("modifyState", false);
		// The device is queried only when no check has been recorded or a modification happened
		// since; otherwise the cached status is returned.
		if (_modifyState || !_checkState) {
			String returnData = getDataWithCipherCode("0903");
			// 保存校验状态
			_checkState = true;
			// Both flags are updated even when the reply is null. A failed query then returns "",
			// and later calls return the previously cached status or "".
			commitPreferences(1);
			commitPreferences(5);
			if (returnData != null) {
				// 当前密钥状态
				commitPreferences(returnData);
			}
			return returnData != null ? returnData : "";
		} else {
			return _preferences.getString("plainState", "");
		}
	}

	/**
	 * Caches the latest key-mode reply under "plainState" for the cached path of mPoscheckConfig.
	 */
	private void commitPreferences(String returnData) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString("plainState", returnData);
		editor.commit();
	}

	/**
	 * Code 1 marks a check as done, 4 records a mode change and 5 clears that record. Other codes
	 * write nothing, though the editor is still committed.
	 */
	private void commitPreferences(int modelDBName) {
		// 保存状态
		SharedPreferences.Editor editor = _preferences.edit();
		switch (modelDBName) {
		case 1:// 校验密钥成功状态
			editor.putBoolean("checkState", true);
			break;
		case 5:// 重置修改状态
			editor.putBoolean("modifyState", false);
			break;
		case 4:// 修改密钥模式一次成功
			editor.putBoolean("modifyState", true);
			break;

		default:
			break;
		}
		editor.commit();
	}

}

/*
 * Drives one Bluetooth serial link to a card-reader device: it opens an RFCOMM socket, starts a
 * reader and a writer on its streams, and hands results to registered SwipeListeners. Outgoing hex
 * commands are framed with a length and an XOR checksum unless print mode is on. Each parsed
 * response passes through onParseData, which decodes magnetic-stripe data into the track fields,
 * stores it in lastResponse and dispatches a listener event. getDataWithCipherCode clears
 * lastResponse, sends a command and polls that field until a reply lands, so a response is matched
 * to whichever request is waiting at that moment.
 */
package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.UUID;

/**
 * getInstance shares one handler, but the constructor is public, so callers can still build
 * separate instances with their own connection and listeners.
 */
public final class SppHandler extends EMVHandler{

	private static final String TAG="BluetoothHandler";
	/**
	 * This is the well-known Serial Port Profile UUID, used to find the device's serial service
	 * record.
	 */
	private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Keys accepted by mPosmodifyConfig; anything else makes it return false without sending a
	 * command.
	 */
	public static String MPOS_PLAIN_STATE = "Mpos_Plain_state";
	
	public static String MPOS_DUKPT_STATE = "Mpos_dukpt_state";
	
	public static String MPOS_BPOS_STATE = "Mpos_BPos_state";
	
	public static String MPOS_UNIONPAY_STATE = "Mpos_UnionPay_state";

	/**
	 * Only the context passed on the first getInstance call is used; later contexts are ignored
	 * once the instance exists.
	 */
	private static SppHandler instance = null;
	public SppHandler(Context context){
		super(context);
		// Stores the hex of the ASCII bytes of "ESC" ("455343"). The field initializer at prnFlag
		// runs before this constructor body, so this value replaces the empty default.
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
	}
	
	public static SppHandler getInstance(Context context){
		if (instance == null){
			synchronized (SppHandler.class){
				if (instance == null) {
					instance = new SppHandler(context);
				}
			}
		}
		return instance;
	}

	private BluetoothSocket socket;
	private SppHandler.BluetoothSocketWrapper bluetoothSocket;
	
    private SerialWriter writer;
    private SerialReader reader;
    
    /**
     * Written by the parsing side in onParseData and polled by getDataWithCipherCode on the
     * caller's thread; volatile makes each new reply visible to the polling loop.
     */
    private volatile String lastResponse = null;
    
    private boolean connected = false;
    private boolean isPrn = false;
    private boolean isExit = false;
    
    /**
     * Copy-on-write lets listeners be added or removed while a dispatch loop is iterating, without
     * a ConcurrentModificationException.
     */
    private List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();

	@Override
    public void addSwipeListener(SwipeListener sl) {
		listeners.add(sl);
    }
	
	@Override
	public void removeSwipeListener(SwipeListener sl) {
		listeners.remove(sl);
    }
	
	/**
	 * Number of extra attempts in getDataWithCipherCode, so 0 means a single send.
	 */
	private int retryCount = 0;
	@Override
	public int getRetryCount() {
		return retryCount;
	}
	@Override
	public void setRetryCount(int count) {
		retryCount = count;
	}
	
	/**
	 * Seconds to wait for each reply. The wait is counted in 100 ms steps, so the default of 5
	 * allows 50 polls per attempt.
	 */
	private int timeout = 5;
	@Override
	public int getTimeout() {
		return timeout;
	}
	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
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
	
	private boolean showFlag=false;
	@Override
	public void setShowLog(boolean flag){
		showFlag=flag;
	}
	@Override
	public boolean isShowLog(){
		return showFlag;
	}
	
	/**
	 * Shares a lock with close so a connect and a close can't interleave. It returns false if
	 * socket creation, connect or stream setup fails. After such a failure the fields keep
	 * whatever was assigned, and close() resets them.
	 */
	public synchronized boolean connect(BluetoothDevice device) {
	    try {
	        socket = device.createRfcommSocketToServiceRecord(CUSTOM_UUID);
	        bluetoothSocket = new NativeBluetoothSocket(socket);
	    } catch(Exception e) {
	        Log.d(TAG, "CreateRfcommSocket failed!",e);
	        return false;
	    }

	    try {  
	    	bluetoothSocket.connect();
	    } catch(IOException e){
	    	Log.d(TAG, "Connection failed", e);
	    	return false;
	    }
	    
	    try {
	    	// The reader and writer start only after connect succeeds, and listeners hear
	    	// CONNECTED only once both are running.
	    	reader = new SerialReader(this, bluetoothSocket.getInputStream());
	    	reader.start();
	    	
	    	writer = new SerialWriter(this, bluetoothSocket.getOutputStream());
	    	writer.start();
	    	
	    	onConnected();
	    	return true;
	    }catch(IOException e){
	    	 Log.d(TAG, "Connection failed", e);
	    }
	    return false;
	}
	
	@Override
	public boolean isConnected(){
		return connected;
	}

	/**
	 * Fires DISCONNECTED even if no connection was ever made, because close always ends here.
	 */
	private void onDisconnected(){
		connected = false;
		for (SwipeListener listener: listeners){
			SwipeEvent event = new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!");
			listener.onDisconnected(event);
		}
	}

	private void onConnected(){
		// Guards against sending a second CONNECTED event when the flag is already set.
		if (connected) return;

		connected = true;
		for (SwipeListener listener: listeners){
			SwipeEvent event = new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!");
			listener.onConnected(event);
		}
	}
	
	public boolean isPowerOn(){
		return isConnected();
	}


	/**
	 * value must be non-null, since value.equals throws on null. Exact codes are tested with
	 * equals, but the EMV status codes are matched by suffix. A response that happens to end in
	 * one of them is reported as a status, not as data.
	 */
	@Override
    public void onParseData(String value){
    	if(value.equals(prnFlag)){
    		// Only sets the exit flag; the value still goes on to be stored and dispatched like
    		// any other response.
    		setExit(true);
    	}

		// Every parsed value, card-detect codes included, goes through here before dispatch, and
		// it clears the stored track data first, so the mag getters must be read inside the
		// listener callback before the next response arrives.
		checkValueForMag(value);
		// Every response is stored here, including card-detect and key codes. If one arrives while
		// getDataWithCipherCode is waiting, it ends that wait and becomes the returned reply.
		lastResponse = value;
		if(value.equals(IC_IN)){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.INSERTED);
			}
		}else if(value.equals(IC_OUT)){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.REMOVED);
			}
		}else if(value.equals(MAG_SWIPE)){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.SWIPED);
			}
		}else if(value.endsWith(EMV_OK)){
			for (SwipeListener listener:listeners) {
				listener.onEmvStatus(EmvStatus.OK);
			}
		}else if(value.endsWith(EMV_ERR)){
			for (SwipeListener listener:listeners) {
				listener.onEmvStatus(EmvStatus.ERR);
			}
		}else if(value.equals(KEY_ENTER)){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.KEYENTER);
			}
		}else if(value.equals(KEY_CANCEL)){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.KEYCANCEL);
			}
		}else{
			for (SwipeListener listener:listeners) {
				SwipeEvent event = new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, value);
				listener.onParseData(event);
			}
			
		}
    }
    
	/**
	 * Does nothing while disconnected. Outside print mode the command must be an even number of
	 * hex digits once spaces are removed, because the checksum loop parses it two characters at a
	 * time.
	 */
	@Override
    public void writeCipherCode(String command){
		if(isConnected()){
			if(writer != null){
				if(!isPrn()){
					command=command.replaceAll(" ", "");
					int length = command.length();
					StringBuffer buffer = new StringBuffer();
					// The leading "02" sits outside the checksum; the loop starts reading at
					// offset 2.
					buffer.append("02");
					// The length field counts bytes (hex chars / 2) and is written as a high byte
					// and a low byte. For "230100" that is 3 bytes, so the field is "0003".
					String lenBcd=StringUtils.convertBytesToHex(new byte[]{(byte) (length/2/256)}) + StringUtils.convertBytesToHex(new byte[]{(byte) (length/2%256)});
					buffer.append(lenBcd+command);
					int i = 0;
					int bcc = 0;
					// XOR checksum over the length bytes and the command
					while (i <length+4){
						if(i==0){
							bcc=Integer.parseInt(buffer.substring(i+2,i+4),16);
						}else{
							bcc^=Integer.parseInt(buffer.substring(i+2,i+4),16);
						}
						i += 2;
					}
					// Integer.toHexString doesn't pad, so a checksum below 0x10 gets a leading "0"
					// to keep it one full byte. Digits come out in lower case.
					if (Integer.toHexString(bcc).length()!= 1) {
						writer.send(buffer.toString()+Integer.toHexString(bcc));
					} else {
						writer.send(buffer.toString()+"0"+Integer.toHexString(bcc));
					}
				}else{
					// Print mode sends the command as given, with no frame, length or checksum.
					writer.send(command.replaceAll(" ",""));
				}
			}
		}
		
	}
	
	/**
	 * Sends the command without framing, whatever the print flag says.
	 */
	public void write(String command){
		if(isConnected()){
			if(writer != null){
				String data=command.replaceAll(" ", "");
				writer.send(data);
			}
		}
		
	}

	/**
	 * Makes retryCount + 1 attempts. Each one waits 50 ms, clears lastResponse, sends, and then
	 * polls every 100 ms until a reply arrives or timeout * 1000 ms have been counted. It returns
	 * null at once when disconnected or in print mode. Interrupts are swallowed, so they can't cut
	 * a wait short.
	 */
	@Override
    public String getDataWithCipherCode(String command){
		int retry = getRetryCount() +1;
		while (retry > 0){
			int count = 0;
			if (!isConnected()) return null;

			try { Thread.sleep(50); } catch (InterruptedException e) { }
			
			// Clearing before the send keeps an earlier reply from being mistaken for the answer
			// to this command.
			lastResponse = null;
			writeCipherCode(command);
			
			if(isPrn()){
				return null;
			}
			
			while(lastResponse == null && count < getTimeout() * 1000){
				try { Thread.sleep(100); } catch (InterruptedException e1) { }
				count += 100;
			}

			String result = lastResponse;
			if (result != null) return result;
			retry -= 1;
		}
    	// After the last attempt this is normally null; it is non-null only if a reply landed
    	// after the final poll.
    	return lastResponse;
    }

	@Override
	public synchronized void close() {
		try {
			if (reader != null)reader.stop();
		}catch(Exception e1){

		}finally {
			reader = null;
		}

		try {
			if (writer != null) writer.stop();
		}catch (Exception e){

		}finally {
			writer = null;
		}

		try {
			if (socket != null) socket.close();
		}catch(Exception e){

		}finally{
			socket = null;
		}

		try {
			// Here the wrapper and the socket wrap the same native socket, so this second close
			// acts on an already closed socket; any exception is ignored.
			if(bluetoothSocket != null) bluetoothSocket.close();
		}catch(Exception e){

		}finally{
			bluetoothSocket = null;
		}

		onDisconnected();
	}
	
	public void onDestroy(){
		close();
	}
    
	/**
	 * Stays null until the first parse, when resetData sets it to an empty string.
	 */
	private String cardHolder;
	private String _track1 = "";
    private String _track2 = "";
    private String _track3 = "";
	private String _pan = "";
	private String _exp = "";
	private String _serviceCode = "";
	private String _trackRandom = "";

	/**
	 * Clears all track fields first, so values from an earlier response never survive into this
	 * one. Any parsing exception is swallowed, which leaves the fields partly filled, and a value
	 * in none of the known formats leaves them empty. The first two hex chars choose the layout.
	 */
	private void checkValueForMag(String swipeData){
        resetData();
        try {
            if (swipeData == null){
    			resetData();
    			for (SwipeListener listener:listeners) {
        			listener.onCardDetect(CardDetected.MAGERR);
        		}
            	return;
            }
            // Fixed layout: 2 indicator chars, 16 chars of random data and 48 chars of track2. For
            // "06"/"07" 112 chars of track3 follow, then a one-byte PAN length. If that byte is
            // "10", the PAN runs from 180 to 212 (16 ASCII digits), the service code from 212 to
            // 218, and the expiry from 220 to 228 after one skipped byte.
            if (swipeData.endsWith(MAG_TRANS_TYPE_ENCRYPTION)){
            	String track = swipeData.substring(0, 2);
            	_trackRandom = swipeData.substring(2, 18);
            	_track2 = swipeData.substring(18, 66);
            	if(track.equals("06") || track.equals("07")){
					_track3 = swipeData.substring(66, 178);
					int _serviceCodeSTR = 180 + Integer.parseInt(swipeData.substring(178, 180), 16) * 2;
					_pan = StringUtils.covertHexToASCII(swipeData.substring(180, _serviceCodeSTR));
					_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_serviceCodeSTR, _serviceCodeSTR + 6));
					_exp = StringUtils.covertHexToASCII(swipeData.substring(_serviceCodeSTR + 8, _serviceCodeSTR + 8 + 8));
					icchip();
				}else if(track.equals("03") || track.equals("02")){
					int _serviceCodeSTR = 68 + Integer.parseInt(swipeData.substring(66, 68), 16) * 2;
					_pan = StringUtils.covertHexToASCII(swipeData.substring(68, _serviceCodeSTR));
					_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_serviceCodeSTR, _serviceCodeSTR + 6));
					_exp = StringUtils.covertHexToASCII(swipeData.substring(_serviceCodeSTR + 8, _serviceCodeSTR + 8 + 8));
					icchip();
				}
            }else if(swipeData.endsWith(MAG_TRANS_TYPE_NOENCRYPTION)){
            	String track = swipeData.substring(0, 2);
            	if(track.equals("06") || track.equals("07")){
					// Here the length byte counts hex characters, not bytes. For "25" (37) track2
					// covers 4 to 41. Because 41 is odd, the track3 length is then read one
					// character later, at 42 to 44.
					int track2Length = 4 + Integer.parseInt(swipeData.substring(2, 4), 16);
					_track2 = swipeData.substring(4, track2Length);
					if (track2Length % 2 == 0) { //track2部分，如果hex(hex) 为单数，track3需要多添加一位状态码
						int track3Length = Integer.parseInt(swipeData.substring(track2Length, track2Length + 2), 16);
						int _pan_Length = track2Length + 2 + track3Length;
						_track3 = swipeData.substring(track2Length + 2, _pan_Length);
						// an odd track3 length shifts the pan by one digit
						if (track3Length % 2 == 0) {
							int _pan_Length_Plaintext = _pan_Length + 2 + Integer.parseInt(swipeData.substring(_pan_Length, _pan_Length + 2), 16) * 2;//pan 乘2，因为swipedata中明文部分是16进制返回
							_pan = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length + 2, _pan_Length_Plaintext));
							
							// The service code is 6 hex chars (3 ASCII digits). One byte is
							// skipped after it, and the expiry is the next 8 hex chars (4 ASCII
							// digits).
							int _exp_index=_pan_Length_Plaintext+6;
							_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length_Plaintext, _exp_index));
							_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index+2 + 8));
							icchip();
						} else {
							int _pan_Length_Plaintext = _pan_Length + 3 + Integer.parseInt(swipeData.substring(_pan_Length + 1, _pan_Length + 3), 16) * 2;
							_pan = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length + 3, _pan_Length_Plaintext));
							
							int _exp_index=_pan_Length_Plaintext+6;
							_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length_Plaintext, _exp_index));
							_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index+2 + 8));
							icchip();
						}
					} else {
						int track3Length = Integer.parseInt(swipeData.substring(track2Length + 1, track2Length + 3), 16);
						int _pan_Length = track2Length + 3 + track3Length;
						_track3 = swipeData.substring(track2Length + 3, _pan_Length);
						if (track3Length % 2 == 0) {
							int _pan_Length_Plaintext = _pan_Length + 2 + Integer.parseInt(swipeData.substring(_pan_Length, _pan_Length + 2), 16) * 2;
							_pan = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length + 2, _pan_Length_Plaintext));
							
							int _exp_index=_pan_Length_Plaintext+6;
							_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length_Plaintext, _exp_index));
							_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index+2 + 8));
							icchip();
						} else {
							int _pan_Length_Plaintext = _pan_Length + 3 + Integer.parseInt(swipeData.substring(_pan_Length + 1, _pan_Length + 3), 16) * 2;
							_pan = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length + 3, _pan_Length_Plaintext));
							
							int _exp_index=_pan_Length_Plaintext+6;
							_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length_Plaintext, _exp_index));
							_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index+2 + 8));
							icchip();
						}
					}
					
				}else if(track.equals("03") || track.equals("02")){
					int track2Length = 4 + Integer.parseInt(swipeData.substring(2, 4), 16);
					_track2 = swipeData.substring(4, track2Length);
					if (track2Length % 2 == 0) {//track2部分，如果hex(hex) 为单数，pan需要多添加一位状态码
						int _pan_Length = track2Length + 2 + Integer.parseInt(swipeData.substring(track2Length,track2Length + 2), 16) * 2;
						_pan = StringUtils.covertHexToASCII(swipeData.substring(track2Length + 2, _pan_Length));
						
						int _exp_index=_pan_Length+6;
						_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length, _exp_index));
						_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index + 8+2));
						icchip();
					} else {
						int _pan_Length = track2Length + 3 + Integer.parseInt(swipeData.substring(track2Length + 1, track2Length + 3), 16) * 2;
						_pan = StringUtils.covertHexToASCII(swipeData.substring(track2Length + 3, _pan_Length));
						
						int _exp_index=_pan_Length+6;
						_serviceCode = StringUtils.covertHexToASCII(swipeData.substring(_pan_Length, _exp_index));
						_exp = StringUtils.covertHexToASCII(swipeData.substring(_exp_index+2, _exp_index + 8+2));
						icchip();
					}
				}
            }else if(swipeData.startsWith("03")||swipeData.startsWith("02")||swipeData.startsWith("06")||swipeData.startsWith("07")){
    			if(!(swipeData.endsWith(MAG_TRANS_TYPE_ENCRYPTION) || swipeData.endsWith(MAG_TRANS_TYPE_NOENCRYPTION))){
					int TK = 0;
					int track1End = 0;
					String track = StringUtils.covertHexToASCII(swipeData);
					// Track1 runs from 'B' up to the first '?'. The PAN lies between 'B' and the
					// first '^', and the holder between the two '^'. The expiry is the four
					// characters after the second '^', taken only when enough text follows.
					TK = track.indexOf("B");

					if (TK >= 0){
						track1End = track.indexOf("?");
						int TK3 = track.indexOf("^");

						_track1 = track.substring(TK, track1End);
						_pan = track.substring(TK+1, TK3);
						TK = TK3+1;
						int TK2 = track.indexOf("^",TK);
						if (TK2 > 0 && TK2 < track.length()-4){
							cardHolder = track.substring(TK, TK2);
							_exp = track.substring(TK2+1, TK2+5);
						}
					}

					// track2 is searched after the end of track1
					TK = track.indexOf(";", track1End);
					int TK2 = track.indexOf(";99");
					// A ';' that begins ";99" is taken as track3, not track2. The PAN comes from
					// track2 only when track1 gave none.
					if (TK >= 0 && TK!=TK2){
						TK2 = track.indexOf("?",TK);
						_track2 = track.substring(TK+1, TK2);
						if(_pan.equals("")){
							TK2=track.indexOf("=");
							_pan = track.substring(TK+1, TK2);
						}
					}

					TK2 = track.indexOf(";99");
					if(TK2 >= 0){
						// Track3 stops one character before the last '?'.
						_track3 = track.substring(TK2 + 1, track.lastIndexOf("?") - 1);
					}
					// Expiry and service code from track2 replace any expiry found in track1. If
					// track2 has no '=', the expiry is set to null and getMagExpDate returns null.
					if(!_track2.equals("")&&_track2!=null&&_track2.contains("=")){
						TK2=_track2.indexOf("=");
						TK=TK2+1;
						_exp = _track2.substring(TK, TK+4);
						_serviceCode=_track2.substring(TK+4, TK+3+4);
						icchip();
						return;
					}
					_exp = null;
				}
			}
        }catch(Exception e){

        }
    }

    /**
     * A service code whose first digit is 2 or 6 marks a chip card. The ICCHIP event fires during
     * parsing, before onParseData dispatches the swipe data itself.
     */
    private void icchip(){
        if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")){
			for (SwipeListener listener:listeners) {
				listener.onCardDetect(CardDetected.ICCHIP);
			}
        }
    }

    private void resetData(){
        cardHolder="";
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
    
    public String getTrack1Data() { return _track1; }
    
    public String getCardHolder() {
    	return cardHolder;
    }

    public String getTrack2Data() { return _track2; }

    public String getTrackRandom() { return _trackRandom; }
    public String getTrack3Data() { return _track3; }
    public String getTrackServiceCode() { return _serviceCode; }
    
    /**
     * Returns null for both a missing and an empty expiry, so callers only need to check for null.
     */
    public String getMagExpDate() {
        if (_exp == null || _exp.equals("")) return null;
        return _exp;
    }
    
    /**
     * Sends one or two commands in order and succeeds only if each reply is exactly "00". The
     * second command is sent even when the first fails. Each call may block for timeout times
     * (retryCount + 1) seconds, and a null type throws.
     */
    public boolean mPosmodifyConfig(String type){
    	if(type.equals(SppHandler.MPOS_PLAIN_STATE)){
			String _230100_result = getDataWithCipherCode("230100");
			String _09020000_result = getDataWithCipherCode("09020000");
			if(_230100_result != null && _09020000_result != null){
				if("00".equals(_230100_result) && "00".equals(_09020000_result)){
					return true;
				}
			}
		}else if(type.equals(SppHandler.MPOS_DUKPT_STATE)){
			String _230102_result = getDataWithCipherCode("230102");
			if(_230102_result != null){
				if("00".equals(_230102_result)){
					return true;
				}
			}
		}else if(type.equals(SppHandler.MPOS_BPOS_STATE)){
			String _230103_result = getDataWithCipherCode("230103");
			String _09020003_result = getDataWithCipherCode("09020003");
			if(_230103_result != null && _09020003_result != null){
				if("00".equals(_230103_result) && "00".equals(_09020003_result)){
					return true;
				}
			}
		}else if(type.equals(SppHandler.MPOS_UNIONPAY_STATE)){
			String _230104_result = getDataWithCipherCode("230104");
			String _09020001_result = getDataWithCipherCode("09020001");
			if(_230104_result != null && _09020001_result != null){
				if("00".equals(_230104_result) && "00".equals(_09020001_result)){
					return true;
				}
			}
		}
    	return false;
	}
	
	/**
	 * Compared as lower-case hex text in onParseData. String.equals is case-sensitive, so
	 * upper-case replies would not match.
	 */
	private String IC_IN="49";
	private String IC_OUT="4f";
	private String MAG_SWIPE="4d";
	private String KEY_ENTER="53";
	private String KEY_CANCEL="43";
	private String EMV_OK="49434f4b";
	private String EMV_ERR="4943455252";
	
	/**
	 * These trailers tell checkValueForMag which swipe layout it is reading.
	 */
	private String MAG_TRANS_TYPE_ENCRYPTION ="4d414745";//mag byte[] end
	private String MAG_TRANS_TYPE_NOENCRYPTION ="4d414752";
	
	private String prnFlag="";

	/**
	 * Forwards every call directly to the one BluetoothSocket it was built with.
	 */
	public static class NativeBluetoothSocket implements SppHandler.BluetoothSocketWrapper {

        private BluetoothSocket socket;

        public NativeBluetoothSocket(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Override
        public String getRemoteDeviceName() {
            return socket.getRemoteDevice().getName();
        }

        @Override
        public void connect() throws IOException {
            socket.connect();
        }

        @Override
        public String getRemoteDeviceAddress() {
            return socket.getRemoteDevice().getAddress();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }

        @Override
        public BluetoothSocket getUnderlyingSocket() {
            return socket;
        }

    }

    /**
     * Wraps whatever the reflective socket creation throws, so callers handle a single checked
     * type.
     */
    public static class FallbackException extends Exception {

        private static final long serialVersionUID = 1L;

        public FallbackException(Exception e) {
            super(e);
        }

    }

    /**
     * Builds a second socket through a reflective createRfcommSocket(1) on the remote device, and
     * routes streams, connect and close through it. Name, address and getUnderlyingSocket still
     * use the socket given to the constructor. As an inner class it needs an enclosing SppHandler.
     */
    public class FallbackBluetoothSocket extends NativeBluetoothSocket {

        private BluetoothSocket fallbackSocket;

        public FallbackBluetoothSocket(BluetoothSocket socket) throws FallbackException {
            super(socket);
            try {
                Method m = socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), Integer.valueOf(1));
            }
            catch(Exception e) {
                throw new FallbackException(e);
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return fallbackSocket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return fallbackSocket.getOutputStream();
        }

        @Override
        public void connect() throws IOException {
            fallbackSocket.connect();
        }

        @Override
        public void close() throws IOException {
            fallbackSocket.close();
        }

    }

    /**
     * Lets connect and close work the same way whether a native or a fallback socket carries the
     * connection.
     */
    public interface BluetoothSocketWrapper {

        InputStream getInputStream() throws IOException;

        OutputStream getOutputStream() throws IOException;

        String getRemoteDeviceName();

        void connect() throws IOException;

        String getRemoteDeviceAddress();

        void close() throws IOException;

        BluetoothSocket getUnderlyingSocket();

    }
}

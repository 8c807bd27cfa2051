/*
 * Drives one Bluetooth LE handheld device through connection, a step-by-step setup handshake and
 * delivery of incoming data to a Device.Callback. After a connection, the GATT callback discovers
 * services, enables transmit notifications and reports onServicesDiscovered once the descriptor is
 * written. configure blocks its caller: it writes the name command, and each successful write echo
 * in onCharacteristicWrite then picks and writes the next setup command built from Config. This
 * goes on until the DONE step marks success, or a failed write or a disconnect marks failure.
 * Incoming data is dropped until resumeSendingData is called.
 */
package ssg.dodladairy1.handheld

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log

class NewBleDevice(
    context: Context,
    deviceAddress: String,
    val config: Config,
    var mDeviceCallback: Device.Callback?
) : AbstractBleDevice(context, deviceAddress) {
    companion object {
        private val TAG = NewBleDevice::class.java.simpleName
    }

    /**
     * Starts true, so no notifications or reads reach the callback until resumeSendingData is
     * called.
     */
    private var suspendSendingData: Boolean = true

    /**
     * Volatile so the waiting loops in configure see changes made from the GATT callback thread.
     */
    @Volatile
    private var setUpProgress: SetUp.Progress = SetUp.Progress.NOT_STARTED
    /**
     * Gates the write chain in onCharacteristicWrite; stopSetUp clears it so later write echoes
     * start no further setup commands.
     */
    private var shouldContinue: Boolean = false
    /**
     * Set only when the DONE step's write is echoed back; nothing shown resets it.
     */
    private var setUpCompleted: Boolean = false
    private val mGattCallback =
        object : BluetoothGattCallback() {

            override fun onConnectionStateChange(
                gatt: BluetoothGatt?,
                status: Int,
                newState: Int
            ) {
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        mDeviceCallback?.onConnected(true)
                        // Starts discovery on the stored connection; the result comes to
                        // onServicesDiscovered.
                        mBluetoothGatt?.discoverServices()
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Marks a running setup as failed first, which ends the wait in configure.
                        stopSetUp()
                        mBluetoothGatt?.close()
                        mBluetoothGatt = null
                        mDeviceCallback?.onDisconnected()
                        // With the callback dropped, events after a reConnect reach no listener
                        // unless mDeviceCallback is assigned again.
                        mDeviceCallback = null
                    }
                    else -> {
                    }
                }
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                // A discovery failure is only logged, so notifications are not enabled and
                // onServicesDiscovered is not reported.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "onServicesDiscovered received: $status")
                } else {
                    Log.i(TAG, "Services discovered: ${gatt?.services}")
                    enableTXNotification()
                }
            }

            override fun onDescriptorWrite(
                gatt: BluetoothGatt?,
                descriptor: BluetoothGattDescriptor?,
                status: Int
            ) {
                // Reports readiness for any status of the descriptor write, including a failed
                // one.
                mDeviceCallback?.onServicesDiscovered()
            }

            override fun onCharacteristicChanged(
                gatt: BluetoothGatt?,
                characteristic: BluetoothGattCharacteristic?
            ) {
                // Notifications are dropped, not buffered, while paused.
                if (suspendSendingData) return
                mDeviceCallback?.onDataAvailable(characteristic?.value ?: byteArrayOf())
            }

            override fun onCharacteristicRead(
                gatt: BluetoothGatt?,
                characteristic: BluetoothGattCharacteristic?,
                status: Int
            ) {
                Log.i(TAG, "onCharacteristicRead: status=" + status)
                val str = hexArrToString(characteristic?.value ?: byteArrayOf())
                // Forwarded only if the read succeeded, is non-empty, is not paused and does not
                // start with "~#&", the prefix of the setup commands that configure writes.
                if (status == BluetoothGatt.GATT_SUCCESS && str.isNotEmpty() && !str.startsWith("~#&") && !suspendSendingData) {
                    mDeviceCallback?.onDataAvailable(characteristic?.value ?: byteArrayOf())
                }
            }

            override fun onCharacteristicWrite(
                gatt: BluetoothGatt?,
                characteristic: BluetoothGattCharacteristic?,
                status: Int
            ) {
                Log.i(TAG, "onCharacteristicWrite: " + status)
                when (status) {
                    BluetoothGatt.GATT_SUCCESS -> {
                        // The characteristic still holds the value that was written, so its prefix
                        // tells which setup step just went through.
                        val res = hexArrToString(characteristic?.value ?: byteArrayOf())
                        Log.i(TAG, "Successfully Written: $res")
                        if (res.isNotEmpty() && shouldContinue) {
                            val cmd: String? = when {
                                // Each step's echo yields the next command, filled with the next
                                // Config field; for example, after the name write with baudRate
                                // 9600, nextStep receives "9600".
                                res.startsWith(SetUp.Step.NAME.command) -> SetUp.nextStep(SetUp.Step.NAME, config.baudRate.toString())
                                res.startsWith(SetUp.Step.BAUDRATE.command) -> SetUp.nextStep(SetUp.Step.BAUDRATE, config.maxLen.toString())
                                res.startsWith(SetUp.Step.MAXLEN.command) -> SetUp.nextStep(SetUp.Step.MAXLEN, config.endChar.toString())
                                res.startsWith(SetUp.Step.ENDCHAR.command) -> SetUp.nextStep(SetUp.Step.ENDCHAR)
                                res.startsWith(SetUp.Step.CONFIG.command) -> SetUp.nextStep(SetUp.Step.CONFIG)
                                // Returning skips the write below; setUpCompleted is set before
                                // setUpProgress, so configure already sees it as true when its
                                // loop ends.
                                res.startsWith(SetUp.Step.DONE.command) -> {
                                    SetUp.nextStep(SetUp.Step.DONE)
                                    setUpCompleted = true
                                    setUpProgress = SetUp.Progress.SUCCESS
                                    return
                                }
                                else -> null
                            }
                            // A null command, from an unmatched echo or a null nextStep result,
                            // ends the chain and leaves setUpProgress unchanged.
                            cmd?.let {
                                val temp = cmd.toByteArray()
                                write(temp)
                            }
                        }
                    }
                    // Any non-success status fails setup, including writes made outside setup.
                    BluetoothGatt.GATT_FAILURE -> {
                        setUpProgress = SetUp.Progress.FAILED
                    }
                    else -> {
                        setUpProgress = SetUp.Progress.FAILED
                    }
                }
            }
        }

    override fun getMGattCallback(): BluetoothGattCallback {
        return mGattCallback
    }

    // Setup to be done before using the device like name, baudrate, etc
    override fun configure(): Boolean {
        @Suppress("LABEL_NAME_CLASH")
        if (super.configure()) {
            Log.d(TAG, "Started setup for ${config.name}(${deviceAddress})")
            // Set before the first write, so a failed echo arriving at once can still move it to
            // FAILED and end the wait.
            setUpProgress = SetUp.Progress.RUNNING

            shouldContinue = true

            // Short pause before the first command; an interrupt is ignored and setup goes on.
            try {
                @Suppress("BlockingMethodInNonBlockingContext")
                Thread.sleep(200)
            } catch (ignored: Exception) {
            }
            // The name is sent in double quotes; for example, the name A1 gives ~#&N="A1".
            val temp = ("~#&N=\"${config.name}\"").toByteArray()
            write(temp)
            // Busy-waits on the calling thread until the write chain reaches DONE or something
            // marks failure.
            while (setUpProgress == SetUp.Progress.RUNNING) {
                Log.d(TAG, "Waiting for setup to complete...")
                // Wait until config is complete
            }
            // Written whether setup succeeded or failed; the second loop waits only if progress is
            // RUNNING again.
            write("~#&DONE".toByteArray())
            while (setUpProgress == SetUp.Progress.RUNNING) {
                Log.d(TAG, "Waiting for setup to complete...")
            }
            Log.d(TAG, "${config.name}(${deviceAddress}) Setup completed. returning")
            // True only if the DONE echo arrived; a disconnect or a failed write gives false.
            return setUpProgress == SetUp.Progress.SUCCESS
        }
        return false
    }

    override fun pauseSendingData() {
        suspendSendingData = true
    }

    override fun resumeSendingData() {
        suspendSendingData = false
    }

    fun isSetUpCompleted() = setUpCompleted

    /**
     * Has no effect unless setup is running, so a finished SUCCESS or FAILED result is kept.
     */
    fun stopSetUp() {
        if (setUpProgress == SetUp.Progress.RUNNING) {
            shouldContinue = false
            setUpProgress = SetUp.Progress.FAILED
        }
    }
}

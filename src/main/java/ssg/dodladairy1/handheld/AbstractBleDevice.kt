/*
 * Provides the Bluetooth LE plumbing shared by handheld devices: opening a GATT connection to a
 * fixed address, turning on notifications for the transmit characteristic, and writing bytes to
 * the receive characteristic. Subclasses supply the GATT callback through getMGattCallback, which
 * connect and reConnect hand to connectGatt, so every asynchronous result arrives there.
 * mBluetoothGatt is the shared state: a connection attempt sets it, and enableTXNotification,
 * write and disconnect read it, doing nothing while it is null. enableTXNotification finds nothing
 * until services have been discovered, because getService only returns discovered services.
 */
package ssg.dodladairy1.handheld

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.content.Context
import android.util.Log
import java.util.UUID

abstract class AbstractBleDevice(val context: Context, var deviceAddress: String) : Device {
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Protected so the subclass callback can close it and set it back to null on disconnect.
     */
    protected var mBluetoothGatt: BluetoothGatt? = null

    companion object {
        private val TAG = AbstractBleDevice::class.java.simpleName

        /**
         * Descriptor on the transmit characteristic that enableTXNotification writes to switch
         * notifications on.
         */
        val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /**
         * Service holding both characteristics: RX_CHAR_UUID is written by write, and TX_CHAR_UUID
         * sends notifications back to the phone.
         */
        val RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")

    }

    /**
     * Its result is passed to connectGatt by connect and reConnect, so that object receives all
     * GATT events for the connection.
     */
    abstract fun getMGattCallback(): BluetoothGattCallback

    override fun connect(): Boolean {
        // Looks the adapter up again on every call, unlike reConnect, which reuses one already
        // cached.
        mBluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Could not get bluetooth adapter")
            return false
        }

        (mBluetoothAdapter ?: return false)

        val device = mBluetoothAdapter?.getRemoteDevice(deviceAddress)
        if (device == null) {
            Log.e(TAG, "Could not get device with address $deviceAddress")
            return false
        }

        // With autoConnect set to false this is a direct connection attempt; a non-null result
        // only means the request was started, and the outcome arrives later in the callback's
        // onConnectionStateChange.
        mBluetoothGatt = device.connectGatt(context, false, getMGattCallback())
        if (mBluetoothGatt == null) {
            Log.e(TAG, "Could not connect to Gatt server.")
            return false
        }

        return true
    }

    /**
     * Same as connect, except the adapter is fetched only if none is cached yet.
     */
    override fun reConnect(): Boolean {
        // This will send a connection request to the device via the bluetooth LE
        // API.
        if (mBluetoothAdapter == null)
            mBluetoothAdapter =
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter


        if (mBluetoothAdapter == null) return false

        val device = mBluetoothAdapter?.getRemoteDevice(deviceAddress)
        if (device == null) {
            Log.e(TAG, "Could not get device with address $deviceAddress")
            return false
        }

        mBluetoothGatt = device.connectGatt(context, false, getMGattCallback())
        if (mBluetoothGatt == null) {
            Log.e(TAG, "Could not connect to Gatt server.")
            return false
        }

        return true
    }

    fun enableTXNotification() {
        val service: BluetoothGattService? = mBluetoothGatt?.getService(RX_SERVICE_UUID)
        if (service == null) {
            Log.w(TAG, "Rx service not found!")
            return
        }
        val TxChar = service.getCharacteristic(TX_CHAR_UUID)

        // Enabling notification locally only makes the stack forward notifications; the remote
        // side starts sending them once the descriptor below is written.
        mBluetoothGatt?.setCharacteristicNotification(TxChar, true)

        val descriptor: BluetoothGattDescriptor = TxChar.getDescriptor(CCCD)
        // Completion of this write is reported asynchronously through the callback's
        // onDescriptorWrite.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        mBluetoothGatt?.writeDescriptor(descriptor)//descriptor write operation successfully started?
    }

    /**
     * Returns an empty array on every call; incoming bytes are delivered through the GATT callback
     * instead.
     */
    override fun read(): ByteArray {
        return byteArrayOf()
    }

    override fun write(bytes: ByteArray) {
        val rxService: BluetoothGattService? = mBluetoothGatt?.getService(RX_SERVICE_UUID)
        Log.i(TAG, "Gatt Service: " + rxService)
        if (rxService == null) {
            Log.i(TAG, "Rx service not found!")
            return
        }
        val rxChar = rxService.getCharacteristic(RX_CHAR_UUID)
        if (rxChar == null) {
            Log.i(TAG, "Rx characteristic not found!")
            return
        }

        // The value is set on the characteristic before writeCharacteristic. The logged status
        // only says whether the write was started; the result arrives in onCharacteristicWrite.
        rxChar.value = bytes
        Log.d(TAG, "write ${String(bytes)} -> status=${mBluetoothGatt?.writeCharacteristic(rxChar)}")

    }

    override fun disconnect() {
        mBluetoothGatt?.disconnect()
    }

    /**
     * The base setup needs nothing and returns true; subclasses check this before running their
     * own setup.
     */
    override fun configure():Boolean {
        return true
    }
}

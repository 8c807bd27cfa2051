/*
 * Declares the operations every handheld device offers: connecting, writing, setup, and pausing or
 * resuming incoming data. It also declares the callback through which a device reports connection,
 * data and setup events.
 */
package ssg.dodladairy1.handheld

interface Device {

    enum class Type {
        ANALYZER,
        WEIGHING_SCALE,
        PRINTER
    }

    interface Callback {
        fun onConnected(isConnected: Boolean)
        fun onDataAvailable(data: ByteArray)
        fun onDisconnected()
        fun onServicesDiscovered()
        fun onConfigCompleted(isSuccess: Boolean)
    }

    fun connect(): Boolean
    fun reConnect(): Boolean
    fun disconnect()

    fun write(bytes: ByteArray)
    fun read(): ByteArray

    fun configure(): Boolean

    fun pauseSendingData()
    fun resumeSendingData()
}

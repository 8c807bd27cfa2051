/*
 * Prints receipts and reports on the handheld's built-in printer through an mPOS SDK. connect()
 * must run first, because it fills the handler and settings fields that every other method reads;
 * calling anything else earlier throws IllegalStateException from the notNull delegates. Each
 * print method starts its own thread, locks on this instance so only one job builds the buffer at
 * a time, and drops the job if the device reports it is already printing. Every job clears the
 * SDK's string buffer, adds styled lines and then starts the printer.
 */
package ssg.dodladairy1.handheld

import android.content.Context
import android.text.Layout
import android.util.Log
import com.symevan.PrnStrFormat
import com.symevan.Settings
import com.symevan.SwipeListener
import com.symevan.SwipeEvent
import com.symevan.enums.CardDetected
import com.symevan.enums.EmvStatus
import com.symevan.enums.PrintStatus
import com.symevan.enums.PrnTextFont
import com.symevan.enums.PrnTextStyle
import com.symevan.mpos.MposHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates

class PosPrinter(private val context: Context) {
    /**
     * Left empty until initSDK() runs; both fields are shared by all print threads.
     */
    private var settings by Delegates.notNull<Settings>()
    private var handler by Delegates.notNull<MposHandler>()
    private val dateFormat = SimpleDateFormat("EEE MMM dd - hh:mm aa - yyyy", Locale.getDefault())
    private val brandFontStyle = PrnStrFormat().apply {
        ali = Layout.Alignment.ALIGN_CENTER
        style = PrnTextStyle.ITALIC
        textSize = 32
    }
    private val titleFontStyle = PrnStrFormat().apply {
        ali = Layout.Alignment.ALIGN_CENTER
        style = PrnTextStyle.BOLD
    }
    private val farmerNameStyle = PrnStrFormat().apply {
        ali = Layout.Alignment.ALIGN_CENTER
        font = PrnTextFont.SERIF
        textSize = 22
    }

    /**
     * Registered in initSDK(); every callback is empty, so print and card events are received but
     * ignored.
     */
    private val swipeHandler: SwipeListener = object : SwipeListener {
        override fun onConnected(swipeEvent: SwipeEvent) {}

        override fun onDisconnected(swipeEvent: SwipeEvent) {
        }

        override fun onCardDetect(cardDetected: CardDetected) {
        }

        override fun onParseData(swipeEvent: SwipeEvent) {
        }

        override fun onPrintStatus(printStatus: PrintStatus) {
        }

        override fun onEmvStatus(emvStatus: EmvStatus) {}
    }
    companion object {
        private val TAG = PosPrinter::class.java.simpleName
    }

    private val brandName = "Greenfield Milk Co"

    /**
     * Powers the device on, then connects, or closes and reconnects if a connection is already
     * open. A failed connect is only logged, and the listener is added anyway.
     */
    private fun initSDK() {
        handler = MposHandler.getInstance(context)
        settings = Settings.getInstance(handler)
        settings.mPosPowerOn()
        try {
            if (!handler.isConnected) {
                logMessage("Connect Res:${handler.connect()}")
            } else {
                handler.close()
                logMessage("ReConnect Res:${handler.connect()}")
            }
        } catch (e: Exception) {
            logMessage(e.message)
        }
        handler.addSwipeListener(swipeHandler)
        handler.setShowLog(true)
    }

    private fun logMessage(msg: String?) {
        Log.i(TAG, "POS: ==> $msg")
    }

    /**
     * Runs on a new thread; a busy printer means this text is dropped, not queued.
     */
    fun print(text: String) {
        object : Thread() {
            override fun run() {
                synchronized(this@PosPrinter) {
                    // Compared with true so a null result counts as not printing.
                    if (settings.isPrinting() == true) {
                        logMessage("Printing is in progress")
                        return
                    }
                    settings.prnStrClear()
                    settings.prnStr(text)
                    settings.prnStart()
                }
            }
        }.start()
    }

    /**
     * The first entry of lines is printed as a centred header under the title and the rest follow
     * in plain style; an empty list throws inside the thread.
     */
    fun printReceipt(lines: List<String>) {
        object : Thread() {
            override fun run() {
                synchronized(this@PosPrinter) {
                    if (settings.isPrinting() == true) {
                        logMessage("Printing is in progress")
                        return
                    }
                    settings.prnStrClear()
                    settings.prnStr(brandName, brandFontStyle)
                    settings.prnStr("ACKNOWLEDGEMENT SLIP", titleFontStyle)
                    settings.prnStr(lines[0], farmerNameStyle)
                    // A fresh smaller format is built on each call, stamping the current time,
                    // e.g. "Mon Jan 01 - 09:30 AM - 2024" in the default locale.
                    settings.prnStr(dateFormat.format(Date()), PrnStrFormat().apply {
                        ali = Layout.Alignment.ALIGN_CENTER
                        font = PrnTextFont.SERIF
                        textSize = 16
                    })
                    settings.prnStr("\n")
                    lines.forEachIndexed() { i, line ->
                        if (i != 0) {
                            settings.prnStr(line)
                        }
                    }
                    // Blank lines after the body feed the paper past the tear bar.
                    settings.prnStr("\n\n")
                    settings.prnStart()
                }
            }
        }.start()
    }

    /**
     * Same layout as printReceipt, but the caller supplies the title line.
     */
    fun printSummaryReport(heading: String, lines: List<String>) {
        object : Thread() {
            override fun run() {
                synchronized(this@PosPrinter) {
                    if (settings.isPrinting() == true) {
                        logMessage("Printing is in progress")
                        return
                    }
                    settings.prnStrClear()
                    settings.prnStr(brandName, brandFontStyle)
                    settings.prnStr(heading, titleFontStyle)
                    settings.prnStr(lines[0], farmerNameStyle)
                    settings.prnStr(dateFormat.format(Date()), PrnStrFormat().apply {
                        ali = Layout.Alignment.ALIGN_CENTER
                        font = PrnTextFont.SERIF
                        textSize = 16
                    })
                    settings.prnStr("\n")
                    lines.forEachIndexed() { i, line ->
                        if (i > 0) {
                            settings.prnStr(line)
                        }
                    }
                    settings.prnStr("\n\n")
                    settings.prnStart()
                }
            }
        }.start()
    }

    fun connect() {
        initSDK()
    }

    fun isConnected(): Boolean {
        return handler.isConnected
    }

    /**
     * Powers off and releases both SDK objects; connect() must run again before further use.
     */
    fun disconnect() {
        settings.mPosPowerOff()
        handler.onDestroy()
        settings.onDestroy()
    }

    /**
     * Only powers off; the handler and settings stay in place.
     */
    fun stop() {
        settings.mPosPowerOff()
    }

}

// Stand-in for the handheld SDK's com.symevan.SwipeListener (the SDK is served by no registry).
package com.symevan;

import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;

public interface SwipeListener {
    void onConnected(SwipeEvent event);

    void onDisconnected(SwipeEvent event);

    void onCardDetect(CardDetected cardDetected);

    void onParseData(SwipeEvent event);

    void onPrintStatus(PrintStatus status);

    void onEmvStatus(EmvStatus status);
}

// Stand-in for the handheld SDK's com.symevan.enums.CardDetected (the SDK is served by no registry).
package com.symevan.enums;

public enum CardDetected {
    INSERTED, REMOVED, SWIPED, MAGERR, ICCHIP, KEYENTER, KEYCANCEL
}

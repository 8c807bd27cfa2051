// Stand-in for the handheld SDK's com.symevan.enums.PrintStatus (the SDK is served by no registry).
package com.symevan.enums;

public enum PrintStatus {
    EXIT, IMAGES, LACK_PAPER
}

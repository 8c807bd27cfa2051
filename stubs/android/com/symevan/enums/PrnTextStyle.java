// Stand-in for the handheld SDK's com.symevan.enums.PrnTextStyle (the SDK is served by no registry).
package com.symevan.enums;

public enum PrnTextStyle {
    NORMAL, BOLD, ITALIC
}

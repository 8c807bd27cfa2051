// Stand-in for the handheld SDK's com.symevan.enums.PrnTextFont (the SDK is served by no registry).
package com.symevan.enums;

public enum PrnTextFont {
    DEFAULT, SERIF
}

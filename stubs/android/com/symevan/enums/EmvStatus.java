// Stand-in for the handheld SDK's com.symevan.enums.EmvStatus (the SDK is served by no registry).
package com.symevan.enums;

public enum EmvStatus {
    OK, ERR
}

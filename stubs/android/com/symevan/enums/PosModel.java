// Stand-in for the handheld SDK's com.symevan.enums.PosModel (the SDK is served by no registry).
package com.symevan.enums;

public enum PosModel {
    Z90, Z91, PHONE
}

/*
 * Shared keys and codes for card transactions: the string constants name the entries of the result
 * map that transaction listeners receive, and the int constants give the card entry kind, the
 * overall outcome and the contactless kernel result.
 */
package com.symevan.emv;

public class TransConstants {
    
    public static String CARD_TYPE = "cardType";
    
    public static String CARD_55FIELD = "iccData";
    
    public static String CARD_TRACK1 = "track1";
    
    public static String CARD_TRACK2 = "track2";
    
    public static String CARD_TRACK3 = "track3";
    
    public static String CARD_TRACK1LEN = "track1Length";
    
    public static String CARD_TRACK2LEN = "track2Length";
    
    public static String CARD_TRACK3LEN = "track3Length";
    
    public static String CARD_MASKEDPAN = "maskedPAN";
    
    public static String CARD_EXPIRYDATE = "expiryDate";
    
    public static String CARD_HOLDERNAME = "cardHolderName";
    
    public static String CARD_BALANCE = "balance";
    
    public static String TRANS_RESULT = "transResult";
    
    public static int SWIPE_MAG = 1, SWIPE_IC = 2, SWIPE_NFC = 3;
    
    public static int TRANS_OK = 0, TRANS_ERROR = 0xFF;
    
    /**
     * NFC_APPROVE and NFC_ONLINE match the kernel result byte read unsigned, so 0x40 and 0x80
     * compare as 64 and 128.
     */
    public static int NFC_APPROVE = 0x40;
    
    public static int NFC_INIT = -1, NFC_DECLINE = 0, NFC_ONLINE = 0x80;
}

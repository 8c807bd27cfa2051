package com.symevan.fingerprint;

/**
 * Callbacks through which FingerprintHandler reports enrollment progress, authentication outcomes,
 * and captured image bytes with their status code.
 */
public interface FingerprintListener {
    public void onEnrollmentProgress(int groupId, int fingerprintId, int progress);
    
    public void onAuthenticationSucceeded(int groupId, Object fingerprintId);
    
    public void onAuthenticationFailed(int errCode);
    
    public void onGetImageComplete(String resp, byte[] imgBuff);
}

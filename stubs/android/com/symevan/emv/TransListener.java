// Stand-in for the handheld SDK's com.symevan.emv.TransListener (the SDK is served by no registry).
package com.symevan.emv;

import java.util.Map;

public interface TransListener {
    void onTransCompleted(boolean success, Map<String, Object> params);
}

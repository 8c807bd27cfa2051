// Stand-in for the handheld SDK's com.symevan.SwipeHandler (the SDK is served by no registry): the
// base of the card handlers, each running its own card transaction in process().
package com.symevan;

import android.content.Context;

public abstract class SwipeHandler {
    public SwipeHandler(Context context) {
    }

    public abstract int process();
}

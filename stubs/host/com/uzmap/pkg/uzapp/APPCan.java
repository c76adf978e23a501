/* Stand-in for the engine's app object: only its busy flag, which the host sets. */
package com.uzmap.pkg.uzapp;

public class APPCan {

    private static boolean busy;

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean on) {
        busy = on;
    }
}

/* Stand-in for the engine's network monitor: only its busy flag, which the host sets. */
package com.uzmap.pkg.uzcore;

public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    private boolean busy;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}

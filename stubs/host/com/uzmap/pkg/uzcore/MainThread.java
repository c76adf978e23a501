/* Stand-in for the engine's main thread helper: runs a task on the main looper. */
package com.uzmap.pkg.uzcore;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

/* Stand-in for the engine's status bar helper: only whether the bar is immersive. */
package com.uzmap.pkg.common.ui;

public class StatusBarHelper {

    private static boolean immersive;

    public static void setImmersive(boolean on) {
        immersive = on;
    }

    public static boolean isImmersive() {
        return immersive;
    }
}

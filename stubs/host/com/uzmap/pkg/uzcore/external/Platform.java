/* Stand-in for the engine's platform facts: the Android API level it runs on. */
package com.uzmap.pkg.uzcore.external;

import android.os.Build;

public class Platform {

    public static int SDK_INT = Build.VERSION.SDK_INT;
}

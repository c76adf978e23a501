/* Stand-in for the engine's event name table: a page event's name to its type, -1 when unknown. */
package com.uzmap.pkg.uzcore;

import java.util.Arrays;
import java.util.List;

public class EventNames {

    private static final List<String> NAMES = Arrays.asList(
            "pause", "resume", "keyback", "online", "offline", "appintent", "batterylow");

    public static int getType(String name) {
        return NAMES.indexOf(name);
    }
}

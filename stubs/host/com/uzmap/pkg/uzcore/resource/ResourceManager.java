/* Stand-in for the engine's shared resource manager: only how often it was released. */
package com.uzmap.pkg.uzcore.resource;

public class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();

    private int releases;

    public static ResourceManager getInstance() {
        return instance;
    }

    public void release() {
        releases++;
    }

    public int getReleaseCount() {
        return releases;
    }
}

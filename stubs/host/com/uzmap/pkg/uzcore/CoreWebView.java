/* Stand-in for the engine's page view: one named window, which is its own provider for listeners. */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.openapi.WebViewProvider;

public class CoreWebView implements WebViewProvider {

    private final String name;

    public CoreWebView(String name) {
        this.name = name;
    }

    public WebViewProvider getProvider() {
        return this;
    }

    @Override
    public String toString() {
        return "window " + name;
    }
}

/* Stand-in for the engine's public face of a page view, as listeners get it. */
package com.uzmap.pkg.openapi;

public interface WebViewProvider {
}

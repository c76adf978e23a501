/* Stand-in for the engine's custom window view; the page engine only hands it on. */
package com.uzmap.pkg.uzcore.external.view;

public class CustomView {
}

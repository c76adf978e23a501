/* Stand-in for the engine's widget (one app running in the engine); the page engine only hands it on. */
package com.uzmap.pkg.uzcore;

public class Widget2 {
}

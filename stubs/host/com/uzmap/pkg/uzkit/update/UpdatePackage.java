/* Stand-in for the engine's app update package; the page engine only hands it on. */
package com.uzmap.pkg.uzkit.update;

public class UpdatePackage {
}

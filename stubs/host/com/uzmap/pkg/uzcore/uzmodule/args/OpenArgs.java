/* Stand-in for the engine's window open arguments; the page engine only hands them on. */
package com.uzmap.pkg.uzcore.uzmodule.args;

public class OpenArgs {
}

/* Stand-in for the engine's window transition (an enter and an exit animation); only handed on. */
package com.uzmap.pkg.uzcore;

public class AnimationPair {
}

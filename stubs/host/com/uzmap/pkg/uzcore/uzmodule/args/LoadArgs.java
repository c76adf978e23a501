/* Stand-in for the engine's window load arguments. */
package com.uzmap.pkg.uzcore.uzmodule.args;

public class LoadArgs {

    public String name;

    public String url;

    public boolean bounces;

    public boolean reload;

    public boolean allowEdit;

    /** Makes the arguments ready to load: a window without a name is the main one. */
    public void prepare() {
        if (name == null) {
            name = "main";
        }
    }
}

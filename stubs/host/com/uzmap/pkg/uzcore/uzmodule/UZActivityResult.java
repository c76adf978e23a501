/* Stand-in for the engine's activity result callback, as a module hands it in. */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

public interface UZActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

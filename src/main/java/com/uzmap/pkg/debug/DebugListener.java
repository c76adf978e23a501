/*
 * Receives DebugClient events; onStateChanged gets 1 connected, 2 error or 0 closed.
 */
package com.uzmap.pkg.debug;

public interface DebugListener {

	void onStateChanged(int state);

	void onLoadFinished(String newAppId);

	void onLoadProgress(String appId, int progress);

	void onFileProgress(String path, int current, int count);

	void onOpenUrl(String url);
}

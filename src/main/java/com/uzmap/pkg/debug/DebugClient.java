/*
 * Keeps one process-wide connection to the debug server named in DebugSettings, acts on its JSON
 * commands and forwards progress and state to a single DebugListener. Socket callbacks set the
 * available flag, which starts or cancels a ten-second ping loop on the main-thread handler.
 * Commands can load an app, sync a file list on an AppSyncThread, open a URL or set the base URL.
 * While a sync runs, the client is busy and drops further commands until the sync finishes or a
 * state change marks it idle.
 */
package com.uzmap.pkg.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.external.JsonBuilder;

import java.net.URI;

public class DebugClient {

	private DebugSettings settings;

	private DebugSocket socket;

	private Context context;

	private DebugListener listener;

	private String host;

	private String appId;

	private boolean busy;

	private boolean available;

	private boolean customLoader;

	private String mainAppId;

	/**
	 * This handler uses the main looper, so posted callbacks, including the ping loop and
	 * onOpenUrl, run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created once by getInstance; later calls ignore their context argument.
	 */
	private static DebugClient instance;

	/**
	 * Relays AppSyncThread progress to the listener, tagging totals with the appId set by the last
	 * requestApp. Finishing also clears busy, so commands are accepted again.
	 */
	private AppSyncThread.ProgressListener progressListener = new AppSyncThread.ProgressListener() {

		@Override
		public void onTotalProgress(int progress) {
			if (listener != null) {
				listener.onLoadProgress(appId, progress);
			}
		}

		@Override
		public void onFileProgress(String path, int current, int count) {
			if (listener != null) {
				listener.onFileProgress(path, current, count);
			}
		}

		@Override
		public void onFinished() {
			if (listener != null) {
				listener.onLoadFinished(appId);
			}
			markIdle();
		}
	};

	/**
	 * sendPing(true) re-posts this task each time it runs, so one call keeps pinging until it is
	 * cancelled.
	 */
	private Runnable pingTask = new Runnable() {
		@Override
		public void run() {
			sendPing(true);
		}
	};

	// States reported to the listener: 1 connected, 2 error, 0 closed
	private DebugSocket.SocketCallback socketCallback = new DebugSocket.SocketCallback() {
		@Override
		public void onOpen() {
			setAvailable(true);
			notifyState(1);
		}

		@Override
		public void onMessage(String m) {
			handleCommand(m);
		}

		@Override
		public void onError(Exception e) {
			setAvailable(false);
			notifyState(2);
			DebugUtil.logError(e);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			setAvailable(false);
			notifyState(0);
		}
	};

	private DebugClient(Context context) {
		this.context = context;
		this.settings = DebugSettings.getInstance(this.context);
	}

	public static DebugClient getInstance(Context context) {
		if (instance == null) {
			instance = new DebugClient(context);
		}
		return instance;
	}

	public void ensureConnected() {
		if (!isAvailable()) {
			connect();
		}
	}

	/**
	 * Does nothing if no server URL is set. The host is kept so that command 7 can build the base
	 * URL from it.
	 */
	public void connect() {
		String url = this.settings.getServerUrl();
		if (!DebugUtil.isEmpty(url)) {
			URI u = URI.create(url);
			this.host = u.getHost();
			this.socket = new DebugSocket(u);
			this.socket.setCallback(this.socketCallback);
			this.socket.connect();
		}
	}

	public void stop() {
		this.disconnect();
	}

	public boolean isAvailable() {
		return this.available;
	}

	public void setListener(DebugListener listener) {
		this.listener = listener;
	}

	public void postCallback(Runnable r, long delay) {
		if (delay <= 0) {
			this.handler.post(r);
		} else {
			handler.postDelayed(r, delay);
		}
	}

	public void cancelCallback(Runnable r) {
		handler.removeCallbacks(r);
	}
	
	public void setMainAppId(boolean customLoader, String mainAppId) {
		this.mainAppId = mainAppId;
		this.customLoader = customLoader;
	}
	
	public boolean isCustomLoader() {
		return this.customLoader;
	}
	
	/**
	 * Example: with a custom loader and mainAppId "A", "A" loads and "B" is ignored; without a
	 * custom loader, any non-empty id loads.
	 */
	private boolean shouldLoadApp(String loadAppId) {
		if (DebugUtil.isEmpty(loadAppId)) {
			return false;
		}
		if (isCustomLoader()) {
			if (mainAppId != null && mainAppId.equals(loadAppId)) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	private void disconnect() {
		if (this.socket != null) {
			this.socket.close();
			this.socket = null;
		}
		sendPing(false);
	}

	/**
	 * Every reported state also clears busy, so commands are accepted again after an error or
	 * close.
	 */
	private void notifyState(int state) {
		if (this.listener != null) {
			this.listener.onStateChanged(state);
		}
		markIdle();
	}

	private synchronized void setAvailable(boolean available) {
		this.available = available;
		if (this.available) {
			sendPing(true);
		} else {
			sendPing(false);
		}
		DebugUtil.logDebug("DebugJob :: setAvailable: " + this.available);
	}

	private void markBusy() {
		this.busy = true;
	}

	private void markIdle() {
		this.busy = false;
	}

	private boolean isBusy() {
		return this.busy;
	}

	private void handleCommand(String data) {
		// Commands that arrive during a file sync are discarded, not queued.
		if (isBusy()) return;
		DebugMessage message = new DebugMessage(data);
		if (message.isUnknownCommand()) {
			return;
		}
		switch (message.command) {
		case 1: // load an app
			String appId = message.getAppId();
			if (shouldLoadApp(appId)) {
				requestApp(appId, message.isUpdateAll());
			}
			break;
		case 3: // download a file list
			// The sync runs only when a listener is set; the busy flag set here blocks other
			// commands until onFinished.
			if (this.listener != null) {
				markBusy();
				AppSyncThread syncThread = new AppSyncThread(this);
				syncThread.setBaseUrl(this.settings.getBaseUrl());
				syncThread.setFileList(message.getList());
				syncThread.setTimestamp(message.getTimestamp());
				syncThread.setProgressListener(this.progressListener);
				syncThread.start();
			}
			break;
		case 6: // open a url
			if (shouldLoadApp(message.getAppId())) {
				final String path = message.getPath();
				if (!DebugUtil.isEmpty(path)) {
					final String url = this.settings.getBaseUrl() + path;
					// Delivered through the main-looper handler rather than on the thread that
					// received the socket message.
					postCallback(new Runnable() {
						@Override
						public void run() {
							if (DebugClient.this.listener != null) {
								DebugClient.this.listener.onOpenUrl(url);
							}
						}
					}, 0);
				}
			}
			break;
		case 7: // set the base url from the server port
			String port = message.getPort();
			String baseUrl = "http://" + this.host + ":" + port;
			this.settings.setBaseUrl(baseUrl);
			break;
		}
	}

	private void requestApp(String appId, boolean updateAll) {
		this.appId = appId;
		JsonBuilder params = new JsonBuilder();
		params.put("command", 2);
		params.put("appid", appId);
		long timestamp = this.settings.getTimestamp(this.appId);
		// A timestamp of 0 asks for everything; it is used when updateAll is set or when no
		// non-empty cached folder exists for the app.
		if (updateAll || !DebugUtil.isWidgetCached(appId)) {
			timestamp = 0;
		}
		params.put("timestamp", timestamp);
		send(params.toString());
	}

	// Sends a status ping every 10 seconds while active
	private void sendPing(boolean active) {
		if (!active) {
			// When inactive, this only cancels the pending ping; nothing is sent.
			cancelCallback(pingTask);
			return;
		}
		JsonBuilder ping = new JsonBuilder();
		ping.put("command", 4);
		send(ping.toString());
		postCallback(pingTask, 10 * 1000);
		DebugUtil.logDebug(" DebugJob pongPong .....");
	}

	/**
	 * Any send failure, including a null socket before connect or after disconnect, is reported as
	 * error state 2, which also clears busy.
	 */
	private void send(String data) {
		try {
			this.socket.send(data);
		} catch (Exception e) {
			e.printStackTrace();
			notifyState(2);
		}
	}

	/**
	 * Stored under the app id from the last requestApp; zero or negative values are ignored.
	 */
	void saveTimestamp(long timestamp) {
		if (timestamp > 0) {
			this.settings.saveTimestamp(this.appId, timestamp);
		}
	}

}

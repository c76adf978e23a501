/*
 * Adapts WebSocketClient to SocketCallback by forwarding each of the four socket events unchanged,
 * holding no state beyond the callback. setCallback must run before connect, as every event uses
 * it.
 */
package com.uzmap.pkg.debug;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 与调试服务器的 WebSocket 连接, 事件交给 SocketCallback。
 */
public class DebugSocket extends WebSocketClient {

	public interface SocketCallback {

		void onOpen();

		void onMessage(String m);

		void onError(Exception e);

		void onClose(int code, String reason, boolean remote);
	}

	private SocketCallback callback;

	public DebugSocket(URI serverUri) {
		super(serverUri);
	}

	public void setCallback(SocketCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		// The handshake details are dropped; only the fact that the socket opened is passed on.
		callback.onOpen();
	}

	@Override
	public void onMessage(String message) {
		callback.onMessage(message);
	}

	@Override
	public void onError(Exception e) {
		callback.onError(e);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		callback.onClose(code, reason, remote);
	}
}

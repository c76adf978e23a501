/*
 * Stand-in for the engine's debug server (the desktop tool that pushes apps to a device), on
 * loopback only. Over WebSocket it speaks the commands the debug client handles: 7 (its file port)
 * when a client connects, 1 (load an app) and 6 (open a path) when asked, and it answers 2 (the
 * client's timestamp) with 3 (the app's files newer than it). It serves those files over HTTP.
 */
package debugserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugServer extends WebSocketServer {

    private final File root;
    private final HttpServer files;
    private final CountDownLatch started = new CountDownLatch(1);

    /** Every message the clients sent, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Serves the apps under root, one folder an app id. */
    public DebugServer(File root) throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.root = root;
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    public String startServing() throws InterruptedException {
        files.start();
        start();
        started.await();
        return "ws://127.0.0.1:" + getPort();
    }

    public void stopServing() throws InterruptedException {
        stop(1000);
        files.stop(0);
    }

    public void loadApp(String appId, boolean updateAll) throws JSONException {
        broadcast(new JSONObject().put("command", 1).put("appid", appId).put("updateAll", updateAll).toString());
    }

    public void openPath(String appId, String path) throws JSONException {
        broadcast(new JSONObject().put("command", 6).put("appid", appId).put("path", path).toString());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send("{\"command\":7,\"port\":" + files.getAddress().getPort() + "}");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        try {
            JSONObject request = new JSONObject(message);
            if (request.optInt("command") == 2) {
                String appId = request.getString("appid");
                JSONArray list = new JSONArray();
                listNewer(new File(root, appId), appId, request.optLong("timestamp"), list);
                conn.send(new JSONObject().put("command", 3).put("list", list)
                        .put("timestamp", System.currentTimeMillis()).toString());
            }
        } catch (JSONException e) {
            conn.close();
        }
    }

    private static void listNewer(File dir, String path, long timestamp, JSONArray list) {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            String childPath = path + "/" + child.getName();
            if (child.isDirectory()) {
                listNewer(child, childPath, timestamp, list);
            } else if (child.lastModified() > timestamp) {
                list.put(childPath);
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

    @Override
    public void onError(WebSocket conn, Exception ex) {}
}

/*
 * Runs DebugClient against a real DebugServer on loopback, with widget and served folders in a
 * temporary folder. setUp writes two files for app A6000, starts the server and stores its URL
 * where DebugSettings reads it. It also resets the DebugClient singleton so each test gets a fresh
 * client and listener. The listener turns every callback into a string in events. await polls
 * these and server.received while idling the main looper, where the client posts some callbacks.
 */
package com.uzmap.pkg.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.uzmap.pkg.uzapp.UZFileSystem;

import debugserver.DebugServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Callbacks arrive from other threads while the test thread reads, so a copy-on-write list is
     * used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private File widgets;
    private File served;
    private DebugServer server;
    private DebugClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = tmp.newFolder("widget");
        UZFileSystem.init(widgets);
        served = tmp.newFolder("served");
        write(new File(served, "A6000/index.html"), "<h1>A6000</h1>");
        write(new File(served, "A6000/css/main.css"), "h1{}");
        server = new DebugServer(served);
        pointAt(server.startServing());
        // getInstance keeps one client in a static field; clearing it makes the next call build a
        // client with this test's listener.
        Field instance = DebugClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        client = DebugClient.getInstance(app);
        client.setListener(new DebugListener() {
            public void onStateChanged(int state) { events.add("state " + state); }
            public void onLoadFinished(String appId) { events.add("finished " + appId); }
            public void onLoadProgress(String appId, int progress) { events.add("total " + progress); }
            public void onFileProgress(String path, int current, int count) {
                events.add("file " + path + " " + current + "/" + count);
            }
            public void onOpenUrl(String url) {
                events.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + url);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        client.stop();
        server.stopServing();
    }

    private void pointAt(String serverUrl) {
        app.getSharedPreferences(DebugSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(DebugSettings.KEY_SERVER_URL, serverUrl).commit();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 500 passes of 20 ms, about 10 seconds; each pass idles the main looper so posted
        // callbacks run before the condition is checked again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test when the condition never became true within the passes.
        assertTrue(done.getAsBoolean());
    }

    private void connectAndLoad(boolean updateAll) throws Exception {
        client.connect();
        // The base URL is saved only after the server's port command, so loading any earlier would
        // have no file base.
        await(() -> DebugSettings.getInstance(app).getBaseUrl() != null);
        // Drops the connect events so later checks see only those of the load.
        events.clear();
        server.loadApp("A6000", updateAll);
        await(() -> events.contains("finished A6000"));
    }

    private long requestedTimestamp() throws Exception {
        // The last command-2 message the server received, which is the most recent load's list
        // request.
        String last = server.received.stream().filter(m -> m.contains("\"command\":2"))
                .reduce((a, b) -> b).get();
        return new JSONObject(last).getLong("timestamp");
    }

    @Test
    public void connectPingsWhileOpenAndReportsStates() throws Exception {
        client.connect();
        // While the socket is open, the client sends {"command":4} to the server.
        await(() -> events.contains("state 1") && server.received.contains("{\"command\":4}"));
        client.stop();
        await(() -> events.contains("state 0"));

        int closedPort;
        // Binding port 0 picks a free port; closing it leaves a port nothing listens on, so the
        // next connect ends in state 2.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt("ws://127.0.0.1:" + closedPort);
        events.clear();
        client.connect();
        await(() -> events.contains("state 2"));
        assertFalse(client.isAvailable());
    }

    @Test
    public void portCommandSavesTheFileServersBaseUrl() throws Exception {
        client.connect();
        await(() -> DebugSettings.getInstance(app).getBaseUrl() != null);
        String base = DebugSettings.getInstance(app).getBaseUrl();
        // The saved base URL serves the files of the served folder.
        try (java.io.InputStream in = new URL(base + "/A6000/index.html").openStream()) {
            assertEquals("<h1>A6000</h1>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void syncWritesTheFilesReportsProgressAndSavesTheTimestamp() throws Exception {
        connectAndLoad(false);
        assertEquals("h1{}", new String(Files.readAllBytes(new File(widgets, "A6000/css/main.css").toPath())));
        assertTrue(new File(widgets, "A6000/index.html").isFile());
        // Two files give totals of 50 then 100, and two file events ending in /2.
        assertTrue(events.contains("total 50"));
        assertTrue(events.contains("total 100"));
        assertEquals(2, events.stream().filter(e -> e.startsWith("file A6000/") && e.endsWith("/2")).count());
        // Both downloads succeeded, so a timestamp was stored.
        assertTrue(DebugSettings.getInstance(app).getTimestamp("A6000") > 0);
    }

    @Test
    public void loadAsksForTheSavedTimestampUnlessUpdateAllOrEmpty() throws Exception {
        connectAndLoad(false);
        // The first load has nothing saved, so it asks with 0 and receives every file.
        assertEquals(0, requestedTimestamp());
        long saved = DebugSettings.getInstance(app).getTimestamp("A6000");
        File changed = new File(served, "A6000/index.html");
        // Only index.html is newer than the saved timestamp, so the second load asks with that
        // value and receives one file, reported as 1/1.
        changed.setLastModified(saved + 5000);
        events.clear();
        server.loadApp("A6000", false);
        await(() -> events.contains("finished A6000"));
        assertEquals(saved, requestedTimestamp());
        assertTrue(events.contains("file A6000/index.html 1/1"));

        events.clear();
        // updateAll asks with 0 even though a timestamp is saved.
        server.loadApp("A6000", true);
        await(() -> events.contains("finished A6000"));
        assertEquals(0, requestedTimestamp());
    }

    @Test
    public void customLoaderLoadsOnlyTheMainApp() throws Exception {
        // With a custom loader only A7000 is loaded; A6000's load sends no list request, so there
        // is one command 2 in all.
        client.setMainAppId(true, "A7000");
        client.connect();
        await(() -> DebugSettings.getInstance(app).getBaseUrl() != null);
        server.loadApp("A6000", false);
        server.loadApp("A7000", false);
        await(() -> events.contains("finished A7000"));
        assertEquals(1, server.received.stream().filter(m -> m.contains("\"command\":2")).count());
        assertTrue(server.received.stream().anyMatch(m -> m.contains("\"appid\":\"A7000\"")));
    }

    @Test
    public void openCommandOpensTheUrlOnTheMainThread() throws Exception {
        client.connect();
        await(() -> DebugSettings.getInstance(app).getBaseUrl() != null);
        server.openPath("A6000", "/A6000/index.html");
        String base = DebugSettings.getInstance(app).getBaseUrl();
        // The "main" tag shows onOpenUrl ran on the main looper; the URL is the base URL plus the
        // path.
        await(() -> events.contains("main " + base + "/A6000/index.html"));
    }

    @Test
    public void messagesKeepKnownCommandsAndPathsInsideTheWidgetFolder() {
        // Command 8 and non-JSON text are both unknown, while command 7 with a port is known.
        assertTrue(new DebugMessage("{\"command\":8}").isUnknownCommand());
        assertTrue(new DebugMessage("not json").isUnknownCommand());
        assertFalse(new DebugMessage("{\"command\":7,\"port\":8080}").isUnknownCommand());
        // Entries that climb out through .. and empty entries are dropped, leaving only A/a.html.
        DebugMessage list = new DebugMessage("{\"command\":3,\"list\":[\"A/a.html\",\"../../etc/x\",\"A/../../y\",\"\"]}");
        assertEquals(List.of("A/a.html"), list.getList());
        // A list is read only for command 3, and an empty list gives null.
        assertNull(new DebugMessage("{\"command\":1,\"list\":[\"A/a.html\"]}").getList());
        assertNull(new DebugMessage("{\"command\":3,\"list\":[]}").getList());
    }

    @Test
    public void utilRules() throws Exception {
        assertTrue(DebugUtil.isIpAddress("192.168.1.20"));
        // An octet of * is accepted; 256 and three-part addresses are rejected.
        assertTrue(DebugUtil.isIpAddress("10.*.*.1"));
        assertFalse(DebugUtil.isIpAddress("256.1.1.1"));
        assertFalse(DebugUtil.isIpAddress("1.2.3"));
        assertFalse(DebugUtil.isIpAddress(null));
        assertTrue(DebugUtil.isDigits("8080"));
        assertFalse(DebugUtil.isDigits("80a"));
        // The empty string does not count as digits.
        assertFalse(DebugUtil.isDigits(""));
        assertTrue(DebugUtil.isEmpty(""));
        new File(widgets, "A1").mkdirs();
        // A folder alone does not count as cached; an index.html inside it does.
        assertFalse(DebugUtil.isWidgetCached("A1"));
        write(new File(widgets, "A1/index.html"), "x");
        assertTrue(DebugUtil.isWidgetCached("A1"));
        // A name that leads out of the widget folder never counts as cached.
        assertFalse(DebugUtil.isWidgetCached("../served"));
        // The result is the widget folder's absolute path, a separator, then the relative path
        // unchanged.
        assertEquals(widgets.getAbsolutePath() + File.separator + "A1/index.html",
                DebugUtil.getWidgetPath("A1/index.html"));
    }
}

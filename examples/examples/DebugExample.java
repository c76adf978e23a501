/*
 * Runs DebugClient against a DebugServer on loopback and syncs the server's files under
 * served/A6000 into the widget folder given to UZFileSystem. The server URL goes into
 * SharedPreferences, then connect reports states. The client saves a base URL once the server
 * announces its file port. A load downloads the files and stores a timestamp, and an open command
 * arrives on the main thread. Latches tie the listener callbacks, which arrive off the test
 * thread, to the steps of the run.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.uzmap.pkg.debug.DebugClient;
import com.uzmap.pkg.debug.DebugListener;
import com.uzmap.pkg.debug.DebugSettings;
import com.uzmap.pkg.uzapp.UZFileSystem;

import debugserver.DebugServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The debug client's start: plays the engine against the debug server stand-in on loopback. The
 * server pushes app A6000, then asks the client to open its start page.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugExample {

    @Test
    public void run() throws Exception {
        File work = Files.createTempDirectory("debug-example").toFile();
        File served = new File(work, "server");
        write(new File(served, "A6000/index.html"), "<h1>Hello from the debug server</h1>");
        write(new File(served, "A6000/script/app.js"), "console.log('A6000');");
        write(new File(served, "A6000/css/app.css"), "h1 { color: teal; }");
        File widgets = new File(work, "widget");
        // Synced widget files land under this folder; DebugUtil.getWidgetPath joins its absolute
        // path with a relative path such as A6000/index.html.
        UZFileSystem.init(widgets);

        DebugServer server = new DebugServer(served);
        String serverUrl = server.startServing();
        System.out.println("debug server at " + serverUrl);
        Application app = RuntimeEnvironment.getApplication();
        // what the engine's debug dialog does with the address typed in
        app.getSharedPreferences(DebugSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(DebugSettings.KEY_SERVER_URL, serverUrl).commit();

        // One latch per awaited event; each matching listener callback counts its latch down once.
        CountDownLatch opened = new CountDownLatch(1);
        CountDownLatch loaded = new CountDownLatch(1);
        CountDownLatch urlOpened = new CountDownLatch(1);
        DebugClient client = DebugClient.getInstance(app);
        client.setListener(new DebugListener() {
            public void onStateChanged(int state) {
                // States as printed: 1 connected, 2 error, anything else closed (stop reports 0).
                System.out.println("state: " + state + (state == 1 ? " (connected)" : state == 2 ? " (error)" : " (closed)"));
                if (state == 1) opened.countDown();
            }
            public void onLoadFinished(String appId) {
                System.out.println("load finished: " + appId);
                loaded.countDown();
            }
            public void onLoadProgress(String appId, int progress) {
                System.out.println("total progress of " + appId + ": " + progress + "%");
            }
            public void onFileProgress(String path, int current, int count) {
                System.out.println("file " + current + "/" + count + ": " + path);
            }
            public void onOpenUrl(String url) {
                System.out.println("open url: " + url);
                urlOpened.countDown();
            }
        });
        client.connect();
        opened.await(5, TimeUnit.SECONDS);
        while (DebugSettings.getInstance(app).getBaseUrl() == null) Thread.sleep(20);
        System.out.println("base url: " + DebugSettings.getInstance(app).getBaseUrl());

        // false asks only for files changed since the saved timestamp; with nothing saved that
        // timestamp is 0, so every file is sent.
        server.loadApp("A6000", false);
        loaded.await(10, TimeUnit.SECONDS);
        try (java.util.stream.Stream<java.nio.file.Path> written = Files.walk(widgets.toPath())) {
            written.filter(Files::isRegularFile).sorted().forEach(p -> System.out.println("written: " + p));
        }
        // Stored only when every file downloaded; it stays 0 when none was saved.
        System.out.println("saved timestamp: " + DebugSettings.getInstance(app).getTimestamp("A6000"));

        server.openPath("A6000", "/A6000/index.html");
        // onOpenUrl is posted to the main looper, which Robolectric runs only on idle, so this
        // loop keeps idling until the callback fires.
        while (urlOpened.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        client.stop();
        Thread.sleep(200);
        server.stopServing();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

package com.mirivia.android.utils;

import com.mirivia.stub.backend.StubBackend;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;

/**
 * The backend stand-in (stubs/backend) for tests: start(folder) copies the sample data folder into
 * folder (e.g. a TemporaryFolder root), starts the stand-in in-process on a free loopback port and
 * points the app's hard-coded hosts at it (system properties https.proxyHost/https.proxyPort and
 * http.proxyHost/http.proxyPort, and the stand-in's certificate as the one HTTPS trusts).
 * stop() takes it down and leaves the hosts pointed at the dead port: the backend is then down.
 */
public class BackendStandIn {

    private final File dataDir;
    private final StubBackend backend;
    /**
     * Read once per request; null means requests are answered at once.
     */
    private volatile CountDownLatch held = null;
    private final Semaphore heldRequests = new Semaphore(0);

    private BackendStandIn(File dataDir) {
        this.dataDir = dataDir;
        this.backend = new StubBackend(dataDir) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Read into a local so that a release() between the check and the wait cannot
                // leave it null.
                CountDownLatch answers = held;
                if (answers != null) {
                    // Counted before waiting, so awaitHeldRequest() returns once a request is
                    // parked here.
                    heldRequests.release();
                    try {
                        // After 30 seconds the request is answered anyway, so a test that never
                        // calls release() still ends.
                        answers.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                super.handle(exchange);
            }
        };
    }

    public static BackendStandIn start(File folder) throws Exception {
        return start(new File("stubs/backend/sample"), folder);
    }

    /** As start(folder), with a copy of the data folder data instead of the sample. */
    public static BackendStandIn start(File data, File folder) throws Exception {
        // Files.walk visits a folder before its content, so subfolders exist before their files
        // are copied.
        try (Stream<Path> files = Files.walk(data.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // The data root itself maps to folder, which already exists and is skipped.
                Path to = folder.toPath().resolve(data.toPath().relativize(from).toString());
                if (!Files.isDirectory(to)) {
                    // For a subfolder this makes an empty folder; without REPLACE_EXISTING, a file
                    // already in folder makes it throw.
                    Files.copy(from, to);
                }
            }
        }
        BackendStandIn standIn = new BackendStandIn(folder);
        // Port 0 lets the system choose a free port; start returns the one it took.
        int port = standIn.backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // Applies to every HttpsURLConnection made from now on in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(StubBackend.sslContext().getSocketFactory());
        return standIn;
    }

    public void stop() {
        backend.stop();
    }

    /** From now on each request waits for its answer until release(). */
    public void hold() {
        held = new CountDownLatch(1);
    }

    /** Waits until a request waits for its answer. */
    public void awaitHeldRequest() throws InterruptedException {
        // Each permit is one request that waited, and each call takes one of them.
        if (!heldRequests.tryAcquire(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no request came");
        }
    }

    /** Answers the waiting requests, and the next ones at once. */
    public void release() {
        CountDownLatch answers = held;
        // Cleared before counting down, so requests from now on are not held.
        held = null;
        answers.countDown();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** Sets fields of item {@code id} in a content.json section; {@code changed} (if not null) becomes its change time. */
    public void editItem(String section, Object id, String changed, Object... keysAndValues) throws Exception {
        JSONObject content = content();
        JSONArray items = content.getJSONArray(section);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Compared as text, so 201 and "201" match the same item; every item with that id is
            // edited.
            if (item.get("i").toString().equals(id.toString())) {
                // keysAndValues alternates key and value: ("t", "Latest news") sets t.
                for (int k = 0; k < keysAndValues.length; k += 2) {
                    item.put((String) keysAndValues[k], keysAndValues[k + 1]);
                }
                // Without a newer change time, a following import does not fetch the edit.
                if (changed != null) {
                    item.put("changed", changed);
                }
            }
        }
        save(content);
    }

    /** The content the stand-in serves (content.json), to change and save. */
    public JSONObject content() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(dataDir, "content.json").toPath()), StandardCharsets.UTF_8));
    }

    public void save(JSONObject content) throws Exception {
        // Overwrites content.json; the next request is answered from the new content.
        Files.write(new File(dataDir, "content.json").toPath(), content.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    /** The passcode last issued to email, as the stand-in logged it (null if none). */
    public String lastPasscode(String email) throws IOException {
        String passcode = null;
        List<String> lines = Files.readAllLines(new File(dataDir, "server.log").toPath());
        for (String line : lines) {
            // The last matching line wins, so a newer passcode replaces an older one.
            if (line.startsWith("PASSCODE " + email + " ")) {
                // The passcode is the last space-separated word of the line.
                passcode = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return passcode;
    }
}

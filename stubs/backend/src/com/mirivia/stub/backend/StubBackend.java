package com.mirivia.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the vendor's backend, which cannot be had here: a small HTTPS and HTTP server (JDK
 * com.sun.net.httpserver and org.json only) behind a proxy port on loopback. The app reaches it
 * unchanged when the JVM settings https.proxyHost/https.proxyPort (and http.proxyHost/http.proxyPort
 * for plain links) point at that port and the JVM trusts the stand-in's certificate (standin.p12 in
 * the data folder, password "standin", for both hosts); it tells the two hard-coded hosts apart by
 * the Host header. Every answer is computed from the data folder given at start:
 * <pre>
 *   content.json   content in the app's wire format (the keys ServiceRequest.importDataFromJson
 *                  reads); each array item also has "changed" (yyyy-MM-dd HH:mm:ss) and a deleted
 *                  item stays as "e": 0. Re-read on every request.
 *   images/        the files of the image host
 *   accounts.json  {email: {fname, lname, desc, passcode, groups, barcode, barcode_error, devices}}
 *   devices.json   {deviceUid: {id, token, info, filters}}
 *   server.log     every request, and every issued passcode (it cannot mail)
 *
 * api.backend.example
 *   GET  /api/gb/{custId}/{since|x}/{0|1}/{deviceUid}[/{userEmail}]  content changed after since
 *   POST /api/f_rid/{custId}/{token}/{deviceUid}  body i=...         the device id
 *   GET  /api/sf/{custId}/{deviceId}[/{f1#f2...}]                     SUCCESS for a known device
 * api.vendor.example (AppConfig.API_URL)
 *   /api/sec/{register|validate|reset|logout}/{custId}  GET query or form POST parameters
 *        email, passcode, device, fname, lname, desc (UserSecurity)
 *   GET  {path}/{custId}                                              images/{path}, or 404
 * </pre>
 * Start: {@code StubBackend PORT DATAFOLDER} (README.md).
 */
public class StubBackend implements HttpHandler {

    public static final String KEYSTORE_PASSWORD = "standin";
    private static byte[] keyStore;

    private final File dataDir;
    private final Random random = new Random();
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket proxy;

    public StubBackend(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        int port = new StubBackend(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Stand-in backend on 127.0.0.1:" + port + ", data in " + args[1]);
    }

    /** Starts the proxy on the loopback port (0 = any free one) and answers the port. */
    public int start(int port) throws Exception {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server = HttpServer.create(loopback, 0);
        server.createContext("/", this);
        server.start();
        tlsServer = HttpsServer.create(loopback, 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tlsServer.createContext("/", this);
        tlsServer.start();
        Files.write(new File(dataDir, "standin.p12").toPath(), keyStore());
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    Thread relay = new Thread(() -> relay(client));
                    relay.setDaemon(true);
                    relay.start();
                } catch (IOException e) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
        }
        server.stop(0);
        tlsServer.stop(0);
    }

    /** The stand-in's key and its certificate, trusted as the only one: for its server, and for a client of it. */
    public static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(keyStore()), KEYSTORE_PASSWORD.toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    // a key store with a self-signed certificate for both hosts, made once a JVM by the JDK's keytool
    private static synchronized byte[] keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("standin", ".p12");
            file.delete();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
                    "-storetype", "PKCS12", "-storepass", KEYSTORE_PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=api.backend.example", "-ext", "SAN=dns:api.backend.example,dns:api.vendor.example")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            keyStore = Files.readAllBytes(file.toPath());
            file.delete();
        }
        return keyStore;
    }

    // one proxy connection: CONNECT opens a tunnel to the HTTPS server; any other request goes to the HTTP one
    private void relay(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            boolean tunnel = head.toString("ISO-8859-1").startsWith("CONNECT ");
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), (tunnel ? tlsServer : server).getAddress().getPort())) {
                if (tunnel) {
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    to.getOutputStream().write(head.toByteArray());
                }
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException e) {
                    }
                });
                up.setDaemon(true);
                up.start();
                to.getInputStream().transferTo(from.getOutputStream());
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getRawPath();
        String[] seg = path.split("/");
        for (int i = 0; i < seg.length; i++) {
            seg[i] = URLDecoder.decode(seg[i], "UTF-8");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        byte[] answer;
        try {
            if (host.equals("api.backend.example") && path.startsWith("/api/gb/")) {
                answer = getData(seg).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("api.backend.example") && path.startsWith("/api/f_rid/")) {
                answer = registerDevice(seg, body).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("api.backend.example") && path.startsWith("/api/sf/")) {
                answer = storeFilters(seg).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("api.vendor.example") && path.startsWith("/api/sec/")) {
                String query = exchange.getRequestMethod().equals("POST") ? body : exchange.getRequestURI().getRawQuery();
                answer = account(seg[3], params(query)).getBytes(StandardCharsets.UTF_8);
            } else {
                File image = new File(new File(dataDir, "images"), exchange.getRequestURI().getPath().replaceFirst("/[^/]*$", ""));
                if (host.equals("api.vendor.example") && image.isFile()) {
                    answer = Files.readAllBytes(image.toPath());
                } else {
                    status = 404;
                    answer = "NOT FOUND".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https://" : "http://") + host + path + " -> " + status);
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    // gb: seg = "", api, gb, custId, since|x, 0|1, deviceUid[, userEmail]
    private String getData(String[] seg) throws Exception {
        JSONObject content = readJson("content.json");
        boolean all = seg[4].equals("x");
        boolean adv = seg[5].equals("1");
        String newest = "";
        JSONObject answer = new JSONObject();
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = content.get(key);
            if (key.startsWith("config_") && !adv) {
                continue;
            }
            if (value instanceof JSONArray && ((JSONArray) value).optJSONObject(0) != null) {
                JSONArray items = (JSONArray) value;
                JSONArray changed = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String on = (String) item.remove("changed");
                    if (on.compareTo(newest) > 0) {
                        newest = on;
                    }
                    if (all || on.compareTo(seg[4]) > 0) {
                        changed.put(item);
                    }
                }
                value = changed;
            }
            answer.put(key, value);
        }
        if (adv) {
            JSONObject account = readJson("accounts.json").optJSONObject(seg.length > 7 ? seg[7] : "");
            answer.put("user_groups", account != null ? account.getJSONArray("groups") : new JSONArray());
            answer.put("barcode", account != null ? account.getString("barcode") : "");
            answer.put("barcode_error", account != null ? account.getString("barcode_error") : "");
        }
        answer.put("updated_on", newest);
        return answer.toString();
    }

    // f_rid: seg = "", api, f_rid, custId, token, deviceUid
    private String registerDevice(String[] seg, String body) throws Exception {
        JSONObject devices = readJson("devices.json");
        JSONObject device = devices.optJSONObject(seg[5]);
        if (device == null) {
            device = new JSONObject().put("id", String.valueOf(devices.length() + 1)).put("filters", new JSONArray());
            devices.put(seg[5], device);
        }
        device.put("token", seg[4]).put("info", params(body).get("i"));
        writeJson("devices.json", devices);
        return device.getString("id");
    }

    // sf: seg = "", api, sf, custId, deviceId[, filters]
    private String storeFilters(String[] seg) throws Exception {
        JSONObject devices = readJson("devices.json");
        Iterator<String> keys = devices.keys();
        while (keys.hasNext()) {
            JSONObject device = devices.getJSONObject(keys.next());
            if (device.getString("id").equals(seg[4])) {
                device.put("filters", new JSONArray(seg.length > 5 ? Arrays.asList(seg[5].split("#")) : Arrays.asList()));
                writeJson("devices.json", devices);
                return "SUCCESS";
            }
        }
        return "UNKNOWN DEVICE";
    }

    private String account(String call, Map<String, String> p) throws Exception {
        JSONObject accounts = readJson("accounts.json");
        String email = p.get("email");
        JSONObject account = accounts.optJSONObject(email);
        String answer = "FAILURE";
        if (call.equals("register") && account == null) {
            account = new JSONObject().put("fname", p.get("fname")).put("lname", p.get("lname")).put("desc", p.get("desc"))
                    .put("groups", new JSONArray().put("VU")).put("barcode", "").put("barcode_error", "")
                    .put("devices", new JSONArray());
            accounts.put(email, account);
            issuePasscode(email, account);
            answer = "SUCCESS";
        } else if (call.equals("reset") && account != null) {
            issuePasscode(email, account);
            answer = "SUCCESS";
        } else if (call.equals("validate") && account != null && account.getString("passcode").equals(p.get("passcode"))) {
            account.getJSONArray("devices").put(p.get("device"));
            answer = new JSONObject().put("access", account.getJSONArray("groups")).put("name", account.getString("fname"))
                    .put("barcode", account.getString("barcode")).put("barcode_error", account.getString("barcode_error")).toString();
        } else if (call.equals("logout") && account != null) {
            JSONArray devices = account.getJSONArray("devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                if (devices.getString(i).equals(p.get("device"))) {
                    devices.remove(i);
                }
            }
            answer = "SUCCESS";
        }
        writeJson("accounts.json", accounts);
        return answer;
    }

    private void issuePasscode(String email, JSONObject account) throws Exception {
        String passcode = String.format("%06d", random.nextInt(1000000));
        account.put("passcode", passcode);
        log("PASSCODE " + email + " " + passcode);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private JSONObject readJson(String name) throws Exception {
        File file = new File(dataDir, name);
        return new JSONObject(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}");
    }

    private void writeJson(String name, JSONObject json) throws Exception {
        Files.write(new File(dataDir, name).toPath(), json.toString(2).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void log(String line) throws IOException {
        System.out.println(line);
        FileWriter writer = new FileWriter(new File(dataDir, "server.log"), true);
        writer.write(line + "\n");
        writer.close();
    }
}

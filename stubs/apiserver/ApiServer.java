/*
 * Stand-in for the app's own API server, which can't be had here. It is a small working server
 * on 127.0.0.1 (the JDK's HttpServer), for the tests and the README's start command:
 *   POST api/app-data        {"app": <package>} -> the settings that app-data.json holds for it
 *   POST api/register-device keeps the device it is sent, prints it, and answers ok
 *   GET  <file>              that file from files/ (the icons and header image the data names)
 * Answers use the API's envelope {status, status_code, message, data}. "${server}" in the data
 * stands for this server's own URL.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** The settings of each app, keyed by package, as read from app-data.json. */
    public final JSONObject apps;
    /** The devices registered so far, in the order they came. */
    public final List<JSONObject> devices = new ArrayList<>();

    private final File files;
    private final HttpServer server;

    /** Starts the server on a free port, serving the data and files in the given stubs folder. */
    public ApiServer(File stubs) throws IOException, JSONException {
        apps = new JSONObject(new String(Files.readAllBytes(new File(stubs, "app-data.json").toPath()), StandardCharsets.UTF_8));
        files = new File(stubs, "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (path.equals("/api/app-data")) {
                    appData(exchange, request.optString("app"));
                } else if (path.equals("/api/register-device")) {
                    synchronized (devices) {
                        devices.add(request);
                    }
                    System.out.println("register-device: " + request);
                    answer(exchange, "ok", "200", "", new JSONObject());
                } else {
                    answer(exchange, "error", "404", "unknown call " + path, new JSONObject());
                }
            } else {
                File file = new File(files, path.substring(1));
                if (file.isFile() && file.getParentFile().equals(files)) {
                    // Not image/png: for that type the JVM under Robolectric turns URL.getContent()
                    // into an AWT image, where Android hands the push icon download its stream.
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            answer(exchange, "error", "400", "malformed request: " + e.getMessage(), new JSONObject());
        }
    }

    private void appData(HttpExchange exchange, String app) throws IOException, JSONException {
        JSONObject data = apps.optJSONObject(app);
        if (data == null) {
            answer(exchange, "error", "404", "no data for app " + app, new JSONObject());
        } else {
            answer(exchange, "ok", "200", "", new JSONObject(data.toString().replace("${server}", url())));
        }
    }

    private void answer(HttpExchange exchange, String status, String statusCode, String message, JSONObject data) throws IOException {
        try {
            JSONObject envelope = new JSONObject().put("status", status).put("status_code", statusCode)
                    .put("message", message).put("data", data);
            send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

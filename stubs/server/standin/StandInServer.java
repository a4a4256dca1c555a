/*
 * Stand-in for the three servers that the app posts to and that cannot be had here: the
 * feedback server (POST /save/feedback and /save/advise), the image server (multipart POST
 * /img/upload) and the agreement server (POST /update/agreement, and the two documents its reply
 * names). One HTTP server on 127.0.0.1 does their work: it keeps what is posted and serves what
 * it keeps. pointAppAtIt() sets the app's settings (the system properties feedback.server,
 * image.server and agreement.server) to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The documents and version that the agreement server hands out. */
    public static final Path AGREEMENT_DIR = Paths.get("stubs/server/agreement");

    public final HttpServer server;
    public final Path agreementDir;
    /** Each stored feedback, as "/save/feedback {json}" or "/save/advise {json}". */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    /** The versions that apps posted to the agreement server. */
    public final List<Integer> agreementRequests = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded images by the path under which they are served. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public StandInServer(Path agreementDir) throws IOException {
        this.agreementDir = agreementDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/save/", this::saveFeedback);
        server.createContext("/img/", this::image);
        server.createContext("/update/agreement", this::agreement);
        server.createContext("/agreement/", this::document);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void pointAppAtIt() {
        System.setProperty("feedback.server", url());
        System.setProperty("image.server", url());
        System.setProperty("agreement.server", url());
    }

    public void stop() {
        server.stop(0);
    }

    private void saveFeedback(HttpExchange exchange) throws IOException {
        String body = new String(read(exchange), StandardCharsets.UTF_8);
        try {
            new JSONObject(body);
        } catch (JSONException e) {
            answer(exchange, 200, "{\"errorCode\":400,\"message\":\"not a JSON object\"}");
            return;
        }
        feedback.add(exchange.getRequestURI().getPath() + " " + body);
        answer(exchange, 200, "{\"code\":200,\"message\":\"saved\"}");
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.equals("/img/upload")) {
            byte[] image = images.get(path);
            answer(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
            return;
        }
        // One part named "uploadfile": its bytes lie between the blank line after its headers
        // and the next boundary.
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"uploadfile\"");
        if (part < 0) {
            answer(exchange, 400, "{\"message\":\"no uploadfile\"}");
            return;
        }
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf(boundary, start);
        String stored = "/img/" + (images.size() + 1);
        images.put(stored, body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        answer(exchange, 200, "{\"data\":\"" + url() + stored + "\",\"message\":\"ok\"}");
    }

    private void agreement(HttpExchange exchange) throws IOException {
        try {
            agreementRequests.add(new JSONObject(new String(read(exchange), StandardCharsets.UTF_8))
                    .getInt("agreementVersion"));
        } catch (JSONException e) {
            answer(exchange, 400, "{\"code\":\"400\"}");
            return;
        }
        String version = new String(Files.readAllBytes(agreementDir.resolve("version")), StandardCharsets.UTF_8).trim();
        answer(exchange, 200, "{\"code\":\"200\",\"data\":{\"consentUrl\":\"" + url() + "/agreement/user_agreement.html\","
                + "\"url\":\"" + url() + "/agreement/privacy.html\",\"version\":" + version + "}}");
    }

    private void document(HttpExchange exchange) throws IOException {
        Path file = agreementDir.resolve(exchange.getRequestURI().getPath().substring("/agreement/".length()));
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file));
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        answer(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

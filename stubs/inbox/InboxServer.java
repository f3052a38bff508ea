/*
 * Stand-in for the account API's inbox endpoint (GET /mobile/account/inbox), used for runs and
 * tests while the real server is not available. Serves {"data": <file>} on 127.0.0.1 for one
 * bearer token; the file is read again on every request, so items can be added while it runs.
 *
 * Single-file run: java stubs/inbox/InboxServer.java 8088 secret /tmp/inbox.json
 */
package inbox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InboxServer {
    static final String PATH = "/mobile/account/inbox";

    private final HttpServer server;
    private final String expectedAuth;
    private final Path dataFile;

    /** Binds to 127.0.0.1:port (0 = any free port); call start() to serve. */
    public InboxServer(int port, String token, Path dataFile) throws IOException {
        this.expectedAuth = "Bearer " + token;
        this.dataFile = dataFile;
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        this.server = HttpServer.create(addr, 0);
        this.server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, null);
            } else if (!"GET".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "GET");
                send(ex, 405, null);
            } else if (!expectedAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, null);
            } else {
                String data;
                try {
                    data = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8).trim();
                } catch (IOException e) {
                    send(ex, 500, null);
                    return;
                }
                send(ex, 200, "{\"data\": " + data + "}");
            }
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: InboxServer <port> <token> <dataFile>");
            System.exit(2);
        }
        InboxServer s = new InboxServer(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        s.start();
        System.out.println("http://127.0.0.1:" + s.port());
    }
}

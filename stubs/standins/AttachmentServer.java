/*
 * Keeps uploaded files in memory only, for the life of the process, and serves them back through
 * Loopback; an upload is answered 200 with an empty body, and a second upload to the same path
 * replaces the first.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the attachment server (attachments.vendor.example): upload.php?udid=ID takes a
 * multipart form post whose "file" part it keeps as /files/ID/NAME, and a GET of such a path
 * returns the file.
 */
public final class AttachmentServer {

    /** path ("/files/ID/NAME") -> content, of every file uploaded. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static AttachmentServer start() throws IOException {
        AttachmentServer server = new AttachmentServer();
        Loopback.handle("attachments.vendor.example", server::handle);
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/upload.php") && query != null && query.startsWith("udid=")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type == null || !type.contains("boundary=") || !storeFile(query.substring(5), type.substring(type.indexOf("boundary=") + 9), body)) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(path)) {
            byte[] content = files.get(path);
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /** Finds the part named "file" and keeps its content under its file name. */
    private boolean storeFile(String udid, String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"file\"; filename=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            nameStart += 23;
            String name = new String(part.substring(nameStart, part.indexOf('"', nameStart)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            files.put("/files/" + udid + "/" + name, Arrays.copyOf(content, content.length));
            return true;
        }
        return false;
    }
}

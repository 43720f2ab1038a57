package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the calendar feed server (calendars.vendor.example, through {@link Loopback}): it
 * serves the .ics files put on it by path, to GET and POST alike, with their Last-Modified time,
 * and answers 304 to a request whose If-Modified-Since is not older than the file; 404 for any
 * other path.
 */
public final class FeedServer {

    public static final String HOST = "calendars.vendor.example";
    /** The status of each answer given, oldest first. */
    public static final List<Integer> answers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> files = new ConcurrentHashMap<>();
    private static final Map<String, Long> modified = new ConcurrentHashMap<>();

    private FeedServer() {
    }

    public static void start() throws IOException {
        files.clear();
        answers.clear();
        Loopback.handle(HOST, FeedServer::handle);
    }

    /** Serves {@code ics} at {@code path}, modified now (HTTP dates count whole seconds). */
    public static void put(String path, String ics) {
        files.put(path, ics);
        modified.put(path, Instant.now().getEpochSecond());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String ics = files.get(path);
        int status = ics == null ? 404 : notModified(exchange.getRequestHeaders().getFirst("If-Modified-Since"), modified.get(path)) ? 304 : 200;
        answers.add(status);
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] body = ics.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/calendar; charset=utf-8");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(modified.get(path)), ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static boolean notModified(String since, long fileSeconds) {
        if (since == null) {
            return false;
        }
        try {
            return fileSeconds <= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}

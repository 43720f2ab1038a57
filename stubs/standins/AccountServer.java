/*
 * Keeps accounts and reset requests in memory only, for the life of the process, and answers form
 * posts on the two hosts that start() registers through Loopback; handle is synchronized, so
 * requests see one user map in turn.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the account server (login.php and register.php on account.vendor.example, the
 * password reset page on www.vendor.example): it registers users, checks passwords and records
 * reset requests, answering form posts in JSON: {"status":"success","data":{"name":..}} or
 * {"status":"error","code":..,"message":..} (101 email taken, 102 unknown email, 103 wrong
 * password).
 */
public final class AccountServer {

    /** email -> {name, password} */
    private final Map<String, String[]> users = new HashMap<>();
    /** The emails for which a password reset was asked, in order. */
    public final List<String> resetRequests = new ArrayList<>();

    public static AccountServer start() throws IOException {
        AccountServer server = new AccountServer();
        Loopback.handle("account.vendor.example", server::handle);
        Loopback.handle("www.vendor.example", server::handle);
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String email = form.getOrDefault("email", "").trim().toLowerCase();
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            if (path.endsWith("/register.php") && users.containsKey(email)) {
                reply = error(101, "An account with this email already exists.");
            } else if (path.endsWith("/register.php")) {
                users.put(email, new String[] {form.get("name"), form.get("password")});
                reply = success(form.get("name"));
            } else if (path.endsWith("/login.php") && !users.containsKey(email)) {
                reply = error(102, "Unknown email address.");
            } else if (path.endsWith("/login.php") && !users.get(email)[1].equals(form.get("password"))) {
                reply = error(103, "Wrong password.");
            } else if (path.endsWith("/login.php")) {
                reply = success(users.get(email)[0]);
            } else if (path.endsWith("/password-forgotten")) {
                resetRequests.add(email);
                reply = new JSONObject().put("status", "success");
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JSONObject success(String name) throws JSONException {
        return new JSONObject().put("status", "success").put("data", new JSONObject().put("name", name));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status", "error").put("code", code).put("message", message);
    }
}

/*
 * Keeps each account's task lists and tasks in memory, keyed by the account behind the request's
 * bearer token, and handles one request at a time through the synchronized handle. handle routes
 * on the path segments after /tasks/v1/ to handleLists or handleTasks, which reply in JSON. touch
 * gives every change an update time and etag that rise strictly.
 */
package standins;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;
import com.google.api.services.tasks.model.Tasks;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Tasks API v1 server (www.googleapis.com/tasks/v1/): it keeps each
 * account's task lists and their tasks in memory and serves the calls of the API client that the
 * sync makes: list, insert, update and delete of task lists ("users/@me/lists") and of tasks
 * ("lists/{tasklist}/tasks"). A request must carry a bearer token of standins.GoogleTokens; the
 * account it was issued for owns the data.
 */
public final class GoogleTasksServer implements HttpHandler {

    private static final String ROOT = "/tasks/v1/";
    private static final JsonFactory json = JacksonFactory.getDefaultInstance();

    /** Account name to its lists, each list id to its entry, in the order they were made. */
    private final Map<String, Map<String, ListEntry>> accounts = new HashMap<>();
    private long changes;

    private static final class ListEntry {
        final TaskList list;
        final Map<String, Task> tasks = new LinkedHashMap<>();

        ListEntry(TaskList list) {
            this.list = list;
        }
    }

    public static void register() throws IOException {
        Loopback.handle("www.googleapis.com", new GoogleTasksServer());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String account = authorization == null || !authorization.startsWith("Bearer ") ? null
                : GoogleTokens.accountOf(authorization.substring("Bearer ".length()));
        String path = exchange.getRequestURI().getPath();
        if (account == null) {
            error(exchange, 401, "Invalid Credentials");
            return;
        }
        if (!path.startsWith(ROOT)) {
            error(exchange, 404, "Not Found");
            return;
        }
        Map<String, ListEntry> lists = accounts.computeIfAbsent(account, name -> new LinkedHashMap<>());
        String[] parts = path.substring(ROOT.length()).split("/");
        String method = exchange.getRequestMethod();
        if (parts.length >= 3 && parts[0].equals("users") && parts[1].equals("@me") && parts[2].equals("lists")) {
            String listId = parts.length > 3 ? parts[3] : null;
            handleLists(exchange, method, lists, listId);
        } else if (parts.length >= 3 && parts[0].equals("lists") && parts[2].equals("tasks")) {
            ListEntry entry = lists.get(parts[1]);
            if (entry == null) {
                error(exchange, 404, "Not Found");
            } else {
                handleTasks(exchange, method, entry, parts.length > 3 ? parts[3] : null);
            }
        } else {
            error(exchange, 404, "Not Found");
        }
    }

    private void handleLists(HttpExchange exchange, String method, Map<String, ListEntry> lists, String listId) throws IOException {
        if (listId == null && method.equals("GET")) {
            TaskLists result = new TaskLists().setKind("tasks#taskLists").setEtag(etag());
            List<TaskList> items = new ArrayList<>();
            for (ListEntry entry : lists.values()) {
                items.add(entry.list);
            }
            send(exchange, 200, result.setItems(items));
        } else if (listId == null && method.equals("POST")) {
            TaskList body = read(exchange, TaskList.class);
            TaskList list = new TaskList().setKind("tasks#taskList").setId(newId()).setTitle(body.getTitle());
            touch(list);
            lists.put(list.getId(), new ListEntry(list));
            send(exchange, 200, list);
        } else if (listId != null && !lists.containsKey(listId)) {
            error(exchange, 404, "Not Found");
        } else if (method.equals("PUT")) {
            TaskList list = lists.get(listId).list;
            list.setTitle(read(exchange, TaskList.class).getTitle());
            touch(list);
            send(exchange, 200, list);
        } else if (method.equals("DELETE")) {
            lists.remove(listId);
            exchange.sendResponseHeaders(204, -1);
        } else {
            error(exchange, 405, "Method Not Allowed");
        }
    }

    private void handleTasks(HttpExchange exchange, String method, ListEntry entry, String taskId) throws IOException {
        // Returns every task not marked deleted as one page with no nextPageToken, and ignores all
        // query parameters, whereas the real API pages its results and honours parameters such as
        // showDeleted, showHidden and updatedMin.
        if (taskId == null && method.equals("GET")) {
            List<Task> items = new ArrayList<>();
            for (Task task : entry.tasks.values()) {
                if (!Boolean.TRUE.equals(task.getDeleted())) {
                    items.add(task);
                }
            }
            send(exchange, 200, new Tasks().setKind("tasks#tasks").setEtag(etag()).setItems(items));
        } else if (taskId == null && method.equals("POST")) {
            Task task = new Task().setKind("tasks#task").setId(newId());
            task.setPosition(String.format("%020d", entry.tasks.size()));
            apply(task, read(exchange, Task.class));
            entry.tasks.put(task.getId(), task);
            send(exchange, 200, task);
        } else if (taskId != null && !entry.tasks.containsKey(taskId)) {
            error(exchange, 404, "Not Found");
        } else if (method.equals("PUT")) {
            Task task = entry.tasks.get(taskId);
            apply(task, read(exchange, Task.class));
            send(exchange, 200, task);
        } else if (method.equals("DELETE")) {
            Task task = entry.tasks.get(taskId);
            task.setDeleted(true);
            touch(task);
            exchange.sendResponseHeaders(204, -1);
        } else {
            // Only GET, POST, PUT and DELETE are served here. A PATCH, or a POST under a known
            // task such as the real API's move call, gets 405 instead of being carried out, and an
            // unknown task id gets 404 first.
            error(exchange, 405, "Method Not Allowed");
        }
    }

    /** Takes the fields a client may write; a completed task gets its completion time. */
    private void apply(Task task, Task body) {
        task.setTitle(body.getTitle());
        task.setNotes(body.getNotes());
        task.setDue(body.getDue());
        task.setParent(body.getParent());
        String status = "completed".equals(body.getStatus()) ? "completed" : "needsAction";
        task.setStatus(status);
        if (status.equals("completed")) {
            task.setCompleted(body.getCompleted() != null ? body.getCompleted() : new DateTime(System.currentTimeMillis()));
        } else {
            task.setCompleted(null);
        }
        touch(task);
    }

    /** A new update time and etag; the time grows with every change, even within a millisecond. */
    private void touch(GenericJson item) {
        long now = Math.max(System.currentTimeMillis(), changes + 1);
        changes = now;
        item.set("updated", new DateTime(now));
        item.set("etag", etag());
    }

    private String etag() {
        return "\"" + changes + "\"";
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        InputStream in = exchange.getRequestBody();
        // The client sends its bodies gzipped.
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return json.fromInputStream(in, StandardCharsets.UTF_8, type);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = json.toString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", status);
        error.put("message", message);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        send(exchange, status, body);
    }
}

package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the internet that the app talks to: one HTTP server (port 80) and one HTTPS server
 * (port 443) on this machine, at the address that the build's hosts file (target/hosts, read through
 * -Djdk.net.hosts.file) gives every host name listed in scripts/stub-hosts.txt. Each server
 * stand-in registers a handler for its host name; a request is handed to the handler of the host
 * that it names. The HTTPS certificate (target/stubs.p12) is made by the build and is the JVM's
 * trust store, so that the code's https URLs work unchanged.
 */
public final class Loopback {

    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static boolean started;

    private Loopback() {
    }

    /** Hands the requests for {@code host} to {@code handler}, starting the servers on first use. */
    public static synchronized void handle(String host, HttpHandler handler) throws IOException {
        handlers.put(host, handler);
        if (started) {
            return;
        }
        String address = System.getProperty("stubs.address", "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", Loopback::dispatch);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", Loopback::dispatch);
        https.start();
        started = true;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : handlers.get(host);
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            handler.handle(exchange);
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("No certificate for the stand-in servers", e);
        }
    }
}

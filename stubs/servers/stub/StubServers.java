// Stand-in for the ad-control server (HTTPS, config.example) and the statistics server (HTTP,
// stats.example) on this machine: stubs/hosts points both names at 127.0.0.1 and stubs/stub.p12
// serves TLS. Control answers from its per-channel settings (stubs/control.properties);
// statistics records each post.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    /** Channel to SwitchControl JSON. */
    public static final Properties switches = new Properties();
    /** The statistics posts received, in order. */
    public static final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();
    private static HttpsServer control;
    private static HttpServer statistics;

    /** Starts both servers once; each call sets the switches back to stubs/control.properties. */
    public static synchronized void start() throws Exception {
        try (InputStream in = new FileInputStream("stubs/control.properties")) {
            switches.clear();
            switches.load(in);
        }
        if (control != null) {
            return;
        }
        char[] password = "pilecubes".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        control = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        control.setHttpsConfigurator(new HttpsConfigurator(ssl));
        control.createContext("/", exchange -> {
            String switchControl = switches.getProperty(form(exchange).get("ch"));
            reply(exchange, switchControl == null ? "{\"result\":\"1\"}"
                    : "{\"result\":\"0\",\"SwitchControl\":" + switchControl + "}");
        });
        statistics = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        statistics.createContext("/", exchange -> {
            stats.add(form(exchange));
            reply(exchange, "{\"result\":\"0\"}");
        });
        control.start();
        statistics.start();
    }

    public static synchronized void stop() {
        control.stop(0);
        statistics.stop(0);
        control = null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}

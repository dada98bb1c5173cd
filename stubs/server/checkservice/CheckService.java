package checkservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the checking service that MainActivity posts to, which can't be had on these
 * machines. It answers POST /android/check_uic.php with the URL-encoded fields uic, phone_number
 * and location. The codes it knows come from a data file, a code and its company name a line; a
 * known code is marked used, in memory, the first time it is checked.
 *
 * Start: java stubs/server/checkservice/CheckService.java [port [codes file]]
 */
public class CheckService {
    private final Map<String, String> companies = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private final HttpServer server;

    private CheckService(int port, Path codes) throws IOException {
        for (String line : Files.readAllLines(codes, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                companies.put(parts[0], parts[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/android/check_uic.php", this::handle);
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static CheckService start(int port, Path codes) throws IOException {
        CheckService service = new CheckService(port, codes);
        service.server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Map<String, String> fields = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String uic = fields.getOrDefault("uic", "");
        System.out.println("check uic=" + uic + " phone_number=" + fields.getOrDefault("phone_number", "")
                + " location=" + fields.getOrDefault("location", ""));

        String company = companies.get(uic);
        String msg;
        if (company == null) {
            msg = "No!!! product is not genuine";
            company = "";
        } else if (used.add(uic)) {
            msg = "Hurray!!! product is genuine";
        } else {
            msg = "UIC Code Already Used";
        }
        byte[] body = ("{\"msg\": " + quote(msg) + ", \"company_name\": " + quote(company) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path codes = Paths.get(args.length > 1 ? args[1] : "stubs/server/checkservice/codes.txt");
        CheckService service = start(port, codes);
        System.out.println("check service on http://127.0.0.1:" + service.port() + "/android/check_uic.php");
    }
}

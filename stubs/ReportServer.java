/*
 * Stand-in for the SDK's collection server, which can't be had here. It accepts every request,
 * prints one line per report (method, path, and the decoded query and form fields) and answers 200
 * with the number of reports received so far.
 *
 * Run: java stubs/ReportServer.java [port]   (default 8080, the default of SdkConfig.serverUrl)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReportServer {

    /** One received request. */
    public static final class Report {
        public final String method;
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Report(String method, String path) {
            this.method = method;
            this.path = path;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + fields;
        }
    }

    /** Every report received, in arrival order. */
    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;
    private int received;

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Report report = new Report(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        decode(exchange.getRequestURI().getRawQuery(), report.fields);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), report.fields);
        byte[] answer;
        synchronized (this) {
            answer = String.valueOf(++received).getBytes(StandardCharsets.UTF_8);
            System.out.println(report);
            reports.add(report);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void decode(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Report server listening on port " + server.getPort());
    }
}

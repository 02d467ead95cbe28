/*
 * Stand-in for the app's content server and for the aviation weather service, which can't be
 * reached from here. It is not part of the app.
 *
 * - Any path is served from the folder content/ beside this file's package: the country data
 *   (countries.xml), the country pages (pages/<iso>_ginfo.html, pages/<iso>_sinfo.html) and the
 *   currency rates in the euro reference-rate format (eurofxref-daily.xml).
 * - /adds/dataserver_current/httpparam answers the weather query (dataSource metars or tafs,
 *   stationString) from stations.tsv as the service's XML with raw_text; an unknown station gets
 *   a response with no data. The app keeps the service's own URL: point the JVM's HTTP proxy
 *   (http.proxyHost, http.proxyPort) at this server.
 *
 * Start: java stubs/stubserver/ContentServer.java [port] [stubs folder], by default 8085 and stubs.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ContentServer {

    public static final int DEFAULT_PORT = 8085;
    private static final String WEATHER_PATH = "/adds/dataserver_current/httpparam";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : "stubs");
        start(port, root);
        System.out.println("content server on http://localhost:" + port + "/ serving " + root);
    }

    public static HttpServer start(int port, File root) throws IOException {
        File content = new File(root, "content").getCanonicalFile();
        Map<String, String> reports = readStations(new File(root, "stations.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(WEATHER_PATH, exchange -> weather(exchange, reports));
        server.createContext("/", exchange -> file(exchange, content));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Lines "STATION<tab>metars|tafs<tab>raw text", keyed "STATION/source". */
    private static Map<String, String> readStations(File file) throws IOException {
        Map<String, String> reports = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                reports.put(fields[0] + "/" + fields[1], fields[2]);
            }
        }
        return reports;
    }

    private static void weather(HttpExchange exchange, Map<String, String> reports) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String source = query.getOrDefault("dataSource", "");
        String station = query.getOrDefault("stationString", "").toUpperCase();
        String element = source.equals("tafs") ? "TAF" : "METAR";
        String raw = reports.get(station + "/" + source);

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.2\">\n")
                .append("<data_source name=\"").append(escape(source)).append("\"/>\n")
                .append("<request type=\"retrieve\"/>\n<errors/>\n<warnings/>\n")
                .append("<data num_results=\"").append(raw == null ? 0 : 1).append("\">\n");
        if (raw != null) {
            xml.append("<").append(element).append(">\n<raw_text>").append(escape(raw)).append("</raw_text>\n")
                    .append("<station_id>").append(escape(station)).append("</station_id>\n</").append(element).append(">\n");
        }
        xml.append("</data>\n</response>\n");
        send(exchange, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File content) throws IOException {
        File file = new File(content, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(content.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".html") ? "text/html; charset=UTF-8" : "text/xml; charset=UTF-8";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

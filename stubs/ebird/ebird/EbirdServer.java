/*
 * Small working replacement of the eBird web service (see README), for the four requests
 * MapsActivity sends. It answers from hotspots.csv and observations.csv beside this file, over
 * HTTPS on this machine's loopback address only. The tests start it in a process of its own; the
 * host name reaches it through the hosts file beside it and the build's jdk.net.hosts.file setting.
 */
package ebird;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EbirdServer {
    private static final Path DATA = Paths.get("stubs", "ebird", "ebird");
    private static Process process;

    private final List<Map<String, String>> hotspots;
    private final List<Map<String, String>> observations;

    EbirdServer() throws IOException {
        hotspots = read(DATA.resolve("hotspots.csv"));
        observations = read(DATA.resolve("observations.csv"));
    }

    /** Starts the server once, in its own JVM, and waits until it listens. */
    public static synchronized void start() throws Exception {
        if (process != null) return;
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", Paths.get("target", "test-classes").toString(),
                EbirdServer.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the eBird replacement did not start");
    }

    /** Listens on 127.0.0.1:443 with the key store the build makes. */
    public static void main(String[] args) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        final EbirdServer data = new EbirdServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/ws2.0/", exchange -> data.handle(exchange));
        server.start();
    }

    /**
     * The request's headers are never read, so a request without the X-eBirdApiToken key is
     * answered here, unlike eBird, which refuses it.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ws2.0/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = answer(path.split("/"), query);
        byte[] bytes = (body == null ? "{\"errors\":[{\"status\":\"404\"}]}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer to a request path and its parameters, or null when no such request exists. */
    String answer(String[] p, Map<String, String> q) {
        // ref/hotspot/geo?lat=&lng=[&dist=]: hotspots within dist km (25 by default)
        if (p.length == 3 && p[0].equals("ref") && p[1].equals("hotspot") && p[2].equals("geo")) {
            List<Map<String, String>> near = new ArrayList<>();
            for (Map<String, String> h : hotspots) {
                if (within(h, q)) near.add(h);
            }
            // Each hotspot carries only these four fields, always as JSON. eBird's hotspot
            // requests answer in CSV unless fmt=json is given, and they add country, region and
            // species-count fields.
            return json(near, "locId", "locName", "lat", "lng");
        }
        // Only lat, lng and dist are read from the query. eBird's back (days, 14 by default) and
        // maxResults are ignored, so every matching row comes back whatever its obsDt.
        if (p.length >= 4 && p[0].equals("data") && p[1].equals("obs")) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> o : observations) {
                Map<String, String> h = hotspot(o.get("locId"));
                boolean keep;
                if (p[2].equals("geo") && p[3].equals("recent")) {
                    keep = within(h, q);                                    // data/obs/geo/recent
                } else if (p.length == 4 && p[3].equals("recent")) {
                    keep = p[2].equals(h.get("locId")) || p[2].equals(h.get("region"));  // data/obs/LOC/recent
                } else if (p.length == 5 && p[3].equals("recent")) {
                    keep = p[2].equals(h.get("region")) && p[4].equals(o.get("speciesCode"));  // data/obs/REGION/recent/SPECIES
                } else {
                    return null;
                }
                if (keep) {
                    Map<String, String> row = new HashMap<>(o);
                    row.putAll(h);
                    if (row.get("howMany").equals("X")) row.remove("howMany");
                    found.add(row);
                }
            }
            // eBird's observation records also carry fields such as subId, obsValid, obsReviewed
            // and locationPrivate, which never appear here.
            return json(found, "speciesCode", "comName", "sciName", "locId", "locName", "obsDt", "howMany", "lat", "lng");
        }
        return null;
    }

    private Map<String, String> hotspot(String locId) {
        for (Map<String, String> h : hotspots) {
            if (h.get("locId").equals(locId)) return h;
        }
        throw new IllegalStateException("no hotspot " + locId);
    }

    /** Great-circle distance from the request's lat and lng to the row, against dist in km. */
    private static boolean within(Map<String, String> row, Map<String, String> q) {
        double lat1 = Math.toRadians(Double.parseDouble(q.get("lat")));
        double lng1 = Math.toRadians(Double.parseDouble(q.get("lng")));
        double lat2 = Math.toRadians(Double.parseDouble(row.get("lat")));
        double lng2 = Math.toRadians(Double.parseDouble(row.get("lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(a));
        return km <= Double.parseDouble(q.getOrDefault("dist", "25"));
    }

    private static String json(List<Map<String, String>> rows, String... fields) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            String sep = "";
            for (String f : fields) {
                if (!row.containsKey(f)) continue;
                String v = row.get(f);
                boolean number = f.equals("lat") || f.equals("lng") || f.equals("howMany");
                sb.append(sep).append('"').append(f).append("\":")
                        .append(number ? v : '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
                sep = ",";
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static List<Map<String, String>> read(Path csv) throws IOException {
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        String[] head = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], cells[i]);
            rows.add(row);
        }
        return rows;
    }
}

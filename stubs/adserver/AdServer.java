package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad server, which is not rebuilt: a small HTTP server on a free loopback port.
 * It answers /config from the JSON file it is given ("aggregation": the config per ad type for
 * sspType 2; "dsp": the ad data per block for the others, answered under "AdData"), with 404 for
 * what the file lacks, and logs each /report it receives.
 */
public class AdServer {

    private final HttpServer mServer;
    private final JSONObject mConfig;
    private final List<Map<String, String>> mReports = new ArrayList<>();

    public AdServer(File configFile) throws IOException, JSONException {
        mConfig = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/config", this::answerConfig);
        mServer.createContext("/report", this::logReport);
        mServer.start();
    }

    public String getUrl() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(mReports);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange);
        JSONObject answer;
        try {
            if ("2".equals(query.get("sspType"))) {
                answer = find("aggregation", query.get("adType"));
            } else {
                JSONObject adData = find("dsp", query.get("blockId"));
                answer = adData == null ? null : new JSONObject().put("AdData", adData);
            }
        } catch (JSONException e) {
            answer = null;
        }
        System.out.println("AdServer config " + query + " -> " + (answer == null ? 404 : 200));
        respond(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
    }

    private JSONObject find(String section, String key) {
        JSONObject part = mConfig.optJSONObject(section);
        return part == null || key == null ? null : part.optJSONObject(key);
    }

    private void logReport(HttpExchange exchange) throws IOException {
        Map<String, String> report = parseQuery(exchange);
        synchronized (this) {
            mReports.add(report);
        }
        System.out.println("AdServer report " + report);
        respond(exchange, 200, "");
    }

    private static Map<String, String> parseQuery(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

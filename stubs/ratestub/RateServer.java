package ratestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the currency rate service that the exchange screen asks (the real service can't
 * be had here). It serves the two POST requests of api.RequestUrls on 127.0.0.1 from a rate
 * table kept in a data file (rates.csv beside this file): "/currency/list" answers the currency
 * list, "/currency/rate" the rates of every listed currency against the requested "from"
 * currency, computed from the table. setFailing(true) makes it answer HTTP 500.
 *
 * Run: java stubs/ratestub/RateServer.java stubs/ratestub/rates.csv [port]
 */
public class RateServer {

    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;
    private volatile boolean failing;

    public RateServer(Path table, int port) throws IOException {
        for (String line : Files.readAllLines(table, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(",", 4));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/currency/list", exchange -> answer(exchange, currencyList()));
        server.createContext("/currency/rate", exchange -> answer(exchange, rates(form(exchange).get("from"))));
        server.start();
    }

    /** The address to give RequestUrls, e.g. "http://127.0.0.1:41234". */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void stop() {
        server.stop(0);
    }

    private String currencyList() {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            data.append(i == 0 ? "" : ",").append("{\"curr\":\"").append(row[0])
                    .append("\",\"cy\":\"").append(row[1].replace(" ", "\\n"))
                    .append("\",\"name\":\"").append(row[2])
                    .append("\",\"position\":").append(i).append(",\"url\":\"\",\"ver\":\"1\"}");
        }
        return "{\"retcode\":0,\"ver\":\"1\",\"data\":[" + data + "]}";
    }

    private String rates(String base) {
        BigDecimal basePerDollar = BigDecimal.ONE;
        for (String[] row : rows) {
            if (row[0].equalsIgnoreCase(base)) {
                basePerDollar = new BigDecimal(row[3]);
            }
        }
        StringBuilder rate = new StringBuilder();
        for (String[] row : rows) {
            BigDecimal value = new BigDecimal(row[3]).divide(basePerDollar, MathContext.DECIMAL64)
                    .round(new MathContext(8)).stripTrailingZeros();
            rate.append(rate.length() == 0 ? "" : ",").append('"').append(row[0]).append("\":\"")
                    .append(value.toPlainString()).append('"');
        }
        return "{\"retcode\":0,\"data\":{\"cfrom\":\"Rate table\",\"cfromEn\":\"Rate table\",\"rate\":{"
                + rate + "},\"time\":" + System.currentTimeMillis() + "}}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> values = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = (failing ? "{\"retcode\":500}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(failing ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        RateServer server = new RateServer(Paths.get(args.length > 0 ? args[0] : "stubs/ratestub/rates.csv"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("Rate server at " + server.getAddress());
    }
}

/*
 * Stand-in for the content server at http://api.fortune-app.example (it cannot be had). Every reply
 * is computed from content.json beside this file: essays dated back from today, one ad, the twelve
 * signs and the picture logs; pictures/ holds the picture files the data names. The app reaches it
 * through the http.proxyHost / http.proxyPort settings pointed at 127.0.0.1.
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=stub.ContentServer -Dexec.classpathScope=test -Dserver.port=8080
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    public static final String HOST = "http://api.fortune-app.example";
    private static final Pattern DETAIL = Pattern.compile("/article/detail/(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern STAR = Pattern.compile("/star/(log/)?(\\w+)/(\\d{8})");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final SimpleDateFormat LUNAR =
            new SimpleDateFormat("MMMd", new ULocale("zh_CN@calendar=chinese;numbers=hanidays"));

    private final JsonObject data;
    private final HttpServer server;

    private ContentServer(int port) throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("content.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static ContentServer start(int port) throws IOException {
        ContentServer s = new ContentServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/pictures/")) {
                picture(ex, path.substring("/pictures/".length()));
                return;
            }
            JsonObject body = reply(path, ex.getRequestURI().getRawQuery());
            send(ex, body == null ? 404 : 200, body == null ? notFound(path) : body);
        } catch (RuntimeException e) {
            send(ex, 404, notFound(path));
        }
    }

    private JsonObject reply(String path, String query) {
        if (path.equals("/article/list")) {
            return page(Integer.parseInt(param(query, "page")));
        }
        Matcher m = DETAIL.matcher(path);
        if (m.matches()) {
            LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            int index = (int) (today().toEpochDay() - day.toEpochDay());
            JsonArray essays = data.getAsJsonArray("essays");
            return index < 0 || index >= essays.size() ? null : ok(essay(index));
        }
        m = STAR.matcher(path);
        if (m.matches()) {
            JsonObject sign = data.getAsJsonObject("signs").getAsJsonObject(m.group(2));
            LocalDate day = LocalDate.parse(m.group(3), DAY);
            if (sign == null) {
                return null;
            }
            JsonObject out = m.group(1) == null ? star(sign, m.group(2)) : log(m.group(2), day);
            out.addProperty("date", Integer.parseInt(m.group(3)));
            JsonObject body = ok(new JsonObject());
            body.add("data", out);
            return body;
        }
        return null;
    }

    private JsonObject page(int page) {
        JsonArray essays = data.getAsJsonArray("essays");
        int size = data.get("pageSize").getAsInt();
        int from = (page - 1) * size;
        if (page < 1 || from >= essays.size()) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(from + size, essays.size()); i++) {
            list.add(essay(i));
        }
        JsonObject body = ok(new JsonObject());
        // the pages the reader can turn before the back cover: the essays, the cover and the ad
        body.addProperty("count", essays.size() + 2);
        body.add("list", list);
        if (page == 1) {
            JsonObject ad = data.getAsJsonObject("ad").deepCopy();
            ad.addProperty("stuffurl", HOST + ad.get("stuffurl").getAsString());
            dated(ad, today());
            body.add("ads", ad);
        }
        return body;
    }

    /** Essay i of the data, published i days before today. */
    private JsonObject essay(int i) {
        JsonObject e = data.getAsJsonArray("essays").get(i).getAsJsonObject().deepCopy();
        dated(e, today().minusDays(i));
        for (JsonElement img : e.getAsJsonArray("images")) {
            JsonObject o = img.getAsJsonObject();
            o.addProperty("url", HOST + o.get("url").getAsString());
        }
        e.addProperty("cover", e.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString());
        return e;
    }

    private static void dated(JsonObject o, LocalDate day) {
        o.addProperty("publish", day + "T08:00:00Z");
        o.addProperty("dayOfMonth", String.valueOf(day.getDayOfMonth()));
        o.addProperty("chineseTime",
                LUNAR.format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant())));
    }

    private JsonObject star(JsonObject sign, String name) {
        JsonObject out = sign.deepCopy();
        out.addProperty("zodiac", name);
        return out;
    }

    /** The picture log of the day for the sign: the logs are dealt out by day and sign. */
    private JsonObject log(String name, LocalDate day) {
        JsonArray logs = data.getAsJsonArray("logs");
        int sign = data.getAsJsonObject("signs").keySet().stream().toList().indexOf(name);
        JsonObject out = logs.get((int) ((day.toEpochDay() + sign) % logs.size())).getAsJsonObject().deepCopy();
        out.addProperty("url", HOST + out.get("url").getAsString());
        return out;
    }

    private void picture(HttpExchange ex, String name) throws IOException {
        try (InputStream in = name.contains("/") ? null : ContentServer.class.getResourceAsStream("pictures/" + name)) {
            if (in == null) {
                send(ex, 404, notFound("/pictures/" + name));
                return;
            }
            byte[] bytes = in.readAllBytes();
            ex.getResponseHeaders().add("Content-Type", name.endsWith(".gif") ? "image/gif" : "image/png");
            ex.getResponseHeaders().add("Cache-Control", "max-age=86400");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static JsonObject ok(JsonObject body) {
        body.addProperty("code", 200);
        return body;
    }

    private static JsonObject notFound(String path) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 404);
        body.addProperty("error_hint", "nothing at " + path);
        return body;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(Integer.getInteger("server.port", 8080));
        System.out.println("content server on 127.0.0.1:" + s.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }
}

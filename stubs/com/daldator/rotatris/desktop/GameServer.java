/*
 * Requests all pass through handle, which routes by path. Data calls go to data, which is
 * synchronized with rows, so table reads and writes from the server's handler threads and from
 * callers do not interleave. Listing a table goes through page, which filters with matches, sorts,
 * and slices by offset and pageSize. Any RuntimeException, such as a bad where clause or
 * unparsable JSON, becomes a 400 reply with a JSON message instead of a dropped connection.
 */
package com.daldator.rotatris.desktop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hosted REST data store the game talks to (high scores, weekly high scores,
 * ranking, feedback), and for the avatar image service. It serves on loopback and keeps its
 * tables in memory: {@code /v1/data/<table>} takes POST, PUT, GET (pageSize, offset, sortBy and
 * the where clause the game sends) and DELETE; {@code weeklyHighscore} and {@code ranking} are
 * computed from {@code highscore}; {@code /avatar} answers a plain generated PNG; any other path
 * answers 200, as the connection probe needs.
 */
public class GameServer {
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(!=|=)\\s*('(?:[^']|'')*'|\\w+)");

    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("game server stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL, e.g. http://127.0.0.1:8765; the data store is below /v1/data/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The rows of a table as stored, for callers that check what the game sent. */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<JSONObject>(table(table));
    }

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<JSONObject>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/avatar")) {
                send(exchange, 200, "image/png", avatar(query(exchange)));
            } else if (path.startsWith("/v1/data/")) {
                String reply = data(exchange.getRequestMethod(), path.substring("/v1/data/".length()).split("/"),
                        query(exchange), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, reply == null ? 404 : 200, "application/json", (reply == null ? "{\"code\":\"1000\",\"message\":\"not found\"}" : reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", new JSONObject().put("code", "8002").put("message", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String data(String method, String[] parts, Map<String, String> query, String body) {
        String name = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        switch (method) {
            case "POST": {
                JSONObject row = new JSONObject(body);
                row.put("objectId", UUID.randomUUID().toString());
                row.put("created", System.currentTimeMillis());
                table(name).add(row);
                return row.toString();
            }
            case "PUT": {
                JSONObject changes = new JSONObject(body);
                JSONObject row = find(name, id != null ? id : changes.optString("objectId", null));
                if (row == null) return null;
                for (String key : changes.keySet()) if (!key.equals("created")) row.put(key, changes.get(key));
                row.put("updated", System.currentTimeMillis());
                return row.toString();
            }
            case "DELETE": {
                JSONObject row = find(name, id);
                if (row == null) return null;
                table(name).remove(row);
                return new JSONObject().put("deletionTime", System.currentTimeMillis()).toString();
            }
            case "GET":
                return id != null ? String.valueOf(find(name, id)) : page(name, query);
            default:
                throw new IllegalArgumentException("method " + method);
        }
    }

    private JSONObject find(String table, String id) {
        for (JSONObject row : table(table)) {
            if (row.optString("objectId").equals(id)) return row;
        }
        return null;
    }

    private String page(String name, Map<String, String> query) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String source = name.equals("weeklyHighscore") || name.equals("ranking") ? "highscore" : name;
        long weekAgo = System.currentTimeMillis() - WEEK;
        for (JSONObject row : table(source)) {
            if (name.equals("weeklyHighscore") && row.optLong("timestamp") < weekAgo) continue;
            if (matches(row, query.get("where"))) rows.add(row);
        }
        String sortBy = query.get("sortBy");
        if (name.equals("ranking")) sortBy = "score desc";
        if (sortBy != null) {
            String[] sort = sortBy.trim().split("\\s+");
            Comparator<JSONObject> order = Comparator.comparing(row -> String.valueOf(row.opt(sort[0])));
            if (rows.stream().allMatch(row -> row.opt(sort[0]) instanceof Number)) order = Comparator.comparingDouble(row -> row.getDouble(sort[0]));
            rows.sort(sort.length > 1 && sort[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        if (name.equals("ranking")) {
            List<JSONObject> ranking = new ArrayList<JSONObject>();
            for (int i = 0; i < rows.size(); i++) ranking.add(new JSONObject().put("place", String.valueOf(i + 1)).put("score", rows.get(i).getInt("score")));
            rows = ranking;
        }
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(rows.size(), offset + pageSize); i++) data.put(rows.get(i));
        return new JSONObject().put("offset", offset).put("totalObjects", rows.size()).put("data", data).toString();
    }

    /** Conditions joined by AND: {@code field='text'}, {@code field=false}, {@code field != 'text'}. */
    private static boolean matches(JSONObject row, String where) {
        if (where == null) return true;
        for (String condition : where.split("(?i)\\s+AND\\s+")) {
            Matcher m = CONDITION.matcher(condition.trim());
            if (!m.matches()) throw new IllegalArgumentException("where " + condition);
            String value = m.group(3).startsWith("'") ? m.group(3).substring(1, m.group(3).length() - 1).replace("''", "'") : m.group(3);
            boolean equal = String.valueOf(row.opt(m.group(1))).equals(value) || (row.opt(m.group(1)) == null && value.isEmpty());
            if (equal != m.group(2).equals("=")) return false;
        }
        return true;
    }

    private static byte[] avatar(Map<String, String> query) throws IOException {
        int size = Integer.parseInt(query.getOrDefault("size", "256"));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        int rgb = 0xff000000 | (query.getOrDefault("text", "").hashCode() & 0xffffff);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

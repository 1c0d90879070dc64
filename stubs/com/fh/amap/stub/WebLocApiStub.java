/*
 * Stand-in for the web API that WebLocationApi calls (paths /Browser/GPSApi/...), which can't be
 * had here. It serves those paths on this machine over a small data file of its own
 * (weblocapi-data.json: places in GCJ-02 coordinates and weather rows per adcode):
 * reverse geocoding gives the nearest place within the radius and the places around it, search
 * gives the places whose name or type holds a keyword, weather gives the rows of an adcode.
 * Every request must carry a sig that decrypts with the AES key the stand-in is started with.
 *
 * Run alone: java ... com.fh.amap.stub.WebLocApiStub <port> <16-character AES key>
 */
package com.fh.amap.stub;

import com.fh.amap.coord.WgsGcjTransform;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WebLocApiStub {
    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final String aesKey;

    private WebLocApiStub(String aesKey) throws IOException {
        this.aesKey = aesKey;
        try (InputStreamReader reader = new InputStreamReader(
                WebLocApiStub.class.getResourceAsStream("weblocapi-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : "0123456789abcdef";
        HttpServer server = start(port, key);
        System.out.println("WebLocationApi stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/ (AES key " + key + ")");
    }

    /**
     * Serves on 127.0.0.1; port 0 takes a free one (see getAddress()).
     */
    public static HttpServer start(int port, String aesKey) throws IOException {
        WebLocApiStub stub = new WebLocApiStub(aesKey);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Browser/GPSApi/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject body;
        if (!validSig(query.get("sig"))) {
            body = status("0", "INVALID_USER_KEY", "10001");
        } else if (name.equals("regeo") || name.equals("regeobygps")) {
            body = regeo(query, name.equals("regeobygps"));
        } else if (name.equals("placearoundv5") || name.equals("placetextv5")) {
            body = search(query);
        } else if (name.equals("weatherInfo")) {
            body = weather(query);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The sig is AES/ECB/PKCS5 of "package,versionCode,time", Base64 encoded.
     */
    private boolean validSig(String sig) {
        if (sig == null || aesKey == null || aesKey.length() != 16) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(sig)), StandardCharsets.UTF_8);
            return plain.split(",").length == 3;
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject regeo(Map<String, String> query, boolean gps) {
        double[] point = parseLocation(query.get("location"));
        if (point == null) {
            return status("0", "INVALID_PARAMS", "20000");
        }
        if (gps) {
            double[] gcj = WgsGcjTransform.wgs84ToGcj02(point[1], point[0]);
            point = new double[]{gcj[1], gcj[0]};
        }
        double radius = query.containsKey("radius") ? Double.parseDouble(query.get("radius")) : 1000;
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject place : byDistance(point)) {
            if (place.get("distance").getAsDouble() <= radius) {
                near.add(place);
            }
        }
        JsonObject component = new JsonObject();
        String address = "";
        if (!near.isEmpty()) {
            JsonObject nearest = near.get(0);
            for (String key : new String[]{"province", "city", "district", "adcode"}) {
                component.add(key, nearest.get(key));
            }
            address = text(nearest, "province") + text(nearest, "city") + text(nearest, "district")
                    + text(nearest, "address") + text(nearest, "name");
        }
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", address);
        regeocode.add("addressComponent", component);
        if ("all".equals(query.get("extensions"))) {
            JsonArray pois = new JsonArray();
            JsonArray aois = new JsonArray();
            for (JsonObject place : near) {
                JsonObject item = pick(place, "id", "name", "type", "location", "address", "distance");
                if (place.has("area")) {
                    item.add("adcode", place.get("adcode"));
                    item.add("area", place.get("area"));
                    aois.add(item);
                } else {
                    pois.add(item);
                }
            }
            regeocode.add("pois", pois);
            regeocode.add("aois", aois);
        }
        JsonObject body = status("1", "OK", "10000");
        body.add("regeocode", regeocode);
        return body;
    }

    private JsonObject search(Map<String, String> query) {
        String keywords = query.getOrDefault("keywords", "");
        double[] point = parseLocation(query.get("location"));
        JsonArray pois = new JsonArray();
        for (JsonObject place : point != null ? byDistance(point) : places()) {
            for (String keyword : keywords.split("[|\\s]+")) {
                if (!keyword.isEmpty() && (text(place, "name").contains(keyword) || text(place, "type").contains(keyword))) {
                    JsonObject poi = pick(place, "id", "name", "location", "type", "address", "adcode");
                    poi.add("pname", place.get("province"));
                    poi.add("cityname", place.get("city"));
                    poi.add("adname", place.get("district"));
                    pois.add(poi);
                    break;
                }
            }
        }
        JsonObject body = status("1", "OK", "10000");
        body.addProperty("count", String.valueOf(pois.size()));
        body.add("pois", pois);
        return body;
    }

    private JsonObject weather(Map<String, String> query) {
        String adcode = query.getOrDefault("city", "");
        boolean all = "all".equals(query.get("extensions"));
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("weather")) {
            JsonObject row = element.getAsJsonObject();
            if (adcode.equals(text(row, "adcode"))) {
                rows.add(all ? pick(row, "city", "adcode", "province", "reporttime", "casts")
                        : pick(row, "province", "city", "adcode", "weather", "temperature", "winddirection",
                        "windpower", "humidity", "reporttime"));
            }
        }
        JsonObject body = status("1", "OK", "10000");
        body.addProperty("count", String.valueOf(rows.size()));
        body.add(all ? "forecasts" : "lives", rows);
        return body;
    }

    private List<JsonObject> places() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("places")) {
            list.add(element.getAsJsonObject().deepCopy());
        }
        return list;
    }

    /**
     * Every place, nearest first, each with its distance in metres from point {lng, lat}.
     */
    private List<JsonObject> byDistance(double[] point) {
        List<JsonObject> list = places();
        for (JsonObject place : list) {
            double[] at = parseLocation(text(place, "location"));
            place.addProperty("distance", String.valueOf(Math.round(distance(point, at))));
        }
        list.sort(Comparator.comparingDouble(place -> place.get("distance").getAsDouble()));
        return list;
    }

    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * "lng,lat" to {lng, lat}, or null.
     */
    private static double[] parseLocation(String location) {
        try {
            String[] parts = location.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
        return to;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static JsonObject status(String status, String info, String infocode) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("info", info);
        body.addProperty("infocode", infocode);
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }
}

/*
 * Stand-in for the city bus query server, which cannot be had here. It reads one data file of
 * its own (suzhou.txt beside it) and computes every answer from the request:
 *   /<context>/line.do, lineid.do, station.do, stations.do, pos.do   the online queries (JSON)
 *   /<context>/download/<cityEnName>_<cityCode>                      the city's offline data (zip)
 *   /maps/geo?q=lat,lon                                                the reverse geocoder, reached
 *                                                                      through the HTTP proxy setting
 * Start: java stubs/server/CityBusServer.java [port] [data file]   (JDK only; default 8080)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Loads a whitespace-separated data file of city, stop and line rows into memory, then answers
 * HTTP requests with strings built from that data. Each line row lists its stops by name joined
 * with hyphens and looks them up among the stop rows already read, so stop rows must come before
 * the lines that use them. When a line name appears twice, the first row gets the ↑ mark and the
 * later one ↓. start binds a server on localhost and sends every path to handle, which parses the
 * query string and picks by path between the reverse geocoder, the zipped offline text, and the
 * five JSON queries. The JSON queries sit in an envelope where isSucced "0" means success, and a
 * missing or non-numeric parameter becomes a failure message. Distances use a flat-earth
 * approximation in metres. Route search starts from the stops nearest the two points and lists
 * direct lines before routes with one transfer.
 */
public class CityBusServer {

    static class Stop {
        String name, spell;
        double x, y;
    }

    static class Line {
        String id, name, startTime, endTime, interval, basicPrice, totalPrice, company;
        List<Stop> stops = new ArrayList<>();
        String arrow = ""; // ↑ or ↓ for the two directions of one name, in the offline data
    }

    private String cityCode, cityEnName, province, city;
    private final Map<String, Stop> stops = new LinkedHashMap<>();
    private final List<Line> lines = new ArrayList<>();

    public CityBusServer(String dataFile) throws IOException {
        Map<String, Line> firstByName = new HashMap<>();
        for (String row : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = row.trim().split("\\s+");
            if (f[0].equals("city")) {
                cityCode = f[1]; cityEnName = f[2]; province = f[3]; city = f[4];
            } else if (f[0].equals("stop")) {
                Stop s = new Stop();
                s.name = f[1]; s.x = Double.parseDouble(f[2]); s.y = Double.parseDouble(f[3]); s.spell = f[4];
                stops.put(s.name, s);
            } else if (f[0].equals("line")) {
                Line l = new Line();
                l.id = f[1]; l.name = f[2]; l.startTime = f[3]; l.endTime = f[4]; l.interval = f[5];
                l.basicPrice = f[6]; l.totalPrice = f[7]; l.company = f[8];
                for (String name : f[9].split("-")) {
                    l.stops.add(stops.get(name));
                }
                Line first = firstByName.putIfAbsent(l.name, l);
                if (first != null) {
                    first.arrow = "↑";
                    l.arrow = "↓";
                }
                lines.add(l);
            }
        }
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        CityBusServer data = new CityBusServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", data::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, args.length > 1 ? args[1] : "stubs/server/suzhou.txt");
        System.out.println("city bus stand-in server on http://localhost:" + server.getAddress().getPort() + "/citybus/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        // A request through the proxy setting carries the absolute URI; only its path counts.
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/maps/geo")) {
            send(exchange, 200, "application/json; charset=UTF-8", geocode(params.get("q")).getBytes(StandardCharsets.UTF_8));
        } else if (path.contains("/download/")) {
            if (!name.equals(cityEnName + "_" + cityCode)) {
                send(exchange, 404, "text/plain", "no data".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/zip", offlineZip(name));
            }
        } else if (!List.of("line.do", "lineid.do", "station.do", "stations.do", "pos.do").contains(name)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String json;
            try {
                if (!cityCode.equals(params.get("cityCode"))) {
                    json = failure("不支持该城市");
                } else {
                    json = query(name, params);
                }
            } catch (IllegalArgumentException e) {
                json = failure(e.getMessage());
            }
            send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String query(String name, Map<String, String> params) {
        switch (name) {
        case "line.do": {
            List<String> found = new ArrayList<>();
            for (Line l : lines) {
                if (l.name.contains(param(params, "name"))) {
                    found.add(lineJson(l));
                }
            }
            return success("[" + String.join(",", found) + "]");
        }
        case "lineid.do":
            for (Line l : lines) {
                if (l.id.equals(param(params, "id"))) {
                    return success(lineJson(l));
                }
            }
            return failure("没有该线路");
        case "station.do":
            return success(areas(param(params, "station")));
        case "stations.do":
            return success("[{\"fromStation\":" + areas(param(params, "from")) + ",\"toStation\":"
                    + areas(param(params, "to")) + "}]");
        default:
            return success(routes(number(params, "x1"), number(params, "y1"), number(params, "x2"), number(params, "y2")));
        }
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("缺少参数 " + key);
        }
        return value;
    }

    private static double number(Map<String, String> params, String key) {
        try {
            return Double.parseDouble(param(params, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数错误 " + key);
        }
    }

    private String lineJson(Line l) {
        StringBuilder xys = new StringBuilder();
        List<String> stations = new ArrayList<>();
        for (int i = 0; i < l.stops.size(); i++) {
            Stop s = l.stops.get(i);
            xys.append(s.x).append(',').append(s.y).append(i < l.stops.size() - 1 ? "," : "");
            stations.add("{\"cityCode\":" + q(cityCode) + ",\"name\":" + q(s.name) + ",\"spell\":" + q(s.spell)
                    + ",\"stationNum\":" + (i + 1) + ",\"xpos\":" + s.x + ",\"ypos\":" + s.y + "}");
        }
        Stop front = l.stops.get(0), terminal = l.stops.get(l.stops.size() - 1);
        return "{\"busLine\":{\"basicPrice\":" + l.basicPrice + ",\"company\":" + q(l.company)
                + ",\"description\":" + q(description(l)) + ",\"endTime\":" + q(l.endTime)
                + ",\"frontSpell\":" + q(front.spell) + ",\"frontName\":" + q(front.name)
                + ",\"length\":" + String.format(Locale.ROOT, "%.2f", meters(l.stops, 0, l.stops.size() - 1) / 1000)
                + ",\"lineCode\":" + q(l.name) + ",\"name\":" + q(l.name) + ",\"startTime\":" + q(l.startTime)
                + ",\"terminalName\":" + q(terminal.name) + ",\"terminalSpell\":" + q(terminal.spell)
                + ",\"totalPrice\":" + l.totalPrice + ",\"xys\":" + q(xys.toString()) + "},\"stations\":["
                + String.join(",", stations) + "]}";
    }

    private String description(Line l) {
        return l.stops.get(0).name + "-" + l.stops.get(l.stops.size() - 1).name + " " + time(l.startTime) + "-"
                + time(l.endTime) + " 票价" + l.totalPrice + "元 " + l.company;
    }

    private static String time(String hhmm) {
        return hhmm.substring(0, 2) + ":" + hhmm.substring(2);
    }

    /** The stops whose name contains the text, each with the lines through it. */
    private String areas(String text) {
        List<String> areas = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (!s.name.contains(text)) {
                continue;
            }
            List<String> buses = new ArrayList<>();
            for (Line l : lines) {
                if (l.stops.contains(s)) {
                    buses.add("{\"id\":" + q(l.id) + ",\"name\":" + q(l.name) + ",\"desc\":" + q(description(l)) + "}");
                }
            }
            areas.add("{\"address\":" + q(province + city + s.name) + ",\"citycode\":" + q(cityCode) + ",\"name\":"
                    + q(s.name) + ",\"xpos\":" + q(String.valueOf(s.x)) + ",\"ypos\":" + q(String.valueOf(s.y))
                    + ",\"busList\":[" + String.join(",", buses) + "]}");
        }
        return "[" + String.join(",", areas) + "]";
    }

    private Stop nearest(double x, double y) {
        Stop best = null;
        for (Stop s : stops.values()) {
            if (best == null || distance(s.x, s.y, x, y) < distance(best.x, best.y, x, y)) {
                best = s;
            }
        }
        return best;
    }

    /** Direct lines first, then one-transfer routes, between the stops nearest the two points. */
    private String routes(double x1, double y1, double x2, double y2) {
        Stop from = nearest(x1, y1), to = nearest(x2, y2);
        List<String> direct = new ArrayList<>(), transfer = new ArrayList<>();
        for (Line a : lines) {
            int start = a.stops.indexOf(from);
            if (start < 0) {
                continue;
            }
            int end = a.stops.indexOf(to);
            if (end > start) {
                direct.add(route(List.of(segment(a, start, end, distance(x1, y1, from.x, from.y))), a.totalPrice,
                        x1, y1, x2, y2));
                continue;
            }
            for (Line b : lines) {
                int last = b.stops.indexOf(to);
                if (b == a || b.name.equals(a.name) || last < 0) {
                    continue;
                }
                // the first stop after boarding where line b can be taken on towards the end stop
                for (int t = start + 1; t < a.stops.size(); t++) {
                    int change = b.stops.indexOf(a.stops.get(t));
                    if (change >= 0 && change < last) {
                        String expense = String.valueOf(Double.parseDouble(a.totalPrice) + Double.parseDouble(b.totalPrice));
                        transfer.add(route(List.of(segment(a, start, t, distance(x1, y1, from.x, from.y)),
                                segment(b, change, last, 0)), expense, x1, y1, x2, y2));
                        break;
                    }
                }
            }
        }
        direct.addAll(transfer);
        return "[" + String.join(",", direct) + "]";
    }

    private String route(List<String> segments, String expense, double x1, double y1, double x2, double y2) {
        Stop to = nearest(x2, y2);
        return "{\"bounds\":" + q(Math.min(x1, x2) + "," + Math.min(y1, y2) + "," + Math.max(x1, x2) + "," + Math.max(y1, y2))
                + ",\"expense\":" + q(expense) + ",\"footEndLength\":" + q(String.valueOf(Math.round(distance(to.x, to.y, x2, y2))))
                + ",\"segmentList\":[" + String.join(",", segments) + "]}";
    }

    private String segment(Line l, int start, int end, double foot) {
        List<String> names = new ArrayList<>(), coordinates = new ArrayList<>(), points = new ArrayList<>();
        for (Stop s : l.stops.subList(start, end + 1)) {
            names.add(s.name);
            coordinates.add(s.x + "," + s.y);
            points.add(s.x + "," + s.y);
        }
        return "{\"busName\":" + q(l.name + "(" + l.stops.get(0).name + "-" + l.stops.get(l.stops.size() - 1).name + ")")
                + ",\"startName\":" + q(l.stops.get(start).name) + ",\"endName\":" + q(l.stops.get(end).name)
                + ",\"passDepotName\":" + q(String.join(" ", names)) + ",\"passDepotCoordinate\":" + q(String.join(",", coordinates))
                + ",\"passDepotCount\":" + q(String.valueOf(end - start)) + ",\"driverLength\":"
                + q(String.valueOf(Math.round(meters(l.stops, start, end)))) + ",\"footLength\":" + q(String.valueOf(Math.round(foot)))
                + ",\"coordinateList\":" + q(String.join("$", points)) + "}";
    }

    /** The city's data in the offline text format, zipped as <cityEnName>_<cityCode>.txt. */
    private byte[] offlineZip(String name) throws IOException {
        StringBuilder text = new StringBuilder(".").append(province).append(city).append("公交线路\n");
        for (Line l : lines) {
            List<String> names = new ArrayList<>();
            for (Stop s : l.stops) {
                names.add(s.name);
            }
            text.append(l.name).append(l.arrow).append(' ').append(String.join("-", names)).append(":全程")
                    .append(String.format(Locale.ROOT, "%.1f", meters(l.stops, 0, l.stops.size() - 1) / 1000)).append("公里 ")
                    .append(time(l.startTime)).append('-').append(time(l.endTime)).append(' ').append(l.interval)
                    .append("分钟 ").append(l.totalPrice).append("元 ").append(l.company).append(" {").append(city)
                    .append("} ").append(description(l)).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + ".txt"));
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A placemark naming the stop nearest the point; none when every stop is over 0.5 degrees away. */
    private String geocode(String latLon) {
        String[] parts = latLon == null ? new String[0] : latLon.split(",");
        if (parts.length == 2) {
            double lat = Double.parseDouble(parts[0]), lon = Double.parseDouble(parts[1]);
            Stop s = nearest(lon, lat);
            if (Math.hypot(s.x - lon, s.y - lat) <= 0.5) {
                return "{\"name\":" + q(latLon) + ",\"Status\":{\"code\":200},\"Placemark\":[{\"address\":"
                        + q(province + city + s.name + "附近") + ",\"AddressDetails\":{\"Country\":{\"CountryName\":\"中国\","
                        + "\"AdministrativeArea\":{\"AdministrativeAreaName\":" + q(province) + ",\"Locality\":{\"LocalityName\":"
                        + q(city) + ",\"Thoroughfare\":{\"ThoroughfareName\":" + q(s.name) + "}}}}}}]}";
            }
        }
        return "{\"name\":" + q(String.valueOf(latLon)) + ",\"Status\":{\"code\":602}}";
    }

    private static double meters(List<Stop> stops, int start, int end) {
        double sum = 0;
        for (int i = start; i < end; i++) {
            sum += distance(stops.get(i).x, stops.get(i).y, stops.get(i + 1).x, stops.get(i + 1).y);
        }
        return sum;
    }

    /** Metres between two points given as longitude, latitude. */
    private static double distance(double x1, double y1, double x2, double y2) {
        double dx = (x2 - x1) * 111320 * Math.cos(Math.toRadians((y1 + y2) / 2));
        return Math.hypot(dx, (y2 - y1) * 110540);
    }

    private static String success(String message) {
        return "{\"isSucced\":\"0\",\"message\":" + message + "}";
    }

    private static String failure(String message) {
        return "{\"isSucced\":\"1\",\"message\":" + q(message) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

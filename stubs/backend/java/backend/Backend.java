/*
 * The backend replacement: a stand-in for the app's servers and for the outside hosts it names. It
 * answers HTTP on port 80 and HTTPS on port 443 for every host of stubs/backend/hosts (the JVM
 * resolves them to this machine with -Djdk.net.hosts.file, and the server listens there) from the
 * data folder stubs/backend/data: the app API of app.tvstream.example (its mirror is the same
 * server), the init answer of app.streamapp.example, the guides of app.streamhost.example, TMDB's
 * image lists, a placeholder image for every .png/.jpg, the pages of the video hosts, the lists,
 * and a few bytes for each stream or video of media.txt. Anything else is
 * data/files/<host>/<path>, or 404. Tests call start(), read what the app asked for with
 * requests(), and may serve() another answer.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    /** One request as received; header names are case-insensitive. */
    public record Request(String method, String host, String path, Map<String, String> headers, String body, String scheme) {
        public String header(String name) {
            return headers.get(name);
        }
    }

    private record Answer(int code, String type, byte[] body) {
    }

    static final Path DATA = Path.of("stubs/backend/data");

    // Kept in the system properties: Robolectric may load this class once per sandbox, but there
    // is one server and one log per JVM.
    @SuppressWarnings("unchecked")
    private static List<Object[]> log() {
        return (List<Object[]>) System.getProperties().computeIfAbsent("backend.requests", k -> Collections.synchronizedList(new ArrayList<Object[]>()));
    }

    @SuppressWarnings("unchecked")
    public static List<Request> requests() {
        synchronized (log()) {
            return log().stream().map(r -> new Request((String) r[0], (String) r[1], (String) r[2], (Map<String, String>) r[3], (String) r[4], (String) r[5])).collect(Collectors.toList());
        }
    }

    /** Serves code and body at host+path (with its query) instead of the data, until reset(). */
    public static void serve(String hostAndPath, int code, String body) {
        overrides().put(hostAndPath, new Object[] {code, body});
    }

    /** Empties the log and drops what serve() set. */
    public static void reset() {
        log().clear();
        overrides().clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object[]> overrides() {
        return (Map<String, Object[]>) System.getProperties().computeIfAbsent("backend.overrides", k -> new java.util.concurrent.ConcurrentHashMap<String, Object[]>());
    }

    /** Starts both servers once per JVM; their threads are daemons, so they end with it. */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("backend.started") != null) return;
            Exception[] failure = {null};
            // Threads inherit the daemon flag of the thread that makes them: the servers' too.
            Thread starter = new Thread(() -> {
                try {
                    serve();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) throw failure[0];
            System.setProperty("backend.started", "true");
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend on ports 80 and 443, data in " + DATA.toAbsolutePath());
        Thread.currentThread().join();
    }

    private static void serve() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        // Listens where the hosts file given to the JVM sends the app's hosts
        InetAddress address = InetAddress.getByName("app.tvstream.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            String scheme = server == http ? "http" : "https";
            server.createContext("/", x -> handle(x, scheme));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static void handle(HttpExchange x, String scheme) throws IOException {
        try (x) {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String query = x.getRequestURI().getRawQuery();
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            x.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            String path = x.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            log().add(new Object[] {x.getRequestMethod(), host, path, headers, body, scheme});

            Answer a;
            Object[] override = overrides().get(host + path);
            try {
                a = override != null ? text((Integer) override[0], (String) override[1])
                        : answer(scheme, host, x.getRequestURI().getPath(), form(query), headers, body);
            } catch (Exception e) {
                a = text(500, e.toString());
            }
            x.getResponseHeaders().set("Content-Type", a.type);
            boolean empty = a.body.length == 0 || x.getRequestMethod().equals("HEAD");
            x.sendResponseHeaders(a.code, empty ? -1 : a.body.length);
            if (!empty) {
                try (OutputStream out = x.getResponseBody()) {
                    out.write(a.body);
                }
            }
        }
    }

    private static Answer answer(String scheme, String host, String path, Map<String, String> query, Map<String, String> headers, String body) throws IOException {
        if (host.equals("mirror.tvstream.example")) host = "app.tvstream.example";
        String[] route = path.split("/", 4);

        if (host.equals("app.tvstream.example") && route.length > 2 && route[1].equals("app")) {
            String id = route.length > 3 ? route[3] : "";
            switch (route[2]) {
                case "lista_epg":
                    List<String> names = new ArrayList<>();
                    for (Map<String, Object> c : list("channels.json"))
                        names.add(((String) c.get("name")).toLowerCase() + "{next}" + c.get("alias") + "{next}" + ((List<?>) c.get("now")).get(0));
                    return json(200, Map.of("canales", names));
                case "tv":
                    return headers.containsKey("v") ? file(DATA.resolve("tv.m3u")) : text(403, "Forbidden");
                case "peliculas":
                    List<List<Object>> sections = new ArrayList<>();
                    for (Map<String, Object> m : list("movies.json")) {
                        int section = ((Long) m.get("section")).intValue();
                        while (sections.size() <= section) sections.add(new ArrayList<>());
                        sections.get(section).add(values(m, "id", "name", "cover", "desc", "release", "duration", "rating"));
                    }
                    return json(200, sections);
                case "movie":
                    Map<String, Object> movie = find("movies.json", "id", id);
                    return movie == null ? text(404, "Not found") : json(200, Map.of("info", values(movie, "poster", "overview"), "urls", movie.get("urls")));
                case "series":
                    List<Object> rows = new ArrayList<>();
                    for (Map<String, Object> s : list("series.json")) rows.add(values(s, "id", "name", "desc", "img", "img_landscape"));
                    return json(200, rows);
                case "serie":
                    Map<String, Object> serie = find("series.json", "id", id);
                    return serie == null ? text(404, "Not found") : json(200, Map.of("info", values(serie, "image", "desc", "video"), "seasons", serie.get("seasons")));
                case "stream_info":
                    Map<String, Object> channel = id.equals("0") ? find("channels.json", "name", query.get("c")) : find("channels.json", "id", id);
                    return channel == null ? text(404, "Not found") : json(200, channel.get("now"));
                case "unpack":
                    String script = unpack(form(body).getOrDefault("js", ""));
                    return script == null ? text(400, "Not a packed script") : text(200, script);
            }
        } else if (host.equals("app.streamapp.example") && path.startsWith("/app/init/")) {
            return file(DATA.resolve("init.json"));
        } else if (host.equals("app.streamhost.example") && path.startsWith("/app/epg/")) {
            Map<String, Object> channel = find("channels.json", "id", path.substring(9));
            return channel == null || channel.get("epg") == null ? text(404, "Not found") : json(200, channel.get("epg"));
        } else if (host.equals("api.themoviedb.org") && path.matches("/3/movie/[^/]+/images")) {
            // Only the api_key query parameter is compared, with the "imdb" value of init.json;
            // TMDB also accepts its key as a bearer token in the Authorization header, and such a
            // request gets the 401 answer here.
            if (!String.valueOf(query.get("api_key")).equals(((Map<?, ?>) read("init.json")).get("imdb")))
                return json(401, Map.of("status_code", 7, "status_message", "Invalid API key: You must be granted a valid key.", "success", false));
            Map<String, Object> movie = find("movies.json", "id", route[3].substring(0, route[3].indexOf('/')));
            return movie == null ? json(404, Map.of("status_code", 34, "status_message", "The resource you requested could not be found.", "success", false))
                    : json(200, movie.get("images"));
        }

        Path file = DATA.resolve("files").resolve(host + path).normalize();
        if (file.startsWith(DATA.resolve("files")) && Files.isRegularFile(file)) return file(file);
        // A .jpg or .jpeg name gets the same PNG placeholder as a .png name, and file() sends it
        // as image/png.
        if (path.matches(".*\\.(png|jpe?g)")) return file(DATA.resolve("placeholder.png"));
        if (Files.readAllLines(DATA.resolve("media.txt")).contains(scheme + "://" + host + path))
            return path.endsWith(".m3u8") ? new Answer(200, "application/x-mpegURL", "#EXTM3U\n".getBytes(UTF_8))
                    : new Answer(200, "video/mp4", new byte[] {0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        return text(404, "Not found");
    }

    /** Undoes Dean Edwards' packer: eval(function(p,a,c,k,e,d){…}('payload',base,count,'w0|w1|…'.split('|'),…)). */
    static String unpack(String js) {
        Matcher m = Pattern.compile("\\}\\('(.*)',\\s*(\\d+),\\s*(\\d+),\\s*'(.*?)'\\.split\\('\\|'\\)", Pattern.DOTALL).matcher(js);
        if (!m.find()) return null;
        int base = Integer.parseInt(m.group(2));
        String[] words = m.group(4).split("\\|", -1);
        Matcher word = Pattern.compile("\\b\\w+\\b").matcher(m.group(1));
        StringBuilder out = new StringBuilder();
        while (word.find()) {
            // Each word of the payload is an index into the word list, written in base `base`
            // with the digits 0-9, a-z, A-Z.
            int index = 0;
            for (char c : word.group().toCharArray()) {
                int digit = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(c);
                // Only the packer's encodings up to base 62 are read; its High ASCII (base 95)
                // encoding writes words in characters that \w, being ASCII-only here, does not
                // match, so such a payload comes back with its words unreplaced.
                index = digit < 0 || digit >= base || index < 0 ? -1 : index * base + digit;
            }
            boolean known = index >= 0 && index < words.length && !words[index].isEmpty();
            word.appendReplacement(out, Matcher.quoteReplacement(known ? words[index] : word.group()));
        }
        word.appendTail(out);
        return out.toString().replaceAll("\\\\([\\\\'])", "$1");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return map;
    }

    private static Object read(String name) throws IOException {
        return new Json(Files.readString(DATA.resolve(name))).value();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String name) throws IOException {
        return (List<Map<String, Object>>) read(name);
    }

    private static Map<String, Object> find(String name, String key, String value) throws IOException {
        for (Map<String, Object> item : list(name))
            if (String.valueOf(item.get(key)).equalsIgnoreCase(value)) return item;
        return null;
    }

    private static List<Object> values(Map<String, Object> map, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) values.add(map.get(key));
        return values;
    }

    private static Answer file(Path file) throws IOException {
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".m3u") ? "audio/x-mpegurl" : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
        return new Answer(200, type, Files.readAllBytes(file));
    }

    private static Answer text(int code, String text) {
        return new Answer(code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
    }

    private static Answer json(int code, Object value) {
        return new Answer(code, "application/json", Json.write(value).getBytes(UTF_8));
    }

    /** Just enough JSON for the data files: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = s.charAt(skip());
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (i++; s.charAt(skip()) != (c == '{' ? '}' : ']'); ) {
                    if (c == '{') {
                        String key = (String) value();
                        skip();
                        // The character after a key is passed over without a check that it is a
                        // colon, and the comma between items is optional, so some text that JSON
                        // rejects is read without error.
                        i++;
                        map.put(key, value());
                    } else list.add(value());
                    if (s.charAt(skip()) == ',') i++;
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if (c == 'n') c = '\n';
                        else if (c == 't') c = '\t';
                    }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            // An integer with too many digits for a long makes Long.valueOf throw
            // NumberFormatException, though JSON sets no limit on the size of a number.
            return w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : w.equals("null") ? null
                    : w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        static String write(Object o) {
            if (o instanceof Map<?, ?> map)
                return map.entrySet().stream().map(e -> write(e.getKey()) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (o instanceof List<?> list) return list.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            if (!(o instanceof String str)) return String.valueOf(o);
            StringBuilder b = new StringBuilder("\"");
            for (char c : str.toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}

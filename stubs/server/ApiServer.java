// Stand-in for the app's HTTP API server: the endpoints that service/ApiService calls (GetInitData,
// GetMovies, GetEpisodes, GetVideos, GetNotification, GetUpdate, GetRemote) and the files their
// answers name (the encrypted catalogue, posters, episode media, subtitles, the update APK).
// Every answer is computed from the files in the data folder and the values of the request.
// Run from the repo root: java stubs/server/ApiServer.java PORT [DATA_DIR]  (binds 127.0.0.1 only;
// DATA_DIR defaults to stubs/server/data). From tests: ApiServer.start(port, dataDir) ... stop().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String CATALOGUE_FILE = "catalogue.txt";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    record Series(String key, String category, int year, long release, long updated, int episodes,
                  int status, String name, String description) {
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path files;
    private final List<Series> catalogue;
    private final List<Series> changes;
    private final List<String[]> notifications;
    private final List<String[]> servers;
    private final List<String[]> notices;
    private final Properties update;
    private final Properties remote;
    private final Map<String, byte[]> encrypted = new ConcurrentHashMap<>();
    private volatile boolean log;

    private ApiServer(int port, Path data) throws IOException {
        files = data.resolve("files").toAbsolutePath().normalize();
        catalogue = rows(data.resolve("series.txt"), 9).stream().map(ApiServer::series).toList();
        changes = rows(data.resolve("changes.txt"), 9).stream().map(ApiServer::series).toList();
        notifications = rows(data.resolve("notifications.txt"), 3);
        servers = rows(data.resolve("servers.txt"), 4);
        notices = rows(data.resolve("notices.txt"), 3);
        update = properties(data.resolve("update.properties"));
        remote = properties(data.resolve("remote.properties"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "stub-api");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port, Path dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/ApiServer.java PORT [DATA_DIR]");
            System.exit(2);
        }
        Path data = args.length > 1 ? Paths.get(args[1])
                : Files.isDirectory(Paths.get("stubs/server/data")) ? Paths.get("stubs/server/data") : Paths.get("data");
        ApiServer server = start(Integer.parseInt(args[0]), data);
        server.log = true;
        System.err.println("stub API server on http://127.0.0.1:" + server.port() + "/ (data " + data.toAbsolutePath() + ")");
    }

    // ---- data files: lines of fields split by '|', '#' starts a comment line ----

    private static List<String[]> rows(Path file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] row = new String[fields];
            String[] parts = line.split("\\|", fields);
            for (int i = 0; i < fields; i++) row[i] = i < parts.length ? parts[i].trim() : "";
            rows.add(row);
        }
        return rows;
    }

    private static Series series(String[] r) {
        return new Series(r[0], r[1], Integer.parseInt(r[2]), Instant.parse(r[3]).toEpochMilli(),
                Instant.parse(r[4]).toEpochMilli(), Integer.parseInt(r[5]), Integer.parseInt(r[6]), r[7], r[8]);
    }

    private static Properties properties(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    /** The newest version of each key, catalogue and changes feed together. */
    private Map<String, Series> current() {
        Map<String, Series> newest = new LinkedHashMap<>();
        for (List<Series> list : List.of(catalogue, changes))
            for (Series s : list)
                newest.merge(s.key(), s, (old, now) -> now.updated() >= old.updated() ? now : old);
        return newest;
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()), base);
                return;
            }
            Map<String, String> q = params(ex);
            if (log) System.err.println(ex.getRequestMethod() + " " + path + " " + q);
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "GetInitData" -> send(ex, 200, JSON, "{\"url\":" + str(base + "/files/" + CATALOGUE_FILE)
                        + ",\"bytes\":" + catalogueFile(base).length + "}");
                case "GetMovies" -> send(ex, 200, JSON, movies(number(q.get("afterDate"), -1), base));
                case "GetEpisodes" -> {
                    Series s = current().get(q.getOrDefault("key", ""));
                    send(ex, 200, TEXT, String.valueOf(s == null || s.status() != 0 ? 0 : s.episodes()));
                }
                case "GetVideos" -> send(ex, 200, JSON, videos(q, base));
                case "GetNotification" -> send(ex, 200, JSON, notifications(number(q.get("time"), 0)));
                case "GetUpdate" -> send(ex, 200, JSON, update(q, base));
                case "GetRemote" -> send(ex, 200, JSON, remote(number(q.get("ver"), 0)));
                default -> send(ex, 404, TEXT, "Unknown endpoint: " + path);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            send(ex, 500, TEXT, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Values from the query string and from a form-urlencoded body; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> q = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String movies(long afterDate, String base) {
        return current().values().stream().filter(s -> s.updated() > afterDate)
                .sorted(Comparator.comparingLong(Series::updated))
                .map(s -> item(s, base)).collect(Collectors.joining(",", "[", "]"));
    }

    private static String item(Series s, String base) {
        return "{\"key\":" + str(s.key()) + ",\"name\":" + str(s.name()) + ",\"category\":" + str(s.category())
                + ",\"description\":" + str(s.description()) + ",\"card_img\":" + str(base + "/files/posters/" + s.key() + ".png")
                + ",\"release\":" + s.release() + ",\"updated\":" + s.updated() + ",\"production_year\":" + s.year()
                + ",\"status\":" + s.status() + "}";
    }

    /** The catalogue file, encrypted once per host name the app used (its poster URLs carry it). */
    private byte[] catalogueFile(String base) throws GeneralSecurityException {
        byte[] file = encrypted.get(base);
        if (file == null) {
            String json = catalogue.stream().map(s -> item(s, base)).collect(Collectors.joining(",", "[", "]"));
            file = encrypt(remote.getProperty("crypt_key_server"), json).getBytes(UTF_8);
            byte[] earlier = encrypted.putIfAbsent(base, file);
            if (earlier != null) file = earlier;
        }
        return file;
    }

    private String videos(Map<String, String> q, String base) {
        String key = q.getOrDefault("key", "");
        long ep = number(q.get("ep"), -1);
        Series s = current().get(key);
        String error = s == null ? "No series with key \"" + key + "\"."
                : s.status() != 0 ? s.name() + " has been taken down."
                : ep < 1 || ep > s.episodes() ? "Episode " + q.get("ep") + " of " + s.name() + " is not available (1-" + s.episodes() + ")."
                : null;
        if (error != null) return "{\"status\":-1,\"msg\":" + str(error) + ",\"data\":[]}";
        boolean english = Boolean.parseBoolean(q.getOrDefault("engSub", q.get("engsub")));
        String lang = english ? "en" : "zh";
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] server : servers) {
            StringBuilder entry = new StringBuilder("{\"text\":" + str(server[0]) + ",\"link\":"
                    + str(base + "/files/" + server[1] + "?key=" + URLEncoder.encode(key, UTF_8) + "&ep=" + ep));
            if (!server[3].isEmpty()) {
                StringJoiner header = new StringJoiner(",", "{", "}");
                for (String pair : server[3].split(";")) {
                    String[] kv = pair.split("=", 2);
                    header.add(str(kv[0].trim()) + ":" + str(kv.length > 1 ? kv[1].trim() : ""));
                }
                entry.append(",\"header\":").append(header);
            }
            if (server[2].equals("yes"))
                entry.append(",\"subtitles\":[{\"url\":").append(str(base + "/files/subs/episode." + lang + ".vtt"))
                        .append(",\"language\":").append(str(lang)).append(",\"fileExt\":\"vtt\"}]");
            list.add(entry.append("}"));
        }
        String notice = notices.stream().filter(n -> n[0].equals(key) && n[1].equals(String.valueOf(ep)))
                .map(n -> n[2]).findFirst().orElse("");
        return "{\"status\":1,\"msg\":" + str(notice) + ",\"data\":" + list + "}";
    }

    private String notifications(long afterSeconds) {
        return notifications.stream().filter(n -> Instant.parse(n[0]).getEpochSecond() > afterSeconds)
                .sorted(Comparator.comparingLong((String[] n) -> Instant.parse(n[0]).getEpochSecond()).reversed())
                .map(n -> "{\"content_cn\":" + str(n[2]) + ",\"content_en\":" + str(n[1]) + ",\"time\":"
                        + Instant.parse(n[0]).getEpochSecond() + "}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** The update offer when the app's v is older; otherwise an empty body, which the app reads as up to date. */
    private String update(Map<String, String> q, String base) throws IOException {
        if (number(q.get("v"), 0) >= number(update.getProperty("version"), 0)) return "";
        long type = number(update.getProperty("type"), 0);
        String file = update.getProperty("file", "");
        String url = type == 0 ? base + "/files/" + file : update.getProperty("url", q.getOrDefault("p", ""));
        long bytes = type == 0 ? Files.size(files.resolve(file)) : 0;
        String msg = update.getProperty(q.getOrDefault("l", "en").startsWith("zh") ? "msg_zh" : "msg_en", "");
        return "{\"type\":" + type + ",\"url\":" + str(url) + ",\"bytes\":" + bytes + ",\"msg\":" + str(msg)
                + ",\"force\":" + Boolean.parseBoolean(update.getProperty("force")) + "}";
    }

    /** All remote settings when the app's ver is older than their version, else just the version. */
    private String remote(long ver) {
        long version = number(remote.getProperty("version"), 0);
        StringJoiner out = new StringJoiner(",", "{", "}");
        out.add("\"version\":" + version);
        if (ver < version)
            for (String name : new TreeSet<>(remote.stringPropertyNames()))
                if (!name.equals("version")) out.add(str(name) + ":" + str(remote.getProperty(name)));
        return out.toString();
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String name, String base) throws IOException, GeneralSecurityException {
        if (name.equals(CATALOGUE_FILE)) {
            send(ex, 200, TEXT, catalogueFile(base));
            return;
        }
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(ex, 404, TEXT, "No such file: " + name);
            return;
        }
        long length = Files.size(file), from = 0, to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) from = Math.max(0, length - Long.parseLong(m.group(2)));
            else from = Long.parseLong(m.group(1));
            if (!m.group(1).isEmpty() && !m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, TEXT, "");
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(from);
            in.readFully(body);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, contentType(name), body);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return switch (ext) {
            case "png" -> "image/png";
            case "mp4" -> "video/mp4";
            case "vtt" -> "text/vtt; charset=utf-8";
            case "html" -> "text/html; charset=utf-8";
            case "apk" -> "application/vnd.android.package-archive";
            case "txt" -> TEXT;
            default -> "application/octet-stream";
        };
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- JSON text and the catalogue's encryption (as the app's util/Crypt decrypts it) ----

    private static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }
}

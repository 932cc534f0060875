// Stand-in for the app's API server, for local runs and the README: serves the
// API from a folder of media files (.mp4 videos, .jpg/.jpeg/.png images).
// Run: java stubs/ApiServer.java <media folder> [port]   (default port 8080)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ApiServer {
    private static final int PAGE_SIZE = 5;
    private static final Pattern BODY_PAGE = Pattern.compile("\"page\"\\s*:\\s*(-?\\d{1,18})\\s*[,}]");
    private static final Pattern QUERY_PAGE = Pattern.compile("(?:^|&)page=(-?\\d{1,18})(?:&|$)");
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"\\\\]+)\"");
    private static final Pattern MODEL_ID = Pattern.compile("\"modelId\"\\s*:\\s*(\\d{1,18})\\s*[,}]");
    private static final String JSON = "application/json";
    private static final String FAIL = "{\"success\":false}";
    private static final Map<String, Integer> STATS = new ConcurrentHashMap<>();

    private static Path folder;
    private static int port;

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || !Files.isDirectory(Path.of(args[0]))) {
            System.err.println("usage: java stubs/ApiServer.java <media folder> [port]");
            System.exit(1);
        }
        folder = Path.of(args[0]);
        port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        List<Path> media = media();
        long videos = media.stream().filter(f -> type(f).startsWith("video/")).count();
        System.out.println("serving " + videos + " videos and " + (media.size() - videos)
                + " images from " + args[0] + " on port " + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            boolean get = method.equals("GET") || method.equals("HEAD");
            List<Path> media = media();
            if (path.equals("/videos") && method.equals("POST")) {
                Matcher m = BODY_PAGE.matcher(body(ex));
                page(ex, media, "video/", "videos", "path", m.find() ? m.group(1) : null);
            } else if (path.equals("/models") && get) {
                String query = ex.getRequestURI().getRawQuery();
                Matcher m = QUERY_PAGE.matcher(query == null ? "" : query);
                page(ex, media, "image/", "models", "url", m.find() ? m.group(1) : null);
            } else if (path.startsWith("/files/") && get) {
                String id = path.substring("/files/".length());
                int index = id.matches("\\d{1,9}") ? Integer.parseInt(id) - 1 : -1;
                if (index < 0 || index >= media.size()) {
                    send(ex, 404, JSON, FAIL);
                    return;
                }
                String base64 = Base64.getEncoder().encodeToString(Files.readAllBytes(media.get(index)));
                send(ex, 200, "text/plain", base64);
            } else if (path.startsWith("/media/") && get) {
                // Only exact names from the listing match, so "/" and ".." never do.
                String name = path.substring("/media/".length());
                Path file = media.stream().filter(f -> f.getFileName().toString().equals(name))
                        .findFirst().orElse(null);
                if (file == null) {
                    send(ex, 404, JSON, FAIL);
                    return;
                }
                long size = Files.size(file);
                boolean head = method.equals("HEAD");
                ex.getResponseHeaders().set("Content-Type", type(file));
                ex.sendResponseHeaders(200, head || size == 0 ? -1 : size);
                if (!head) {
                    Files.copy(file, ex.getResponseBody());
                }
            } else if (path.equals("/stats") && method.equals("POST")) {
                String body = body(ex);
                Matcher type = TYPE.matcher(body);
                Matcher id = MODEL_ID.matcher(body);
                if (!type.find() || !id.find()) {
                    send(ex, 400, JSON, FAIL);
                    return;
                }
                String key = type.group(1) + " " + Long.parseLong(id.group(1));
                int total = STATS.merge(key, 1, Integer::sum);
                System.out.println("stat " + key + " (total " + total + ")");
                send(ex, 200, JSON, "{\"success\":true}");
            } else {
                send(ex, 404, JSON, FAIL);
            }
        }
    }

    // One page of one kind of media; ids are positions in the full sorted list.
    private static void page(HttpExchange ex, List<Path> media, String kind, String key, String field,
            String rawPage) throws IOException {
        long page = rawPage == null ? 0 : Long.parseLong(rawPage);
        if (page < 1) {
            send(ex, 400, JSON, FAIL);
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "localhost:" + port : host) + "/media/";
        int total = 0;
        long from = (page - 1) * PAGE_SIZE;
        StringJoiner items = new StringJoiner(",", "[", "]");
        for (int i = 0; i < media.size(); i++) {
            Path file = media.get(i);
            if (!type(file).startsWith(kind)) {
                continue;
            }
            if (total >= from && total < from + PAGE_SIZE) {
                String name = URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8);
                String url = base + name.replace("+", "%20");
                items.add("{\"id\":" + (i + 1) + ",\"" + field + "\":\"" + escape(url) + "\"}");
            }
            total++;
        }
        send(ex, 200, JSON, "{\"success\":true,\"total\":" + total + ",\"" + key + "\":" + items + "}");
    }

    // All media files in the folder, sorted by file name.
    private static List<Path> media() throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(f -> Files.isRegularFile(f) && !type(f).isEmpty())
                    .sorted(Comparator.comparing(f -> f.getFileName().toString()))
                    .toList();
        }
    }

    private static String type(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png" : "";
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
    }
}

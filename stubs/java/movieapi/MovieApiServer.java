/*
 * Stand-in for the movie API server (URLUtil.BASE_URL, not to be had here): a small JDK HttpServer
 * on 127.0.0.1 serving the v1 API from its own data file, stubs/server/movies.json, whose image and
 * video paths are made into URLs back at this server, which serves those files from
 * stubs/server/files.
 *   POST v1/user/login        uid "0" registers a new user with the pwd sent; a known uid with its
 *                             pwd gets a new sid; anything else answers ret 40003.
 *   GET  v1/movie/movielist   a valid uid and sid get that page of movies.
 * Both check the sign as API.getSign makes it and answer ret 40001 when it is wrong.
 */
package movieapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class MovieApiServer {
    public static final int RET_OK = 0;
    public static final int RET_BAD_SIGN = 40001;
    public static final int RET_BAD_SESSION = 40002;
    public static final int RET_BAD_LOGIN = 40003;

    private final File dataDir;
    private final JsonArray movies;
    /** uid to {pwd, sid} */
    private final Map<String, String[]> users = new HashMap<>();
    private int nextUid = 10001;
    private HttpServer server;
    private int port;

    /** Reads the data file; the server listens once started. */
    public MovieApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String json = new String(Files.readAllBytes(new File(dataDir, "movies.json").toPath()), StandardCharsets.UTF_8);
        movies = new Gson().fromJson(json, JsonArray.class);
    }

    /** Listens on 127.0.0.1 at the port (0: any free one); the users stay across a stop and start. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/user/login", this::login);
        server.createContext("/v1/movie/movielist", this::movieList);
        server.createContext("/files/", this::file);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The API's base URL, as URLUtil.BASE_URL takes it. */
    public String baseUrl() {
        return url("v1/");
    }

    /** A URL on this server for a path such as files/cover.png. */
    public String url(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }

    private synchronized void login(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (!signed(params)) {
            reply(exchange, RET_BAD_SIGN, "sign error");
            return;
        }
        String uid = params.get("uid");
        String pwd = params.get("pwd");
        String[] user = users.get(uid);
        if ("0".equals(uid) && pwd != null && !pwd.isEmpty()) {
            uid = String.valueOf(nextUid++);
            user = new String[] {pwd, null};
            users.put(uid, user);
        } else if (user == null || !user[0].equals(pwd)) {
            reply(exchange, RET_BAD_LOGIN, "login error");
            return;
        }
        user[1] = UUID.randomUUID().toString().replace("-", "");
        JsonObject content = new JsonObject();
        content.addProperty("uid", uid);
        content.addProperty("sid", user[1]);
        content.addProperty("pwd", user[0]);
        reply(exchange, RET_OK, content);
    }

    private synchronized void movieList(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (!signed(params)) {
            reply(exchange, RET_BAD_SIGN, "sign error");
            return;
        }
        String[] user = users.get(params.get("uid"));
        if (user == null || !params.get("sid").equals(user[1])) {
            reply(exchange, RET_BAD_SESSION, "session error");
            return;
        }
        int page = Integer.parseInt(params.get("page"));
        int pageSize = Integer.parseInt(params.get("pageSize"));
        JsonArray content = new JsonArray();
        for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(movies.size(), page * pageSize); i++) {
            JsonObject movie = movies.get(i).getAsJsonObject().deepCopy();
            for (String key : new String[] {"imgmobileurl", "videomobileurl", "videohdurl"}) {
                movie.addProperty(key, url(movie.get(key).getAsString()));
            }
            content.add(movie);
        }
        reply(exchange, RET_OK, content);
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, Files.readAllBytes(file.toPath()));
    }

    /** The sign over every param but sign: keys sorted case-blind, "k=v&" joined, "--" + sid, MD5 upper case. */
    static String sign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(params);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("--").append(params.get("sid"));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signed(Map<String, String> params) {
        return params.get("sign") != null && params.get("sign").equals(sign(params));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int ret, Object content) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.add("content", new Gson().toJsonTree(content));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}

// Stand-in for the wrapper's gateway, the server this project doesn't hold: run as
// `java stubs/Gateway.java PORT`. Every request comes to its root with the target URL, encoded,
// in the Url header, and is answered by the target's path:
//   help?game=ID       a help page that names the game id
//   community?game=ID  the users who have logged in on that game
//   login (POST)       user, password and game; three lines (user name, an id, a session key),
//                      or 401 when a field is empty
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Gateway {
    private static final Map<String, Set<String>> USERS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Gateway::handle);
        server.start();
        System.out.println("Gateway listening on " + port);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestHeaders().getFirst("Url");
        URI target = URI.create(URLDecoder.decode(url == null ? "" : url, StandardCharsets.UTF_8));
        String path = target.getPath() == null ? "" : target.getPath();
        String game = form(target.getRawQuery()).getOrDefault("game", "");
        int code = 200;
        String answer;
        if (path.endsWith("/help")) {
            answer = "Help for game " + game + ": shoot the heart for points, the apple for arrows.";
        } else if (path.endsWith("/community")) {
            answer = "Players of game " + game + ": " + String.join(", ", USERS.getOrDefault(game, Set.of()));
        } else if (path.endsWith("/login") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = fields.getOrDefault("user", "");
            if (user.isEmpty() || fields.getOrDefault("password", "").isEmpty() || fields.getOrDefault("game", "").isEmpty()) {
                code = 401;
                answer = "A field is empty";
            } else {
                USERS.computeIfAbsent(fields.get("game"), key -> new LinkedHashSet<>()).add(user);
                answer = user + "\n" + Math.abs(user.hashCode()) + "\n" + UUID.randomUUID();
            }
        } else {
            code = 404;
            answer = "No page at " + target;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Stand-in for the game's score server, which is not part of this project. It keeps the scores in
 * memory and answers the two requests the game sends, reached as the emulator's HTTP proxy:
 *   GET /backend/scoresubmission.asp?game=&name=&email=&score=   stores the score
 *   GET /backend/globalhighscore1.asp?game=&name=&email=          that game's ten best scores
 * Each of the ten ranks ends in "~~"; a rank with no score yet is sent as its number alone.
 * Run: java stubs/ScoreServer.java PORT   (0 picks a free port; the port is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final Map<String, List<String[]>> SCORES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreServer::handle);
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        synchronized (SCORES) {
            List<String[]> table = SCORES.computeIfAbsent(String.valueOf(query.get("game")), k -> new ArrayList<>());
            if (path.endsWith("/scoresubmission.asp") && query.containsKey("name") && query.containsKey("score")) {
                try {
                    Integer.parseInt(query.get("score"));
                    table.add(new String[] {query.get("name"), query.get("score")});
                    table.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                    body = "OK";
                } catch (NumberFormatException e) {
                    status = 400;
                    body = "bad score";
                }
            } else if (path.endsWith("/globalhighscore1.asp")) {
                StringBuilder list = new StringBuilder();
                for (int rank = 1; rank <= 10; rank++) {
                    list.append(rank).append('.');
                    if (rank <= table.size()) {
                        list.append(' ').append(table.get(rank - 1)[0]).append(' ').append(table.get(rank - 1)[1]);
                    }
                    list.append("~~");
                }
                body = list.toString();
            } else {
                status = 404;
                body = "not found";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

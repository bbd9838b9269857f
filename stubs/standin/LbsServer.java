package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's LBS server (not here), plain HTTP on 127.0.0.1. Every request must
 * carry the X-LBS-TOKEN it was given. Each player's last sent position is kept;
 * POST /v1/neighbor answers the other players it knows with their positions, POST /v1/METHOD
 * answers what it was sent.
 *
 * java -cp target/classes standin.LbsServer [--port N] [--token TOKEN]
 */
public class LbsServer extends Loopback {
    public String token = "";
    private final Map<String, String> positions = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        main(new LbsServer(), "lbs server", args);
    }

    @Override
    protected void option(String name, String value) {
        if (name.equals("token")) {
            token = value;
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/v1/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        if (!token.equals(ex.getRequestHeaders().getFirst("X-LBS-TOKEN"))) {
            status = 401;
            answer = "{\"code\":401,\"msg\":\"invalid token\"}";
        } else {
            String player = field(body, "uid") + "/" + field(body, "roleid");
            String lat = number(body, "lat");
            String log = number(body, "log");
            StringBuilder results = new StringBuilder();
            synchronized (positions) {
                for (Map.Entry<String, String> e : positions.entrySet()) {
                    if (!e.getKey().equals(player)) {
                        results.append(results.length() == 0 ? "" : ",").append("{\"player\":\"").append(e.getKey())
                                .append("\",\"location\":").append(e.getValue()).append("}");
                    }
                }
                if (lat != null && log != null) {
                    positions.put(player, "{\"lat\":" + lat + ",\"log\":" + log + "}");
                }
            }
            answer = method.equals("neighbor") ? "{\"code\":0,\"results\":[" + results + "]}"
                    : "{\"code\":0,\"method\":\"" + method + "\",\"received\":" + body + "}";
        }
        System.out.println("POST " + ex.getRequestURI() + " -> " + status + " " + answer);
        Loopback.reply(ex, status, "application/json", answer);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String number(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}

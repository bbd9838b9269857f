package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the guardian (child-protection) service (not here), plain HTTP on 127.0.0.1.
 * POST /check (game_id, chl_sdk_json in Base64, username): a user whose channel JSON says
 * "adult":true, or whom a guardian already approved, needs no page (code 1); anyone else gets
 * code 0 and the guardian page's URL; a request without a game id or user name gets code 400.
 * GET /guardian shows that page.
 *
 * java -cp target/classes standin.GuardianServer [--port N] [--approved USER]...
 */
public class GuardianServer extends Loopback {
    public final Set<String> approved = new HashSet<>();

    public static void main(String[] args) throws Exception {
        main(new GuardianServer(), "guardian service", args);
    }

    @Override
    protected void option(String name, String value) {
        if (name.equals("approved")) {
            approved.add(value);
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().equals("/guardian")) {
            Loopback.reply(ex, 200, "text/html", "<html><body>Guardian check for " + ex.getRequestURI().getQuery() + "</body></html>");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String user = form.getOrDefault("username", "");
        String game = form.getOrDefault("game_id", "");
        String channelJson;
        try {
            channelJson = new String(Base64.getMimeDecoder().decode(form.getOrDefault("chl_sdk_json", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            channelJson = "";
        }
        String answer;
        if (user.isEmpty() || game.isEmpty()) {
            answer = "{\"code\":400,\"msg\":\"game_id and username are needed\"}";
        } else if (approved.contains(user) || channelJson.replace(" ", "").contains("\"adult\":true")) {
            answer = "{\"code\":1,\"msg\":\"no guardian check needed\"}";
        } else {
            answer = "{\"code\":0,\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/guardian?game=" + game + "&user=" + user + "\"}";
        }
        System.out.println("check " + form + " -> " + answer);
        Loopback.reply(ex, 200, "application/json", answer);
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the identify and log server (not here), HTTPS on 127.0.0.1 in its own JVM with the
 * build's key. Every POST must carry the Cer-ClientType header and a JSON object body; /log takes
 * a log post (printed as "log BODY"), a path under /identify/ answers the envelope with what it
 * was sent as the result: {"code":200,"msg":"ok","result":{"path":...,"device":...,"request":BODY}};
 * other paths are not found (HTTP 404).
 *
 * java -cp target/classes standin.IdentifyServer [--port N]
 */
public class IdentifyServer extends Loopback {
    public static void main(String[] args) throws Exception {
        main(new IdentifyServer(), "identify server", args);
    }

    @Override
    protected boolean secure() {
        return true;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String answer;
        if (ex.getRequestHeaders().getFirst("Cer-ClientType") == null) {
            answer = "{\"code\":401,\"msg\":\"unknown client\"}";
        } else if (!body.startsWith("{") || !body.endsWith("}")) {
            answer = "{\"code\":400,\"msg\":\"bad json\"}";
        } else if (!path.equals("/log") && !path.startsWith("/identify/")) {
            answer = "{\"code\":404,\"msg\":\"no such call\"}";
        } else if (path.equals("/log")) {
            System.out.println("log " + body);
            answer = "{\"code\":200,\"msg\":\"ok\"}";
        } else {
            answer = "{\"code\":200,\"msg\":\"ok\",\"result\":{\"path\":\"" + path + "\",\"device\":\""
                    + ex.getRequestHeaders().getFirst("Cer-Device") + "\",\"request\":" + body + "}}";
        }
        System.out.flush();
        Loopback.reply(ex, answer.contains("\"code\":404") ? 404 : 200, "application/json", answer);
    }
}

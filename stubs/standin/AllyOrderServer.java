package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Stand-in for the cashier's order server (a billing server, not here), serving HTTPS on
 * 127.0.0.1 with the build's self-signed key (target/ally-server.p12). Requests
 * must carry the X-Client-Sign made with the app's key. Orders are always unpaid; only a test's
 * own call ({@link #answerPaid}) on a server in its JVM changes that.
 *
 * java -cp target/classes standin.AllyOrderServer [--port N] [--key APPID=APPKEY]...
 */
public class AllyOrderServer extends Loopback {
    private static final Pattern CREATE = Pattern.compile("/sdk/apps/([^/]+)/users/([^/]+)/matrix_orders");
    private static final Pattern QUERY = Pattern.compile("/sdk/apps/([^/]+)/orders/([^/]+)");
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private boolean answerPaid;

    public static void main(String[] args) throws Exception {
        main(new AllyOrderServer(), "order server", args);
    }

    /** For a test: answers every order paid from now on. */
    public synchronized void answerPaid() {
        answerPaid = true;
    }

    /** The app id and key its requests are signed with. */
    public void key(String appId, String appKey) {
        keys.put(appId, appKey);
    }

    @Override
    protected void option(String name, String value) {
        if (name.equals("key")) {
            String[] pair = value.split("=", 2);
            key(pair[0], pair[1]);
        }
    }

    @Override
    protected boolean secure() {
        return true;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher create = CREATE.matcher(path);
        Matcher query = QUERY.matcher(path);
        String answer;
        if (path.startsWith("/pay/")) {
            Loopback.reply(ex, 200, "text/html", "<html><body>Pay order " + path.substring(5) + "</body></html>");
            return;
        } else if (ex.getRequestMethod().equals("POST") && create.matches()) {
            answer = signed(ex, create.group(1), "POST" + path + body) ? createOrder(ex.getRequestHeaders().getFirst("Host"), create.group(1), create.group(2), body)
                    : "{\"code\":1001,\"msg\":\"bad sign\"}";
        } else if (ex.getRequestMethod().equals("GET") && query.matches()) {
            answer = signed(ex, query.group(1), "GET" + path) ? queryOrder(query.group(1), query.group(2))
                    : "{\"code\":1001,\"msg\":\"bad sign\"}";
        } else {
            answer = "{\"code\":1404,\"msg\":\"no such call\"}";
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + answer);
        Loopback.reply(ex, 200, "application/json", answer);
    }

    private boolean signed(HttpExchange ex, String appId, String value) {
        String key = keys.get(appId);
        String sign = ex.getRequestHeaders().getFirst("X-Client-Sign");
        if (key == null || sign == null) {
            return false;
        }
        return Loopback.hmacSha256Hex(key, value).equals(sign);
    }

    private synchronized String createOrder(String host, String appId, String uid, String body) {
        String appOrderId = field(body, "app_orderid");
        String method = field(body, "pay_method");
        if (!body.trim().startsWith("{") || appOrderId == null || method == null) {
            return "{\"code\":1002,\"msg\":\"bad order body\"}";
        }
        String id = "M" + nextId.getAndIncrement();
        orders.put(appId + "/" + id, "{\"matrix_orderid\":\"" + id + "\",\"app_orderid\":\"" + appOrderId + "\",\"uid\":\"" + uid
                + "\",\"pay_method\":\"" + method + "\",\"status\":\"%s\"}");
        return "{\"code\":1000,\"matrix_orderid\":\"" + id + "\",\"order_info\":\"https://" + host + "/pay/" + id + "\"}";
    }

    private synchronized String queryOrder(String appId, String orderId) {
        String order = orders.get(appId + "/" + orderId);
        if (order == null) {
            return "{\"code\":1004,\"msg\":\"no such order\"}";
        }
        return "{\"code\":1000,\"orders\":[" + String.format(order, answerPaid ? "paid" : "unpaid") + "]}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Stand-in for the game's play-time server (not here), plain HTTP on 127.0.0.1. Each role
 * (aid/sdkuid/roleid) has a daily allowance that the online time it reports uses up; an adult
 * (rm "10") has no limit. Requests must carry the X-Client-Sign made with the key. Tests can queue
 * a fixed answer for a path with {@link #answerNext}.
 *
 * java -cp target/classes standin.PlayTimeServer [--port N] [--key KEY] [--allowance SECONDS] [--rm RM] [--interval SECONDS]
 */
public class PlayTimeServer extends Loopback {
    public int allowanceSeconds = 3600;
    public String rm = "11";
    public int timingInterval = 300;
    public String key = "";
    /** Each request as "path body", in order. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Long> used = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Deque<String>> forced = new HashMap<>();
    private int nextSn = 1;

    public static void main(String[] args) throws Exception {
        main(new PlayTimeServer(), "play-time server", args);
    }

    @Override
    protected void option(String name, String value) {
        switch (name) {
            case "key": key = value; break;
            case "allowance": allowanceSeconds = Integer.parseInt(value); break;
            case "rm": rm = value; break;
            case "interval": timingInterval = Integer.parseInt(value); break;
            default: break;
        }
    }

    /** The next request to that path gets this answer instead of the computed one. */
    public synchronized void answerNext(String path, int code, int subcode, String msg) {
        forced.computeIfAbsent(path, p -> new ArrayDeque<>()).add(answer(code, subcode, "", 0, msg));
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String port = hostHeader != null && hostHeader.contains(":") ? hostHeader.substring(hostHeader.lastIndexOf(':')) : "";
        String answer;
        if (!Loopback.hmacSha256Hex(key, "POST" + port + ex.getRequestURI() + body).equals(ex.getRequestHeaders().getFirst("X-Client-Sign"))) {
            answer = answer(403, 0, "", 0, "bad sign");
        } else {
            answer = answer(path.substring(path.lastIndexOf('/')), body);
        }
        heard.add(path + " " + body);
        System.out.println("POST " + path + " " + body + " -> " + answer);
        Loopback.reply(ex, 200, "application/json", answer);
    }

    private synchronized String answer(String call, String body) {
        Deque<String> queued = forced.get(call);
        if (queued != null && !queued.isEmpty()) {
            return queued.poll();
        }
        String role = field(body, "aid") + "/" + field(body, "sdkuid") + "/" + field(body, "roleid");
        long online = parseLong(field(body, "online_time"));
        String sn = field(body, "role_enter_sn");
        boolean adult = rm.equals("10") || rm.startsWith("0");
        if (call.startsWith("/client_enter")) {
            sn = "RE" + nextSn++;
            sessions.put(sn, role);
        } else if (!sessions.containsKey(sn)) {
            return answer(411, 1, "", 0, "unknown role session");
        } else {
            used.merge(role, Math.max(0, online), Long::sum);
            if (call.equals("/client_quit")) {
                sessions.remove(sn);
                return answer(200, adult ? 4 : 0, sn, 0, "");
            }
        }
        if (adult) {
            return answer(200, 4, sn, 0, "");
        }
        long left = Math.max(0, allowanceSeconds - used.getOrDefault(role, 0L));
        long duration = parseLong(field(body, "duration"));
        if (call.endsWith("_huawei") && duration >= 0) {
            left = Math.min(left, duration);
        }
        return answer(200, 0, sn, left, left > 0 ? "" : "Your play time is used up for today.");
    }

    private String answer(int code, int subcode, String sn, long left, String msg) {
        long now = System.currentTimeMillis() / 1000;
        return "{\"server_now\":" + now + ",\"code\":" + code + ",\"subcode\":" + subcode + ",\"rm\":\"" + rm + "\",\"role_enter_sn\":\"" + sn
                + "\",\"online_time_left\":" + left + ",\"msg_tip\":\"Play time left today\",\"msg\":\"" + msg
                + "\",\"next_timing_time\":" + (now + Math.max(1, Math.min(timingInterval, left))) + "}";
    }

    /** A field of the flat JSON body, quoted or not; "" when absent. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9]+)").matcher(json);
        return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an HTTP-DNS server (not here), plain HTTP on 127.0.0.1: GET /d?dn=HOST answers
 * the host's IPv4 addresses, ";"-separated, or nothing: from its own names (--map), else as this
 * machine resolves them.
 *
 * java -cp target/classes standin.HttpDnsServer [--port N] [--map HOST=IP]...
 */
public class HttpDnsServer extends Loopback {
    /** Names this server knows itself, answered before the machine's own look-up. */
    public final Map<String, String> names = new HashMap<>();

    public static void main(String[] args) throws Exception {
        main(new HttpDnsServer(), "http-dns server", args);
    }

    @Override
    protected void option(String name, String value) {
        if (name.equals("map")) {
            String[] pair = value.split("=", 2);
            names.put(pair[0], pair[1]);
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String host = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("dn=")) {
                host = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        StringBuilder answer = new StringBuilder(names.getOrDefault(host, ""));
        try {
            for (InetAddress a : answer.length() > 0 ? new InetAddress[0] : InetAddress.getAllByName(host)) {
                if (!(a instanceof Inet4Address)) {
                    continue;
                }
                answer.append(answer.length() == 0 ? "" : ";").append(a.getHostAddress());
            }
        } catch (IOException e) {
            answer.setLength(0);
        }
        Loopback.reply(ex, 200, "text/plain", answer.toString());
    }
}

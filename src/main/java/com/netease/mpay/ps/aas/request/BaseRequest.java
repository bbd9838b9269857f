/*
 * Signs every request with HMAC-SHA256 for the X-Client-Sign header. The signed text is the method
 * name, then the URL after its host, then for POST the body from getBody, keyed by signKey.
 * getHeaders is the entry point and also sets JSON content and accept types. Subclasses supply the
 * body and the parsing.
 */
package com.netease.mpay.ps.aas.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;

import java.net.URL;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseRequest<T> extends Request<T> {
    protected String signKey; // 签名密钥

    public BaseRequest(final int method, final String baseUrl, final String path, final String gameId, final String signKey) {
        super(method, baseUrl, path);
        this.signKey = signKey;
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, so a SHA-256 MAC always gives
     * 64 characters. Any failure, such as an unavailable algorithm, is rethrown unchecked and then
     * caught in buildSign.
     */
    private String hmacSha256Hex(byte[] data, byte[] key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            byte[] digest = mac.doFinal(data);
            char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            byte[] chars = new byte[2 * digest.length];
            for (int i = 0; i < digest.length; ++i) {
                int b = digest[i] & 0xff;
                chars[2 * i] = (byte) HEX_CHARS[b >>> 4];
                chars[2 * i + 1] = (byte) HEX_CHARS[b & 0x0f];
            }
            return new String(chars);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String buildSign(Context context) {
        String sign = null;
        try {
            StringBuffer hmac = new StringBuffer();
            // Method 0 is GET and method 1 is POST. Any other method signs with no method prefix.
            if (0 == method) {
                hmac.append("GET");
            } else if (1 == method) {
                hmac.append("POST");
            }
            // url = http://(域名//IP):端口/....，要找到路径开始的地方
            String urlStr = getRequestUrl();
            URL url = new URL(urlStr);
            String host = url.getHost();
            // Everything after the host is signed, so a port such as :8080, the path and any query
            // all take part, while the scheme and host do not.
            hmac.append(urlStr.substring(urlStr.indexOf(host) + host.length()));
            if (1 == method) {
                // getBody must return exactly the body that is sent, or the server's signature
                // check fails.
                String body = getBody(context);
                if (!TextUtils.isEmpty(body)) {
                    hmac.append(body);
                }
            }
            sign = hmacSha256Hex(hmac.toString().getBytes("utf-8"), signKey.getBytes("utf-8"));
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return sign;
    }

    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-type", "application/json");
        header.put("Accept", "application/json");
        header.put("X-Client-Sign", buildSign(context));
        return header;
    }
}

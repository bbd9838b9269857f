/*
 * Talks to the order server over HTTPS for one PayParams. createOrder posts a JSON order body and
 * turns the reply into an Order, and queryOrder fetches an order's records as a JSON array. Both
 * go through httpPost or httpGet. These first sign the method, request path and body with
 * HMAC-SHA256 keyed by the app key and send the result in X-Client-Sign, with an optional login
 * token. They return the body only for HTTP 200. Failures are logged and surface as null, or as an
 * Order whose code stays 0 with msg set.
 */
package com.netease.unisdk.ally.pay.biz;

import android.os.Build;
import android.text.TextUtils;

import com.netease.unisdk.ally.pay.utils.L;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllyServer {
    private static final String TAG = "server";

    /**
     * The placeholders are host, appId, then a user id or an order id. The host must appear
     * verbatim in the URL because createClientSign cuts the path off right after it.
     */
    private static final String CREATE_ORDER_URL = "https://%s/sdk/apps/%s/users/%s/matrix_orders";
    private static final String QUERY_ORDER_URL = "https://%s/sdk/apps/%s/orders/%s";
    private static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    private PayParams mPayParams;

    public AllyServer(PayParams payParams) {
        mPayParams = payParams;
    }

    /**
     * The returned Order has code 1 only when the server answers code 1000, with orderId and
     * orderInfo taken from the reply. On every other path code stays 0 and msg holds the reason.
     */
    public Order createOrder(String method, String mode) {
        Order order = new Order();
        order.uid = mPayParams.uid;
        order.appOrderId = mPayParams.orderId;
        JSONObject uploadJson = new JSONObject();
        try {
            uploadJson.put("platform", "ad");
            uploadJson.put("app_channel", mPayParams.appChannel);
            uploadJson.put("sdk_version", mPayParams.sdkVersion);
            uploadJson.put("deviceid", mPayParams.deviceid);
            uploadJson.put("device_name", Build.MODEL);
            uploadJson.put("app_orderid", mPayParams.orderId);
            uploadJson.put("order_price", Float.valueOf(mPayParams.orderPrice));
            uploadJson.put("order_currency", mPayParams.orderCurreny);
            uploadJson.put("pay_method", method);
            uploadJson.put("pay_mode", mode);
            uploadJson.put("productid", mPayParams.productId);
            uploadJson.put("product_name", mPayParams.productName);
            // A product count of 0 is sent as 1.
            uploadJson.put("product_count", mPayParams.productCount == 0 ? 1 : mPayParams.productCount);
            uploadJson.put("serverid", mPayParams.serverId);
            uploadJson.put("roleid", mPayParams.roleId);
            uploadJson.put("reserved", mPayParams.reserved);
            uploadJson.put("extra", mPayParams.extra);
            uploadJson.put("notify_url", mPayParams.notifyUrl);
        } catch (Exception e) {
            order.msg = "createOrder Exception:" + e.getMessage();
            L.e(TAG, order.msg);
            return order;
        }

        String requestUrl = String.format(CREATE_ORDER_URL, mPayParams.host, mPayParams.appId, order.uid);
        L.d(TAG, "createOrder url : " + requestUrl);
        // httpPost returns null on a signing failure, a non-200 status or an I/O error, and all of
        // these land in the empty-response branch.
        String response = httpPost(requestUrl, uploadJson.toString());
        if (TextUtils.isEmpty(response)) {
            order.msg = "/createMatrixOrder no response";
            L.e(TAG, order.msg);
            return order;
        }
        L.d(TAG, "createOrder response : " + response);
        try {
            JSONObject ret = new JSONObject(response);
            int code = ret.optInt("code");
            if (1000 == code) {
                order.code = 1;
                order.orderId = ret.optString("matrix_orderid");
                order.orderInfo = ret.optString("order_info");
            } else {
                order.msg = ret.optString("msg");
            }
        } catch (Exception e) {
            order.msg = "/createMatrixOrder fail:" + e.getMessage();
            L.e(TAG, order.msg);
        }
        return order;
    }


    /**
     * Returns the orders array only when the reply parses and its code is 1000. No response,
     * another code, a parse error or a missing orders field all give null.
     */
    public JSONArray queryOrder(String orderId) {
        JSONArray orders = null;
        String requestUrl = String.format(QUERY_ORDER_URL, mPayParams.host, mPayParams.appId, orderId);
        L.d(TAG, "queryOrder url : " + requestUrl);
        String response = httpGet(requestUrl);
        if (TextUtils.isEmpty(response)) {
            L.e(TAG, "/queryOrder no response");
            return null;
        }

        L.d(TAG, "queryOrder response : " + response);

        try {
            JSONObject result = new JSONObject(response);
            if (result.optInt("code") == 1000) {
                orders = result.optJSONArray("orders");
            }
        } catch (Exception e) {
            L.e(TAG, "/queryOrder Exception:" + e.getMessage());
        }

        return orders;
    }

    private String httpGet(String url) {
        HttpURLConnection conn = null;
        String result = null;
        InputStream is = null;
        // The signature is GET plus the path after the host, with no body. If it cannot be built,
        // no request is sent.
        String sign = createClientSign(METHOD_GET, url, null);
        if (TextUtils.isEmpty(sign)) {
            L.e(TAG, "create sign error");
            return null;
        }
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod(METHOD_GET);
            // Connecting times out after 5 s and reading after 10 s. A timeout surfaces as an
            // IOException and yields null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Client-Sign", sign);
            if (!TextUtils.isEmpty(mPayParams.token))
                conn.setRequestProperty("X-Login-Token", mPayParams.token);

            // getResponseCode blocks until a status arrives. Any status other than 200 returns
            // null, and the finally block still disconnects.
            int code = conn.getResponseCode();
            L.d(TAG, "responseCode = " + code);
            if (code != 200) {
                return null;
            }
            is = new BufferedInputStream(conn.getInputStream());
            result = inputStream2String(is);
        } catch (ProtocolException e) {
            L.e(TAG, "httpGet ProtocolException : " + e.getMessage());
        } catch (MalformedURLException e) {
            L.e(TAG, "httpGet MalformedURLException : " + e.getMessage());
        } catch (IOException e) {
            L.e(TAG, "httpGet IOException : " + e.getMessage());
        } catch (Exception e) {
            L.e(TAG, "httpGet Exception : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    private String httpPost(String url, String body) {
        HttpURLConnection conn = null;
        String result = null;
        InputStream is = null;
        L.d(TAG, "post body : " + body);
        String sign = createClientSign(METHOD_POST, url, body);
        if (TextUtils.isEmpty(sign)) {
            L.e(TAG, "create sign error");
            return null;
        }

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod(METHOD_POST);
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Client-Sign", sign);
            if (!TextUtils.isEmpty(mPayParams.token))
                conn.setRequestProperty("X-Login-Token", mPayParams.token);
            conn.connect();
            // The body is encoded with the platform default charset, the same conversion used when
            // signing it, so the signed bytes and the sent bytes match.
            conn.getOutputStream().write(body.toString().getBytes());
            int code = conn.getResponseCode();
            L.d(TAG, "responseCode = " + code);
            if (code != 200) {
                return null;
            }
            is = new BufferedInputStream(conn.getInputStream());
            result = inputStream2String(is);
        } catch (ProtocolException e) {
            L.e(TAG, "httpPost ProtocolException : " + e.getMessage());
        } catch (MalformedURLException e) {
            L.e(TAG, "httpPost MalformedURLException : " + e.getMessage());
        } catch (IOException e) {
            L.e(TAG, "httpPost IOException : " + e.getMessage());
        } catch (Exception e) {
            L.e(TAG, "httpPost Exception : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Builds the text to sign: the method name, then the URL from just past the first occurrence
     * of host, then the body for POST. For a query this gives GET followed by
     * /sdk/apps/<appId>/orders/<orderId>. Any exception, such as a null host or key, returns null,
     * and both HTTP helpers then skip the request.
     */
    private String createClientSign(String method, String url, String body) {
        String sign = null;
        try {
            String value = "";
            if (METHOD_POST.equals(method)) {
                value = METHOD_POST + url.substring(url.indexOf(mPayParams.host) + mPayParams.host.length()) + body;
            } else if (METHOD_GET.equals(method)) {
                value = METHOD_GET + url.substring(url.indexOf(mPayParams.host) + mPayParams.host.length());
            }
            sign = hmacSHA256Signature(mPayParams.appKey, value);
        } catch (Exception e) {
            L.e(TAG, "createClientSign Exception : " + e.getMessage());
        }
        return sign;
    }

    /**
     * Reads the stream in 1 KB chunks and decodes the whole buffer once, so multi-byte characters
     * split across chunks stay intact. A read error returns null.
     */
    private String inputStream2String(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The 32-byte HMAC-SHA256 digest becomes a 64-character lowercase hex string.
     */
    private String hmacSHA256Signature(String m_key, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] secret = m_key.getBytes();
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return byteArrayToHex(mac.doFinal(value.getBytes()));
    }

    private String byteArrayToHex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char arr[] = new char[2 * bytes.length];
        int i = 0;
        for (byte b : bytes) {
            // b is sign-extended to int before the shift, so the mask keeps only the high nibble.
            // For b = (byte) 0xA3 the shift gives 0x0FFFFFFA, masked to 0xA, and the next line
            // adds 3, producing "a3".
            arr[i++] = hexDigits[b >>> 4 & 0xf];
            arr[i++] = hexDigits[b & 0xf];
        }
        return new String(arr);
    }

}

/*
 * Sends a form-encoded POST and returns the reply body as text, turning every thrown exception and
 * every status other than 200 into "". Pairs are joined in the map's iteration order, values are
 * percent-encoded, and the body and the reply are both converted using the charset named by
 * encode. Connecting and reading each time out after 5 s.
 */
package com.meldaren.pilecubes.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final String TAG = "---HttpUtils";

    /**
     * Posts params form-encoded in the given encoding and returns the reply's text, or "" when the
     * request fails or the server does not answer 200.
     */
    public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
        // Everything up to the final decode is inside this try, so a bad charset name, a null
        // value, a malformed URL or a timeout all end in the catch below and give "".
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs, so {a=1, b=x y} in UTF-8 gives "a=1&b=x+y", and an
                // empty map posts an empty body.
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only the value passes through URLEncoder; the key is appended exactly as given.
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encode));
            }
            byte[] data = body.toString().getBytes(encode);
            HttpURLConnection connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream before asking for the status sends the whole body first;
            // getResponseCode then waits for the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            // Any other status, including other 2xx codes such as 204, returns "" without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream; each pass copies at most 1024 bytes.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString(encode);
        } catch (Exception e) {
            Log.e(TAG, "submitPostData failed: " + e);
            return "";
        }
    }
}

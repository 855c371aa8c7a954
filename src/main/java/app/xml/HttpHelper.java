/*
 * Sends form-encoded HTTP requests and returns the response body. buildQuery turns a parameter map
 * into a query string. request sends that string in the URL for GET or as the body for POST, and
 * reads a 200 response into a byte array. fetch and post decode the array as UTF-8 and log the URL
 * and text. Failures come back as null rather than as exceptions.
 */
package app.xml;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import app.util.Log2;

public class HttpHelper {

    private static String userAgent = "ExampleClient";

    /**
     * Joins entries as name=value with '&', in the map's iteration order. Only the values are
     * URL-encoded as UTF-8, so {a="x y", b="1"} can give "a=x+y&b=1". A null map gives "", which
     * request treats as no parameters.
     */
    public static String buildQuery(Map<String, String> params) {
        if (params != null) {
            StringBuilder query = new StringBuilder();
            Iterator<String> keys = params.keySet().iterator();
            boolean first = true;
            while (keys.hasNext()) {
                String name = keys.next();
                if (!first) {
                    query.append('&');
                }
                first = false;
                try {
                    query.append(name);
                    query.append('=');
                    query.append(URLEncoder.encode(params.get(name), "UTF-8"));
                } catch (Exception e) {
                    Log2.log("Name >>" + name + " >> " + params.get(name));
                }
            }
            return query.toString();
        } else {
            return "";
        }
    }

    public static byte[] request(String url, Map<String, String> params, boolean isPost) {
        HttpURLConnection conn = null;
        String query = buildQuery(params);
        PrintWriter out = null;
        BufferedInputStream inStream = null;
        ByteArrayOutputStream bytes = null;
        try {
            if (isPost || query.length() <= 0) {
                conn = (HttpURLConnection) new URL(url).openConnection();
            } else {
                if (url.contains("?")) {
                    conn = (HttpURLConnection) new URL(url + "&" + query).openConnection();
                } else {
                    conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
                }
            }
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setInstanceFollowRedirects(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("User-Agent", userAgent);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // POST is set only when there is a body to send. With isPost and an empty query, the
            // connection keeps its default GET method.
            if (query.length() > 0) {
                if (isPost) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(query.getBytes().length);
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                            conn.getOutputStream(), "UTF-8")), true);
                    out.print(query);
                    out.close();
                }
            }
            // Only status 200 yields bytes; any other status returns null without reading the
            // body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = new BufferedInputStream(conn.getInputStream());
                bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer, 0, 1024)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                inStream.close();
                byte[] response = bytes.toByteArray();
                bytes.close();
                return response;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log2.logException(e);
        } finally {
            // Runs after the returns above and after any exception, so the connection is released
            // on every path.
            if (conn != null) {
                conn.disconnect();
            }
            if (out != null) {
                out.close();
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e2) {
                    Log2.logException(e2);
                }
            }
        }
        return null;
    }

    public static String post(String url, Map<String, String> params) {
        return fetch(url, params, true);
    }

    /**
     * A null from request makes the String constructor throw, which is caught here, so the caller
     * gets null.
     */
    public static String fetch(String url, Map<String, String> params, boolean isPost) {
        Log2.log("==========================================================================");
        Log2.log(url);
        String result = null;
        try {
            byte[] resp = request(url, params, isPost);
            result = new String(resp, "UTF-8");
            Log2.log(result);
        } catch (Exception e) {
            Log2.logException(e);
        }
        return result;
    }
}

package com.project.eyeadqmanager.network;

import android.content.ContentValues;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form fields to the API and returns the reply body.
 */
public class RequestHttpConnection {

    /**
     * Setting (a system property) naming a base address, such as http://127.0.0.1:8080, that
     * replaces the scheme and host of every request URL; the path stays. Unset, URLs are used as
     * written.
     */
    public static final String BASE_SETTING = "api.base";

    /**
     * Posts values URL-encoded as UTF-8 form fields to url. Returns the reply body, or null when
     * the request fails or the reply is not 200 OK.
     */
    public String request(String _url, ContentValues _params) {
        HttpURLConnection urlConn = null;
        try {
            StringBuilder sbParams = new StringBuilder();
            for (Map.Entry<String, Object> parameter : _params.valueSet()) {
                if (sbParams.length() > 0) {
                    sbParams.append('&');
                }
                Object value = parameter.getValue();
                sbParams.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }

            URL url = new URL(_url);
            String base = System.getProperty(BASE_SETTING);
            if (base != null && !base.isEmpty()) {
                url = new URL(base + url.getFile());
            }

            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream os = urlConn.getOutputStream()) {
                os.write(sbParams.toString().getBytes("UTF-8"));
            }

            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = urlConn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e("RequestHttpConnection", "request failed: " + _url, e);
            return null;
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
    }
}

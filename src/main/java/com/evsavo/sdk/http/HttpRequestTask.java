/*
 * Runs one HTTP request with HttpURLConnection on whatever thread calls run, and reports the
 * outcome through the onSuccess and onFailure hooks that subclasses override. Callers configure it
 * first with chained setters. They choose either query-style parameters or a raw POST body, never
 * both, and can add headers, timeouts and a retry count. run builds the parameter string once,
 * then tries the request up to retryCount + 1 times and stops at the first 200 response.
 * Parameters go into the URL for GET and into the body for other methods.
 */
package com.evsavo.sdk.http;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evsavo.sdk.utils.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestTask implements Runnable {
    private static final String TAG = "HttpRunner";
    private boolean DEBUG = false;
    private String url, method;
    private int connectTimeout, readTimeout, retryCount;
    private HashMap<String, String> params, headers;
    private byte[] postData;

    public HttpRequestTask(String url) {
        method = "GET";
        // HttpURLConnection timeouts are in milliseconds: 300000 allows five minutes to connect,
        // and a read timeout of 0 means wait indefinitely.
        connectTimeout = 300000;
        readTimeout = 0;
        retryCount = 0;
        postData = null;
        this.url = url;
        params = new HashMap<String, String>();
        headers = null;
    }


    /**
     * The map is created on first use and returned, so the caller must store the result, as
     * addHeader does.
     */
    private final <K, V> HashMap<K, V> putMapEntry(HashMap<K, V> map, K key, V value) {
        if (map == null) {
            map = new HashMap<K, V>();
        }
        map.put(key, value);

        return map;
    }


    /**
     * Called only after a 200 response, with the whole body already read into memory.
     */
    protected void onSuccess(byte[] response) {
    }


    /**
     * Receives -1 and the exception text when the last attempt threw; otherwise it gets the last
     * HTTP status and its reason phrase.
     */
    protected void onFailure(int statusCode, String errorMessage) {
    }

    public HttpRequestTask setGetMethod() {
        // A raw body cannot go with GET, so switching back is refused once setPostData has run.
        if (postData != null) {
            throw new IllegalStateException("post data is not null, only POST is available");
        }
        method = "GET";
        return this;
    }

    public HttpRequestTask setPostMethod() {
        method = "POST";
        return this;
    }

    public HttpRequestTask addParam(String key, String value, boolean encode) {
        if (postData != null) {
            throw new IllegalStateException("post data is not null");
        }
        try {
            // A null value is stored as "". With encode set, the value is percent-encoded as
            // UTF-8, e.g. "a b" becomes "a+b". Keys are never encoded, and a repeated key replaces
            // the earlier value.
            params.put(key, value == null ? "" : encode ? URLEncoder.encode(value, "UTF-8") : value);
        } catch (UnsupportedEncodingException e) {

        }

        return this;
    }

    public HttpRequestTask addParams(Map<String, String> reqParams, boolean encode) {
        for (Map.Entry<String, String> e : reqParams.entrySet()) {
            addParam(e.getKey(), e.getValue(), encode);
        }
        return this;
    }

    public HttpRequestTask setPostData(byte[] data) {
        // Parameters and a raw body are mutually exclusive, and setting a body also forces POST.
        if (params.size() > 0) {
            throw new IllegalStateException("param map is not empty");
        }
        setPostMethod();
        this.postData = data;
        return this;
    }

    public HttpRequestTask setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public HttpRequestTask setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequestTask setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public HttpRequestTask addEncodedParam(String key, String value) {
        return addParam(key, value, true);
    }

    public HttpRequestTask addHeader(String key, String value) {
        headers = putMapEntry(headers, key, value);
        return this;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        int statusCode = -1;
        String errorMessage = null;
        byte[] responseBody = null;
        boolean hasQuery = false;
        final boolean isGET = "GET".equals(method);
        String postStr;

        // Pairs are joined as key=value with '&', in HashMap order rather than insertion order,
        // and the trailing '&' is cut off.
        if (params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // id=1&ver=1&type=zip
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            postStr = sb.substring(0, sb.length() - 1);
        } else {
            postStr = null;
        }
        hasQuery = url.indexOf('?') > 0;

        // The post-decrement allows retryCount + 1 attempts; with retryCount 2, the body runs up
        // to three times.
        do {
            try {
                String realUrl = isGET && postStr != null ? url + (hasQuery ? '&' : '?') + postStr : url;
                if (DEBUG) {
                    Log.e(TAG, realUrl);
                }
                HttpURLConnection request = (HttpURLConnection) new URL(realUrl).openConnection();
                request.setRequestMethod(method);

                request.setConnectTimeout(connectTimeout);
                request.setReadTimeout(readTimeout);

                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        request.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                // Non-GET requests send postData if it is set, otherwise the parameter string.
                // Content-Length is set explicitly from the byte count.
                if (!isGET) {
                    byte[] reqBody = null;
                    if (postData != null) {
                        reqBody = postData;
                    } else if (postStr != null) {
                        reqBody = Util.stringToBytes(postStr);
                    }
                    if (reqBody != null) {
                        request.setRequestProperty("Content-Length", Integer.toString(reqBody.length));
                    }

                    request.setDoInput(true);
                    request.setDoOutput(true);
                    if (reqBody != null) {
                        OutputStream postStream = request.getOutputStream();
                        postStream.write(reqBody);
                        postStream.flush();
                    }
                }
                statusCode = request.getResponseCode();
                // Only exactly 200 counts as success. Any other status, such as 204 or 404, is
                // recorded, and the loop may try again.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream readStream = request.getInputStream();
                    responseBody = Util.readStream(readStream);
                    readStream.close();
                    break;
                }
                errorMessage = request.getResponseMessage();
            } catch (Exception e) {
                // Any failure, such as a timeout or an unknown host, resets statusCode to -1, so a
                // status left over from an earlier attempt is not reported.
                statusCode = -1;
                errorMessage = e.toString() + "," + "msg=" + e.getMessage();
                e.printStackTrace();
            }
        } while (retryCount-- > 0);

        // The callbacks see only the result of the last attempt.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            onSuccess(responseBody);
        } else {
            onFailure(statusCode, errorMessage);
        }
    }
}

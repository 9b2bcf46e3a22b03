/*
 * Posts tracking parameters to a server as an HTTP form, off the caller's thread. `send` queues a
 * SendTask on a shared thread pool. The task builds the form body, runs a blocking call through
 * the shared HTTP client and logs the response. Four keys may carry several values joined with
 * "|", and these are split into repeated form fields. Keys shaped like "(name)…]" are reduced to
 * the part between the parentheses before sending. When tracking logging is on, the request is
 * also logged as an unencoded query string.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import com.garlavo.android.tracking.media.HttpClientProvider;
import com.garlavo.android.tracking.core2.TrackingLog;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class HttpSender {

    /**
     * A cached pool starts new threads as needed, so concurrent sends are not serialized and may
     * reach the server in any order.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    static void send(String url, Map<String, String> params) {
        executor.execute(new SendTask(url, params));
    }

    private static class SendTask implements Runnable {

        private String url;
        private Map<String, String> params;

        /**
         * The request is logged here, on the caller's thread, before the task is queued.
         */
        SendTask(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
            logRequest(url, params);
        }

        @Override
        public void run() {
            // A missing URL or empty parameter map means nothing is sent, without an error.
            if (TextUtils.isEmpty(url) || params == null || params.size() == 0) {
                return;
            }

            long start = System.currentTimeMillis();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(buildBody(params));

            try {
                // Blocking call on the pool thread; an IOException is printed and the event is
                // dropped, with no retry.
                Response resp = HttpClientProvider.getClient().newCall(builder.build()).execute();
                logResponse(resp, start);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Entries with empty or null values are left out of the form; a multi-value entry such as
         * cdnName "a|b" becomes two fields, cdnName=a and cdnName=b.
         */
        private RequestBody buildBody(Map<String, String> params) {
            FormBody.Builder b = new FormBody.Builder();

            for (Map.Entry<String, String> p : params.entrySet()) {
                String key = stripKeyPrefix(p.getKey());
                String value = p.getValue();
                if (!TextUtils.isEmpty(value)) {
                    if (isMultiValue(key, value)) {
                        for (String v : value.split("\\|")) {
                            b.add(key, v);
                        }
                    } else {
                        b.add(key, value);
                    }
                }
            }

            return b.build();
        }

        /**
         * True only for the four listed keys and only when the value contains "|", so "cdnName=a"
         * stays a single field.
         */
        private boolean isMultiValue(String key, String value) {
            return TextUtils.equals(key, "_bufferTime")
                    || TextUtils.equals(key, "cdnName")
                    || TextUtils.equals(key, "bytesLoaded")
                    || TextUtils.equals(key, "bytesLoadedDelta")
                    ? value.contains("|") : false;
        }

        /**
         * "(bytesLoaded)[2]" becomes "bytesLoaded"; keys not both starting with "(" and ending
         * with "]" are returned unchanged.
         */
        private String stripKeyPrefix(String key) {
            if (!TextUtils.isEmpty(key) && key.startsWith("(") && key.endsWith("]")) {
                int idx = key.indexOf(")");
                if (idx > 0) {
                    key = key.substring(1, idx);
                }
            }
            return key;
        }

        private void logRequest(String url, Map<String, String> params) {
            if (TrackingLog.isEnabled()) {
                String urls;
                if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n");
                    sb.append(url).append("?").append(buildQuery(params, false));
                    urls = sb.toString();
                    TrackingLog.info("QoS_HttpConnection", urls);
                } else {
                    TrackingLog.debug("QoS_HttpConnection", "qos track server and params can not be NULL!");
                }
            }
        }

        /**
         * Reading the body as a string consumes and closes it; when logging is off the body is
         * closed unread so the connection is released. Elapsed time is in whole seconds, so 1800
         * ms logs as "0s".
         */
        private void logResponse(Response response, long start) throws IOException {
            if (TrackingLog.isEnabled()) {
                long time = (System.currentTimeMillis() - start) / 1000;
                StringBuilder sb = new StringBuilder();
                sb.append("[").append(response.body().string()).append("]");
                sb.append("[").append(time).append("s]");
                TrackingLog.info("QoS_HttpConnection", sb.toString());
            } else {
                response.body().close();
            }
        }

        /**
         * Used only for the log line, called with `isEncode` false; parameters are joined with "&"
         * in key-set order.
         */
        private String buildQuery(Map<String, String> params, boolean isEncode) {
            if (params == null || params.size() == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();

            Set<String> keySet = params.keySet();
            String[] keyArray = keySet.toArray(new String[keySet.size()]);
            int size = keyArray.length;

            for (int i = 0; i < size; i++) {
                String key = keyArray[i];
                String value = params.get(key);

                if (!isMultiValue(key, value)) {
                    appendParam(sb, key, value, isEncode);

                } else {
                    String[] array = value.split("\\|");
                    appendValues(sb, key, array, isEncode);
                }

                if (i < size - 1) {
                    sb.append("&");
                }
            }

            return sb.toString();
        }

        /**
         * Null items are skipped and add no "&" separator.
         */
        private void appendValues(StringBuilder sb, String key, String[] values, boolean isEncode) {
            if (values == null || values.length == 0) {
                return;
            }
            int size = values.length;
            for (int i = 0; i < size; i++) {
                String value = values[i];
                appendParam(sb, key, value, isEncode);
                if (value != null && i < size - 1) {
                    sb.append("&");
                }
            }
        }

        private void appendParam(StringBuilder sb, String key, String value, boolean isEncode) {
            if (value != null) {
                try {
                    value = isEncode ? URLEncoder.encode(value, "UTF-8") : value;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append(key).append("=").append(value);
            }
        }

    }
}

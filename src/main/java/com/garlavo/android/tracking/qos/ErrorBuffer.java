/*
 * Buffers error event maps for later sending, keyed by code, message and url, so a repeat of an
 * error replaces its earlier entry. Entries are added only when the configured severity passes the
 * tracker's log level check. takePending drains the buffer.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.media.MediaCollector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ErrorBuffer {
    /**
     * Replacing a key keeps its first position in the drained list.
     */
    private Map<String, Map<String, Object>> buffer = new LinkedHashMap();

    public synchronized void reportError(String errorInfo, Map<String, Object> data) {
        String[] tags = new String[3];
        parseErrorFields(errorInfo, tags);

        String eventId = tags[0];
        int req = GarlaVoTracker.getInstance().getConfigInt(eventId, 3);

        if (GarlaVoTracker.getInstance().isLogLevelEnabled(req)) {
            data.put("_mediaAction", "ERROR");
            data.putAll(MediaCollector.parseErrorInfo(errorInfo));

            data.put("errorSeverity", String.valueOf(req));

            // A missing field adds the text "null", so code 404 with no message or url gives the
            // key "404nullnull".
            String key = eventId + tags[1] + tags[2];
            Map<String, Object> old = this.buffer.get(key);
            if (old != null) {
                // The count continues from the replaced entry; an entry without errorCount counts
                // as 1, so the first repeat stores 2.
                data.put("errorCount", getErrorCount(old) + 1);
            }
            this.buffer.put(key, data);
        }
    }

    // Reads the code, message and url values of a "{key:value,...}" string into tags.
    private void parseErrorFields(String errorInfo, String[] tags) {
        if (!TextUtils.isEmpty(errorInfo)) {
            // Drops the first and last characters, splits on commas and keeps the second
            // colon-separated piece of each field; a field matching several names goes to the
            // first test that matches.
            String[] fields = errorInfo.substring(1, errorInfo.length() - 1).split(",");

            for (String field : fields)
                if (field.contains("code")) {
                    tags[0] = field.split(":")[1];
                } else if (field.contains("message")) {
                    tags[1] = field.split(":")[1];
                } else if (field.contains("url")) {
                    tags[2] = field.split(":")[1];
                }
        }
    }

    public synchronized void putError(boolean server, String code, String detail, Map<String, Object> data) {
        try {
            int req;
            int codeInt = Integer.parseInt(code);

            // Server codes are looked up 20 higher with default severity 2, so server code "5"
            // reads config key "25"; client codes use the code itself with default 1.
            String eventId = String.valueOf(server ? codeInt + 20 : codeInt);

            req = GarlaVoTracker.getInstance().getConfigInt(eventId, server ? 2 : 1);

            data.put("errorSeverity", String.valueOf(req));

            if (GarlaVoTracker.getInstance().isLogLevelEnabled(req)) {
                String[] tags = new String[3];
                parseErrorFields(detail, tags);

                String key = code + tags[1] + tags[2];
                this.buffer.put(key, data);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or non-numeric value falls back to 1 through the caught exception.
     */
    private int getErrorCount(Map<String, Object> data) {
        int count = 1;
        Object num = data.get("errorCount");
        if ((num instanceof Integer)) {
            count = (Integer) num;
        } else {
            try {
                count = Integer.valueOf((String) num).intValue();
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    /**
     * Returns null, not an empty list, when nothing is buffered.
     */
    public synchronized List<Map<String, Object>> takePending() {
        List<Map<String, Object>> pending = null;
        if ((this.buffer != null) && (this.buffer.size() != 0)) {
            pending = new ArrayList();
            for (String key : this.buffer.keySet()) {
                pending.add(this.buffer.get(key));
            }
            this.buffer.clear();
        }
        return pending;
    }
}

/*
 * Describes one playable source: its URI, an integer type, optional content type, key data,
 * parameters, duration and descriptive text. It renders itself as an indented multi-line
 * description for logging. Construction sets only the URI and type and marks the source enabled,
 * and setDuration returns the instance so calls can be chained.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MediaSource implements Serializable {

    private String uri;

    private int type;

    private String contentType;

    private KeyDataHolder drm;

    private HashMap<String, Object> parameters;

    private Long duration;

    private boolean enabled;

    private String title;

    private String description;

    /**
     * Delegates to the URI-only constructor, giving a null URI and type 0, which appendTo prints
     * as unknown.
     */
    public MediaSource() {
        this(null);
    }

    public MediaSource(String uri) {
        this(uri, 0);
    }

    public MediaSource(String uri, int type) {
        this.uri = uri;
        this.type = type;
        this.enabled = true;
    }

    public String getUrl() {
        // type 3 marks an offline mp4 source
        return 3 == type ? "GarlaVoOfflineMp4:" + uri : uri;
    }

    public int getType() {
        return type;
    }

    public KeyDataHolder getDrm() {
        return drm;
    }

    public MediaSource setDuration(Long duration) {
        this.duration = duration;
        return this;
    }

    public Long getDuration() {
        return duration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        appendTo(buffer, null);
        return buffer.toString();
    }

    /**
     * Each line is prefixed with indent when it is non-null, and parameter entries get the indent
     * twice. For example, indent "  " puts each entry on its own line starting with four spaces,
     * and the closing brace follows the last entry with no newline.
     */
    public void appendTo(StringBuffer buffer, String indent) {
        if (indent != null) buffer.append(indent);
        buffer.append("uri: '").append(uri).append("'\n");
        if (indent != null) buffer.append(indent);
        buffer.append("type: '");
        switch (type) {
            case 2:
                buffer.append("live");
                break;
            case 1:
                buffer.append("normal");
                break;
            // Only types 1 and 2 have names here, so type 0 and the offline type 3 both print as
            // unknown.
            default:
                buffer.append("unknown");
                break;
        }
        buffer.append("'\n");
        if (indent != null) buffer.append(indent);
        buffer.append("content type: '").append(contentType != null ? contentType : "unspecified").append("'\n");
        if (indent != null) buffer.append(indent);
        buffer.append("parameters: {");
        if (parameters != null && !parameters.isEmpty()) {
            String wrap = indent != null ? "\n" + indent + indent : "\n";
            Set<Map.Entry<String, Object>> set = parameters.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                buffer.append(wrap).append(entry.getKey()).append(": ").append(entry.getValue());
            }
        }
        buffer.append("}");
    }
}

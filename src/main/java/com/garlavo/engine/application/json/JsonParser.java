/*
 * Converts org.json objects or JSON text into the node tree built by a JsonNodeFactory. parse
 * accepts a JSONObject, a JSONArray or any CharSequence. Text first has a leading "name =" and a
 * trailing semicolon stripped, then JSONTokener reads one value. toValue recurses through objects
 * and arrays, asking the factory for a node per element, and org.json failures surface as
 * JsonParseException. A null source or empty text yields UNDEFINED instead of null.
 */
package com.garlavo.engine.application.json;

import com.garlavo.engine.application.json.JsonValue.JsonValueHelper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The parser for JSON document. Create parser via {@link #create(JsonNodeFactory)}.
 *
 * @see #parse(Object)
 */
public abstract class JsonParser {

    private final JsonNodeFactory nodeFactory;

    protected JsonParser() {
        this(null);
    }

    protected JsonParser(JsonNodeFactory nodeFactory) {
        // A null factory falls back to JsonNodeFactory.DEFAULT, so create(null) still gives a
        // working parser.
        this.nodeFactory = nodeFactory == null ? JsonNodeFactory.DEFAULT : nodeFactory;
    }

    public static JsonParser create(JsonNodeFactory nodeFactory) {
        return new JsonParserImpl(nodeFactory);
    }

    protected JsonPrimitiveNode createPrimitive(Object value) {
        return nodeFactory.createPrimitive(value);
    }

    protected JsonArrayNode createArray() {
        return nodeFactory.createArray();
    }

    protected JsonObjectNode createObject() {
        return nodeFactory.createObject();
    }

    public abstract JsonValue parse(Object source) throws JsonParseException;

    public static class JsonParseException extends Exception {
        public JsonParseException(String detailMessage) {
            super(detailMessage);
        }

        public JsonParseException(Throwable throwable) {
            super(throwable);
        }
    }

    static final class JsonParserImpl extends JsonParser {

        JsonParserImpl() {
            super();
        }

        JsonParserImpl(JsonNodeFactory nodeFactory) {
            super(nodeFactory);
        }

        @Override
        public JsonValue parse(Object source) throws JsonParseException {
            // Stays null for a null source or for text that strips down to nothing; orUndefined
            // then maps it to UNDEFINED.
            JsonValue result = null;
            if (source != null) {
                if (source instanceof JSONArray || source instanceof JSONObject) {
                    try {
                        result = toValue(source);
                    } catch (JSONException e) {
                        throw new JsonParseException(e);
                    }
                } else if (source instanceof CharSequence) {
                    String json = source.toString();
                    json = stripAssignment(json);
                    // Skips tokenizing when only whitespace, an assignment or a semicolon was
                    // present; for example, "x = ;" strips to an empty string.
                    if (json.length() != 0) {
                        JSONTokener tokener = new JSONTokener(json);
                        try {
                            result = toValue(tokener.nextValue());
                        } catch (JSONException e) {
                            throw new JsonParseException(e);
                        }
                    }
                } else {
                    // Any other type, such as a Number or a Map, is rejected rather than wrapped.
                    throw new JsonParseException("Unsupported data source.");
                }
            }
            return JsonValueHelper.orUndefined(result);
        }

        @SuppressWarnings("ConstantConditions")
        private JsonValue toValue(Object object) throws JSONException {
            JsonValue node;
            if (object instanceof JSONObject) {
                node = fromJsonObject((JSONObject) object);
            } else if (object instanceof JSONArray) {
                node = fromJsonArray((JSONArray) object);
            } else {
                // Anything that is not a container, including org.json's JSONObject.NULL marker
                // for a JSON null, becomes a primitive node holding that object.
                node = createPrimitive(object);
            }
            return node;
        }

        @SuppressWarnings("ConstantConditions")
        private JsonValue fromJsonObject(JSONObject jsonObject) throws JSONException {
            JsonObjectNode jsonNode = createObject();
            JsonValue value;
            String key;
            for (Iterator<?> i = jsonObject.keys(); i.hasNext(); ) {
                key = i.next().toString();
                value = toValue(jsonObject.get(key));
                jsonNode.put(key, value);
            }
            return jsonNode;
        }

        @SuppressWarnings("ConstantConditions")
        private JsonValue fromJsonArray(JSONArray jsonArray) throws JSONException {
            JsonArrayNode jsonNode = createArray();
            int i = 0;
            int limit = jsonArray.length();
            JsonValue value;
            while (i < limit) {
                // Elements are read by index from 0 to length-1, so the node keeps the source
                // order.
                value = toValue(jsonArray.get(i));
                jsonNode.add(value);
                ++i;
            }
            return jsonNode;
        }

        /**
         * Strips a leading assignment and a trailing semicolon around the JSON data.
         * <p/>
         * For example, if the data is {@code ident = { x : value }}, the spaces before and after
         * will be removed. The string {@code ident =} and {@code ;} will be removed, too.
         *
         * @param json The full JSON string
         * @return The stripped JSON string
         */
        private static String stripAssignment(String json) {
            // Trace: "  var data = {"a":1};  " trims to "var data = {"a":1};". The scan finds '='
            // at index 9, leaving " {"a":1};". The semicolon is then cut, and a final trim leaves
            // {"a":1}.
            String result = json.trim();
            int len = result.length();
            boolean modified = false;
            int base = 0;

            if (len != 0) {
                char ch;
                int assignStart = -1;
                // The scan stops at the first brace, bracket or quote, so an '=' inside the data,
                // as in {"k":"a=b"}, is never taken for an assignment; only an '=' before any of
                // those counts.
                for (int i = 0; i < len; ++i) {
                    ch = result.charAt(i);
                    if (ch == '=') {
                        assignStart = i;
                        break;
                    }
                    if (ch == '{' || ch == '[' || ch == '\'' || ch == '\"') {
                        break;
                    }
                }
                if (assignStart >= 0) {
                    base = assignStart + 1;
                    result = result.substring(base);
                    modified = true;
                }
                if (result.endsWith(";")) {
                    result = result.substring(0, result.length() - 1);
                    modified = true;
                }

                // The second trim runs only after a cut, because the input was already trimmed
                // once.
                if (modified) {
                    result = result.trim();
                }
            }
            return result;
        }
    }
}

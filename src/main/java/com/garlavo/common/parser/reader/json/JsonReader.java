/*
 * Wraps org.json values as ParsedDocument nodes. parse strips a leading assignment such as a
 * script variable, then builds a JSONObject or JSONArray root. getChild, getChildren and
 * getChildMap wrap each nested value in a new JsonReader, so navigation through BaseReader works
 * one step at a time, and getString reads leaf values. Missing keys and type mismatches give null
 * rather than exceptions.
 */
package com.garlavo.common.parser.reader.json;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.reader.BaseReader;
import com.garlavo.common.parser.reader.ParsedDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader extends BaseReader {
    /**
     * Either a JSONObject, a JSONArray, or a scalar element taken from one of them; null content
     * makes every accessor return null.
     */
    private final Object content;

    public JsonReader(Object content) {
        this.content = content;
    }

    /**
     * Parse the specified input string to a data source instance of JsonReader.
     *
     * @param content the input string content that needs parsing.
     * @return a JsonReader instance or null if the specified input is null.
     * @throws ParseException2 contains the error information while parsing the specified string.
     */
    public static JsonReader parse(String content) throws ParseException2 {
        JsonReader reader = null;

        if (content == null) {
            reader = null;
        } else {
            String json = stripAssignment(content);

            // determine how we should parse the string
            if (json.trim().startsWith("[")) {
                try {
                    reader = new JsonReader(new JSONArray(json));
                } catch (JSONException e) {
                    throw new ParseException2("An error occurs during parsing the string data to a JSONArray", e);
                }
            } else {
                try {
                    reader = new JsonReader(new JSONObject(json));
                } catch (JSONException e) {
                    throw new ParseException2("An error occurs during parsing the string data to a JSONObject", e);
                }
            }
        }

        return reader;
    }

    /**
     * Removes a prefix like "var data =" and a trailing ';'. Scanning from the start, an '='
     * counts only if it comes before any '{', single quote or double quote. For example, x =
     * {"a":1}; becomes {"a":1}, while {"k":"a=b"} is returned unchanged because '{' comes first.
     */
    private static String stripAssignment(String content) {
        boolean isEqualSignFound = false;
        int endEqualIndex = -1;
        if (content == null || content.isEmpty()) {
            endEqualIndex = -1;
        } else {
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);

                if (c == '=') {
                    endEqualIndex = i;
                    isEqualSignFound = true;
                    break;
                } else if (c == '{' || c == '\'') {
                    isEqualSignFound = false;
                    break;
                } else if (c == '"') {
                    isEqualSignFound = false;
                    break;
                }
            }

            if (!isEqualSignFound) {
                endEqualIndex = -1;
            }
        }

        if (endEqualIndex >= 0) {
            endEqualIndex++;
            String result = content.substring(endEqualIndex).trim();

            // Only one trailing semicolon is removed, and the text is then trimmed again.
            if (result.endsWith(";")) {
                result = result.substring(0, result.length() - 1).trim();
            }

            if (result.length() >= 0) {
                content = result;
            }
        }

        return content;
    }

    /**
     * Looks up a key on an object node; a null name returns this node, and array or scalar nodes
     * have no named children.
     */
    @Override
    public ParsedDocument getChild(String name) {
        ParsedDocument target = null;

        if (content == null) {
            target = null;
        } else if (name == null) {
            target = this;
        } else {
            if (content instanceof JSONObject) {
                Object tmp = ((JSONObject) content).opt(name);
                // Absent keys give null; any present value, scalar or container, is wrapped.
                target = tmp == null ? null : new JsonReader(tmp);
            } else {
                target = null;
            }
        }

        return target;
    }

    /**
     * Returns list elements. With a null name this node must itself be an array; otherwise the
     * named key must hold an array on an object node. Other combinations give null, while an empty
     * array gives an empty list.
     */
    @Override
    public List<ParsedDocument> getChildren(String name) {
        List<ParsedDocument> results = null;

        if (content == null) {
            results = null;
        } else {
            JSONArray children = null;

            // determine whether we should consider the current content is an array
            if (name == null && content instanceof JSONArray) {
                children = (JSONArray) content;
            } else if (name != null && content instanceof JSONObject) {
                children = ((JSONObject) content).optJSONArray(name);
            } else {
                children = null;
            }

            // iterate the children
            if (children == null) {
                results = null;
            } else {
                // Presized to the array length; opt(i) keeps element order, and each element, even
                // a scalar, becomes its own JsonReader.
                results = new ArrayList<ParsedDocument>(children.length());
                for (int i = 0; i < children.length(); i++) {
                    results.add(new JsonReader(children.opt(i)));
                }
            }
        }

        return results;
    }

    /**
     * With a null name, reads this node as a scalar, so content 5 gives "5" while objects and
     * arrays give null; with a name, reads that key of an object node and gives null when the key
     * is missing.
     */
    @Override
    public String getString(String name) {
        String target = null;

        if (content == null) {
            target = null;
        } else {
            if (name == null) {
                if (content instanceof JSONObject || content instanceof JSONArray) {
                    target = null;
                } else {
                    target = String.valueOf(content);
                }
            } else {
                if (content instanceof JSONObject) {
                    target = ((JSONObject) content).optString(name, null);
                } else {
                    target = null;
                }
            }
        }

        return target;
    }

    /**
     * Maps each key of this object, or of the nested object under name, to a reader on its value.
     * LinkedHashMap keeps the order that keys() returns, an empty object gives an empty map, and
     * non-objects give null.
     */
    @Override
    public Map<String, ParsedDocument> getChildMap(String name) {
        Map<String, ParsedDocument> result = null;

        if (content == null) {
            result = null;
        } else {
            if (!(content instanceof JSONObject)) {
                result = null;
            } else {
                JSONObject json = (JSONObject) content;
                if (name != null) {
                    // A missing or non-object value here leaves json null, which ends in a null
                    // result.
                    json = json.optJSONObject(name);
                }
                Iterator<String> iterator = json == null ? null : json.keys();
                if (iterator == null) {
                    result = null;
                } else {
                    result = new LinkedHashMap<String, ParsedDocument>();
                    while (iterator.hasNext()) {
                        String keyItem = iterator.next();
                        result.put(keyItem, new JsonReader(json.opt(keyItem)));
                    }
                }
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "JsonReader{" +
                "content=" + content +
                "} " + super.toString();
    }
}

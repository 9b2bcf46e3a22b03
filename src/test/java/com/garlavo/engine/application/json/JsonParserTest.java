/*
 * Checks that JsonParser builds a JsonValue tree from text that can start with an assignment such
 * as "cfg = ..." and end with ";". Lookups of absent keys give an undefined value instead of
 * failing. Blank text parses as undefined, and truncated text throws JsonParseException.
 */
package com.garlavo.engine.application.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonParserTest {

    @Test
    public void buildsNodeTree() throws Exception {
        JsonValue root = JsonParser.create(null)
                .parse("cfg = {\"list\":[1,\"x\",{\"k\":true}],\"name\":\"n\"};");

        assertTrue(root.hasType(4));
        assertEquals("n", root.get("name").asString());
        List<JsonValue> items = new ArrayList<>();
        for (JsonValue item : root.get("list").getItems()) {
            items.add(item);
        }
        assertEquals(3, items.size());
        // The number 1 and the boolean true both come back as text through asString.
        assertEquals("1", items.get(0).asString());
        assertTrue(items.get(2).hasType(2 | 4));
        assertEquals("true", items.get(2).get("k").asString());
        // An absent key gives an undefined JsonValue, not null, and has() reports false for it.
        assertTrue(root.get("missing").isUndefined());
        assertFalse(root.has("missing"));
        // Text that is only whitespace parses to undefined instead of throwing.
        assertTrue(JsonParser.create(null).parse("  ").isUndefined());
    }

    @Test(expected = JsonParser.JsonParseException.class)
    public void malformedTextFails() throws Exception {
        JsonParser.create(null).parse("{\"a\":");
    }
}

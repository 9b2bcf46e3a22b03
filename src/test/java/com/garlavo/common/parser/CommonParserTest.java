/*
 * Checks that CommonParser maps JSON onto the plain fields of a class by name. This covers nested
 * objects, lists, maps, a numeric string read into an int, and a timestamp with an offset. It also
 * checks that truncated text throws ParseException2.
 */
package com.garlavo.common.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garlavo.common.parser.exception.ParseException2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonParserTest {

    public static class Team {
        String name;
    }

    public static class Show {
        String title;
        int count;
        Team home;
        List<Team> teams;
        Map<String, Integer> scores;
        Date start;
        String note = "kept";
    }

    /**
     * The parser is built with a default ParserConfig, so these results reflect its default
     * settings.
     */
    private final CommonParser parser = new CommonParser(new CommonParser.ParserConfig());

    @Test
    public void mapsBodyOntoBean() throws Exception {
        Show show = parser.parse("{\"title\":\"Final\",\"count\":\"7\",\"home\":{\"name\":\"Reds\"},"
                + "\"teams\":[{\"name\":\"A\"},{\"name\":\"B\"}],\"scores\":{\"A\":3,\"B\":1},"
                + "\"start\":\"2020-01-02T03:04:05.006-0500\"}", Show.class);

        assertEquals("Final", show.title);
        // The JSON string "7" fills the int field as 7.
        assertEquals(7, show.count);
        assertEquals("Reds", show.home.name);
        assertEquals(2, show.teams.size());
        assertEquals("B", show.teams.get(1).name);
        assertEquals(Integer.valueOf(3), show.scores.get("A"));
        // Worked example: 03:04:05.006 at -0500 is 08:04:05.006 UTC on 2020-01-02, which is
        // 1577952245006 ms after the epoch.
        assertEquals(1577952245006L, show.start.getTime());
        assertEquals("kept", show.note); // missing in the body: the default stays
    }

    @Test
    public void malformedBodyFails() {
        try {
            // The closing brace is missing, so parsing has to fail.
            parser.parse("{\"title\":\"Final\"", Show.class);
            fail("expected ParseException2");
        } catch (ParseException2 expected) {
            // the reader rejects the text
        }
    }
}

/*
 * Reads rule strings of semicolon-separated name=value pairs and reports each pair to a
 * TagRuleListener. A plain value is reported as a string, and a bracketed list as a TagRule split
 * into included and excluded items. Parsing runs left to right and stops at the first malformed
 * token, after earlier pairs have already been reported. findTagValue instead pulls a single
 * "name(value)" form out of a view's text tag.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

/**
 * Parses tag strings into values or {@link TagRule}s reported to a listener.
 *
 */
public final class TagRuleParser
{
    /**
     * The rule and both lists are static and reused for every array token. A listener therefore
     * gets the same TagRule object each time and must copy what it keeps, and parseTags must not
     * run on two threads at once.
     */
    private static final TagRule scratchRule = new TagRule();
    private static final ArrayList<String> includeList = new ArrayList<>();
    private static final ArrayList<String> excludeList = new ArrayList<>();

    public static String findTagValue(View view, String tagName)
    {
        String value = null;
        Object tag = view.getTag();

        if (tag instanceof CharSequence)
        {
            String s = tag.toString().trim();
            int len = s.length();

            if (len != 0)
            {
                value = extractParenValue(s, tagName);
            }
        }
        return value;
    }

    public static void parseTags(View view, String tags, TagRuleListener listener)
    {
        if (tags == null)
        {
            return;
        }
        tags = tags.trim();
        if (tags.length() == 0)
        {
            return;
        }
        TagRule rule = scratchRule;
        ArrayList<String> include = includeList;
        ArrayList<String> exclude = excludeList;
        // Example: "mode=fast; allow=^[a, ^b]" reports mode as the string "fast", then allow as a
        // negated rule with includes [a] and excludes [^b].
        String[] tns = tags.split(";");

        for (String tn : tns)
        {
            tn = tn.trim();
            if (tn.length() == 0)
            {
                continue;
            }
            // split drops trailing empty strings, so "a=" yields one part and fails just like
            // "a=b=c", which yields three.
            String[] tnv = tn.split("=");

            if (tnv.length != 2)
            {
                listener.onParseFailed("token", tn, tags);
                break;
            }
            String name = tnv[0].trim();
            String tv = tnv[1].trim();
            if (name.length() == 0 || tv.length() == 0)
            {
                listener.onParseFailed("token", tn, tags);
                break;
            }

            int i = 1;
            char c = tv.charAt(0);

            // A leading '^' only matters when '[' follows it. "^abc" is reported as the plain
            // string "^abc", and a lone "^" sets c to 0, so it is also reported as a string.
            if (c == '^')
            {
                i = 2;
                if (tv.length() <= 1)
                {
                    c = 0;
                }
                else
                {
                    c = tv.charAt(1);
                }
            }
            if (c != '[')
            {
                listener.onDetected(view, name, tv);
                continue;
            }
            int e = tv.length() - 1;

            if (tv.charAt(e) != ']')
            {
                listener.onParseFailed("array", tv, tags);
                break;
            }
            // i skips "[" or "^[" and e drops the "]". "[]" gives one empty item and fails below,
            // while "[a,]" passes because split drops the trailing empty item.
            String[] ts = tv.substring(i, e).split(",");

            include.clear();
            exclude.clear();

            for (int j = 0; j < ts.length; j++)
            {
                String item = ts[j].trim();
                if (item.length() == 0)
                {
                    listener.onParseFailed("array", tv, tags);
                    return;
                }
                c = item.charAt(0);
                if (c == '^')
                {
                    if (item.length() == 1)
                    {
                        listener.onParseFailed("array", tv, tags);
                        return;
                    }
                    // Excluded items keep their leading '^'.
                    exclude.add(item);
                }
                else
                {
                    include.add(item);
                }
            }

            rule.negated = i == 2;
            rule.includes = toArray(include);
            rule.excludes = toArray(exclude);

            listener.onDetected(view, name, rule);
        }
    }

    /**
     * Returns the text inside the parentheses when the string starts with tagName, then optional
     * spaces, then '(', and ends in ')'. Example: "color (red)" with "color" has tagLen 5 and
     * tagEnd 10, the space at 5 is skipped and '(' sits at 6, so the value is substring(7, 10) =
     * "red". Any other character after the name, or blank contents, gives null.
     */
    private static String extractParenValue(String tagNameValue, String tagName)
    {
        // Without a tag name the whole tag is returned.
        String value = tagNameValue;

        if (tagName != null)
        {
            tagName = tagName.trim();
        }

        if (tagName != null && tagName.length() != 0)
        {
            value = null;

            int tagLen = tagName.length();
            int tagEnd = tagNameValue.length() - 1;

            // Requires the string to be at least tagLen + 3 long, room for "(", one character and
            // ")" after the name.
            if (tagEnd - tagLen >= 2 && tagNameValue.charAt(tagEnd) == ')')
            {
                if (tagNameValue.startsWith(tagName))
                {
                    int end = tagEnd;
                    int i = tagLen;

                    value = "";

                    while (i < end)
                    {
                        char c = tagNameValue.charAt(i);

                        if (c == ' ')
                        {
                            i++;
                        }
                        else
                        {
                            if (c == '(' && end > i + 1)
                            {
                                i = i + 1;
                                value = tagNameValue.substring(i, end).trim();
                            }
                            break;
                        }
                    }
                    if (value.length() == 0)
                    {
                        value = null;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns null rather than an empty array, so a TagRule field is null when no items of that
     * kind were given.
     */
    private static String[] toArray(ArrayList<String> list)
    {
        int length = list.size();
        String[] array;

        if (length == 0)
        {
            array = null;
        }
        else
        {
            array = new String[length];
            for (int i = 0; i < length; i++)
            {
                array[i] = list.get(i);
            }
        }
        return array;
    }

    /**
     * A container for to store rule on what strings to allowed or denied.
     */
    public static final class TagRule
    {
        public boolean negated;
        public String[] includes;
        public String[] excludes;

        TagRule()
        {
        }
    }

    /**
     * A callback of parsed result and error.
     */
    public interface TagRuleListener
    {
        void onDetected(View view, String tagName, String tagValue);

        void onDetected(View view, String tagName, TagRule tagRule);

        void onParseFailed(String rule, String segment, String tags);
    }


}

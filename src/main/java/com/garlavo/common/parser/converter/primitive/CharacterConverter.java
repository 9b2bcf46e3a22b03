/*
 * Converts text to a Character via parse, convertValue and parseCharacter, each overridable; node
 * is not used.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class CharacterConverter extends ValueAdapter {

    public CharacterConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parse(String p, ParserNode node) {
        return convertValue(p, node);
    }

    protected Character convertValue(String data, ParserNode node) {
        return parseCharacter(data);
    }

    protected Character parseCharacter(String data) {
        // Only a string of exactly one char converts; null, "" and "ab" all give null, and no
        // warning is logged.
        return data != null && data.length() == 1 ? data.toCharArray()[0] : null;
    }
}

/*
 * Declares lookups by child name on a document node, each returning a node, a list, a string or a
 * name-keyed map, plus navigate for following a path of names.
 */
package com.garlavo.common.parser.reader;

import java.util.List;
import java.util.Map;

/**
 * A read-only view of one node of a parsed document (JsonReader is the one kind). A null name
 * means the node itself.
 */
public interface ParsedDocument {

    ParsedDocument getChild(String name);

    List<ParsedDocument> getChildren(String name);

    String getString(String name);

    Map<String, ParsedDocument> getChildMap(String name);

    /**
     * Walks the path of child names from root; a null path gives root.
     */
    ParsedDocument navigate(ParsedDocument root, String[] path);
}

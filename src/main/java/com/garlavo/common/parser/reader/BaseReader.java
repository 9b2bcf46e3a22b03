/*
 * Base for document readers, giving path navigation from a root through each node's getChild.
 */
package com.garlavo.common.parser.reader;

public abstract class BaseReader implements ParsedDocument {


    /**
     * A null navigator returns root itself; the walk stops at the first missing name, so {"a","b"}
     * yields null when a has no child b.
     */
    @Override
    public ParsedDocument navigate(ParsedDocument root, String navigator[]) {
        ParsedDocument target = null;
        if (root == null) {
            target = null;
        } else if (navigator == null) {
            target = root;
        } else {
            target = root;
            for (String item : navigator) {
                target = target.getChild(item);
                if (target == null) {
                    target = null;
                    break;
                }
            }
        }

        return target;
    }

}

package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.reader.ParsedDocument;

/**
 * Reads one node's value out of a parsed document. The shown implementations may return null.
 */
public interface Adapter<T> {

    /**
     *
     * @param data 从哪里开始解析
     * @param node 解析什么
     * @return 返回解析后数据
     */
    T read(ParsedDocument data, ParserNode node) throws ParseException2;

}

/*
 * Maps a reflected type to an Adapter, or to null when the type is not handled.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;

import java.lang.reflect.Type;

public interface ConverterFactory {
    Adapter create(Type type);
}

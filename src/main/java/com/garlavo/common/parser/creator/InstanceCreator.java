package com.garlavo.common.parser.creator;

import com.garlavo.common.parser.exception.ParseException2;

import java.lang.reflect.Type;

/**
 * 实例构造器接口。
 * <p>
 * 在解析的过程中需要根据一个<code>Type</code>来构造一个实例时，这个类将被使用。
 */
public interface InstanceCreator<T> {

    /**
     * 创建对象
     */
    T create(Type type, String value) throws ParseException2;

    /**
     * 对应需要创建的类型是否可用于构造
     *
     * @param type 类型
     *
     * @return 是否可用于指定type的构造
     */
    @Deprecated
    boolean accepts(Type type);
}

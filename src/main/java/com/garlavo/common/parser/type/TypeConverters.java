/*
 * Builds the ConverterFactory set that picks adapters for scalar, enum, collection and array
 * types, all built with the same ValueConverter. Each scalar factory wraps one adapter made in the
 * constructor and returns that same object on every match, while the enum, list, set, map and
 * array factories build a new adapter per match. Only the date adapter receives dateFormat and
 * timeZone. The getters only expose the factories, and nothing in this class fixes the order in
 * which they are tried.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.DateAdapter;
import com.garlavo.common.parser.adapter.typed.StringAdapter;
import com.garlavo.common.parser.converter.primitive.BooleanConverter;
import com.garlavo.common.parser.converter.primitive.ByteConverter;
import com.garlavo.common.parser.converter.primitive.CharacterConverter;
import com.garlavo.common.parser.converter.primitive.DoubleConverter;
import com.garlavo.common.parser.converter.primitive.FloatConverter;
import com.garlavo.common.parser.converter.primitive.IntegerConverter;
import com.garlavo.common.parser.converter.primitive.LongConverter;
import com.garlavo.common.parser.converter.primitive.ShortConverter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.Type;
import java.util.Date;

public class TypeConverters {
    /**
     * Each scalar factory matches the boxed class and, where one exists, its primitive class, so
     * Integer.class and int.class both reach the same IntegerConverter.
     */
    private final ConverterFactory byteConverter;
    private final ConverterFactory shortConverter;
    private final ConverterFactory integerConverter;
    private final ConverterFactory longConverter;
    private final ConverterFactory floatConverter;
    private final ConverterFactory doubleConverter;

    private final ConverterFactory booleanConverter;
    private final ConverterFactory characterConverter;
    private final ConverterFactory stringConverter;
    private final ConverterFactory dateConverter;

    /**
     * These factories test the shape of the type and create a new adapter for each match.
     */
    private final ConverterFactory enumFactory;
    private final ConverterFactory listFactory;
    private final ConverterFactory setFactory;
    private final ConverterFactory mapFactory;
    private final ConverterFactory arrayFactory;

    public TypeConverters(ValueConverter configuration, String dateFormat, String timeZone) {
        // These adapters are created once and are shared by every lookup through this object, so
        // any state they hold is shared too.
        byteConverter = createConverter(new ByteConverter(configuration), Byte.class, byte.class);
        shortConverter = createConverter(new ShortConverter(configuration), Short.class, short.class);
        integerConverter = createConverter(new IntegerConverter(configuration), Integer.class, int.class);
        longConverter = createConverter(new LongConverter(configuration), Long.class, long.class);
        floatConverter = createConverter(new FloatConverter(configuration), Float.class, float.class);
        doubleConverter = createConverter(new DoubleConverter(configuration), Double.class, double.class);

        booleanConverter = createConverter(new BooleanConverter(configuration), Boolean.class, boolean.class);
        characterConverter = createConverter(new CharacterConverter(configuration), Character.class, char.class);
        // String and Date have no primitive counterpart, so each of these factories lists a single
        // class.
        stringConverter = createConverter(new StringAdapter(configuration), String.class);
        dateConverter = createConverter(new DateAdapter(configuration, dateFormat, timeZone), Date.class);

        enumFactory = new EnumFactory(configuration);
        listFactory = new ListFactory(configuration);
        setFactory = new SetFactory(configuration);
        mapFactory = new MapFactory(configuration);
        arrayFactory = new ArrayFactory(configuration);
    }

    /**
     * Matches by reference equality, not isAssignableFrom: create(int.class) on the integer
     * factory returns the IntegerConverter, but create(Number.class) or a ParameterizedType
     * returns null, and with no supportedTypes nothing matches.
     */
    public static ConverterFactory createConverter(final Adapter converter, final Type... supportedTypes) {
        return new ConverterFactory() {
            @Override
            public Adapter create(Type type) {
                if (type != null) {
                    for (Type t : supportedTypes) {
                        // A Class object is unique for its class within a class loader, so == is
                        // enough for Class types; the first match is returned.
                        if (type == t) return converter;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Each getter returns the instance built in the constructor, not a new factory.
     */
    public ConverterFactory getByteConverter() {
        return byteConverter;
    }

    public ConverterFactory getShortConverter() {
        return shortConverter;
    }

    public ConverterFactory getIntegerConverter() {
        return integerConverter;
    }

    public ConverterFactory getLongConverter() {
        return longConverter;
    }

    public ConverterFactory getFloatConverter() {
        return floatConverter;
    }

    public ConverterFactory getDoubleConverter() {
        return doubleConverter;
    }

    public ConverterFactory getBooleanConverter() {
        return booleanConverter;
    }

    public ConverterFactory getCharacterConverter() {
        return characterConverter;
    }

    public ConverterFactory getStringConverter() {
        return stringConverter;
    }

    public ConverterFactory getDateConverter() {
        return dateConverter;
    }

    public ConverterFactory getEnumFactory() {
        return enumFactory;
    }

    public ConverterFactory getListFactory() {
        return listFactory;
    }

    public ConverterFactory getSetFactory() {
        return setFactory;
    }

    public ConverterFactory getMapFactory() {
        return mapFactory;
    }

    public ConverterFactory getArrayFactory() {
        return arrayFactory;
    }
}

package com.garlavo.common.parser;

import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.AnnotatedFieldFilter;
import com.garlavo.common.parser.filter.FieldFilter;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.creator.basic.DefaultCreator;
import com.garlavo.common.parser.creator.basic.ListCreator;
import com.garlavo.common.parser.creator.basic.MapCreator;
import com.garlavo.common.parser.creator.basic.SetCreator;
import com.garlavo.common.parser.reader.ParsedDocument;
import com.garlavo.common.parser.reader.json.JsonReader;
import com.garlavo.common.parser.type.ConverterFactory;
import com.garlavo.common.parser.type.ObjectFactory;
import com.garlavo.common.parser.type.TypeConverters;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses JSON into typed objects through chains of adapter factories, instance creators and field
 * filters. In each chain the first match wins, so configured entries take precedence over the
 * defaults appended after them.
 */
public class CommonParser {

    public static Logger logger;

    public static Logger getLogger() {
        // The logger is created on first use. Because the field is public, a caller may set its
        // own logger beforehand.
        if (logger == null) {
            logger = LoggerFactory.getLogger("NLCommonParser");
        }
        return logger;
    }

    private final List<ConverterFactory> typeAdapterFactories;
    private final List<FieldFilter> exclusionStrategies;
    private final List<InstanceCreator> instanceCreators;
    private final String dateFormatPattern;
    private final String dateFormatTimeZone;
    private final ObjectFactory objectAdapter;
    private static final FieldFilter defaultExclusion = new AnnotatedFieldFilter();
    private final ValueConverter context = new ValueConverter() {
        @Override
        public boolean accepts(Field field) {
            if (field == null) {
                return false;
            }
            // A field is skipped if any filter accepts it. Config filters are tried before the
            // default AnnotatedFieldFilter, and a null field is never skipped.
            for (FieldFilter strategy : exclusionStrategies) {
                if (strategy.accepts(field)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Create Instance for current type
         * @param type  the type of the instance
         * @param field the field  that the instance belongs to
         * @return Instance of the type, or null if no creator is matches the type
         * @throws ParseException2 the parsing exception
         */
        @Override
        public Object fromString(Type type, String field) throws ParseException2 {
            Object result = null;
            // A creator that accepts the type but returns null does not end the search; the next
            // creator is tried. Null is returned, and logged, only after every creator has been
            // tried.
            for (InstanceCreator creator : instanceCreators) {
                if (creator.accepts(type)) {
                    result = creator.create(type, field);
                } else {
                    result = null;
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null) {
                getLogger().warn("Can not find the Instance Creator for the type \"{}\".", type);
            }
            return result;
        }

        /**
         * Find the {@link Adapter} for the specific type
         * @param type the type that needed
         * @return current adapter for the type, or null if not exist.
         */
        @Override
        public Adapter getAdapter(Type type) {
            Adapter typeAdapter = null;
            // The first non-null adapter wins. ObjectFactory is last, so it only sees types that
            // no earlier factory handled.
            for (ConverterFactory typeAdapterFactory : typeAdapterFactories) {
                typeAdapter = typeAdapterFactory.create(type);
                if (typeAdapter != null) {
                    break;
                }
            }
            if (typeAdapter == null) {
                getLogger().warn("Can not find the Type Adapter for the type \"{}\".", type);
            }
            return typeAdapter;
        }
    };

    public CommonParser(ParserConfig config) {
        getLogger().info("[V3.0.4]create parser instance -> config:{}", config);
        // The lists are copied so that the defaults appended by registerDefaults leave the
        // config's lists unchanged. Later edits to the config also do not affect this parser.
        this.typeAdapterFactories = new ArrayList<ConverterFactory>(config.getTypeAdapterFactories());
        this.exclusionStrategies = new ArrayList<FieldFilter>(config.getExclusionStrategies());
        this.instanceCreators = new ArrayList<InstanceCreator>(config.getInstanceCreators());
        this.dateFormatPattern = config.getDateFormatPattern();
        this.dateFormatTimeZone = config.getDateFormatTimeZone();
        // This must exist before registerDefaults, which appends it as the last adapter factory.
        this.objectAdapter = new ObjectFactory(context);
        registerDefaults();
    }

    /**
     * Order matters because lookups stop at the first match: scalar and date converters come
     * first, then enum and container factories, then objectAdapter as a catch-all. DefaultCreator
     * follows the List, Set and Map creators. This is called from the constructor, so a subclass
     * override runs before the subclass's own field initialisers.
     */
    protected void registerDefaults() {
        TypeConverters handlers = new TypeConverters(context, dateFormatPattern, dateFormatTimeZone);
        typeAdapterFactories.add(handlers.getByteConverter());
        typeAdapterFactories.add(handlers.getShortConverter());
        typeAdapterFactories.add(handlers.getIntegerConverter());
        typeAdapterFactories.add(handlers.getLongConverter());
        typeAdapterFactories.add(handlers.getFloatConverter());
        typeAdapterFactories.add(handlers.getDoubleConverter());
        typeAdapterFactories.add(handlers.getBooleanConverter());
        typeAdapterFactories.add(handlers.getCharacterConverter());
        typeAdapterFactories.add(handlers.getStringConverter());
        typeAdapterFactories.add(handlers.getDateConverter());
        typeAdapterFactories.add(handlers.getEnumFactory());
        typeAdapterFactories.add(handlers.getListFactory());
        typeAdapterFactories.add(handlers.getSetFactory());
        typeAdapterFactories.add(handlers.getMapFactory());
        typeAdapterFactories.add(handlers.getArrayFactory());

        typeAdapterFactories.add(objectAdapter);

        exclusionStrategies.add(defaultExclusion);

        instanceCreators.add(new ListCreator());
        instanceCreators.add(new SetCreator());
        instanceCreators.add(new MapCreator());
        instanceCreators.add(new DefaultCreator());
    }

    public <T> T parse(String content, Class<T> type) throws ParseException2 {
        return parseWithType(content, type);
    }

    /**
     * @param content the original content to parse
     * @param type    the type that will return
     * @param <T>     the type that will return
     * @return the instance with the specific type
     * @throws ParseException2 the parsing exception
     */
    protected <T> T parseWithType(String content, Type type) throws ParseException2 {
        T result = null;
        @SuppressWarnings("unchecked") Adapter<T> adapter = getTypeAdapter(type);
        // The adapter is looked up before the content is read, so an unsupported type fails
        // without parsing the JSON.
        if (adapter == null) {
            throw new ParseException2("An error occurs during parsing the type \"" + type + "\", " +
                    " can not find out the TypeAdapter for this type");
        } else {
            ParsedDocument document = parseTree(content);
            result = adapter.read(document, new ParserNode(type));
            // The whole result is logged at info level on every parse.
            getLogger().info("result-> {}", result);
        }
        return result;
    }

    /**
     * Find the {@link Adapter} for the specific type
     * @param type the type that needed
     * @return current adapter for the type, or null if not exist.
     */
    public Adapter getTypeAdapter(Type type) {
        // This is the same first-match search as the context's getAdapter, but it logs no
        // warning when nothing matches.
        Adapter adapter = null;
        for (ConverterFactory factory : typeAdapterFactories) {
            adapter = factory.create(type);
            if (adapter != null) {
                break;
            }
        }
        return adapter;
    }

    /**
     * Parsing the json string and return the document
     * @param content the json string
     * @return the document
     * @throws ParseException2 the parsing exception
     */
    public ParsedDocument parseTree(String content) throws ParseException2 {
        // Content is always read as JSON.
        return JsonReader.parse(content);
    }

    /**
     * The Config for parser, including the type adapter factories, the exclusion strategies, the instance
     * creators, the date format and its time zone.
     */
    public static class ParserConfig implements Serializable {

        private List<ConverterFactory> typeAdapterFactories;
        private List<FieldFilter> exclusionStrategies;
        private List<InstanceCreator> instanceCreators;
        /**
         * The default pattern expects milliseconds and a numeric zone offset such as "-0500". Both
         * the pattern and the time zone are passed to TypeConverters.
         */
        private String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        private String dateFormatTimeZone = "US/Eastern";

        /**
         * Construct the default config of the parser.
         */
        public ParserConfig() {
            // The lists start empty, and the getters return these same lists. Custom entries are
            // added through the getters before the config is passed to CommonParser.
            typeAdapterFactories = new ArrayList<ConverterFactory>();
            exclusionStrategies = new ArrayList<FieldFilter>();
            instanceCreators = new ArrayList<InstanceCreator>();
        }

        public List<ConverterFactory> getTypeAdapterFactories() {
            return typeAdapterFactories;
        }

        public List<FieldFilter> getExclusionStrategies() {
            return exclusionStrategies;
        }

        public String getDateFormatPattern() {
            return dateFormatPattern;
        }

        public String getDateFormatTimeZone() {
            return dateFormatTimeZone;
        }

        public List<InstanceCreator> getInstanceCreators() {
            return instanceCreators;
        }

        @Override
        public String toString() {
            return "ParserConfig{" + "typeAdapterFactories=" + typeAdapterFactories + ", exclusionStrategies=" +
                    exclusionStrategies + ", instanceCreators=" + instanceCreators + ", dateFormatPattern='" +
                    dateFormatPattern + '\'' + ", dateFormatTimeZone='" + dateFormatTimeZone + '\'' + '}';
        }


    }

    /**
     * This parser is built when the class is initialised, so the constructor's info log runs at
     * that point.
     */
    private static CommonParser defaultParser = new CommonParser(new ParserConfig());

}

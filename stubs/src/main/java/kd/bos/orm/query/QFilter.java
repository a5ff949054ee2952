// Stand-in for the host's kd.bos.orm.query.QFilter: a query condition, evaluated in Java.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * A condition on a property path (dotted through base-data references): =, !=, &lt;&gt;, in,
 * not in, like, &gt;, &lt;, &gt;=, &lt;=, is null, is not null; joined to others with and/or,
 * which bind from left to right.
 */
@JSONType(serializer = QFilter.Json.class, deserializer = QFilter.Json.class)
public class QFilter {
    private static final Pattern CONSTANT = Pattern.compile("\\s*(-?\\d+)\\s*(=|!=|<>)\\s*(-?\\d+)\\s*");

    private String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * A condition given as text; the stand-in takes constant ones such as "1 = 1", which hold for
     * every row or none.
     */
    public static QFilter of(String expression) {
        Matcher matcher = CONSTANT.matcher(expression);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("the stand-in takes only constant conditions: " + expression);
        }
        boolean same = matcher.group(1).equals(matcher.group(3));
        return new QFilter("", "constant", "=".equals(matcher.group(2)) == same);
    }

    /**
     * The condition as text, which fromSerializedString reads back.
     */
    public String toSerializedString() {
        JSONObject json = new JSONObject(true);
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value);
        if (value instanceof Date) {
            json.put("date", true);
        }
        JSONArray joined = new JSONArray();
        nests.forEach(nest -> joined.add(new Object[]{nest[0], ((QFilter) nest[1]).toSerializedString()}));
        json.put("nests", joined);
        return json.toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        JSONObject json = JSON.parseObject(text);
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"),
                json.getBooleanValue("date") ? json.getDate("value") : json.get("value"));
        JSONArray joined = json.getJSONArray("nests");
        for (int i = 0; joined != null && i < joined.size(); i++) {
            JSONArray nest = joined.getJSONArray(i);
            filter.nests.add(new Object[]{nest.getString(0), fromSerializedString(nest.getString(1))});
        }
        return filter;
    }

    /**
     * Points the condition at another property.
     */
    public void __setProperty(String property) {
        this.property = property;
    }

    /**
     * The property contains the text.
     */
    public static QFilter likeUnEscape(String property, String text) {
        return new QFilter(property, "like", "%" + text + "%");
    }

    /**
     * A deep copy of this filter and the ones joined to it.
     */
    public QFilter copy() {
        return fromSerializedString(toSerializedString());
    }

    /**
     * Writes a condition inside JSON as its serialized form and reads it back, as the platform's
     * serialization keeps a whole condition.
     */
    public static final class Json implements ObjectSerializer, ObjectDeserializer {
        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, java.lang.reflect.Type fieldType,
                int features) {
            serializer.write(object == null ? null : JSON.parseObject(((QFilter) object).toSerializedString()));
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T deserialze(DefaultJSONParser parser, java.lang.reflect.Type type, Object fieldName) {
            JSONObject json = parser.parseObject();
            return json == null ? null : (T) fromSerializedString(json.toJSONString());
        }

        @Override
        public int getFastMatchToken() {
            return 0;
        }
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The conditions joined to this one, in order, each with the and/or that joins it.
     */
    public List<QFilterNest> getNests(boolean recursive) {
        List<QFilterNest> joined = new ArrayList<>(nests.size());
        nests.forEach(nest -> joined.add(new QFilterNest((String) nest[0], (QFilter) nest[1])));
        return joined;
    }

    /**
     * A condition joined to another with and/or.
     */
    public static final class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /**
     * The filter as the only one of an array.
     */
    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    /**
     * Joins this filter and the condition with and.
     */
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /**
     * Whether the object meets this condition and the ones joined to it.
     */
    public boolean test(DynamicObject row) {
        return test(path -> valueAt(row, path));
    }

    /**
     * Whether a flat row, keyed by the filtered names, meets this condition and the ones joined to
     * it.
     */
    public boolean test(java.util.Map<String, Object> row) {
        return test(row::get);
    }

    /**
     * Whether the values the resolver gives the filtered names meet this condition and the ones
     * joined to it.
     */
    public boolean test(java.util.function.Function<String, Object> resolver) {
        boolean result = testSelf(resolver);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    /**
     * Whether the object meets every filter; null or no filters let everything through.
     */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    /**
     * The value at a dotted path; a base-data reference stands for its id at the end of a path.
     */
    public static Object valueAt(DynamicObject row, String path) {
        Object current = row;
        for (String name : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject object = (DynamicObject) current;
            if (!object.containsProperty(name)) {
                throw new IllegalArgumentException(object.getDataEntityType().getName() + " has no property " + name);
            }
            current = object.get(name);
        }
        return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
    }

    private boolean testSelf(java.util.function.Function<String, Object> resolver) {
        if ("constant".equals(cp)) {
            return Boolean.TRUE.equals(value);
        }
        Object actual = resolver.apply(property);
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual) || Long.valueOf(0L).equals(actual);
            case "is not null":
                return !(actual == null || "".equals(actual) || Long.valueOf(0L).equals(actual));
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "not in":
                return values().stream().noneMatch(item -> same(actual, item));
            case "like":
                return text(actual) != null && like(text(actual), String.valueOf(value));
            case "not like":
                return text(actual) == null || !like(text(actual), String.valueOf(value));
            case ">":
                return compare(actual, value) > 0;
            case "<":
                return compare(actual, value) < 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                items.add(java.lang.reflect.Array.get(value, i));
            }
            return items;
        }
        return value == null ? List.of() : List.of(value);
    }

    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : String.valueOf(value);
    }

    private static boolean like(String actual, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return actual.matches(regex.toString());
    }

    private static boolean same(Object actual, Object expected) {
        if (expected instanceof QEmptyValue) {
            return actual == null || "".equals(actual) || Long.valueOf(0L).equals(actual);
        }
        if (actual == null || expected == null) {
            return actual == null && expected == null;
        }
        if (numeric(actual) && numeric(expected)) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return text(actual).equalsIgnoreCase(text(expected))
                    || ("1".equals(text(expected)) && Boolean.TRUE.equals(actual))
                    || ("0".equals(text(expected)) && Boolean.FALSE.equals(actual));
        }
        return Objects.equals(text(actual), text(expected));
    }

    private static boolean numeric(Object value) {
        return value instanceof Number || value.toString().matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == null ? (expected == null ? 0 : -1) : 1;
        }
        if (numeric(actual) && numeric(expected)) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString()));
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        return text(actual).compareTo(text(expected));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
    }
}

// Stand-in for the host's database engine: the few statements the project runs, on the store.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

/**
 * Parses CREATE TABLE, DROP TABLE and INSERT INTO t (cols) VALUES (?, ...). A table
 * is registered as an entity type whose primary key is the PRIMARY KEY column (else the first).
 */
public final class Sql {
    private static final Pattern CREATE = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(\\w+)\\s*\\((.*)\\)\\s*;?\\s*");
    private static final Pattern DROP = Pattern.compile("(?is)\\s*DROP\\s+TABLE\\s+(\\w+)\\s*;?\\s*");
    private static final Pattern INSERT = Pattern.compile(
            "(?is)\\s*INSERT\\s+INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES\\s*\\(([^)]*)\\)\\s*;?\\s*");
    private static final Pattern COLUMN = Pattern.compile(
            "(?is)(\\w+)\\s+(\\w+)(\\s*\\([^)]*\\))?(.*?)");
    private static final Pattern PRIMARY_KEY = Pattern.compile("(?is).*PRIMARY\\s+KEY\\s*\\(\\s*(\\w+)\\s*\\).*");
    private static final Pattern DEFAULT = Pattern.compile("(?is).*DEFAULT\\s+('([^']*)'|[-\\w.]+).*");

    private static final Set<String> TABLES = ConcurrentHashMap.newKeySet();

    private Sql() {
    }

    /**
     * Runs one statement and returns the rows it touched.
     */
    public static int execute(String sql, Object[] params) {
        Matcher matcher;
        if ((matcher = CREATE.matcher(sql)).matches()) {
            create(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2));
            return 0;
        }
        if ((matcher = DROP.matcher(sql)).matches()) {
            String table = matcher.group(1).toLowerCase(Locale.ROOT);
            requireTable(table);
            Store.get().dropAll(table);
            Metadata.unregister(table);
            TABLES.remove(table);
            return 0;
        }
        if ((matcher = INSERT.matcher(sql)).matches()) {
            String table = matcher.group(1).toLowerCase(Locale.ROOT);
            requireTable(table);
            String[] columns = matcher.group(2).split(",");
            // Only the number of VALUES items is checked here; each stored value is taken from
            // params by position, so a literal written in VALUES is not stored, unlike a real
            // database, which would insert it.
            if (columns.length != params.length || matcher.group(3).split(",").length != params.length) {
                throw new IllegalArgumentException("INSERT INTO " + table + ": " + columns.length
                        + " columns, " + params.length + " values");
            }
            DynamicObject row = Metadata.entityType(table).createInstance();
            for (int i = 0; i < columns.length; i++) {
                row.set(columns[i].trim().toLowerCase(Locale.ROOT), params[i]);
            }
            Store.get().save(row);
            return 1;
        }
        throw new IllegalArgumentException("the stand-in database does not run: " + sql);
    }

    public static boolean tableExists(String table) {
        return TABLES.contains(table.toLowerCase(Locale.ROOT));
    }

    private static void requireTable(String table) {
        if (!tableExists(table)) {
            throw new IllegalArgumentException("no table " + table);
        }
    }

    private static void create(String table, String body) {
        if (tableExists(table)) {
            throw new IllegalArgumentException("table " + table + " exists");
        }
        MainEntityType type = new MainEntityType(table);
        Matcher key = PRIMARY_KEY.matcher(body);
        for (String definition : splitTopLevel(body)) {
            if (definition.trim().toUpperCase(Locale.ROOT).matches("(CONSTRAINT|PRIMARY)\\b.*")) {
                continue;
            }
            Matcher column = COLUMN.matcher(definition.trim());
            if (!column.matches()) {
                throw new IllegalArgumentException("bad column " + definition);
            }
            DynamicProperty property = property(column.group(2).toUpperCase(Locale.ROOT));
            property.setName(column.group(1).toLowerCase(Locale.ROOT));
            // Of a column's modifiers only DEFAULT is read; a length in parentheses and
            // constraints such as NOT NULL are ignored, while a real database enforces them.
            Matcher defaultValue = DEFAULT.matcher(column.group(4));
            if (defaultValue.matches()) {
                property.setDefaultValue(defaultValue.group(2) != null ? defaultValue.group(2) : defaultValue.group(1));
            }
            type.addProperty(property);
        }
        // Only a table-level PRIMARY KEY (col) clause is recognised; a column marked PRIMARY KEY
        // inline is not, so the first column becomes the key.
        type.setPrimaryKeyName(key.matches() ? key.group(1).toLowerCase(Locale.ROOT)
                : type.getProperties().get(0).getName());
        Metadata.register(type);
        TABLES.add(table);
    }

    private static DynamicProperty property(String sqlType) {
        switch (sqlType) {
            case "VARCHAR":
            case "NVARCHAR":
            case "CHAR":
            case "NCHAR":
            case "TEXT":
                return new TextProp();
            case "DECIMAL":
            case "NUMERIC":
                return new DecimalProp();
            case "DATETIME":
            case "DATE":
            case "TIMESTAMP":
                return new DateProp();
            case "BIGINT":
                return new LongProp();
            case "INT":
            case "INTEGER":
            case "SMALLINT":
                return new IntegerProp();
            default:
                throw new IllegalArgumentException("unknown column type " + sqlType);
        }
    }

    /**
     * The comma-separated parts of a list, leaving commas inside parentheses alone.
     */
    private static List<String> splitTopLevel(String body) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(body.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(body.substring(start));
        return parts;
    }
}

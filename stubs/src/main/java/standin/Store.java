// Stand-in for the host's database: one in-memory store of data objects by entity id.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Holds the saved records of every entity, keyed by id. Ids come from one sequence. What goes in
 * and comes out is a copy, as a database's rows would be. The host's own records load from
 * {@code data/host.json} on the class path.
 */
public final class Store {
    private static final Store INSTANCE = new Store();
    private static final long HOST_IDS = 90000L;
    private static final long SESSION_IDS = 100000L;

    private final Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong(SESSION_IDS);

    private Store() {
    }

    public static Store get() {
        if (!INSTANCE.hostLoaded) {
            INSTANCE.hostLoaded = true;
            // Host records take ids below the session's, so a session's ids do not shift when
            // host records are added.
            INSTANCE.sequence.set(HOST_IDS);
            INSTANCE.load(Metadata.resource("data/host.json"));
            INSTANCE.sequence.accumulateAndGet(SESSION_IDS, Math::max);
        }
        return INSTANCE;
    }

    private boolean hostLoaded;

    /**
     * Saves records given as JSON: entity id to an array of rows, each a field-to-value object
     * (a base-data field takes an id, an entry an array of rows). Returns how many were saved.
     */
    public synchronized int load(JSONObject records) {
        List<String> order = new ArrayList<>();
        Set<String> visiting = new HashSet<>();
        records.keySet().forEach(entity -> loadOrder(entity, records, order, visiting));
        int count = 0;
        for (String entity : order) {
            DynamicObjectType type = Metadata.entityType(entity);
            for (Object row : records.getJSONArray(entity)) {
                save(fill(type.createInstance(), (JSONObject) row));
                count++;
            }
        }
        return count;
    }

    /**
     * Puts the entities an entity refers to before it, so references find their records.
     */
    private static void loadOrder(String entity, JSONObject records, List<String> order, Set<String> visiting) {
        if (order.contains(entity) || !records.containsKey(entity) || !visiting.add(entity)) {
            return;
        }
        for (DynamicProperty property : Metadata.entityType(entity).getProperties()) {
            if (property instanceof BasedataProp) {
                loadOrder(((BasedataProp) property).getBaseEntityId(), records, order, visiting);
            }
        }
        order.add(entity);
    }

    private DynamicObject fill(DynamicObject record, JSONObject row) {
        for (Map.Entry<String, Object> field : row.entrySet()) {
            DynamicProperty property = record.getDataEntityType().getProperty(field.getKey());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = record.getDynamicObjectCollection(field.getKey());
                for (Object entryRow : (JSONArray) field.getValue()) {
                    fill(rows.addNew(), (JSONObject) entryRow);
                }
            } else {
                record.set(field.getKey(), field.getValue());
            }
        }
        return record;
    }

    /**
     * A copy of the record: its own values and entry rows; base-data references are shared.
     */
    public static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = record.getDataEntityType().createInstance();
        copy.getDataEntityState().setFromDatabase(true);
        for (DynamicProperty property : record.getDataEntityType().getProperties()) {
            Object value = record.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getName());
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            } else {
                copy.set(property.getName(), value);
            }
        }
        return copy;
    }

    /**
     * Copies of the saved records that meet the filters, in the order they were first saved.
     */
    public synchronized List<DynamicObject> query(String entityId, QFilter[] filters) {
        return table(entityId).values().stream().filter(row -> QFilter.testAll(filters, row))
                .map(Store::copy).collect(Collectors.toList());
    }

    /**
     * A new id from the one sequence.
     */
    public long nextId() {
        return sequence.incrementAndGet();
    }

    /**
     * Keeps the sequence above an id that came from outside, such as a loaded record.
     */
    public void seen(long id) {
        sequence.accumulateAndGet(id, Math::max);
    }

    private Map<Object, DynamicObject> table(String entityId) {
        return tables.computeIfAbsent(entityId, key -> new LinkedHashMap<>());
    }

    /**
     * Flat rows keyed by the selected paths (comma-separated, "path as alias" renames), as the
     * platform's query returns them: a reference gives its id, a multi-language text the current
     * language's text.
     */
    public static DynamicObjectCollection rows(String entityId, String selectProperties, List<DynamicObject> records) {
        DynamicObjectType rowType = new DynamicObjectType(entityId);
        Map<String, String> paths = new LinkedHashMap<>();
        for (String select : selectProperties.split(",")) {
            String[] parts = select.trim().split("\\s+(?i:as)\\s+");
            paths.put(parts.length > 1 ? parts[1].trim() : parts[0], parts[0]);
            DynamicProperty property = new DynamicProperty();
            property.setName(parts.length > 1 ? parts[1].trim() : parts[0]);
            rowType.addProperty(property);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (DynamicObject record : records) {
            DynamicObject row = rows.addNew();
            paths.forEach((name, path) -> {
                Object value = QFilter.valueAt(record, path);
                row.set(name, value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value);
            });
        }
        return rows;
    }

    /**
     * A copy of the saved record, or null. The id is a long, or a text for an entity whose id is
     * text (as the host's clouds, apps and menus have).
     */
    public synchronized DynamicObject find(String entityId, Object id) {
        DynamicObject record = table(entityId).get(id instanceof Number ? (Object) ((Number) id).longValue() : id);
        return record == null ? null : copy(record);
    }

    /**
     * Saves a copy of the record under its entity's name, giving the record and its entry rows an
     * id where they have none.
     */
    public synchronized DynamicObject save(DynamicObject record) {
        Object id = identify(record);
        for (DynamicProperty property : record.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                record.getDynamicObjectCollection(property.getName()).forEach(this::identify);
            }
        }
        table(record.getDataEntityType().getName()).put(id, copy(record));
        return record;
    }

    private Object identify(DynamicObject record) {
        String key = record.getDataEntityType().getPrimaryKeyName();
        if (record.getPkValue() instanceof String && !((String) record.getPkValue()).matches("\\d*")) {
            return record.getPkValue();
        }
        long id = record.getLong(key);
        if (id == 0L) {
            id = nextId();
            record.set(key, id);
        } else {
            seen(id);
        }
        return record.getPkValue() instanceof String ? record.getPkValue() : (Object) id;
    }

    /**
     * Removes every record of the entity and returns how many there were.
     */
    public synchronized int dropAll(String entityId) {
        int count = table(entityId).size();
        tables.remove(entityId);
        return count;
    }

    /**
     * Removes the record; true if it was there.
     */
    public synchronized boolean delete(String entityId, Object id) {
        return table(entityId).remove(id instanceof Number ? (Object) ((Number) id).longValue() : id) != null;
    }
}

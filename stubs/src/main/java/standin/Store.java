// Stand-in for the host's database: one in-memory store of data objects by entity id.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds the saved records of every entity, keyed by id. Ids come from one sequence.
 */
public final class Store {
    private static final Store INSTANCE = new Store();

    private final Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong sequence = new AtomicLong(100000L);

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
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

    private Map<Long, DynamicObject> table(String entityId) {
        return tables.computeIfAbsent(entityId, key -> new LinkedHashMap<>());
    }

    /**
     * The saved record, or null.
     */
    public synchronized DynamicObject find(String entityId, long id) {
        return table(entityId).get(id);
    }

    /**
     * Every saved record of the entity, in the order they were first saved.
     */
    public synchronized List<DynamicObject> all(String entityId) {
        return new ArrayList<>(table(entityId).values());
    }

    /**
     * Saves the record under its entity's name, giving it an id if it has none.
     */
    public synchronized DynamicObject save(DynamicObject record) {
        long id = record.getLong("id");
        if (id == 0L) {
            id = nextId();
            record.set("id", id);
        } else {
            seen(id);
        }
        table(record.getDataEntityType().getName()).put(id, record);
        return record;
    }

    /**
     * Removes the record; true if it was there.
     */
    public synchronized boolean delete(String entityId, long id) {
        return table(entityId).remove(id) != null;
    }
}

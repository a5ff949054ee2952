// Stand-in for the host's kd.bos.entity.datamodel.IDataModel: the data a form edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * The data object a form edits, with its entry rows; setting a value raises propertyChanged.
 */
public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /**
     * The head field of that key, or null.
     */
    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int createNewEntryRow(String entryKey);

    /**
     * The entry row the user is on.
     */
    int getEntryCurrentRowIndex(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void deleteEntryData(String entryKey);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();

    void updateCache();

    void updateEntryCache(DynamicObjectCollection rows);

    default int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /**
     * Deletes the entry's rows at those indexes; the rows left are numbered again.
     */
    default void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        java.util.Arrays.stream(rows).boxed().sorted(java.util.Comparator.reverseOrder())
                .forEach(row -> entry.remove(row.intValue()));
        renumber(entry);
    }

    /**
     * Moves each of the rows one place up, the top row staying; the rows are numbered again.
     */
    default void moveEntryRowsUp(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        java.util.Arrays.stream(rows).sorted().filter(row -> row > 0 && row < entry.size())
                .forEach(row -> java.util.Collections.swap(entry, row, row - 1));
        renumber(entry);
    }

    /**
     * Moves each of the rows one place down, the bottom row staying; the rows are numbered again.
     */
    default void moveEntryRowsDown(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        java.util.Arrays.stream(rows).boxed().sorted(java.util.Comparator.reverseOrder())
                .filter(row -> row >= 0 && row < entry.size() - 1)
                .forEach(row -> java.util.Collections.swap(entry, row, row + 1));
        renumber(entry);
    }

    private static void renumber(DynamicObjectCollection entry) {
        for (int i = 0; i < entry.size(); i++) {
            if (entry.get(i).containsProperty("seq")) {
                entry.get(i).set("seq", i + 1);
            }
        }
    }
}

// Stand-in for the host's data model: the data object an open form edits.
package standin;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.form.control.EntryGrid;

/**
 * Holds the form's data object. A value that changes marks the data changed and, outside
 * beginInit/endInit, raises propertyChanged on the form's plug-ins.
 */
public class FormModel extends AbstractFormDataModel {
    private final FormView view;
    private MainEntityType type;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private int initDepth;

    public FormModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
    }

    /**
     * Starts a new data object; each entry gets the rows its definition asks for.
     */
    void createNewData() {
        dataEntity = type.createInstance();
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                batchCreateNewEntryRow(property.getName(), ((EntryProp) property).getDefaultRows());
            }
        }
        dataChanged = false;
    }

    /**
     * Shows a data object that was loaded.
     */
    public void load(DynamicObject record) {
        dataEntity = record;
        dataChanged = false;
    }

    /**
     * The entity type a plug-in handed the form in getEntityType.
     */
    void setDataEntityType(MainEntityType type) {
        this.type = type;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /**
     * Whether the head or an entry has the field.
     */
    boolean hasField(String key) {
        try {
            entryOf(key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The entry whose rows have the field, or null for a head field.
     */
    private String entryOf(String key) {
        if (type.getProperty(key) != null) {
            return null;
        }
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + key);
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? dataEntity : getEntryEntity(entry).get(Math.max(row, 0));
    }

    /**
     * Only head fields are found here, unlike the host's model, whose getProperty also finds the
     * fields of entry rows.
     */
    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.getProperty(key);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, 0);
    }

    @Override
    public Object getValue(String key, int row) {
        return holder(key, row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, entryOf(key) == null ? -1 : 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(holder(key, row), key, value, entryOf(key) == null ? -1 : row);
    }

    /**
     * Appends one row of that entry per row of the setter, each field of the row taking the row's
     * value (fields of the same name in other entries stay as they are).
     */
    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            int row = createNewEntryRow(entryKey);
            for (int i = 0; i < setter.getFields().size() && i < values.length; i++) {
                setValue(getEntryEntity(entryKey).get(row), setter.getFields().get(i), values[i], row);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void setValue(DynamicObject holder, String key, Object value, int row) {
        Object oldValue = holder.get(key);
        holder.set(key, value);
        Object newValue = holder.get(key);
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        if (initDepth == 0) {
            // a multi-language text reaches the plug-ins as its rows by language
            Object changedValue = holder.getDataEntityType().getProperty(key) instanceof MuliLangTextProp
                    && newValue instanceof Map ? LocaleDynamicObjectCollection.of(key, (Map<String, String>) newValue) : newValue;
            ChangeData change = new ChangeData(row, holder, oldValue, changedValue);
            view.firePropertyChanged(new PropertyChangedArgs(holder.getDataEntityType().getProperty(key),
                    new ChangeData[]{change}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        return rows.size() - 1;
    }

    /**
     * The first row selected in the entry's grid, else the first row.
     */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Object grid = view.getControl(entryKey);
        int[] rows = grid instanceof EntryGrid ? ((EntryGrid) grid).getSelectRows() : new int[0];
        return rows.length > 0 ? rows[0] : 0;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    /**
     * Does nothing in this stub, unlike the host's model, which keeps its data in the page's cache
     * so that later requests see it.
     */
    @Override
    public void updateCache() {
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }
}

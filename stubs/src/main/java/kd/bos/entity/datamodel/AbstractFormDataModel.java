// Stand-in for the host's kd.bos.entity.datamodel.AbstractFormDataModel.
package kd.bos.entity.datamodel;

/**
 * The base of a form's data model: adds entry rows in a batch from a TableValueSetter.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    /**
     * Appends one entry row per row of the setter, each field taking the row's value.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            int row = createNewEntryRow(entryKey);
            for (int i = 0; i < setter.getFields().size() && i < values.length; i++) {
                setValue(setter.getFields().get(i), values[i], row);
            }
        }
    }
}

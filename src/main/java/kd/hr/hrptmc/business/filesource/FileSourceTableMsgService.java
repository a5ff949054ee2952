package kd.hr.hrptmc.business.filesource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * Keeps the message of an imported file's table: the table, its analysis object, its virtual
 * entity and its fields.
 */
public final class FileSourceTableMsgService {

    /**
     * Only instance; the constructor is private.
     */
    private static final FileSourceTableMsgService INSTANCE = new FileSourceTableMsgService();

    private static final String ENTITY_TABLE_MSG = "hrptmc_fstable";

    private static final String ENTRY_FIELDS = "fields";

    private FileSourceTableMsgService() {
    }

    /**
     * The one instance.
     */
    public static FileSourceTableMsgService getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the message of the import's table, with one entry row per field.
     *
     * @param info the import, whose table, analysis object and virtual entity exist
     */
    public void saveTableMsg(ReportFileSourceImportInfo info) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_TABLE_MSG);
        DynamicObject tableMsgDy = helper.generateEmptyDynamicObject();
        tableMsgDy.set("tablename", info.getTableName());
        // Both services must already be on the import with their records made; only their primary
        // keys are stored.
        tableMsgDy.set("anobj", info.getCreateAnObjService().getAnObjDy().getPkValue());
        tableMsgDy.set("virtualentity", info.getCreateVirtualEntityService().getVirtualEntityDy().getPkValue());
        DynamicObjectCollection fieldRows = tableMsgDy.getDynamicObjectCollection(ENTRY_FIELDS);
        // One entry row per field, in the import's field order.
        for (ReportDataStoreFieldBo field : info.getFields()) {
            DynamicObject fieldRow = fieldRows.addNew();
            fieldRow.set("fieldname", field.getFieldName());
            fieldRow.set("displayname", field.getFieldDisplayName());
            // The type is stored by its enum constant name, such as NVARCHAR.
            fieldRow.set("fieldtype", field.getType().name());
            fieldRow.set("length", field.getLength());
        }
        helper.saveOne(tableMsgDy);
    }

    /**
     * Deletes the message of a table; does nothing for a null name.
     *
     * @param tableName the table's name
     */
    public void deleteTableMsg(String tableName) {
        // Only null is skipped; an empty name still runs the delete filter.
        if (tableName == null) {
            return;
        }
        new HRBaseServiceHelper(ENTITY_TABLE_MSG).deleteByFilter(
                new QFilter[]{new QFilter("tablename", "=", tableName)});
    }
}

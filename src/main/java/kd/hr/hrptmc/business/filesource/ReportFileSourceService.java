package kd.hr.hrptmc.business.filesource;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * Stores an imported file: creates its physical table, builds and inserts its rows, saves the
 * enumeration values of its text fields, and removes everything an import made for a table.
 */
public final class ReportFileSourceService {

    private static final Log LOGGER = LogFactory.getLog(ReportFileSourceService.class);

    private static final ReportFileSourceService INSTANCE = new ReportFileSourceService();

    private static final String TABLE_NAME_PREFIX = "tk_hrptmc_fs_";

    private static final String FIELD_NAME_PREFIX = "field";

    private static final String ENTITY_ENUM_VALUE = "hrptmc_fsenumvalue";

    private static final String ENTITY_VIRTUAL_ENTITY = "hrptmc_virtualentity";

    private static final String ENTITY_VIRTUAL_ENTITY_FIELD = "hrptmc_virtentfields";

    private static final String ENTITY_ANOBJ = "hrptmc_analyseobject";

    private static final String ENTITY_ANOBJ_QUERY_FIELD = "hrptmc_anobjqueryfield";

    private static final String KEY_ORIGIN_DATA = "originData";

    private static final String KEY_STRING_DATA = "stringData";

    private ReportFileSourceService() {
    }

    /**
     * The one instance.
     */
    public static ReportFileSourceService getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the field of a column.
     *
     * @param index the column index
     * @return "field" followed by the index, such as field3
     */
    public String getFieldName(int index) {
        return FIELD_NAME_PREFIX + index;
    }

    /**
     * Creates a new physical table for the import's fields and puts its handler on the import.
     *
     * @param info the import
     * @return the created table
     */
    public AnObjFileSourceDataStoreTableBo createTable(ReportFileSourceImportInfo info) {
        AnObjFileSourceDataStoreTableBo tableBo = new AnObjFileSourceDataStoreTableBo();
        // A generated long id gives each import its own table. This name is also the key its table
        // message, virtual entity and enumeration values are found and deleted by.
        tableBo.setTableName(TABLE_NAME_PREFIX + ID.genLongId());
        // A copy, so fields added to the import later do not change the table's columns.
        tableBo.setFields(new ArrayList<>(info.getFields()));
        PhysicalTableHandler tableHandler = new PhysicalTableHandler(tableBo);
        tableHandler.createTable();
        // insertData inserts through this handler, so createTable must run first.
        info.setTableHandler(tableHandler);
        return tableBo;
    }

    /**
     * The values of one row to insert: the id, then one value per field of the import in field
     * order. A text field takes the string value (" " for null), a number field the number (0 for
     * none), a date field the date (or null). Each text field's non-blank value is recorded on the
     * import as an enumeration candidate.
     *
     * @param rowData field name to {"originData": parsed value, "stringData": text}
     * @param id      the row's id
     * @param info    the import
     * @return the row's values
     */
    public Object[] buildInsertData(JSONObject rowData, long id, ReportFileSourceImportInfo info) {
        List<ReportDataStoreFieldBo> fields = info.getFields();
        // Slot 0 holds the id, so field i goes to slot i + 1; three fields give an array of four.
        Object[] values = new Object[fields.size() + 1];
        values[0] = id;
        for (int i = 0; i < fields.size(); i++) {
            ReportDataStoreFieldBo field = fields.get(i);
            // rowData must hold an object for every field name of the import.
            JSONObject data = rowData.getJSONObject(field.getFieldName());
            Object originData = data.get(KEY_ORIGIN_DATA);
            switch (field.getType()) {
                case NVARCHAR:
                    String stringData = data.getString(KEY_STRING_DATA);
                    // Only null becomes a single space; an empty or blank text is stored as it is.
                    values[i + 1] = stringData == null ? " " : stringData;
                    // Blank values are no enumeration candidates. The set ignores duplicates and
                    // keeps first-seen order.
                    if (StringUtils.isNotBlank(stringData)) {
                        // On a ConcurrentHashMap the set is made once per field even when rows are
                        // built on several threads.
                        info.getFieldEnumValues().computeIfAbsent(field.getFieldName(),
                                key -> Collections.synchronizedSet(new LinkedHashSet<>())).add(stringData);
                    }
                    break;
                case DECIMAL:
                    String number = originData == null ? null : originData.toString();
                    // Trimmed because BigDecimal rejects surrounding spaces: " 12.50 " gives
                    // 12.50. A missing or blank number stores 0, and text that is no number throws
                    // NumberFormatException.
                    values[i + 1] = StringUtils.isBlank(number) ? BigDecimal.ZERO : new BigDecimal(number.trim());
                    break;
                case DATETIME:
                    // Only a parsed Date is kept; anything else, text included, stores null.
                    values[i + 1] = originData instanceof Date ? originData : null;
                    break;
            }
        }
        return values;
    }

    /**
     * Inserts rows into the import's table through its handler.
     *
     * @param tableName the table's name
     * @param values    the rows, as built by {@link #buildInsertData}
     * @param info      the import, which holds the table's handler
     */
    public void insertData(String tableName, List<Object[]> values, ReportFileSourceImportInfo info) {
        // createTable must have put the handler on the import.
        info.getTableHandler().insert(values);
    }

    /**
     * Saves the distinct values seen for the given fields as enumeration values of the import's
     * table.
     *
     * @param enumFields the names of the candidate fields
     * @param info       the import
     * @return the fields that got at least one value
     */
    public Set<String> saveEnums(Set<String> enumFields, ReportFileSourceImportInfo info) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ENUM_VALUE);
        List<DynamicObject> enumValueDys = new ArrayList<>();
        Set<String> savedFields = new LinkedHashSet<>();
        for (String fieldName : enumFields) {
            Set<String> values = info.getFieldEnumValues().get(fieldName);
            // A field with no non-blank value has no set and is left out of the result.
            if (values == null) {
                continue;
            }
            // Iterating a synchronized set needs its lock, or a concurrent add from
            // buildInsertData could break the loop.
            synchronized (values) {
                for (String value : values) {
                    DynamicObject enumValueDy = helper.generateEmptyDynamicObject();
                    enumValueDy.set("tablename", info.getTableName());
                    enumValueDy.set("fieldname", fieldName);
                    enumValueDy.set("value", value);
                    enumValueDys.add(enumValueDy);
                    savedFields.add(fieldName);
                }
            }
        }
        // The value records of all fields are saved in one call.
        helper.save(enumValueDys.toArray(new DynamicObject[0]));
        return savedFields;
    }

    /**
     * Deletes the enumeration values of a table.
     *
     * @param tableName the table's name
     */
    public void deleteEnums(String tableName) {
        new HRBaseServiceHelper(ENTITY_ENUM_VALUE).deleteByFilter(
                new QFilter[]{new QFilter("tablename", "=", tableName)});
    }

    /**
     * Removes everything an earlier import made for a table: the table when it exists, its table
     * message, its virtual entity with its fields, the analysis objects on that virtual entity with
     * their query fields, and its enumeration values.
     *
     * @param tableName the table's name
     */
    public void dropTableAndClearData(String tableName) {
        AnObjFileSourceDataStoreTableBo tableBo = new AnObjFileSourceDataStoreTableBo();
        tableBo.setTableName(tableName);
        new PhysicalTableHandler(tableBo).deleteTable(new char[0]);
        FileSourceTableMsgService.getInstance().deleteTableMsg(tableName);

        List<Object> virtualEntityIds = new ArrayList<>();
        for (DynamicObject virtualEntityDy : new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY).query("id",
                new QFilter[]{new QFilter("tablename", "=", tableName)})) {
            virtualEntityIds.add(virtualEntityDy.getPkValue());
        }
        // The analysis objects are found by the virtual entity ids, so those are collected first.
        HRBaseServiceHelper anObjHelper = new HRBaseServiceHelper(ENTITY_ANOBJ);
        List<Object> anObjIds = new ArrayList<>();
        for (DynamicObject anObjDy : anObjHelper.query("id",
                new QFilter[]{new QFilter("virtualentity", "in", virtualEntityIds)})) {
            anObjIds.add(anObjDy.getPkValue());
        }
        // Query fields go before their analysis objects, and those and the virtual entity fields
        // before the virtual entities they refer to.
        new HRBaseServiceHelper(ENTITY_ANOBJ_QUERY_FIELD).deleteByFilter(
                new QFilter[]{new QFilter("anobj", "in", anObjIds)});
        anObjHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", anObjIds)});
        new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY_FIELD).deleteByFilter(
                new QFilter[]{new QFilter("virtualentity", "in", virtualEntityIds)});
        new HRBaseServiceHelper(ENTITY_VIRTUAL_ENTITY).deleteByFilter(
                new QFilter[]{new QFilter("id", "in", virtualEntityIds)});
        deleteEnums(tableName);
        LOGGER.info("ReportFileSourceService cleared table {}: virtual entities {}, analysis objects {}",
                tableName, virtualEntityIds, anObjIds);
    }

    /**
     * Removes the file-source table a new report's dialog imported when the dialog closes without
     * OK; a table kept by OK, or one of an existing report, stays.
     *
     * @param tableName   the imported table's name, or null when nothing was imported
     * @param isNewReport whether the dialog was making a new report
     * @param option      "ok" when the dialog closed by OK
     */
    public void clearFileSourceDataForNewReport(String tableName, boolean isNewReport, String option) {
        // A null option counts as not OK, and the match is case-sensitive. A null or empty name
        // means nothing was imported.
        if (isNewReport && !"ok".equals(option) && tableName != null && !tableName.isEmpty()) {
            dropTableAndClearData(tableName);
        }
    }
}

package kd.hr.hrptmc.business.filesource;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * What one file import carries between the thread that parses the file and the thread that stores
 * it: the parsed fields, the longest value per column, the table and the services that created the
 * virtual entity and the analysis object. Its collections are safe to share between the threads.
 */
public class ReportFileSourceImportInfo {

    /**
     * Copy-on-write, so the storing thread can iterate while the parser adds without a
     * ConcurrentModificationException; every add copies the list.
     */
    private final List<ReportDataStoreFieldBo> fields = new CopyOnWriteArrayList<>();

    /**
     * Keyed by column index, not field name; ConcurrentHashMap takes no null key or value.
     */
    private final Map<Integer, Integer> fieldLengthMap = new ConcurrentHashMap<>(16);

    /**
     * The value sets are made as synchronized sets in ReportFileSourceService.buildInsertData, and
     * saveEnums iterates each one under its lock.
     */
    private final Map<String, Set<String>> fieldEnumValues = new ConcurrentHashMap<>(16);

    /**
     * Volatile so a table set on one thread is seen on the other; these fields are only set and
     * read, never updated in place.
     */
    private volatile AnObjFileSourceDataStoreTableBo dataStoreTableBo;

    private volatile PhysicalTableHandler tableHandler;

    private volatile CreateAnObjService createAnObjService;

    private volatile CreateVirtualEntityService createVirtualEntityService;

    /**
     * Starts as an empty concurrent set, so it is never null until a setter call replaces it.
     */
    private volatile Set<String> enumFields = ConcurrentHashMap.newKeySet();

    /**
     * The file's fields in column order, filled by the parser.
     */
    public List<ReportDataStoreFieldBo> getFields() {
        return fields;
    }

    /**
     * The length of the longest value seen per column index.
     */
    public Map<Integer, Integer> getFieldLengthMap() {
        return fieldLengthMap;
    }

    /**
     * The distinct non-blank values seen per text field name, in the order first seen. A value set
     * must be synchronized on while it is iterated.
     */
    public Map<String, Set<String>> getFieldEnumValues() {
        return fieldEnumValues;
    }

    /**
     * Sets the created table.
     */
    public void setDataStoreTableBo(AnObjFileSourceDataStoreTableBo dataStoreTableBo) {
        this.dataStoreTableBo = dataStoreTableBo;
    }

    /**
     * The created table's name, or null before a table exists.
     */
    public String getTableName() {
        // Read once into a local so a concurrent set cannot change it between the null check and
        // the call.
        AnObjFileSourceDataStoreTableBo tableBo = dataStoreTableBo;
        return tableBo == null ? null : tableBo.getTableName();
    }

    /**
     * The handler of the created table, or null before a table exists.
     */
    public PhysicalTableHandler getTableHandler() {
        return tableHandler;
    }

    /**
     * Sets the handler of the created table.
     */
    public void setTableHandler(PhysicalTableHandler tableHandler) {
        this.tableHandler = tableHandler;
    }

    /**
     * The service that creates the analysis object, or null before it is made.
     */
    public CreateAnObjService getCreateAnObjService() {
        return createAnObjService;
    }

    /**
     * Sets the service that creates the analysis object.
     */
    public void setCreateAnObjService(CreateAnObjService createAnObjService) {
        this.createAnObjService = createAnObjService;
    }

    /**
     * The service that creates the virtual entity, or null before it is made.
     */
    public CreateVirtualEntityService getCreateVirtualEntityService() {
        return createVirtualEntityService;
    }

    /**
     * Sets the service that creates the virtual entity.
     */
    public void setCreateVirtualEntityService(CreateVirtualEntityService createVirtualEntityService) {
        this.createVirtualEntityService = createVirtualEntityService;
    }

    /**
     * The names of the fields whose values are offered as an enumeration; empty until set.
     */
    public Set<String> getEnumFields() {
        return enumFields;
    }

    /**
     * Sets the names of the fields whose values are offered as an enumeration.
     */
    public void setEnumFields(Set<String> enumFields) {
        this.enumFields = enumFields;
    }
}

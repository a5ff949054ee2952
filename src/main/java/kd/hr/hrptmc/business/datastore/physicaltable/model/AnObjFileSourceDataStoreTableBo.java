package kd.hr.hrptmc.business.datastore.physicaltable.model;

import java.util.List;

/**
 * The physical table that holds the rows of an imported file: its name and its columns.
 */
public class AnObjFileSourceDataStoreTableBo {

    private String tableName;

    /**
     * This list's order is the column order PhysicalTableHandler uses both in CREATE TABLE and for
     * each inserted row's values. Reordering it moves values into other columns.
     */
    private List<ReportDataStoreFieldBo> fields;

    /**
     * The table name.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the table name.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The columns after the primary key, in table order.
     */
    public List<ReportDataStoreFieldBo> getFields() {
        return fields;
    }

    /**
     * Sets the columns after the primary key, in table order.
     */
    public void setFields(List<ReportDataStoreFieldBo> fields) {
        this.fields = fields;
    }
}

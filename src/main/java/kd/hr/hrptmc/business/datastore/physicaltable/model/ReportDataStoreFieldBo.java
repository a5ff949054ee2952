package kd.hr.hrptmc.business.datastore.physicaltable.model;

/**
 * One column of a report data store table: its name, the name shown for it, its type and how the
 * column is declared.
 */
public class ReportDataStoreFieldBo {

    private String fieldName;

    private String fieldDisplayName;

    /**
     * Until set, the switches in PhysicalTableHandler and CreateAnObjService throw on this field,
     * as does CreateVirtualEntityService's name().
     */
    private ReportDataStoreType type;

    /**
     * This is read only for NVARCHAR, where it becomes the n of NVARCHAR(n). The other types
     * ignore it.
     */
    private int length;

    /**
     * The default is false, so a field whose flag is never set becomes NOT NULL.
     */
    private boolean allowNull;

    /**
     * This goes into the DDL unchanged, so a text default must carry its own quotes.
     */
    private String defaultVal;

    /**
     * The column name, such as field0.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Sets the column name.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * The name shown for the column, such as the file's header.
     */
    public String getFieldDisplayName() {
        return fieldDisplayName;
    }

    /**
     * Sets the name shown for the column.
     */
    public void setFieldDisplayName(String fieldDisplayName) {
        this.fieldDisplayName = fieldDisplayName;
    }

    /**
     * The column type, or null while it is not known yet.
     */
    public ReportDataStoreType getType() {
        return type;
    }

    /**
     * Sets the column type.
     */
    public void setType(ReportDataStoreType type) {
        this.type = type;
    }

    /**
     * The length of a text column.
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the length of a text column.
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Whether the column takes null.
     */
    public boolean getAllowNull() {
        return allowNull;
    }

    /**
     * Sets whether the column takes null.
     */
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /**
     * The column's default as an SQL literal, such as "' '" or "0", or null for none.
     */
    public String getDefaultVal() {
        return defaultVal;
    }

    /**
     * Sets the column's default as an SQL literal, or null for none.
     */
    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }
}

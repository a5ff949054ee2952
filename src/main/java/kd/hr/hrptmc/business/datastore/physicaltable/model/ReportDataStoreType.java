package kd.hr.hrptmc.business.datastore.physicaltable.model;

/**
 * The column type of a field in a report data store table.
 */
public enum ReportDataStoreType {
    /**
     * Text, stored as NVARCHAR(length).
     */
    NVARCHAR,
    /**
     * A number, stored as DECIMAL(23,10).
     */
    DECIMAL,
    /**
     * A date and time, stored as DATETIME.
     */
    DATETIME
}

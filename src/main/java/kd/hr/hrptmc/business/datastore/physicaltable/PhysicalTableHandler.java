package kd.hr.hrptmc.business.datastore.physicaltable;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;

/**
 * Creates, fills and drops the physical table of an imported file. The table has a first column
 * fid (BIGINT, primary key) and then one column per field.
 */
public class PhysicalTableHandler {

    private static final Log LOGGER = LogFactory.getLog(PhysicalTableHandler.class);

    /**
     * Every statement of this handler uses the "hr" route, so the table is created, filled and
     * dropped on the same database.
     */
    private static final DBRoute ROUTE = DBRoute.of("hr");

    private static final String PK_COLUMN = "fid";

    private final AnObjFileSourceDataStoreTableBo tableBo;

    /**
     * Creates a handler for the table.
     *
     * @param tableBo the table's name and fields
     */
    public PhysicalTableHandler(AnObjFileSourceDataStoreTableBo tableBo) {
        this.tableBo = tableBo;
    }

    /**
     * Creates the table: fid BIGINT NOT NULL as primary key, then each field as NVARCHAR(length),
     * DECIMAL(23,10) or DATETIME, with its default when it has one and NOT NULL unless it allows
     * null.
     */
    public void createTable() {
        // Table and field names are appended as they stand, so each must already be a valid
        // identifier. With no fields the table has fid alone.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableBo.getTableName())
                .append(" (").append(PK_COLUMN).append(" BIGINT NOT NULL");
        for (ReportDataStoreFieldBo field : tableBo.getFields()) {
            sql.append(", ").append(field.getFieldName()).append(' ').append(columnType(field));
            // A null default writes no DEFAULT clause. Any other value is written unquoted, such
            // as "0" or "' '".
            if (field.getDefaultVal() != null) {
                sql.append(" DEFAULT ").append(field.getDefaultVal());
            }
            if (!field.getAllowNull()) {
                sql.append(" NOT NULL");
            }
        }
        // fid is the primary key, so every inserted row needs its own fid.
        sql.append(", PRIMARY KEY (").append(PK_COLUMN).append("))");
        DB.execute(ROUTE, sql.toString());
        LOGGER.info("PhysicalTableHandler created table: {}", sql);
    }

    /**
     * Inserts the rows in one batch.
     *
     * @param rows each row's fid, then one value per field in field order
     */
    public void insert(List<Object[]> rows) {
        // The columns and placeholders follow getFields() order. With two fields this gives "fid,
        // field0, field1" and "?, ?, ?", so each row array must hold three values in that order.
        StringBuilder columns = new StringBuilder(PK_COLUMN);
        StringBuilder marks = new StringBuilder("?");
        for (ReportDataStoreFieldBo field : tableBo.getFields()) {
            columns.append(", ").append(field.getFieldName());
            marks.append(", ?");
        }
        String sql = "INSERT INTO " + tableBo.getTableName() + " (" + columns + ") VALUES (" + marks + ")";
        DB.executeBatch(ROUTE, sql, rows);
    }

    /**
     * Drops the table when it exists.
     *
     * @param unused not read
     */
    public void deleteTable(char[] unused) {
        // The existence check makes a repeated call, or a call before createTable, do nothing.
        if (DB.exitsTable(ROUTE, tableBo.getTableName())) {
            DB.execute(ROUTE, "DROP TABLE " + tableBo.getTableName());
            LOGGER.info("PhysicalTableHandler dropped table: {}", tableBo.getTableName());
        }
    }

    private static String columnType(ReportDataStoreFieldBo field) {
        // The switch has no default, so a field whose type is still null throws a
        // NullPointerException here. Every type must be set before createTable.
        return switch (field.getType()) {
            case NVARCHAR -> "NVARCHAR(" + field.getLength() + ")";
            case DECIMAL -> "DECIMAL(23,10)";
            case DATETIME -> "DATETIME";
        };
    }
}

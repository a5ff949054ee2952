package kd.hr.hrptmc.business.anobj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.datastore.physicaltable.PhysicalTableHandler;
import kd.hr.hrptmc.business.datastore.physicaltable.model.AnObjFileSourceDataStoreTableBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreFieldBo;
import kd.hr.hrptmc.business.datastore.physicaltable.model.ReportDataStoreType;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

/**
 * The data extraction of analysis objects: its settings, the job and plan that run it, and the
 * extraction of an object's data into its table.
 */
public class AnObjDataExtractService {

    /**
     * The service holds no state besides constants, so this one instance serves every caller.
     */
    private static final AnObjDataExtractService INSTANCE = new AnObjDataExtractService();

    private static final String ENTITY_EXTRACT_CONFIG = "hrptmc_anobjextractcfg";

    private static final String ENTITY_SCHEDULE_PLAN = "sch_schedule";

    /**
     * The extraction table is this prefix followed by the object's id. For example, object 1001
     * writes to tk_hrptmc_ex_1001. Each object has a single table, and every run rewrites it.
     */
    private static final String TABLE_PREFIX = "tk_hrptmc_ex_";

    /**
     * Every column is text of this length, whatever type the query field has.
     */
    private static final int COLUMN_LENGTH = 255;

    private AnObjDataExtractService() {
    }

    public static AnObjDataExtractService getInstance() {
        return INSTANCE;
    }

    /**
     * The analysis object's extraction settings, or null when it has none.
     *
     * @param anObjId the analysis object's id
     */
    public AnObjExtractConfigBo getAnObjExtractConfig(long anObjId) {
        // Only the first row is read. saveAnObjExtractConfig deletes the object's earlier rows
        // before it saves, so this is the latest settings saved.
        DynamicObject[] configDys = new HRBaseServiceHelper(ENTITY_EXTRACT_CONFIG).query("anobj,config",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        return configDys.length == 0 ? null
                : SerializationUtils.fromJsonString(configDys[0].getString("config"), AnObjExtractConfigBo.class);
    }

    /**
     * Saves the analysis object's extraction settings in place of those saved before.
     */
    public void saveAnObjExtractConfig(AnObjExtractConfigBo config) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_EXTRACT_CONFIG);
        // Deleting first keeps one settings row per object.
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", config.getAnObjId())});
        DynamicObject configDy = helper.generateEmptyDynamicObject();
        configDy.set("anobj", config.getAnObjId());
        configDy.set("config", SerializationUtils.toJsonString(config));
        helper.saveOne(configDy);
    }

    /**
     * A new job that runs the extraction of the analysis object.
     */
    public JobInfo createScheduleJob(Long anObjId, String anObjName, String anObjNum) {
        JobInfo job = new JobInfo();
        // The job number is "anobj_extract_" followed by the object's number.
        job.setNumber("anobj_extract_" + anObjNum);
        job.setName(anObjName);
        job.setJobType(JobType.BIZ);
        job.setTaskClassname(AnObjDataExtractTask.class.getName());
        Map<String, Object> params = new HashMap<>();
        // The task reads this key back through its text and parses it as a long.
        params.put("anObjId", anObjId);
        job.setParams(params);
        ScheduleService.getInstance().getObjectFactory().getJobDao().create(job);
        return job;
    }

    /**
     * Saves the plan that runs the job on the cron expression, in place of the job's plan before.
     */
    public void saveSchedulePlan(AnObjExtractConfigBo config, JobInfo job, String cycle, String cronExpr,
            String anObjName, String anObjNum) {
        // The job's earlier plans are removed first, so the job runs only on the cron expression
        // given here.
        deleteSchedulePlan(job.getId());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_SCHEDULE_PLAN);
        DynamicObject planDy = helper.generateEmptyDynamicObject();
        // The plan number is the job number plus "_" and the cycle.
        planDy.set("number", "anobj_extract_" + anObjNum + "_" + cycle);
        planDy.set("name", anObjName);
        planDy.set("job", job.getId());
        planDy.set("cronexpression", cronExpr);
        // A plan is saved even when extraction is switched off. It then has status "0"; when
        // extraction is on, it has "1".
        planDy.set("status", config.isOpenExtract() ? "1" : "0");
        helper.saveOne(planDy);
    }

    /**
     * Deletes the plan of the job.
     */
    public void deleteSchedulePlan(String jobId) {
        new HRBaseServiceHelper(ENTITY_SCHEDULE_PLAN).deleteByFilter(new QFilter[]{new QFilter("job", "=", jobId)});
    }

    /**
     * Extracts the analysis object's data into its table (made anew): one column per query field,
     * one row per row of the object's query (its entities joined by their relations, its data
     * filter met).
     *
     * @return the name of the table
     */
    public String extractData(long anObjId) {
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        List<QueryFieldBo> queryFields = anObjService.queryAndAssembleQueryFields(anObjId);
        List<Map<String, Object>> rows = HRComplexObjQueryService.queryRows(anObjService.getComplexObjContext(anObjId), null);
        AnObjFileSourceDataStoreTableBo tableBo = new AnObjFileSourceDataStoreTableBo();
        tableBo.setTableName(TABLE_PREFIX + anObjId);
        List<ReportDataStoreFieldBo> columns = new ArrayList<>();
        for (int i = 0; i < queryFields.size(); i++) {
            ReportDataStoreFieldBo column = new ReportDataStoreFieldBo();
            // Columns are named by position (field0, field1, ...), so a value's column follows the
            // field's index in queryFields. The alias serves only as the display name.
            column.setFieldName("field" + i);
            column.setFieldDisplayName(queryFields.get(i).getFieldAlias());
            column.setType(ReportDataStoreType.NVARCHAR);
            column.setLength(COLUMN_LENGTH);
            column.setAllowNull(true);
            columns.add(column);
        }
        tableBo.setFields(columns);
        PhysicalTableHandler tableHandler = new PhysicalTableHandler(tableBo);
        // The table is dropped and created again on every run. Its columns therefore follow the
        // current query fields, and earlier rows are gone.
        tableHandler.deleteTable(null);
        tableHandler.createTable();
        List<Object[]> values = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            // Slot 0 holds a newly generated id for the row, and query field i goes to slot i + 1.
            Object[] value = new Object[queryFields.size() + 1];
            value[0] = ID.genLongId();
            for (int i = 0; i < queryFields.size(); i++) {
                // The row map is keyed by field alias. A field missing from the row is stored as
                // null.
                Object fieldValue = row.get(queryFields.get(i).getFieldAlias());
                // a date as text that orders as the date does, so the table's query can compare it
                value[i + 1] = fieldValue instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fieldValue)
                        : fieldValue == null ? null : fieldValue.toString();
            }
            values.add(value);
        }
        // With no rows, the table was still created empty above.
        tableHandler.insert(values);
        return tableBo.getTableName();
    }
}

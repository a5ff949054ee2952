/*
 * Drives the parameter form for one report, whose id arrives as the "report" custom show
 * parameter. Before binding, the form shows the extraction schedule panel only when extraction is
 * enabled both globally and in the app parameters, and it locks the query-scheme switch when the
 * report has more than one work report. After binding, it fills the help labels and reapplies the
 * scheme value. Turning data extraction on is checked against the report's analysis object, and a
 * successful save with extraction on dispatches an immediate extraction job.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;
import kd.hr.hrptmc.common.util.HRReportParamUtils;

public class ReportParamConfigPlugin extends HRDataBaseEdit {

    /**
     * Key of the panel holding the extraction schedule settings; setVisible shows or hides it as a
     * whole.
     */
    private static final String SCHEDULE_FLEX = "flexpanelap5";

    /**
     * Runs for a new record. The "report" custom parameter must be present and hold a long, since
     * it is cast and unboxed directly, and it is bound to the model before setSchemeValue checks
     * the same id.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        long reportId = (long) this.getView().getFormShowParameter().getCustomParam("report");
        this.getModel().setValue("report", reportId);
        setSchemeValue(reportId);
    }

    /**
     * Fills each help label with its localized text, then recomputes the scheme switch from the
     * report id.
     */
    @Override
    public void afterBindData(EventObject e) {
        Label label = this.getControl("textfield");
        label.setText(ResManager.loadKDString("该参数可以启用字段排序的二次排序逻辑。打开该参数，在参照指定字段排序之后，将对每个主排序分组内的数据再进行组内排序，避免同一主排序层级内的数据随机排列。",
                "ReportParamConfigPlugin_0", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield1");
        label.setText(ResManager.loadKDString("关闭该参数后，发布后的报表查看页面将无法使用高级查询方案。",
                "ReportParamConfigPlugin_1", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield11");
        label.setText(ResManager.loadKDString("AlgoX方案：AlgoX 是金蝶云苍穹的分布式计算框架，可用于处理海量数据计算场景，它的流式取数计算在处理大数据量时表现优异。各种场景都可以使用Algox完成报表取数计算，但是在数据量小的情况下KSQL方案性能优于AlgoX。",
                "ReportParamConfigPlugin_2", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield111");
        label.setText(ResManager.loadKDString("KSQL方案：使用KSQL语句查询数据，结合Algo引擎进行报表数据运算。前提条件是实体关联在物理部署上不跨库。适用于小数据量的数据查询和计算。",
                "ReportParamConfigPlugin_3", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield112");
        label.setText(ResManager.loadKDString("该参数代表过滤条件所使用的维度值在维度表中的数量的优化阈值，如果过滤条件所使用的维度值在维度表中的数量大于该阈值，就会进行维度优化（数据库中的维度值越大，大概率代表该维度的区分度高，优化效率好），调整该阈值会影响是否进行维度过滤条件优化。",
                "ReportParamConfigPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield113");
        label.setText(ResManager.loadKDString("当单表数量少于该阈值时，将自动将全表数据转换为过滤条件，以优化转换为其他实体的过滤条件。",
                "ReportParamConfigPlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield1121");
        label.setText(ResManager.loadKDString("在计算总计时，如果加载到内存中的数据量太大，可能会导致系统 OOM（内存溢出）。因此，当系统中的数据量超过该参数值的两倍时，计算总计将按照此参数值进行分批计算。需要注意的是，参数值不能大于50W，否则该参数值将失去意义。",
                "ReportParamConfigPlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield1131");
        label.setText(ResManager.loadKDString("汇总表汇总计算时，若维度离散度低，分页查询也会加载大量数据到内存中进行聚合计算。因此，数据量超过“汇总计算分批阈值”参数值时，将进行分批计算，以控制每批查询的数据量。该参数用于控制每批查询的数据量。",
                "ReportParamConfigPlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield11211");
        label.setText(ResManager.loadKDString("汇总表汇总计算时，若维度离散度低，分页查询也会将大量数据加载到内存中进行聚合计算。可通过该参数控制数据量，超过参数值时进行分批计算，以减少内存负载。",
                "ReportParamConfigPlugin_8", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield11311");
        label.setText(ResManager.loadKDString("当关联表数量过多时，会导致不走索引。该优化会将一次多表查询拆分成多次六表查询（拆分表数可变），从而提高性能。请注意，我们不支持一对多的情况，以免造成数据错误。",
                "ReportParamConfigPlugin_9", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield113111");
        label.setText(ResManager.loadKDString("打开该参数，系统会自动检查用户查询的内容（包含行列字段、排序字段、过滤字段等），只保留和查询相关的实体，过滤掉不相关的实体，从而提升查询性能。",
                "ReportParamConfigPlugin_10", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield114");
        label.setText(ResManager.loadKDString("打开该参数，报表预览页面和报表发布页面的查询会使用缓存，第一次查询会查多个批次的数据存入缓存中，翻页时如果缓存中有数据则从缓存中取数，速度更快。报表筛选条件发生变化或页面关闭时缓存自动清空。",
                "ReportParamConfigPlugin_11", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield11212");
        label.setText(ResManager.loadKDString("每次查询存入缓存的批次数，默认是5个批次，如果1个批次是200条数据，则缓存中存1000条数据。",
                "ReportParamConfigPlugin_12", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield11312");
        label.setText(ResManager.loadKDString("开启缓存并且报表为汇总表时，每个缓存批次最多可存储5000条数据。",
                "ReportParamConfigPlugin_13", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield112111");
        label.setText(ResManager.loadKDString("开启缓存后，报表为明细表时，每个缓存批次最多可存储5000条数据。",
                "ReportParamConfigPlugin_14", "hrmp-hrptmc-formplugin", new Object[0]));
        label = this.getControl("textfield113112");
        label.setText(ResManager.loadKDString("页面未关闭，报表数据缓存的过期时间为“立即清除”。",
                "ReportParamConfigPlugin_15", "hrmp-hrptmc-formplugin", new Object[0]));

        label = this.getControl("textfield12");
        label.setText(ResManager.loadKDString("启用后，系统将按照所配置的调度周期，定时将报表所引用的业务数据抽取后落地存储，用户查询报表时，不再实时查询业务数据，而是查询落地存储的数据。启用后，查询方案配置、通用查询优化参数配置、翻页缓存配置将失效。",
                "ReportParamConfigPlugin_17", "hrmp-hrptmc-formplugin", new Object[0]));

        label = this.getControl("textfield121");
        label.setText(ResManager.loadKDString("保存配置后，系统将立即执行一次数据抽取。",
                "ReportParamConfigPlugin_19", "hrmp-hrptmc-formplugin", new Object[0]));

        // setSchemeValue may change "enablescheme" after the data is loaded, so the dirty flag is
        // cleared afterwards. Otherwise, merely opening a report with several work reports would
        // count as an unsaved edit.
        long reportId = (long) this.getView().getFormShowParameter().getCustomParam("report");
        setSchemeValue(reportId);
        this.getModel().setDataChanged(false);
    }

    /**
     * Visibility and locking are set before binding, so the form first appears in its final state.
     * setLock reads the "report" field, so the model must already hold it at this point.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setVisible();
        setLock();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only turning "enableextract" on is checked; turning it off needs no check. changeSet[0]
        // is read because the field holds a single value.
        if ("enableextract".equals(name)) {
            boolean isOpen = (Boolean) changeSet[0].getNewValue();
            if (isOpen) {
                DynamicObject value = (DynamicObject) this.getModel().getValue("report");
                long anoId = value.getLong("anobjid.id");
                boolean virtualEntityAnObj = AnalyseObjectService.getInstance().isVirtualEntityAnObj(anoId);
                if (virtualEntityAnObj) {
                    // After the tip, the field is reset to false. That change re-enters
                    // propertyChanged with a false value, which skips every check, so it does not
                    // loop.
                    this.getView().showTipNotification(ResManager.loadKDString("文件数据源和虚拟实体不支持数据抽取。", "ReportParamConfigPlugin_18",
                            "hrmp-hrptmc-formplugin"));
                    // 文件实体或虚拟实体不支持数据抽取
                    this.getModel().setValue("enableextract", false);
                    return;
                }

                // 获取分析对象已有的数据抽取配置
                AnObjDataExtractService anObjDataExtractService = AnObjDataExtractService.getInstance();
                AnObjExtractConfigBo anObjExtractConfig =
                    anObjDataExtractService.getAnObjExtractConfig(anoId);
                // An existing open extraction configuration on the same analysis object only
                // triggers a warning: the switch stays on and the user may still save.
                if (anObjExtractConfig != null && anObjExtractConfig.isOpenExtract()) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前报表引用的分析对象已配置数据抽取任务，重复配置可能造成资源浪费。",
                            "ReportParamConfigPlugin_16", "hrmp-hrptmc-formplugin"));

                }
            }
        }
    }

    /**
     * Saving the parameters with data extraction on schedules the extraction of the report's
     * analysis object and runs it at once, as the form says; the finished run marks the report's
     * schedule (schedulestatus "2"), from when its queries read the extracted data.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a save with extraction enabled continues; Boolean.TRUE.equals treats a null field
        // value as off.
        if (!"save".equals(args.getOperateKey()) || !Boolean.TRUE.equals(this.getModel().getValue("enableextract"))) {
            return;
        }
        // A missing or failed operation result stops here, so no job is dispatched for parameters
        // that were not stored.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        DynamicObject report = (DynamicObject) this.getModel().getValue("report");
        DynamicObject anObj = report.getDynamicObject("anobjid");
        // The job is built from the analysis object's id, name and number rather than the
        // report's. The report id is added as an extra job parameter, so the run carries which
        // report triggered it.
        JobInfo job = AnObjDataExtractService.getInstance().createScheduleJob(anObj.getLong("id"), anObj.getString("name"),
                anObj.getString("number"));
        job.getParams().put("reportId", report.getLong("id"));
        // The REALTIME type followed by dispatch runs the job at once, which matches the label
        // stating that one extraction follows each save.
        job.setJobType(JobType.REALTIME);
        JobClient.dispatch(job);
    }

    /**
     * Example: with the global switch on and app parameter "openextract" true, the panel is
     * visible. With the global switch on but "openextract" missing or false, it is hidden, since
     * Boolean.TRUE.equals maps null to false. With the global switch off, it is hidden without
     * loading app parameters.
     */
    private void setVisible() {
        if (HRReportParamUtils.enableHRReportExtract()) {
            // App parameters are read from the cache for the current request's organization.
            Map<String, Object> sysConfigMap = SystemParamServiceHelper.loadAppParameterFromCache(
                    new AppParam("2VKJ94YEM7AU", RequestContext.get().getOrgId()));
            Boolean openExtract = (Boolean) sysConfigMap.get("openextract");
            this.getView().setVisible(Boolean.TRUE.equals(openExtract), SCHEDULE_FLEX);
        } else {
            this.getView().setVisible(Boolean.FALSE, SCHEDULE_FLEX);
        }
    }

    /**
     * Disables "enablescheme" when the report has two or more work reports; with zero or one, the
     * switch stays editable. setSchemeValue forces the value off under the same condition, so once
     * binding finishes a locked switch shows false.
     */
    private void setLock() {
        DynamicObject value = (DynamicObject) this.getModel().getValue("report");
        DynamicObject[] workRpt = ReportManageService.getWorkRpt(value.getLong("id"));
        if (workRpt.length > 1) {
            this.getView().setEnable(Boolean.FALSE, "enablescheme");
        }
    }

    /**
     * Example: if getWorkRpt returns two entries, "enablescheme" is set to false; with one entry
     * or none, the stored value is kept. This runs both for new data and after binding, so loaded
     * records are corrected as well.
     */
    private void setSchemeValue(long reportId) {
        DynamicObject[] workRpt = ReportManageService.getWorkRpt(reportId);
        if (workRpt.length > 1) {
            this.getModel().setValue("enablescheme", Boolean.FALSE);
        }
    }

}

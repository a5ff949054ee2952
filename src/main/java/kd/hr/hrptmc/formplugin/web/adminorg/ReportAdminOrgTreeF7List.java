/*
 * Backs the administrative-organization tree picker opened from analysis reports. It installs a
 * processor that puts no restriction on the structure project and reports every organization as
 * authorized, so the rows are narrowed in setFilter instead. setFilter does this either by the
 * user's field permission on one report or by a serialized filter map the caller passes in, chosen
 * by the selected structure project. On its first bind only, guarded by a page-cache flag,
 * beforeBindData presets the structure project from a custom parameter, replays the change on the
 * processor and rebuilds the tree. A later change of structure project clears the list selection.
 * Each hook logs and swallows its own exceptions so the picker still opens.
 */
package kd.hr.hrptmc.formplugin.web.adminorg;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.formplugin.web.adminorg.AdminOrgPermTreeListF7Plugin;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.RptPermService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.adminorg.processor.ReportAdminOrgF7Processor;

/**
 * 用于承载 分析报表用行政组织F7
 */
public class ReportAdminOrgTreeF7List extends AdminOrgPermTreeListF7Plugin implements ReportManageConstants.AdminOrgPermF7Constants {
    private static final Log LOGGER = LogFactory.getLog(ReportAdminOrgTreeF7List.class);
    private static final String  FIELD_STRUCT_PROJECT = "structproject";
    /**
     * Page-cache key whose value "true" records that the preset structure project has been
     * applied, so later binds skip that step.
     */
    private static final String CACHE_KEY_IS_NOT_INIT = "CACHE_KEY_IS_NOT_INIT";

    /**
     * Makes the report processor the structure-project capability that beforeBindData later
     * reaches through getStructProjectCapable.
     */
    public ReportAdminOrgTreeF7List() {
        setStructProjectCapable(new ReportAdminOrgF7Processor());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        try {
            // The parent's filters go in first and any report filter below is appended to the same
            // list.
            super.setFilter(setFilterEvent);
            // 无需校验权限
            Object notReportCheckPerm = this.getView().getFormShowParameter().getCustomParam("notReportCheckPerm");
            // Boolean.parseBoolean is true only for "true" in any letter case, so values such as
            // "1" or "yes" still get the report filter.
            if (notReportCheckPerm != null && Boolean.parseBoolean(String.valueOf(notReportCheckPerm))) {
                LOGGER.info("setFilter_notReportCheckPerm");
                return;
            }

            long userId = RequestContext.get().getCurrUserId();
            Object adminOrgFieldId = this.getView().getFormShowParameter().getCustomParam("adminOrgFieldId");
            Object reportId = this.getView().getFormShowParameter().getCustomParam("reportId");
            // The selected structure project chooses which permission scope is queried and which
            // entry of the filter map is used.
            DynamicObject structDy = this.getModel().getDataEntity().getDynamicObject(FIELD_STRUCT_PROJECT);
            long structProjectId = 1010L; // 如果没有选择架构，则使用默认架构
            if (structDy != null) {
                structProjectId = structDy.getLong("id");
            }
            LOGGER.info("setFilter_getReportCenterF7QFilter userId: {}, reportId: {}, adminOrgFieldId: {}, structProjectId: {}",
                    userId, reportId, adminOrgFieldId, structProjectId);

            String subscribeOrShareAdminOrgF7PermQFilters = (String) this.getView().getFormShowParameter().getCustomParam("subscribeOrShareAdminOrgF7PermQFilters");
            // The per-report permission is used only when both ids are given and the user is not a
            // super user; a super user, or a caller without both ids, falls through to the filter
            // map if one was passed.
            if (adminOrgFieldId != null && reportId != null && !PermissionServiceHelper.isSuperUser(userId)) {
                // 配置并且不是超级管理员，则需要根据用户、分析报表id和行政组织字段权限来查询
                QFilter qFilter = RptPermService.getQueryFieldPerm(userId, Long.parseLong(String.valueOf(reportId)), Long.parseLong(String.valueOf(adminOrgFieldId)), structProjectId);
                LOGGER.info("setFilter_getReportCenterF7QFilter_qFilter={}", qFilter);
                // A null permission filter adds nothing.
                if (qFilter != null) {
                    setFilterEvent.getQFilters().add(qFilter);
                }
            } else if (HRStringUtils.isNotEmpty(subscribeOrShareAdminOrgF7PermQFilters)) {
                // The map is keyed by the structure project id as a string, e.g. id 42 reads key
                // "42"; a missing or empty entry adds no filter.
                Map adminOrgMap = SerializationUtils.fromJsonString(subscribeOrShareAdminOrgF7PermQFilters, Map.class);
                String qFilterStr = (String) adminOrgMap.get(String.valueOf(structProjectId));
                if(HRStringUtils.isNotEmpty(qFilterStr)){
                    QFilter qFilter = QFilter.fromSerializedString(qFilterStr);
                    // A stored filter on "id" is re-pointed to "boid" before use; filters on any
                    // other property are added unchanged.
                    if (HRStringUtils.equals("id", qFilter.getProperty())) {
                        qFilter.__setProperty("boid");
                    }
                    setFilterEvent.getQFilters().add(qFilter);
                }
            }
        } catch (Exception exception) {
            // Filters added before a failure stay in the event, so the list loads with whatever
            // was applied so far.
            LOGGER.error("setFilter_error_", exception);
        }
    }

    /**
     * Every organization counts as authorized here, leaving the report-specific narrowing to
     * setFilter.
     */
    protected AuthorizedOrgResultWithSub getPermOrgResultWithSub() {
        // 返回所有组织
        return AuthorizedOrgResultWithSub.allOrg();
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        try {
            super.beforeBindData(eventObject);
            Object structId = this.getView().getFormShowParameter().getCustomParam("currentAdminOrgStruct");
            String isNotInit = this.getView().getPageCache().get(CACHE_KEY_IS_NOT_INIT);

            LOGGER.info("setFilter_beforeBindData_structId_{},isNotInit_{}",structId, isNotInit);
            // 缓存id不为空且为true的不走初始化逻辑
            if((HRStringUtils.isEmpty(isNotInit) || !Boolean.parseBoolean(isNotInit))
                    && structId != null && HRStringUtils.isNotEmpty(structId.toString())){

                // The old and new values are read around setValue to build the synthetic change
                // record below.
                Object oldStructObj = getModel().getValue(FIELD_STRUCT_PROJECT);
                // A non-numeric structure id throws here and is logged by the catch, leaving the
                // form as bound by the parent.
                getModel().setValue(FIELD_STRUCT_PROJECT, Long.parseLong(String.valueOf(structId)));
                Object newStructObj = getModel().getValue(FIELD_STRUCT_PROJECT);

                this.getView().getPageCache().put(CACHE_KEY_IS_NOT_INIT, "true");

                // 要先清除缓存再reBuildNode
                TreeTemplateHelper.removeRootAndStructLongNumberCache(getPageCache());

                // 主动调用一下属性值变更监听的逻辑
                IDataEntityProperty property = getModel().getProperty(FIELD_STRUCT_PROJECT);
                // A change for row 0 of the header entity is handed straight to the processor so
                // it reacts as if the user had picked the structure project.
                ChangeData[] changeData = new ChangeData[]{new ChangeData(0, getModel().getDataEntity(), oldStructObj, newStructObj)};
                PropertyChangedArgs changedArgs = new PropertyChangedArgs(property, changeData);
                getStructProjectCapable().propertyChanged(changedArgs);

                // The tree is rebuilt after the cache is cleared and the processor has run, then
                // the view is refreshed to show it.
                rebuildTreeNode();
                this.getView().updateView();
            }
        }catch (Exception exception){
            LOGGER.error("beforeBindData_error_", exception);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        try {
            super.propertyChanged(changedArgs);
            IDataEntityProperty property = changedArgs.getProperty();
            if (FIELD_STRUCT_PROJECT.equals(property.getName())) {
                BillList billList = (BillList) this.getControl("billlistap");
                // Clearing the selection keeps no row chosen under the previous structure project
                // selected in the new tree.
                billList.clearSelection();
            }
        }catch (Exception exception){
            LOGGER.error("propertyChanged_error_",exception);
        }

    }
}

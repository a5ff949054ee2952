/*
 * Prepares a report configuration for saving as a copy by resetting ids in place. It sets the
 * report id to 0, clears the ids of the report's own calculated fields, and gives each work report
 * a freshly generated id. In each work report it then clears field references in subtotals, header
 * merges, row/column transpositions, rows and columns, and clears the ids of the display scheme,
 * jump configurations and jump rule entries. A field id is cleared only when it points to one of
 * the report's calculated fields, while row-field ids are always cleared.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.id.ID;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

public class ReportCopyUtils {
    /**
     * 清空id
     * 
     * @param reportManageConfigInfo
     */
    public static void clearId(ReportManageConfigInfo reportManageConfigInfo) {
        reportManageConfigInfo.setId(0L);
        // The calculated-field ids are collected before clearRptCalFields sets them to null;
        // collected afterwards, the list would hold only nulls and no field reference would match.
        List<String> rptCalFieldIds = reportManageConfigInfo.getAssignObj().getReportCalFields().stream()
            .map(CalculateFieldBo::getId).collect(Collectors.toList());

        clearRptCalFields(reportManageConfigInfo.getAssignObj().getReportCalFields(), rptCalFieldIds);

        // One new id is generated per work report and assigned by index, as a string.
        long[] workRptIds = ID.genLongIds(reportManageConfigInfo.getWorkRpt().size());
        for (int i = 0; i < reportManageConfigInfo.getWorkRpt().size(); i++) {
            WorkRptInfo workRptInfo = reportManageConfigInfo.getWorkRpt().get(i);
            workRptInfo.setWorkRptId(String.valueOf(workRptIds[i]));
            ReportConfigInfo reportConfigInfo = workRptInfo.getReportConfig();
            // Each block below checks for a null or empty collection first, so missing sections
            // are skipped.
            if (null != reportConfigInfo.getSubtotal() && // 汇总字段
                !CollectionUtils.isEmpty(reportConfigInfo.getSubtotal().getFields())) {
                reportConfigInfo.getSubtotal().getFields()
                    .forEach(fieldInfo -> clearFieldInfoId(fieldInfo, rptCalFieldIds));
            }
            if (null != reportConfigInfo.getHeaderMerge()) {
                if (!CollectionUtils.isEmpty(reportConfigInfo.getHeaderMerge().getRefFields())) {
                    clearRowFieldId(reportConfigInfo.getHeaderMerge().getRefFields(), rptCalFieldIds);
                }
                if (!CollectionUtils.isEmpty(reportConfigInfo.getHeaderMerge().getHeaders())) {
                    clearRowFieldId(reportConfigInfo.getHeaderMerge().getHeaders(), rptCalFieldIds);
                }
            }
            if (null != reportConfigInfo.getRowColTransposition()) {
                if (!CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getRefFields())) {
                    clearRowFieldId(reportConfigInfo.getRowColTransposition().getRefFields(), rptCalFieldIds);
                }
                if (!CollectionUtils.isEmpty(reportConfigInfo.getRowColTransposition().getHeaders())) {
                    clearRowFieldId(reportConfigInfo.getRowColTransposition().getHeaders(), rptCalFieldIds);
                }
            }
            if (null != reportConfigInfo.getDisplaySchemeInfo()) { // 展示方案
                reportConfigInfo.getDisplaySchemeInfo().setId(null);
            }
            if (!CollectionUtils.isEmpty(reportConfigInfo.getReportJumpConfigList())) { // 跳转方案
                reportConfigInfo.getReportJumpConfigList().forEach(reportJumpConfigBo -> {
                    reportJumpConfigBo.setId(null);
                    reportJumpConfigBo.setReportId(null);
                    if (!CollectionUtils.isEmpty(reportJumpConfigBo.getJumpRuleEntry())) {
                        reportJumpConfigBo.getJumpRuleEntry().forEach(reportJumpRuleEntryBo -> {
                            reportJumpRuleEntryBo.setId(null);
                        });
                    }
                });
            }
            if (!CollectionUtils.isEmpty(workRptInfo.getRows())) { // 行
                clearRowFieldId(workRptInfo.getRows(), rptCalFieldIds);
            }
            if (!CollectionUtils.isEmpty(workRptInfo.getColumns())) { // 列
                workRptInfo.getColumns().forEach(fieldInfo -> clearFieldInfoId(fieldInfo, rptCalFieldIds));
            }
        }
    }

    /**
     * Only fields whose id belongs to the report's own set are cleared, together with their report
     * id; the fields they reference are visited only through such a field and cleared under the
     * same test.
     */
    private static void clearRptCalFields(List<CalculateFieldBo> refCalculateFields,
        List<String> rptCalFieldIds) {
        for (CalculateFieldBo bo : refCalculateFields) {
            if (rptCalFieldIds.contains(bo.getId())) {
                bo.setId(null);
                bo.setReportId(null);
                if (!CollectionUtils.isEmpty(bo.getRefCalculateFields())){
                    clearRptCalFields(bo.getRefCalculateFields(), rptCalFieldIds);
                }
            }
        }
    }

    /**
     * For each row field, the group field and every nested child field are passed to
     * clearFieldInfoId.
     */
    private static void clearRowFieldId(List<RowFieldInfo> rowFieldInfos, List<String> rptCalFieldIds) {
        rowFieldInfos.forEach(rowFieldInfo -> {
            clearFieldInfoId(rowFieldInfo.getGroupName(), rptCalFieldIds);
            if (!CollectionUtils.isEmpty(rowFieldInfo._getChildFields())) {
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(),
                    fieldInfo -> clearFieldInfoId(fieldInfo, rptCalFieldIds));
            }
        });
    }

    /**
     * A field id is cleared only when it refers to one of the report's calculated fields; ids of
     * other source fields are kept, and the row-field id is cleared in every case.
     */
    private static void clearFieldInfoId(FieldInfo fieldInfo, List<String> rptCalFieldIds) {
        if (rptCalFieldIds.contains(fieldInfo.getFieldId())) {
            fieldInfo.setFieldId(null);
        }
        fieldInfo.setRowFieldId(null);
    }
}

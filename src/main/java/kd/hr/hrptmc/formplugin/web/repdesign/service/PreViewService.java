/*
 * Loads and checks the state of a report preview page. getReportManageConfigInfo chooses where the
 * report configuration comes from using the form's custom parameters: a serialized config for
 * previews, a stored report by id for jump views, or otherwise the stored report for the form id.
 * It then sets which work sheet is shown from the cached current work sheet id.
 * validateIsMustAndShowMessage checks each mandatory filter against either the page cache or the
 * data model, depending on filter type, and joins the names of unfilled filters into one message.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManageUtil;

public class PreViewService extends ReportService {

    /**
     * Model of the hosting form; filter values other than enum tree and date filters are read from
     * it by field alias.
     */
    protected final IDataModel dataModel;

    private static final Log LOGGER = LogFactory.getLog(PreViewService.class);

    public PreViewService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService);
        this.dataModel = dataModel;
    }

    /**
     * Only the exact string true counts, so a missing parameter or any other value means not a
     * preview.
     */
    protected boolean isReportPreview(FormShowParameter formShowParameter) {
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_preview"));
    }

    protected boolean isReportJumpView(FormShowParameter formShowParameter) {
        return "true".equals(formShowParameter.getCustomParam("mark_is_report_jump_view"));
    }

    /**
     * Returns null when every mandatory filter has a value, otherwise the localized filter names
     * joined by 、. For example, unfilled filters A and B first build A、B、 and the trailing
     * separator is cut to give A、B.
     */
    protected String validateIsMustAndShowMessage(List<FilterBo> cast) {
        List<String> operateErrorInfoList = validateIsMust(cast);
        if (operateErrorInfoList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String operateErrorInfo : operateErrorInfoList) {
                sb.append(operateErrorInfo).append("、");
            }
            sb.delete(sb.lastIndexOf("、"), sb.length());
            return sb.toString();
        }
        return null;
    }

    private List<String> validateIsMust(List<FilterBo> cast) {
        List<String> operateErrorInfoList = new ArrayList<>();
        for (FilterBo filterBo : cast) {
            //树形枚举和日期另外处理
            if (HRStringUtils.equals(FilterType.BASE_DATA_ENUM.getValue(), filterBo.getFilterType())) {
                // Enum tree filters keep their selected ids in the page cache as a JSON list under
                // the field alias plus _selectF7, not in the model.
                String selectF7 = getPageCache(filterBo.getFieldAlias() + "_selectF7");
                if (filterBo.getMustInput()) {
                    if (HRStringUtils.isEmpty(selectF7)) {
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                        continue;
                    }
                    List<String> ids = SerializationUtils.fromJsonStringToList(selectF7, String.class);
                    // Empty and null entries are dropped before counting, so a stored list holding
                    // only blanks still counts as unfilled.
                    ids.remove("");
                    ids.remove(null);
                    if (ids.size() == 0) {
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                    }
                }
                // Enum tree filters that are not mandatory are skipped without any check.
                continue;
            } else if (filterBo.getFilterType().equals("date")) {
                mustDate(operateErrorInfoList, filterBo);
                continue;
            }
            Object value = dataModel.getValue(filterBo.getFieldAlias());
            if (filterBo.getMustInput()) {//如果该过滤项是必填
                /*
                 * 1.数字的情况为null或空
                 * 2.字符串的情况为null或空串
                 * 3.前面都不是，只要判断value不为空
                 * 4.枚举类型时，value不为空，也要判断所含id不存在空字符串
                 */
                //判断数值类型
                if (filterBo.getFilterType().equals(FilterType.NUMBER.getValue())) {
                    // Number filters using the between operator need both bounds; when both are
                    // present the filter passes and the later checks are skipped.
                    String opt = (String) dataModel.getValue(filterBo.getFieldAlias() + "_" + "opt");
                    if (opt.equals("between")) {
                        Object startNumber = dataModel.getValue(filterBo.getFieldAlias() + "_" + "beginnumber");
                        Object endNumber = dataModel.getValue(filterBo.getFieldAlias() + "_" + "endnumber");
                        if (!StringUtils.isBlank(startNumber) && !StringUtils.isBlank(endNumber)) {
                            continue;
                        }
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                    }
                }
                // String filters fail only on empty text, while every other type fails on a blank
                // value.
                if (filterBo.getFilterType().equals(FilterType.STRING.getValue()) && StringUtils.isEmpty((String) value)) {
                    operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                } else if (!filterBo.getFilterType().equals(FilterType.STRING.getValue()) && StringUtils.isBlank(value)) {
                    operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                } else if (filterBo.getFilterType().equals(FilterType.ENUM.getValue())) {
                    // Enum values arrive as one comma-joined id string. It is split on commas and
                    // one empty part is removed; if nothing is left the filter counts as unfilled.
                    String[] split = ((String) value).split(",");
                    List<String> list = new ArrayList<>(Arrays.asList(split));
                    list.remove("");
                    if (list.size() == 0) {
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                    }
                } else if (value instanceof MulBasedataDynamicObjectCollection) {
                    if (filterBo.getMustInput() && ((MulBasedataDynamicObjectCollection) value).size() == 0) {
                        operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                    }
                }
            }
        }
        return operateErrorInfoList;
    }

    private void mustDate(List<String> operateErrorInfoList, FilterBo filterBo) {
        // For date type 0, the vestdate entry in the page cache is checked, and null or an empty
        // JSON object {} means unfilled. For date type 1, the model value is checked. Other date
        // types are not checked.
        String vestDate = getPageCache(filterBo.getFieldAlias() + "_vestdate");
        if (filterBo.getMustInput()) {
            //判断日期类型的必填：日期类型为0时判断vestdate缓存是否为空
            boolean flag = HRStringUtils.equals(filterBo.getDateType(), "0")
                    && (vestDate == null || HRStringUtils.equals("{}", vestDate));
            if (flag) {
                operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
            } else if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                //日期类型为1时，判断字段值是否为空
                Object value = dataModel.getValue(filterBo.getFieldAlias());
                if (value == null) {
                    operateErrorInfoList.add(filterBo.getFilterAlias().get(RequestContext.get().getLang().name()));
                }
            }
        }
    }

    protected String getCurRptWorkId() {
        // Falls back to 0 when no current work sheet id is cached; below, 0 leaves the sheets'
        // show flags untouched.
        return getPageCache("curRptWorkId", String.class, "0");
    }

    /**
     * 获取分析报表所有配置信息
     *
     * @param formShowParameter 表单显示参数
     * @return 分析报表所有配置信息
     */
    public ReportManageConfigInfo getReportManageConfigInfo(FormShowParameter formShowParameter) {
        ReportManageConfigInfo reportManageConfigInfo = null;
        // In preview mode the whole config comes serialized in the reportManageConfigInfo custom
        // parameter; if that is empty an error is logged and null is returned.
        if (isReportPreview(formShowParameter)) {
            String reportManage = (String) formShowParameter.getCustomParam("reportManageConfigInfo");
            if (StringUtils.isNotEmpty(reportManage)) {
                reportManageConfigInfo = SerializationUtils.fromJsonString(reportManage,
                        ReportManageConfigInfo.class);
            } else {
                LOGGER.error("error in getReportManageConfigInfo, preview fail !");
            }
        } else if (isReportJumpView(formShowParameter)) {
            // The reportId custom parameter must hold a Long, otherwise the cast throws.
            DynamicObject reportManageDy = ReportManageService.getRptManage((Long) formShowParameter.getCustomParam("reportId"));
            if (reportManageDy == null) {
                return null;
            }
            reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
            putPageCache("name", reportManageDy.getString("name"));
        } else {
            DynamicObject reportManageDy = ReportManageService.getRptManage(formShowParameter.getFormId());
            if (reportManageDy == null) {
                return null;
            }
            // 重新进入报表，初始化页面数据
            // 切换历史版本的处理
            reportManageConfigInfo = ReportHisPageService.switchReportConfigHisVersion(reportManageDy, formShowParameter);
            if (reportManageConfigInfo == null) {
                reportManageConfigInfo = ReportManageUtil.getReportManageConfigInfo(reportManageDy);
                putPageCache("name", reportManageDy.getString("name"));
            }
            //线上报表
            reportManageConfigInfo.setPublishQuery(true);
        }
        String curRptWorkId = getCurRptWorkId();
        // With a cached id such as 12, each work sheet's show flag becomes true only for the sheet
        // whose id equals 12, and false for every other sheet.
        if (!"0".equals(curRptWorkId) && null != reportManageConfigInfo) {
            reportManageConfigInfo.getWorkRpt().forEach(info -> info.setShow(curRptWorkId.equals(info.getWorkRptId())));
        }
        return reportManageConfigInfo;
    }

    public String getReportPublishType() {
        // Defaults to appMenu unless the form was opened with a CUSTOM_PARAM_PUBLISH_TYPE
        // parameter, whose value is then used as text.
        String publishType = "appMenu";
        Object CustomPublishType = plugin.getView().getFormShowParameter().getCustomParam("CUSTOM_PARAM_PUBLISH_TYPE");
        if (CustomPublishType != null) {
            publishType = String.valueOf(CustomPublishType);
        }
        return publishType;
    }
}

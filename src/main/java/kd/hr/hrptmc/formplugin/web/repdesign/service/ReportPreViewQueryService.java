/*
 * Handles the custom events raised by a report preview or published report page: lazy loading,
 * pagination, org tree expansion, totals, drilling, jump links, query schemes, base data pickers,
 * picture export and F7 search. Most query paths build a ReportQueryParamInfo from the report
 * configuration, the filter info produced by ReportFilterService and the jump filters. They run it
 * through ReportQueryUtil, store the returned ES paging state with RepQueryCacheService and push
 * the result to the front end through invokeControl. State is shared through the page cache. The
 * first full query caches the configuration, the serialized where and on filters and the admin org
 * summary, so later lazy-load, total and tree-node events can rebuild the same filters without
 * rereading the filter form. Drilling and pagination settings are kept under their own cache keys.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.center.utils.ReportCenterAdminOrgFilterUtil;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.exception.ReportQueryBizException;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repdesign.ReportPreViewService;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RptFilterInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.HideLoadingCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.InitCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgLazyLoadInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptDrawOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptLazyLoadCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptPaginationInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptShowChildNodeInfo;
import kd.hr.hrptmc.business.repdesign.opt.WorkRptOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterValueDelBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.QuerySchemeBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.IDStringUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQuerySchemeUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 报表查询服务类
 */
@SuppressWarnings("unchecked")
public class ReportPreViewQueryService extends PreViewService implements ReportManageConstants, FilterConstants {
    /**
     * Model field whose value, when an admin org filter with org level is present, becomes the
     * summary level for tree child queries.
     */
    private static final String LAST_LEVEL = "lastlevel";
    /**
     * Key of the filter panel container, made visible again after a filter value is cleared.
     */
    private final static String FILTER_AP = "flexpanelap";
    private static final String AP_EXPORT = "export";
    private static final String AP_REFRESH = "refresh";
    private static final String AP_CLOSE = "close";
    /**
     * Page cache key for the JSON of the report configuration, written on each first-page query.
     */
    private static final String CACHE_REPORTCFG = "reportManageConfigInfo";
    /**
     * Page cache key for the JSON list of where filters, serialized before jump filters are added.
     */
    private static final String CACHE_WHERE_QFILTER = "whereQFilters";
    private static final String CACHE_ON_QFILTER = "onQFilters";
    /**
     * Page cache key for the admin org summary, read back when tree children, more rows or totals
     * are loaded.
     */
    private static final String CACHE_ADMINORG = "adminOrgSummaryInfo";
    /**
     * Page cache key for the drilling parameters sent by the front end; removed when a fresh query
     * runs without drilling.
     */
    private static final String CACHE_KEY_DRILLING = "drilling";
    private static final String CACHE_IS_QUERY_SCHEME = "isOrinalQuerySchem";
    private static final String CACHE_QUERY_SCHEME_VALUE = "querySchemValue";
    /**
     * Prefix of the close callback action id for base data pickers; the picker index is appended
     * after a dot.
     */
    private static final String CALLBACK_BASEDATA = "callback_basedata";
    /**
     * Custom parameter of the form holding a JSON list of FilterBo, read when clearing values,
     * expanding tree nodes and checking required filters.
     */
    public static final String FILTER_DATA = "filterdata";
    /**
     * Builds the current filter info from the form and reads the cached filters; it shares this
     * service's plugin, cache service and data model.
     */
    private final ReportFilterService rptFilterService;

    public ReportPreViewQueryService(AbstractFormPlugin plugin, ReportCacheService rptCacheService, IDataModel dataModel) {
        super(plugin, rptCacheService, dataModel);
        // Created with the same plugin, cache service and model, so both services read and write
        // the same page cache.
        rptFilterService = new ReportFilterService(plugin, rptCacheService, dataModel);
    }

    private static final Log LOGGER = LogFactory.getLog(ReportPreViewQueryService.class);


    /**
     * 处理自定义事件
     *
     * @param event     自定义事件信息
     * @param pageCache 页面缓存
     */
    public void customEvent(CustomEventArgs event, IPageCache pageCache) {
        // The outer try ends every failure by hiding the front-end loading indicator. A
        // KDBizException is rethrown so the platform shows it; any other exception is only logged
        // and swallowed.
        try {

            // Read once for all events. Several branches check it for null, but the totals and
            // link branches use it without a check.
            ReportManageConfigInfo reportManageConfigInfo = getReportManageConfigInfo(plugin.getView().getFormShowParameter());

            if ("getMoreData".equals(event.getEventName())) {//点击加载更多
                if (reportManageConfigInfo != null) {
                    // The front end sends the start index of the next block. The query reuses the
                    // filters cached by the last full query, so it returns the same result set
                    // rather than one from the form's current edited values.
                    RptCfgLazyLoadInfo rptCfgLazyLoadInfo = SerializationUtils.fromJsonString(event.getEventArgs(), RptCfgLazyLoadInfo.class);
                    Integer startIndex = rptCfgLazyLoadInfo.getStartIndex();
                    //执行ES查询，加载更多数据
                    ReportInfo reportInfo = getReportInfo4Page(reportManageConfigInfo, startIndex);
                    // Stores the sort values and after keys returned by ES so the next block can
                    // continue from where this one ended.
                    RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
                    //渲染前端，更新数据
                    invokeControl(new RptLazyLoadCallBackInfo(reportInfo));
                }
            } else if ("changePagination".equals(event.getEventName())) {//分页改变
                // Pagination failures are caught here, logged and answered by hiding the loading
                // indicator, so they never reach the outer handler.
                try {
                    String paginationStr = event.getEventArgs();
                    if (reportManageConfigInfo != null && HRStringUtils.isNotEmpty(paginationStr)) {
                        // Cached so a later full query (getReportInfo with only the configuration)
                        // reuses the page size chosen here.
                        putPageCache("paginationInfo", paginationStr);
                        // Defaults apply when paging is switched off in the front end: start 0 and
                        // limit 100.
                        int currentPage = 1;//页码
                        int pageSize = 100;//每页条数
                        RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
                        if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                            currentPage = rptPaginationInfo.getCurrentPage();
                            pageSize = rptPaginationInfo.getPageSize();
                        }
                        // Unlike lazy loading, paging rebuilds the filters from the current form
                        // values, and then adds the jump filters.
                        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo(true);
                        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());//并上跳转参数
                        // Converts the page number to a row offset. For example, page 3 with 20
                        // rows per page gives start (3 - 1) * 20 = 40 and limit 20.
                        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo, rptFilterInfo, (currentPage - 1) * pageSize, pageSize);
                        RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
                        invokeControl(new RptDrawOptCallBackInfo(reportInfo, true));
                    }
                } catch (Exception e) {
                    LOGGER.error("分页操作失败：", e);
                    invokeControl(new HideLoadingCallBackInfo());
                }
            } else if ("getChildNodes".equals(event.getEventName())) {//获取组织树子节点
                if (reportManageConfigInfo != null) {
                    RptShowChildNodeInfo rptShowChildNodeInfo = SerializationUtils.fromJsonString(event.getEventArgs(), RptShowChildNodeInfo.class);
                    //查询数据并展示子节点
                    getTreeNodeChildInfos(reportManageConfigInfo, rptShowChildNodeInfo.getParentId(), rptShowChildNodeInfo.getParentOrgId(), rptShowChildNodeInfo.getCurrentLevel());
                }
            } else if ("queryTotalRow".equals(event.getEventName())) {// 获取报表总行数
                String drillingStr = event.getEventArgs();
                // Drilling parameters sent with the event replace the cached ones; an empty
                // argument keeps whatever drilling is already cached.
                if (StringUtils.isNotEmpty(drillingStr)) {//设置下钻参数
                    putPageCache(CACHE_KEY_DRILLING, drillingStr);
                }
                // The query parameters come from the cached filters plus jump filters with -1 as
                // start and limit, and the answer is tagged with the current work report id.
                ReportInfo reportInfo = ReportQueryUtil.getReportTotalRows(getReportQueryParamInfo4Page(reportManageConfigInfo));
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL_ROW, reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
            } else if ("queryTotal".equals(event.getEventName())) {// 获取报表统计信息
                String drillingStr = event.getEventArgs();
                if (StringUtils.isNotEmpty(drillingStr)) {//设置下钻参数
                    putPageCache(CACHE_KEY_DRILLING, drillingStr);
                }
                // Only the total is filled into a fresh ReportInfo; the front end draws it as the
                // statistics row.
                ReportInfo reportInfo = new ReportInfo();
                reportInfo.setTotal(ReportQueryUtil.getReportTotal(getReportQueryParamInfo4Page(reportManageConfigInfo)));
                invokeControl(new RptDrawOptCallBackInfo(RptDrawOptCallBackInfo.DRAW_TOTAL, reportInfo, reportManageConfigInfo.getCurWorkRpt().getWorkRptId()));
            } else if ("deleteFilterValue".equals(event.getEventName())) {//清空过滤栏选择的值
                FilterValueDelBo filterValueDelBo = SerializationUtils.fromJsonString(event.getEventArgs(), FilterValueDelBo.class);
                // Clears the model value of the filter field named by the front end.
                dataModel.setValue(filterValueDelBo.getFieldAlias(), null);
                //重置过滤界面
                String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
                if (!StringUtils.isEmpty(data)) {
                    List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
                    for (FilterBo filterBo : filterBoList) {
                        // 处理日期类型
                        if (HRStringUtils.equals(filterBo.getFieldAlias(), filterValueDelBo.getFieldAlias())
                                && HRStringUtils.equals(filterBo.getFilterType(), "date")
                                && HRStringUtils.equals(filterBo.getDateType(), "0")) {
                            Control control = plugin.getControl(filterValueDelBo.getFieldAlias());
                            if (control instanceof VestDate) {//处理日期
                                VestDate vestDate = (VestDate) control;
                                Map<String, Object> map = Maps.newHashMapWithExpectedSize(filterBoList.size());
                                map.put("datePickerType", "");
                                map.put("datePickerContent", "");
                                map.put("method", "setValue");
                                // The current time is sent with each control value, so two
                                // otherwise equal resets still differ.
                                map.put("timestr", System.currentTimeMillis());
                                vestDate.setControlValue(map);
                                removePageCache(filterBo.getFieldAlias() + "_vestdate");
                            }
                        }
                    }
                    // After clearing, the filter panel is shown, the label and icon are switched,
                    // the filter value panel is hidden and "1" is stored under "vectorap", so
                    // panel state and cache stay in step.
                    Vector vectorAp = plugin.getControl("vectorap");
                    Label control = plugin.getControl("labelap");
                    control.setText(ResManager.loadKDString("收起过滤", "ReportPreViewPlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                    vectorAp.setFontClass("kdfont kdfont-zhankai4");
                    plugin.getView().setVisible(Boolean.TRUE, new String[]{FILTER_AP});
                    plugin.getView().setVisible(Boolean.FALSE, new String[]{"filtervalueflexpanelap"});
                    putPageCache("vectorap", "1");
                }
            } else if ("clickLink".equals(event.getEventName())) {// 点击url跳转
                // Jump targets get the current where filters as serialized strings, built from the
                // form values.
                List<String> whereFilters = rptFilterService.getRptFilterInfo(true).getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                FormShowParameter formShowParameter;
                // A chart click sends one map of field values; a table click sends the clicked
                // field and a list of row maps. A null parameter from the jump service means the
                // target report is gone, so a tip is shown.
                if ("chart".equals(dataMap.get("type"))) {
                    Map<String, String> allFieldData = (Map<String, String>) dataMap.get("value");
                    formShowParameter = ReportJumpConfigService.getInstance().chartClickLink(allFieldData, reportManageConfigInfo, whereFilters);
                } else {
                    List<Map<String, String>> allFieldData = (List<Map<String, String>>) dataMap.get("value");
                    formShowParameter = ReportJumpConfigService.getInstance().clickLink((String) dataMap.get("field"), allFieldData, reportManageConfigInfo, whereFilters);
                }
                if (formShowParameter == null) {
                    plugin.getView().showTipNotification(ResManager.loadKDString("目标报表已被删除或调整，跳转功能已失效，请联系报表管理员处理。", "ReportPreViewPlugin_11", "hrmp-hrptmc-formplugin", new Object[0]));
                } else {
                    plugin.getView().showForm(formShowParameter);
                }
            } else if ("drilling".equals(event.getEventName())) {// 下钻查询
                // Drilling arguments are cached first because getReportQueryParamInfo reads them
                // from the cache when it builds the query.
                putPageCache(CACHE_KEY_DRILLING, event.getEventArgs());
                try {
                    // Queries the first page with refresh false and drilling true, so the front
                    // end redraws in drilling mode.
                    queryReportData(false, true);
                } catch (ReportQueryBizException exception) {
                    invokeControl(new HideLoadingCallBackInfo());
                    LOGGER.error("queryData error:", exception);
                    plugin.getView().showTipNotification(exception.getMessage());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewQueryService_1", "hrmp-hrptmc-formplugin", new Object[]{}), e.getMessage()));
                }
            } else if ("saveScheme".equals(event.getEventName())) {// 保存方案
                QuerySchemeBo querySchemeBo = SerializationUtils.fromJsonString(event.getEventArgs(), QuerySchemeBo.class);
                // The saved id and the index sent by the front end are returned, so the scheme
                // control can match the id to its entry.
                String id = ReportPreViewService.saveScheme(querySchemeBo, getReportPublishType());
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("type", "saveScheme");
                map.put("index", querySchemeBo.getIndex());
                map.put("id", id);
                map.put("timestr", System.currentTimeMillis());
                invokeSchemeControl(map);
            } else if ("shareScheme".equals(event.getEventName())) {//共享方案
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                ReportQuerySchemeUtils.getInstance().openShareSchemeForm(plugin, dataMap);
            } else if ("setDefaultScheme".equals(event.getEventName())) {//设为默认方案
                if (reportManageConfigInfo != null) {
                    Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                    ReportPreViewService.setDefaultScheme(dataMap, reportManageConfigInfo.getId());
                }
            } else if ("deleteScheme".equals(event.getEventName())) {//删除方案
                // The argument is parsed as a long id; a non-numeric value throws, and the outer
                // catch only logs it.
                ReportPreViewService.deleteScheme(Long.parseLong(event.getEventArgs()));
            } else if ("clickBaseData".equals(event.getEventName())) {//查询条件基础资料，高级查询，点击事件
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                clickBaseData(dataMap);
                // Only the admin org base data "haos_adminorghr" keeps its field alias in the
                // cache; any other picker stores an empty string, so an alias from an earlier
                // click does not linger.
                String baseDataField = String.valueOf(dataMap.get("baseDataNum"));
                if (HRStringUtils.equals(baseDataField, "haos_adminorghr")) {
                    putPageCache("clickBaseData_fieldAlias", dataMap.get("fieldAlias"));
                } else {
                    putPageCache("clickBaseData_fieldAlias", "");
                }
            } else if ("clickQuery".equals(event.getEventName())) {//查询查询方案中按钮，事件
                String eventArgs = event.getEventArgs();
                // Marks that the query comes from a query scheme and caches the scheme value sent
                // by the front end for later readers.
                putPageCache(CACHE_IS_QUERY_SCHEME, "true");
                putPageCache(CACHE_QUERY_SCHEME_VALUE, eventArgs);
                try {
                    plugin.getView().showLoading(null);
                    // Clears cached query state before the new query, so no ES paging state from
                    // the previous filters is reused.
                    RepQueryCacheService.clearCache(plugin.getPageCache());
                    // Drops any drilling first, then queries with refresh true, and only then
                    // shows the export, refresh, close and toolbar controls.
                    queryReportDataAndRemoveDrilling();
                    plugin.getView().setVisible(Boolean.TRUE, new String[]{AP_EXPORT, AP_REFRESH, AP_CLOSE, "kdec_toolbarap", "filtervalueflexpanelap"});
                } catch (ReportQueryBizException exception) {
                    LOGGER.error("queryData error:", exception);
                    plugin.getView().showTipNotification(exception.getMessage());
                    invokeControl(new HideLoadingCallBackInfo());
                    return;
                } catch (Exception e) {
                    LOGGER.error("queryData error:", e);
                    invokeControl(new HideLoadingCallBackInfo());
                    throw new KDBizException(String.format(ResManager.loadKDString("查询失败：%s。", "ReportPreViewQueryService_1", "hrmp-hrptmc-formplugin", new Object[]{}), e.getMessage()));
                } finally {
                    // Runs on success and on both catch paths, including the early return.
                    plugin.getView().hideLoading();
                }
            } else if ("showTips".equals(event.getEventName())) {
                String eventArgs = event.getEventArgs();
                // Shows an information box, then clears the change marker of the scheme whose id
                // is the event argument.
                plugin.getView().showConfirm(ResManager.loadKDString("管理员已调整本张报表可显示信息，请检查并调整已保存的查询方案。", "ReportPreViewPlugin_12", "hrmp-hrptmc-formplugin", new Object[]{}), MessageBoxOptions.OK, null);
                ReportPreViewService.clearSchemeChangeChg(Long.parseLong(eventArgs));
            } else if ("updateWorkRptInfo".equals(event.getEventName())) {
                WorkRptOptInfo workRptOptInfo = SerializationUtils.fromJsonString(event.getEventArgs(), WorkRptOptInfo.class);
                OperateOption operateOption = OperateOption.create();
                //标记为切换视图
                operateOption.setVariableValue("switchWorkRpt", workRptOptInfo.getWorkRptId());
                putPageCache("curRptWorkId", workRptOptInfo.getWorkRptId());
                // Paging cache and pagination settings belong to the previous view, so both are
                // removed before the query operation runs.
                RepQueryCacheService.removeEsPageCache(plugin.getPageCache());//清除分页缓存
                removePageCache("paginationInfo");
                plugin.getView().invokeOperation("query", operateOption);
            } else if ("genPic".equals(event.getEventName())) {
                // Hides the loading indicator before processing the pictures, which come back
                // after the front end has rendered them.
                plugin.getView().hideLoading();
                String eventArgs = event.getEventArgs();
                if (!HRStringUtils.isEmpty(eventArgs)) {
                    Map<String, String> picMap = SerializationUtils.fromJsonString(eventArgs, Map.class);
                    for (Map.Entry<String, String> entry : picMap.entrySet()) {
                        String value = entry.getValue();
                        // Each value keeps only the text after its first comma. For example,
                        // "abc,xyz" becomes "xyz", and a value without a comma is left unchanged.
                        int index = value.indexOf(",");
                        if (index > -1) {
                            // Replacing the value of a key that already exists during entry
                            // iteration does not change the map's structure, so the loop can keep
                            // going.
                            picMap.put(entry.getKey(), value.substring(index + 1));
                        }
                    }
                    if (reportManageConfigInfo != null) {
                        // Export uses filters rebuilt from the form, plus jump filters added in
                        // exportCallBack.
                        exportCallBack(reportManageConfigInfo, rptFilterService.getRptFilterInfo(true), picMap);
                    }
                }
            } else if ("searchValue".equals(event.getEventName())) {// 查询基础资料
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                // The ES search result is pushed into the SelectF7 control named by the field
                // alias, through the "setData" method.
                List<Map<String, Object>> esF7QueryResult = ReportCenterPublishService.getEsF7QueryResult(dataMap);
                String fieldAlias = (String) dataMap.get("fieldAlias");
                SelectF7 selectF7 = (SelectF7) getPlugin().getControl(fieldAlias);
                Map<String, Object> picMap = new HashMap<>();
                picMap.put("method", "setData");
                picMap.put("esF7QueryResult", esF7QueryResult);
                picMap.put("timestamp", System.currentTimeMillis());
                selectF7.setControlValue(picMap);
            } else if ("changeValue".equals(event.getEventName())) {
                Map<String, Object> dataMap = SerializationUtils.fromJsonString(event.getEventArgs(), Map.class);
                if (pageCache != null) {
                    String fieldAlias = (String) dataMap.get("fieldAlias");
                    List<String> selected = (List<String>) dataMap.get("selected");
                    //将SelectF7选中的数据id列表存入页面缓存
                    pageCache.put(fieldAlias + "_selectF7", SerializationUtils.toJsonString(selected));
                }
            }
        } catch (KDBizException e) {
            invokeControl(new HideLoadingCallBackInfo());
            throw e;
        } catch (Exception e) {
            invokeControl(new HideLoadingCallBackInfo());
            LOGGER.error("customEvent_error:{}", ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Prepares an export. Jump filters are added to the given filter info, the query parameters
     * are built with start 0 and limit 0, and the modal export progress form is opened for this
     * model's entity.
     */
    public void exportCallBack(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, Map<String, String> picMap) {
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());//并上跳转参数
        ReportQueryParamInfo reportQueryParamInfo = getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, 0, 0);
        showProgressForm(dataModel.getDataEntityType().getExtendName(), reportQueryParamInfo, picMap);
    }

    /**
     * 显示进度表单
     *
     * @param entityNumber 实体编码
     */
    private void showProgressForm(String entityNumber, ReportQueryParamInfo reportQueryParamInfo, Map<String, String> picMap) {
        // Opens the modal "hrptmc_exportdataprogress" form and passes it the app id, the entity,
        // the query parameters as JSON, the filter lists serialized with
        // QFilter.toSerializedString, the caption, the export task class and the optional
        // pictures.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrptmc_exportdataprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = showParameter.getCustomParams();
        customParams.put("ServiceAppId", plugin.getView().getFormShowParameter().getServiceAppId());
        customParams.put("entitynumber", entityNumber);
        customParams.put("reportQueryParamInfo", SerializationUtils.toJsonString(reportQueryParamInfo));
        // Each filter list is passed only when it is not empty, so the progress form must handle a
        // missing key.
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getWhereQFilter())) {
            customParams.put("serializeWhereQFilters", reportQueryParamInfo.getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getOnQFilter())) {
            customParams.put("serializeOnQFilters", reportQueryParamInfo.getOnQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getPreIdxQFilter())) {
            customParams.put("serializePreIdxQFilters", reportQueryParamInfo.getPreIdxQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList()));
        }
        // The filter lists are cleared only after the parameters were turned into JSON above, so
        // the JSON already written is not affected; the object is not used further here.
        reportQueryParamInfo.setWhereQFilter(null);
        reportQueryParamInfo.setOnQFilter(null);
        reportQueryParamInfo.setPreIdxQFilter(null);

        // Uses the caption of the show parameter, or the form configuration's localized caption
        // when that caption is blank.
        customParams.put("entityname", StringUtils.isBlank(plugin.getView().getFormShowParameter().getCaption()) ?
                plugin.getView().getFormShowParameter().getFormConfig().getCaption().getLocaleValue() : plugin.getView().getFormShowParameter().getCaption());
        customParams.put("taskClassName", "kd.hr.hrptmc.formplugin.web.export.HRSheetExportDataTask");

        if (picMap != null) {
            customParams.put("genPic", SerializationUtils.toJsonString(picMap));
        }
        plugin.getView().showForm(showParameter);
    }

    /**
     * 按起始位置和条数查询报表数据
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, int start, int limit) {
        // Builds the query parameters for the given window and runs the ES report query in one
        // call.
        return ReportQueryUtil.getReportInfo(getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, start, limit));
    }

    /**
     * Collects everything a report query needs: preview or jump flags, report center parameters,
     * page id, drilling, a copy of the configuration, the filters, the window, the user display
     * scheme and the ES paging state.
     */
    public ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, RptFilterInfo rptFilterInfo, int start, int limit) {
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        LOGGER.info("isReportPreview：", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_preview"));
        LOGGER.info("isReportJumpView：", (String) plugin.getView().getFormShowParameter().getCustomParam("mark_is_report_jump_view"));
        // AlgoX is true when the page is either a report preview or a jump view.
        reportQueryParamInfo.setAlgoX(isReportPreview(plugin.getView().getFormShowParameter())
                || isReportJumpView(plugin.getView().getFormShowParameter()));
        //赋值报表中心查询参数
        ReportCenterUtil.setReportCenterParamForQuery(reportQueryParamInfo, plugin.getView().getFormShowParameter().getCustomParams());
        LOGGER.info("getAlgoX：", reportQueryParamInfo.getAlgoX());
        //页面id
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        //从缓存读取下钻参数，无缓存时为null
        reportManageConfigInfo.getReportConfig().setDrillingInfo(getPageCache(CACHE_KEY_DRILLING, DrillingInfo.class, null));
        //克隆对象
        ReportManageConfigInfo configInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(reportManageConfigInfo), ReportManageConfigInfo.class);
        reportQueryParamInfo.setReportManageConfigInfo(configInfo);
        reportQueryParamInfo.setWhereQFilter(rptFilterInfo.getWhereQFilter());
        reportQueryParamInfo.setOnQFilter(rptFilterInfo.getOnQFilter());
        reportQueryParamInfo.setPreIdxQFilter(rptFilterInfo.getPreIdxQFilter());
        reportQueryParamInfo.setAdminOrgSummaryInfo(rptFilterInfo.getAdminOrgSummaryInfo());
        reportQueryParamInfo.setStart(start);
        reportQueryParamInfo.setLimit(limit);
        // The cache flag mirrors the configuration's page setting.
        reportQueryParamInfo.setFromCache(reportManageConfigInfo.getReportConfig().getPage());//是否读取缓存

        //用户显示方案
        if (null != dataModel.getDataEntityType().findProperty("userdispscm")) {
            DynamicObject userDispScmDy = (DynamicObject) dataModel.getValue("userdispscm");
            if (null != userDispScmDy) {
                reportQueryParamInfo.setUserDispScmId(userDispScmDy.getLong("id"));
            }
        }

        // 读取ES分页缓存
        Map<Integer, Object[]> objSortValueMap = RepQueryCacheService.getObjSortValueMap(plugin.getPageCache());
        Map<Integer, Map<String, Object>> afterKeyMap = RepQueryCacheService.getAfterKeyMap(plugin.getPageCache());
        reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
        reportQueryParamInfo.setAfterKeyMap(afterKeyMap);
        return reportQueryParamInfo;
    }

    /**
     * 查询数据并展示子节点
     *
     * @param reportManageConfigInfo 报表参数配置
     * @param parentId               父节点Id
     * @param parentOrgId            父节点对应的OrgId
     * @param currentLevel           子节点对应的组织级别
     */
    private void getTreeNodeChildInfos(ReportManageConfigInfo reportManageConfigInfo, String parentId,
                                       long parentOrgId, int currentLevel) {
        // Starts from the cached admin org summary, or an empty one, and records the parent org,
        // the level and tree mode for this expansion. The updated object is used only for this
        // query; the cached copy is not rewritten here.
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache(CACHE_ADMINORG,
                AdminOrgSummaryInfo.class, new AdminOrgSummaryInfo());
        adminOrgSummaryInfo.addAndClearOldAdminOrgId(parentOrgId);
        adminOrgSummaryInfo.setCurrentLevel(currentLevel);
        adminOrgSummaryInfo.setTreeShow(true);
        //查询过滤级别时需要在此处赋值最小汇总级值
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        // Without filter data the method returns here, so no child rows are queried or sent to the
        // front end.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            // Only the first admin org filter with org level switched on counts. Its "lastlevel"
            // model value, parsed from a string, becomes the summary level; a blank value leaves
            // the level unset.
            if (!filterBo.getFilterType().equals("adminorg") || !filterBo.getOrgLevel()) {
                continue;
            }
            Object lastLevel = dataModel.getValue(LAST_LEVEL);
            if (lastLevel != null && HRStringUtils.isNotEmpty((String) lastLevel)) {
                adminOrgSummaryInfo.setSummaryLevel(Integer.valueOf((String) lastLevel));
            }
            break;
        }
        // Builds a minimal parameter set (configuration, admin org summary, page id) without
        // filters, paging state or drilling.
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
        LOGGER.info("adminOrgSummaryInfo:{}", adminOrgSummaryInfo);
        reportQueryParamInfo.setPageId(plugin.getView().getPageId());
        //查询数据并展示子节点
        List<Map<String, Object>> childNodes = ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
        invokeControl(new RptShowChildNodeCallBackInfo(childNodes));
    }

    /**
     * Rebuilds the filter info from the cache that getReportInfo(configuration) fills. Only the
     * admin org summary, on filters and where filters are restored; the admin org part is null
     * when nothing was cached.
     */
    private RptFilterInfo getRptFilterInfoFromCache() {
        List<QFilter> whereQFilters = rptFilterService.getWhereQFilterFromCache();
        List<QFilter> onQFilters = rptFilterService.getOnQFilterFromCache();
        AdminOrgSummaryInfo adminOrgSummaryInfo = getPageCache(CACHE_ADMINORG,
                AdminOrgSummaryInfo.class, null);
        return new RptFilterInfo(adminOrgSummaryInfo, onQFilters, whereQFilters);
    }

    /**
     * 从缓存中取出过滤参数，执行ES查询
     */
    @ExcludeFromJacocoGeneratedReport
    private ReportInfo getReportInfo4Page(ReportManageConfigInfo reportManageConfigInfo, int start) {
        // Loads a block of 100 rows from the given start with the cached filters. Jump filters are
        // added again here because the cached filters were stored without them.
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        //并上跳转参数
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportInfo(reportManageConfigInfo, rptFilterInfo, start, 100);
    }

    /**
     * Same cached filters plus jump filters as the lazy load, but with -1 for both start and limit
     * instead of a page window; used by the total-row and total events.
     */
    private ReportQueryParamInfo getReportQueryParamInfo4Page(ReportManageConfigInfo reportManageConfigInfo) {
        RptFilterInfo rptFilterInfo = getRptFilterInfoFromCache();
        //并上跳转参数
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        return getReportQueryParamInfo(reportManageConfigInfo, rptFilterInfo, -1, -1);
    }

    /**
     * Uses the configuration read from the current form show parameter.
     */
    private void queryReportData(boolean refresh, boolean drilling) throws Exception {
        queryReportData(refresh, drilling, getReportManageConfigInfo(plugin.getView().getFormShowParameter()));
    }

    /**
     * Queries the first page, stores its ES paging state for later page loads, then decides
     * through invokeWeb how the front end redraws.
     */
    private void queryReportData(boolean refresh, boolean drilling, ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        ReportInfo reportInfo = getReportInfo(reportManageConfigInfo);
        RepQueryCacheService.setEsPageCache(plugin.getPageCache(), reportInfo.getObjSortValueMap(), reportInfo.getAfterKeyMap());
        invokeWeb(refresh, drilling, reportManageConfigInfo, reportInfo);
    }

    /**
     * 调用前端，渲染页面
     *
     * @param refresh                重新加载页面视图
     * @param drilling               是否为下钻加载视图
     * @param reportManageConfigInfo 报表参数配置
     * @param reportInfo             查询后的数据
     */
    public void invokeWeb(boolean refresh, boolean drilling, ReportManageConfigInfo reportManageConfigInfo, ReportInfo reportInfo) {
        // The initial render is chosen only for the first query, when "firstQueryFlag" is "true"
        // and the page was opened with query-on-open or as a jump view. All other queries redraw
        // the data only.
        String openPageQuery = getPageCache("openPageQueryData");
        String firstQueryFlag = getPageCache("firstQueryFlag");
        boolean flag = (HRStringUtils.equals(openPageQuery, "true") || isReportJumpView(plugin.getView().getFormShowParameter())) && HRStringUtils.equals(firstQueryFlag, "true");
        if (flag) {
            //查询完毕，移除标记
            removePageCache("openPageQueryData");
            removePageCache("firstQueryFlag");
            //加载报表结构
            reportManageConfigInfo.setReportDetail(reportInfo);
            InitCallBackInfo initCallBackInfo = new InitCallBackInfo(plugin.getView().getFormShowParameter().getStatus().toString(), reportManageConfigInfo, true);
            // Publish mode is set only when query-on-open is on and no required filter is left
            // unset. A jump view without that flag still gets the init callback, without publish.
            if (HRStringUtils.equals(openPageQuery, "true") && !isExistMust()) {//打开页面即查询且无必填
                initCallBackInfo.setPublish(true);
            }
            if (isReportJumpView(plugin.getView().getFormShowParameter())) {//跳转进入报表
                initCallBackInfo.setReportJump(true);
            }
            invokeControl(initCallBackInfo);
        } else {
            //渲染查询后的报表数据
            invokeControl(new RptDrawOptCallBackInfo(reportInfo, false, refresh, drilling));
        }
    }

    /**
     * 缓存过滤条件后查询首页数据
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo) throws Exception {
        // The filter info is built from the form before the null check, so building it runs even
        // when there is no configuration, in which case the method returns null.
        RptFilterInfo rptFilterInfo = rptFilterService.getRptFilterInfo(true);
        if (reportManageConfigInfo == null) {
            return null;
        }
        String formId = plugin.getView().getFormShowParameter().getFormId();
        // Marks a published query for every form except "hrptmc_report_preview".
        reportManageConfigInfo.setPublishQuery(!HRStringUtils.equals(formId, "hrptmc_report_preview"));
        // Caches the configuration, where filters, on filters and admin org summary before the
        // jump filters are added. Lazy loading, totals and tree expansion later read exactly these
        // values and add the jump filters themselves.
        putPageCache(CACHE_REPORTCFG, SerializationUtils.toJsonString(reportManageConfigInfo));
        List<String> serializeQFilters = rptFilterInfo.getWhereQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
        putPageCache(CACHE_WHERE_QFILTER, SerializationUtils.toJsonString(serializeQFilters));

        List<String> serializeOnQFilters = rptFilterInfo.getOnQFilter().stream().map(QFilter::toSerializedString).collect(Collectors.toList());
        putPageCache(CACHE_ON_QFILTER, SerializationUtils.toJsonString(serializeOnQFilters));
        putPageCache(CACHE_ADMINORG, SerializationUtils.toJsonString(rptFilterInfo.getAdminOrgSummaryInfo()));

        // Page size is 50 when the configuration has paging enabled and 100 otherwise. Cached
        // pagination settings with "true" paging override it, so a size chosen earlier survives a
        // new query.
        int pageSize = isShowPage(reportManageConfigInfo) ? 50 : 100;

        String paginationStr = getPageCache("paginationInfo");

        if (HRStringUtils.isNotEmpty(paginationStr)) {
            RptPaginationInfo rptPaginationInfo = SerializationUtils.fromJsonString(paginationStr, RptPaginationInfo.class);
            if ("true".equals(rptPaginationInfo.getIsShowPage())) {
                pageSize = rptPaginationInfo.getPageSize();
            }
        }
        //并上跳转参数
        ReportJumpConfigService.getInstance().addJumpQFilters(rptFilterInfo, plugin.getView());
        // Always the first page: start 0 with the page size worked out above.
        return getReportInfo(reportManageConfigInfo, rptFilterInfo, 0, pageSize);
    }

    /**
     * False when the configuration or its report config is null; otherwise the report config's
     * page flag.
     */
    private boolean isShowPage(ReportManageConfigInfo reportManageConfigInfo) {
        return null != reportManageConfigInfo && null != reportManageConfigInfo.getReportConfig() && reportManageConfigInfo.getReportConfig().getPage();
    }

    /**
     * 在过滤界面下是否存在圆点（必填）
     *
     * @return true：存在圆点，false:不存在
     */
    public boolean isExistMust() {
        // True only when filter data exists and the inherited validateIsMustAndShowMessage returns
        // a non-empty string for it; no filter data means false.
        String data = (String) plugin.getView().getFormShowParameter().getCustomParam(FILTER_DATA);
        if (StringUtils.isNotEmpty(data)) {
            List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
            String str = validateIsMustAndShowMessage(filterBoList);
            return !HRStringUtils.isEmpty(str);
        }
        return false;
    }

    /**
     * 点击基础资料
     *
     * @param argsJson 传入参数
     */
    @ExcludeFromJacocoGeneratedReport
    public void clickBaseData(Map<String, Object> argsJson) {
        // Reads the picker settings sent by the front end. "mul" is unboxed directly, so the
        // argument map must contain it.
        String baseDataField = (String) argsJson.get("baseDataNum");
        String baseDataId = (String) argsJson.get("baseDataId");
        String fieldAlias = (String) argsJson.get("fieldAlias");
        String complexType = (String) argsJson.get("complexType");
        boolean isMul = (Boolean) argsJson.get("mul");
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(baseDataField, isMul, 0, true);
        // The close callback id joins the prefix and the picker index, for example
        // "callback_basedata.2", so the callback can tell which picker closed.
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, getActionId(CALLBACK_BASEDATA, argsJson.get("index") + "")));
        String bdFilterRange = (String) argsJson.get("bdFilterRange");

        // A filter range limits the list to the given ids; a range that yields no ids leaves the
        // list unfiltered.
        if (HRStringUtils.isNotEmpty(bdFilterRange)) {
            List<Object> ids = IDStringUtils.getIds(bdFilterRange);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                QFilter filter = new QFilter("id", "in", ids);
                listShowParameter.getListFilterParameter().setFilter(filter);
            }
        }
        // Ids already chosen are marked as selected rows when the list opens.
        if (HRStringUtils.isNotEmpty(baseDataId)) {
            List<Object> ids = IDStringUtils.getIds(baseDataId);
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(ids)) {
                listShowParameter.setSelectedRows(ids.toArray());
            }
        }
        String entityNumber = (String) argsJson.get("entityNumber");
        // For "bos_org" the last dot segment is cut off the alias to find the entity field, for
        // example "org.name" gives "org". When that field is an OrgProp, its org function and view
        // scheme number (null when no scheme) go to the list.
        if (HRStringUtils.equals(baseDataField, "bos_org") && HRStringUtils.isNotEmpty(entityNumber)) {
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
            fieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf("."));
            DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(fieldAlias);
            if (prop instanceof OrgProp) {
                OrgProp orgProp = (OrgProp) prop;
                String orgFunId = orgProp.getOrgFunc();
                OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                listShowParameter.setCustomParam("orgFuncId", orgFunId);
                listShowParameter.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
            }
        }
        // For "hisbasedata", current data sets "selData" to true. Historical data sets it to false
        // and picks "effDate" when the history date is "0" and "effDateRange" otherwise.
        if (HRStringUtils.equals(complexType, "hisbasedata")) {
            boolean hisData = (boolean) argsJson.get("hisData");
            String hisDate = (String) argsJson.get("hisDate");
            if (!hisData) {
                //使用当前数据
                listShowParameter.setCustomParam("selData", true);
            } else {
                listShowParameter.setCustomParam("selData", false);
                //使用历史数据
                if (HRStringUtils.equals(hisDate, "0")) {
                    //固定日期
                    listShowParameter.setCustomParam("effDateFieldType", "effDate");
                } else {
                    //日期范围
                    listShowParameter.setCustomParam("effDateFieldType", "effDateRange");
                }
            }
        }
        if (HRStringUtils.equals(complexType, "adminorg")) {
            // The parent property name, the alias without its last segment, is stored on this
            // form's own show parameter and cached so it is kept for this page.
            plugin.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
            plugin.getView().cacheFormShowParameter();
            listShowParameter.setF7ClickByFilter(true);

            //按打开来源和版本时间过滤行政组织
            String openFrom = (String) plugin.getView().getFormShowParameter().getCustomParam("openFrom");
            Object versionTime = plugin.getView().getFormShowParameter().getCustomParam("versionTime");
            // Admin org filters depend on the open source and version time. When any are returned,
            // the version time is also passed as "searchdate" so the list and the filters agree.
            List<QFilter> adminOrgQFilters = ReportCenterAdminOrgFilterUtil.getAdminOrgQFilters(openFrom, versionTime);
            if (!adminOrgQFilters.isEmpty()) {
                listShowParameter.getCustomParams().put("searchdate", versionTime);
                listShowParameter.getListFilterParameter().getQFilters().addAll(adminOrgQFilters);
            }
        }
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);//显示模式改为模态框
        listShowParameter.setShowTitle(false);
        // Permission filtering is applied last, after the alias may have been shortened in the
        // "bos_org" branch.
        addPermQFilter(listShowParameter, fieldAlias);
        plugin.getView().showForm(listShowParameter);
    }

    /**
     * 生成标识
     */
    public static String getActionId(String... keys) {
        // Joins the keys with dots, for example ("callback_basedata", "2") gives
        // "callback_basedata.2". At least one key is expected, since the final deleteCharAt
        // removes the trailing dot.
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('.');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 移除下钻参数后重新执行查询
     */
    public void queryReportDataAndRemoveDrilling() throws Exception {
        // The cached drilling is removed first, because the query reads drilling from the cache;
        // the query then runs as a refresh without drilling.
        removePageCache(CACHE_KEY_DRILLING);
        queryReportData(true, false);
    }

    /**
     * 获取基础资料数据权限过滤条件
     */
    private QFilter getPermQFilter(String app, String entityNumber, String fieldAlias) {
        // Calls the HR data permission service for the current user, this app, the entity and the
        // field, and returns its filter or null.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRuleForBdProp", new Object[]{RequestContext.get().getCurrUserId(), app, entityNumber, fieldAlias, "47150e89000000ac", null});
    }


    /**
     * 基础资料表单添加数据权限过滤条件
     *
     * @param listShowParameter 展示表单参数对象
     * @param fieldAlias        查询字段key
     */
    private void addPermQFilter(ListShowParameter listShowParameter, String fieldAlias) {
        // Cuts the alias after its last dot, for example "a.b.c" gives "a.b"; an alias without a
        // dot is used whole. A null permission filter adds nothing to the list.
        String entityNumber = plugin.getView().getEntityId();
        int index = fieldAlias.lastIndexOf(".");
        if (index > -1) {
            fieldAlias = fieldAlias.substring(0, index);
        }
        String appId = plugin.getView().getFormShowParameter().getAppId();
        QFilter permQFilter = getPermQFilter(appId, entityNumber, fieldAlias);
        if (permQFilter != null) {
            LOGGER.info("ReportPreView_addPermQFilter_permQFilter:{}", permQFilter);
            listShowParameter.getListFilterParameter().getQFilters().add(permQFilter);
        }
    }
}

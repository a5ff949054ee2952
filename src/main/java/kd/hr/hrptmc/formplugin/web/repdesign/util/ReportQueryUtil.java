/*
 * Builds report query parameters, turns a report design into a calculation request, runs it, and
 * assembles the head, body, total rows, tree children and row counts from the result.
 * getReportInfo works on a copy of the caller's parameters. It applies a user display scheme and
 * permission filters, then calls queryData4Summary for type "0" and queryData4Detail for any other
 * type. Both query methods get a RepCalculateService from getReportCalculateInfo, which picks the
 * summary or detail builder and attaches a pivot service when getAnObjPivotQueryService finds
 * pivot indexes. After each query, the complex-object context's sort-value and after-key maps are
 * written back onto the parameter object so the next page can continue from them. Many methods
 * change the ReportManageConfigInfo, ReportQueryParamInfo or ReportCalculateInfo they receive, so
 * shared objects and call order matter.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.ValueMapItem;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.tracker.HRQueryLog;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.service.labelandreport.HRFilterUtil;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnObjPermRuleService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.center.query.EsQueryConverter;
import kd.hr.hrptmc.business.center.utils.ReportCenterUtil;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.datastore.metadata.util.RptDataExtractQueryConverter;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.RepQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.chart.RptChartQueryAdapterFactory;
import kd.hr.hrptmc.business.repcalculate.chart.adapter.AbstractRptChartQueryAdapter;
import kd.hr.hrptmc.business.repcalculate.model.CalResult;
import kd.hr.hrptmc.business.repcalculate.model.ColumnSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.model.RepQueryConfigBo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.model.ReportRow;
import kd.hr.hrptmc.business.repcalculate.model.RowSummaryInfo;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.ReportStyleRuleService;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DrillingInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyCellInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.TransposeConfigInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 报表相关的查询工具类
 */
public class ReportQueryUtil implements ReportManageConstants {

    /**
     * The logger is obtained with ReportManageUtil.class, so entries written from this class
     * appear under that class's logger name.
     */
    private static final Log log = LogFactory.getLog(ReportManageUtil.class);

    /**
     * 获取构建查询参数对象
     */
    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo,
                                                               int start, int limit, String pageId) {
        // 构建ReportQueryParamInfo对象
        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo();
        // 使用algoX计算
        reportQueryParamInfo.setAlgoX(true);
        // Start and limit are stored unchanged here. Tree queries later replace them with -1, and
        // a value of -1 also keeps queryData4Summary and queryData4Detail out of their cache
        // branch.
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setStart(start);
        reportQueryParamInfo.setLimit(limit);
        reportQueryParamInfo.setPageId(pageId);
        // 是否走缓存默认为false
        reportQueryParamInfo.setFromCache(false);

        // Report type "0" is the summary table and "1" is the detail table. Any other type string
        // is also stored as the chart type, which getReportCalculateInfo later copies onto the
        // calculate info.
        String type = reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType();
        if (!HRStringUtils.equals(type, "0") && !HRStringUtils.equals(type, "1")) {
            reportQueryParamInfo.setChartType(type);
        }
        // 设置行政组织分级信息
        List<FilterBo> filterBos = reportManageConfigInfo.getFilter();
        // The filter list must not be null. Each filter of type "adminorg" builds a new
        // AdminOrgSummaryInfo and replaces the previous one, so when several such filters exist,
        // the last one in the list is kept.
        for (FilterBo filterBo : filterBos) {
            if ("adminorg".equals(filterBo.getFilterType())) {
                AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
                adminOrgSummaryInfo.setAdminOrgFieldAlias(filterBo.getFieldAlias());
                adminOrgSummaryInfo.setAdminOrgFieldFullPath(filterBo.getFieldPath());
                // Sub-organisations are included only when containSub equals "0"; any other value,
                // including null, gives false.
                adminOrgSummaryInfo.setIncludeSubOrg("0".equals(filterBo.getContainSub()));
                // 行政组织字段且非多选，按树形展示
                adminOrgSummaryInfo.setTreeShow(!filterBo.getBaseDataMul());
                // The summary date is the moment the parameters are built, not the moment the
                // query runs.
                adminOrgSummaryInfo.setDate(new Date());
                reportQueryParamInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
            }
        }

        return reportQueryParamInfo;
    }

    /**
     * 根据事先保存的序列化串反序列化得到QFilter原对象
     *
     * @param qFilters QFilter对应的序列化串
     */
    private static List<QFilter> fromSerializedQFilter(List<String> qFilters) {
        // Each string is turned back into its own new QFilter, so every list this returns is
        // independent of the filters it was serialized from.
        return qFilters.stream().map(qFilter -> QFilter.fromSerializedString(qFilter)).collect(Collectors.toList());
    }

    /**
     * 拷贝查询参数，QFilter通过序列化串单独复制
     *
     * @param reportQueryParamInfo 原查询参数
     * @return 拷贝后的查询参数
     */
    private static ReportQueryParamInfo copyReportQueryParamInfo(ReportQueryParamInfo reportQueryParamInfo) {

        // Each of the three filter lists is first serialized to strings and then cleared on the
        // original object. This keeps the QFilter objects out of the JSON round trip below. A null
        // or empty list simply leaves an empty string list.
        List<QFilter> oriWhereQFilter = reportQueryParamInfo.getWhereQFilter();
        List<String> whereQFilters = Lists.newArrayListWithCapacity(10);
        if (CollectionUtils.isNotEmpty(oriWhereQFilter)) {
            whereQFilters = oriWhereQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            // This empties the caller's own list instance. Any code still holding a reference to
            // the old list sees it empty afterwards, because the original object is given new
            // lists further down.
            oriWhereQFilter.clear();
        }

        List<QFilter> oriOnQFilter = reportQueryParamInfo.getOnQFilter();
        List<String> onQFilters = Lists.newArrayListWithCapacity(10);
        if (CollectionUtils.isNotEmpty(oriOnQFilter)) {
            onQFilters = oriOnQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            oriOnQFilter.clear();
        }

        List<QFilter> oriPreIdxQFilter = reportQueryParamInfo.getPreIdxQFilter();
        List<String> preIdxQFilters = Lists.newArrayListWithCapacity(10);
        if (CollectionUtils.isNotEmpty(oriPreIdxQFilter)) {
            preIdxQFilters = oriPreIdxQFilter.stream().map(QFilter::toSerializedString).collect(Collectors.toList());
            oriPreIdxQFilter.clear();
        }

        // The deep copy is a JSON round trip through SerializationUtils. Because the filter lists
        // were just emptied, no filters travel through the JSON.
        ReportQueryParamInfo copyInfo = (ReportQueryParamInfo) SerializationUtils.fromJsonString(
                SerializationUtils.toJsonString(reportQueryParamInfo), ReportQueryParamInfo.class);

        //为新拷贝的对象设置QFilter对象
        copyInfo.setWhereQFilter(fromSerializedQFilter(whereQFilters));
        copyInfo.setOnQFilter(fromSerializedQFilter(onQFilters));
        copyInfo.setPreIdxQFilter(fromSerializedQFilter(preIdxQFilters));

        //为拷贝前的对象设置QFilter对象
        reportQueryParamInfo.setWhereQFilter(fromSerializedQFilter(whereQFilters));
        reportQueryParamInfo.setOnQFilter(fromSerializedQFilter(onQFilters));
        reportQueryParamInfo.setPreIdxQFilter(fromSerializedQFilter(preIdxQFilters));

        return copyInfo;
    }

    /**
     * 获取报表查询结果对象
     */
    public static ReportInfo getReportInfo(ReportQueryParamInfo rptQueryParamInfo) {
        ReportInfo reportInfo = new ReportInfo();

        // With no parameters, the caller gets an empty ReportInfo rather than null.
        if (rptQueryParamInfo == null) {
            return reportInfo;
        }

        // Everything below works on the copy. Permission filters, the subtotal limit bump and the
        // config edits therefore do not reach the caller's object, although the caller's filter
        // lists are replaced by fresh equivalents.
        ReportQueryParamInfo reportQueryParamInfo = copyReportQueryParamInfo(rptQueryParamInfo);

        // 根据报表类型获取图表查询适配器
        String reportType = reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType();
        // The adapter is chosen by the type read now. That type is written back at the chart step,
        // because the configuration's type is read again after assembleReportField has run.
        AbstractRptChartQueryAdapter chartQueryAdapter = RptChartQueryAdapterFactory.getChartQueryAdapter(reportType);

        // 组装图表所需的报表字段
        if (chartQueryAdapter != null) {
            // The adapter adds the report fields the chart needs to this copy before any calculate
            // info is built from it.
            chartQueryAdapter.assembleReportField(reportQueryParamInfo);
        }

        HRQueryLog.initTrackConfig(reportQueryParamInfo.getReportManageConfigInfo().getId());

        // This config object belongs to the copy, so handleUserReportManageConfigInfo below may
        // replace its current work rows and columns without touching the caller's config.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();

        // 处理用户构建的报表显示方案
        handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(),
                rptQueryParamInfo.getPageId());

        //若非发布查询，增加分析对象的权限过滤条件
        if (!reportManageConfigInfo.isPublishQuery()) {
            // Permission filters apply only to non-publish queries. The analysis object id must
            // parse as a long. The where list is known to be non-null here because the copy step
            // always sets it.
            String anObjId = reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObj().getId();
            List<QFilter> anObjPermQFilters = AnObjPermRuleService.getInstance().getPermQFiltersForReportConfig(Long.parseLong(anObjId));
            reportQueryParamInfo.getWhereQFilter().addAll(anObjPermQFilters);
        }

        // 打印入参信息日志
        log.info("reportConfig:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getReportConfig()));
        log.info("rows:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getRows()));
        log.info("columns:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getColumns()));
        log.info("dataFilter:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getDataFilter()));
        log.info("dimMaps:{}", SerializationUtils.toJsonString(reportManageConfigInfo.getCurWorkRpt().getDimMaps()));
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getWhereQFilter())) {
            log.info("whereQFilterList:{}", reportQueryParamInfo.getWhereQFilter().toString());
        }
        if (CollectionUtils.isNotEmpty(reportQueryParamInfo.getOnQFilter())) {
            log.info("onQFilterList:{}", reportQueryParamInfo.getOnQFilter().toString());
        }
        log.info("adminOrgSummaryInfo:{}", reportQueryParamInfo.getAdminOrgSummaryInfo());
        log.info("start:{}", reportQueryParamInfo.getStart());
        log.info("limit:{}", reportQueryParamInfo.getLimit());
        // In subtotal mode, esLimit keeps the requested page size and limit asks for one extra
        // row. For example, a limit of 50 becomes an esLimit of 50 and a limit of 51, and getting
        // 51 rows back means another page exists.
        boolean isSubTotal = ReportSubTotalHandler.getIsSubTotal(reportManageConfigInfo);
        if (isSubTotal) {
            reportQueryParamInfo.setEsLimit(reportQueryParamInfo.getLimit());
            reportQueryParamInfo.setLimit(reportQueryParamInfo.getLimit() + 1);
        }

        // 查询数据
        ReportResult reportResult;
        // Any type other than "0" goes to the detail path, including chart types whose adapter did
        // not change it.
        if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {// 汇总表
            reportResult = queryData4Summary(reportQueryParamInfo);
        } else {// 明细表
            reportResult = queryData4Detail(reportQueryParamInfo);
        }
        // A null result means no calculation was possible, for example a summary with neither rows
        // nor columns, or a detail report without rows. The caller then gets the still-empty
        // ReportInfo.
        if (null == reportResult) {
            return reportInfo;
        }

        int reportSize = reportResult.getCalResultList().size();
        reportInfo.setSize(reportSize);
        log.info("reportSize:{}", reportSize);

        // The next-page flag is set only in subtotal mode, and only when the row count equals the
        // bumped limit. Without subtotals it is always false.
        reportInfo.setHasNextPage(isSubTotal && reportSize == reportQueryParamInfo.getLimit());

        String[] fieldNames = reportResult.getRowMeta().getFieldNames();
        log.info("fieldNames:{}", Arrays.asList(fieldNames));
        HRQueryLog.info("fieldNames:{}", Arrays.asList(fieldNames));
        // Head rows are built from the result's field names in row-meta order, so the head and
        // body columns line up by name.
        List<ReportHeadRowInfo> headList = ReportHeadUtils.getHead(reportQueryParamInfo, fieldNames);
        List<ReportBodyRowInfo> body;
        // The tree body is used only when the first row field is displayed as a tree and no
        // drilling replacement applies to it.
        if (ReportQueryUtil.isTreeShow(reportManageConfigInfo)) {
            body = ReportBodyUtils.getTreeBody(reportResult, reportQueryParamInfo);
        } else {
            body = ReportBodyUtils.getBody(reportResult, reportQueryParamInfo);
        }

        reportInfo.setHead(new ReportHeadInfo(headList, reportManageConfigInfo.getReportConfig().getHs()));
        log.info("reportInfo.getHead:{}", SerializationUtils.toJsonString(reportInfo.getHead()));
        reportInfo.setBody(body);
        log.info("body.size:{}", body.size());

        // Jump links are added after the head exists, because they are set on the finished
        // ReportInfo.
        ReportJumpConfigService.getInstance().setTableHeadHyperLink(reportManageConfigInfo.getReportConfig(), reportInfo);

        // chart
        if (chartQueryAdapter != null) {
            // The saved type is restored before adaptChartData, so the adapter sees the original
            // report type whatever assembleReportField did to the config.
            reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().setType(reportType);
            chartQueryAdapter.adaptChartData(reportQueryParamInfo, reportInfo, reportResult);
        }

        // 设置分页信息
        reportInfo.setObjSortValueMap(reportQueryParamInfo.getObjSortValueMap());
        reportInfo.setAfterKeyMap(reportQueryParamInfo.getAfterKeyMap());
        return reportInfo;
    }

    /**
     * Returns true only when there is at least one row and the first row's group field has
     * displayMode "tree". A drilling replaceMap keyed by that field's numberAlias turns tree
     * display off. An empty row list gives false.
     */
    private static boolean isTreeShow(ReportManageConfigInfo reportManageConfigInfo) {
        if (CollectionUtils.isNotEmpty(reportManageConfigInfo.getRows())) {
            RowFieldInfo rowFieldInfo = reportManageConfigInfo.getRows().get(0);
            DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
            if (null != drillingInfo && null != drillingInfo.getReplaceMap() && !drillingInfo.getReplaceMap().isEmpty() &&
                    drillingInfo.getReplaceMap().containsKey(rowFieldInfo.getGroupName().getNumberAlias())) {
                return false;
            }
            return "tree".equals(rowFieldInfo.getGroupName().getDisplayMode());
        }
        return false;
    }

    /**
     * 获取报表树结构展开下一层的数据
     *
     * @param reportQueryParamInfo 查询参数
     * @param parentId             父结点ID
     * @return List<Map < String, Object>> 返回行记录列表
     */
    public static List<Map<String, Object>> getReportTreeChildrenInfo(ReportQueryParamInfo reportQueryParamInfo,
                                                                      String parentId) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        log.info("reportManageConfigInfo:{}", SerializationUtils.toJsonString(reportManageConfigInfo));
        log.info("adminOrgSummaryInfo:{}",
                SerializationUtils.toJsonString(reportQueryParamInfo.getAdminOrgSummaryInfo()));
        // Only summary reports can expand tree nodes; any other type throws a business exception
        // with a localized message.
        if (!"0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            // 仅汇总表支持树形展示
            throw new KDBizException(ResManager.loadKDString("明细表暂不支持树形展示", "", "", new Object[0]));
        }
        // The passed parameter object itself is changed here. queryCache allows the cached
        // admin-org tree result to be reused, -1 start and limit request unpaged data, and
        // fromCache false keeps the paged result cache out.
        reportQueryParamInfo.setQueryCache(true);
        reportQueryParamInfo.setStart(-1);
        reportQueryParamInfo.setLimit(-1);
        reportQueryParamInfo.setFromCache(false);
        ReportResult reportResult = queryData4Summary(reportQueryParamInfo);
        if (reportResult != null) {
            RowMeta rowMeta = reportResult.getRowMeta();
            List<CalResult> calResultList = reportResult.getCalResultList();
            if (calResultList != null && !calResultList.isEmpty()) {
                // Only the first top-level result is read, and its child results become the rows
                // returned for the given parent id.
                CalResult parentResult = calResultList.get(0);
                List<CalResult> childResultList = parentResult.getChildResultList();
                if (childResultList != null && !childResultList.isEmpty()) {
                    // The children are converted to maps with the result's field names and then
                    // formatted using the same config as the main body.
                    List<Map<String, Object>> treeChildren = ReportBodyUtils.getTreeChildren(childResultList, rowMeta.getFieldNames(), parentId);
                    ReportBodyUtils.formatBody(reportManageConfigInfo, treeChildren, rowMeta);

                    return treeChildren;
                }
            }
        }
        // Null is returned when the query produced nothing or the first result has no children.
        return null;
    }

    /**
     * Fills both the total count and the total row from one DataSet. The dataset is read inside a
     * fresh Algo context that is closed when the method ends.
     */
    private static void setTotalAndTotalRow(ReportInfo reportInfo, DataSet dataSet,
                                            ReportQueryParamInfo reportQueryParamInfo) {
        try (AlgoContext ignored = Algo.newContext()) {
            Iterator<Row> iterator = dataSet.iterator();
            List<Map<String, Object>> body = new ArrayList<>();
            String[] fieldNames = dataSet.getRowMeta().getFieldNames();
            log.info("fieldNames:{}", Arrays.asList(fieldNames));
            // An empty dataset still produces exactly one row, built from an empty ReportRow with
            // the same meta. This is what keeps body.get(0) below from failing.
            if (dataSet.isEmpty()) {
                buildTotalBody(reportInfo, body, fieldNames, new ReportRow(dataSet.getRowMeta()));
            } else {
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    // Each row becomes one body map. Because buildTotalBody overwrites the total
                    // on every call, the count from the last row is the one kept.
                    buildTotalBody(reportInfo, body, fieldNames, row);
                }
            }

            // 总计
            body.get(0).put("kingdeeTotalMark", "true");

            ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
            ReportBodyUtils.formatBody(reportManageConfigInfo, body, dataSet.getRowMeta());

            List<ReportBodyRowInfo> newBody = ReportBodyUtils.bodyMap2Info(body, reportQueryParamInfo);

            // The non-aggregate index aliases, the per-index algorithms and the row field map are
            // all keyed by row field alias, so each cell key is reduced to that alias before any
            // lookup.
            Set<String> nonAggIndexAlias = ReportQueryUtil.getNonAggIndexAlias(reportManageConfigInfo);
            Map<String, String> indexAlgorithmList2Map = SummaryAlgorithmUtil.indexAlgorithmList2Map(reportManageConfigInfo.getReportConfig().getIndexAlgorithmList());
            Map<String, FieldInfo> allRowFieldMap = FieldInfoUtil.getAllRowFieldMap(reportManageConfigInfo.getRows());

            // 若设置默认，则非聚合指标显示--
            for (ReportBodyRowInfo reportBodyRowInfo : newBody) {
                List<ReportBodyCellInfo> r = reportBodyRowInfo.getR();
                for (ReportBodyCellInfo c : r) {
                    String k = c.getK();
                    // Cell keys may carry a prefix before β and a suffix after α. For example,
                    // "aβbαc" becomes "bαc" and then "b", which is then looked up in the row field
                    // map.
                    if (k.contains("β")) {
                        k = k.split("β")[1];
                    }
                    if (k.contains("α")) {
                        k = k.split("α")[0];
                    }
                    FieldInfo fieldInfo = allRowFieldMap.get(k);
                    // Only index fields (type "2") that are non-aggregate get the placeholder, and
                    // only when their algorithm is empty or "auto". Such cells then show "--"
                    // instead of a computed total.
                    if (fieldInfo != null && "2".equals(fieldInfo.getType()) && (nonAggIndexAlias.contains(k))) {
                        String function = indexAlgorithmList2Map.get(k);
                        if (HRStringUtils.isEmpty(function) || "auto".equals(function)) {
                            c.setV("--");
                        }
                    }
                }
            }
            reportInfo.setTotalRow(newBody);
        }
    }

    private static void buildTotalBody(ReportInfo reportInfo, List<Map<String, Object>> body, String[] fieldNames,
                                       Row row) {
        // The count column is not copied into the row map. Its value becomes the report total
        // instead: null counts as 0, and anything else is parsed from its string form as a long.
        Map<String, Object> resultMap = new HashMap<>(fieldNames.length);
        for (String fieldName : fieldNames) {
            Object value = row.get(fieldName);
            if ("REPORT_COUNT_FIELD".equals(fieldName)) {
                if (value == null) {
                    reportInfo.setTotal(0L);
                } else {
                    reportInfo.setTotal(Long.parseLong(String.valueOf(value)));
                }
            } else {
                resultMap.put(fieldName, value);
            }
        }
        body.add(resultMap);
    }

    public static ReportResult queryData4Summary(ReportQueryParamInfo reportQueryParamInfo) {
        // A null service means the configuration has neither rows nor columns to calculate, and
        // the method returns null without querying.
        RepCalculateService repCalculateService = getRepCalculateService(reportQueryParamInfo);
        if (repCalculateService == null) {
            return null;
        }
        ReportCalculateInfo calculateInfo = repCalculateService.getCalculateInfo();
        ReportResult reportResult = null;
        DataSet dataSet;
        // 查询数据
        calculateInfo.getCostTimeHelper().nestedStart();
        AdminOrgSummaryInfo adminOrgSummaryInfo = repCalculateService.getCalculateInfo().getAdminOrgSummaryInfo();
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // Tree display here depends on the AdminOrgSummaryInfo that getReportCalculateInfo placed
        // on the calculate info, not on the parameter object directly.
        boolean isTreeShow = adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow();

        // A cached tree result is looked up only when the caller asked for cache use, a page id
        // exists and tree display is on. The lookup runs under a distributed lock named per page,
        // and waits at most 3000 ms.
        if (reportQueryParamInfo.getQueryCache() && HRStringUtils.isNotEmpty(reportQueryParamInfo.getPageId()) && isTreeShow) {
            try (DLock lock = DLock.create("admin_org_tree_data_lock_prefix_" + reportQueryParamInfo.getPageId())) {
                if (lock.tryLock(3000L)) {
                    reportResult = AdminOrgCalHelper.getCacheCalResult(reportQueryParamInfo.getPageId(), adminOrgSummaryInfo);
                }
                // insertCache is cleared whether or not the lock was acquired or a cached result
                // was found, so a recalculation that follows on this path does not write the tree
                // cache.
                adminOrgSummaryInfo.setInsertCache(false);
            }
        }

        if (reportResult == null) {
            int start = reportQueryParamInfo.getStart();
            int limit = reportQueryParamInfo.getLimit();
            // Tree display always calculates the whole result (-1, -1), because the tree is
            // assembled from all rows rather than from one page.
            if (isTreeShow) {
                start = -1;
                limit = -1;
            }

            try (AlgoContext ignored = Algo.newContext()) {
                RepQueryConfigBo repQueryConfigBo = AnalyseObjectService.getInstance().queryRepQueryConfigBo(calculateInfo.getReportId(), new PageCache(reportQueryParamInfo.getPageId()));
                // The paged result cache is used only when the report has an id, the caller allows
                // it, both start and limit are real page values, and the report's query config
                // enables caching.
                if (calculateInfo.getReportId() != null && reportQueryParamInfo.getFromCache() && start != -1 && limit != -1 && repQueryConfigBo.isEnableCache()) {
                    RepQueryCacheService cacheService = new RepQueryCacheService(repQueryConfigBo, calculateInfo, new PageCache(reportQueryParamInfo.getPageId()));
                    dataSet = cacheService.calculateFromCache(start, limit);
                    // The service is replaced by the one the cache service used, so the global
                    // context read further down comes from the calculation that actually ran.
                    repCalculateService = cacheService.getRepCalculateService();
                } else {
                    dataSet = repCalculateService.calculate(start, limit);
                }
                reportResult = AdminOrgCalHelper.buildReportResult(repCalculateService.getCalculateInfo(), reportQueryParamInfo.getPageId(), dataSet);
            } catch (KDBizException exception) {
                log.error("queryData4Summary_error_{}", ExceptionUtils.getStackTrace(exception));
                throw exception;
            } catch (Exception e) {
                log.error("queryData4Summary_error_{}", ExceptionUtils.getStackTrace(e));
                throw new KDBizException("queryData4Summary error!");
            }
        }

        // 设置分页信息
        CalculateContext globalContext = repCalculateService.getGlobalContext();
        if (globalContext != null) {
            setEsParam(globalContext.getComplexObjContext(), reportQueryParamInfo);
        }
        Long anObjId = calculateInfo.getAnObjRelId();

        calculateInfo.getCostTimeHelper().logCost("buildReportResult", "buildReportResult");
        log.info("queryTreeData4Summary_id_is_{}_anObjId_is_{}_cost_time_list_{}",
                reportManageConfigInfo.getId(), anObjId, calculateInfo.getCostTimeHelper().getCostTimeMap().toString());
        log.info(("reportResult_data_count_{}"), reportResult.getDataCount());

        return reportResult;
    }

    /**
     * 构建透视表所需参数
     */
    private static AnalyseObjectPivotService getAnObjPivotQueryService(
            ReportCalculateInfo reportCalculateInfo, ReportQueryParamInfo reportQueryParamInfo,
            ReportManageConfigInfo reportManageConfigInfo) {
        //深度克隆以防旧对象引用影响
        String reportManageConfigInfoStr = SerializationUtils.toJsonString(reportManageConfigInfo);
        reportManageConfigInfo = (ReportManageConfigInfo) SerializationUtils.fromJsonString(reportManageConfigInfoStr, ReportManageConfigInfo.class);

        // 组装参数
        List<FieldInfo> pivotIndexes = Lists.newArrayListWithCapacity(10);
        // These toMap calls have no merge function, so duplicate field numbers among report
        // calculated fields, or duplicate aliases among pivot indexes, make them throw
        // IllegalStateException.
        Map<String, List<String>> calRefFieldMap = reportManageConfigInfo.getAssignObj().getReportCalFields().stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, CalculateFieldBo::getRefEntityFields));
        // Only indexes that have a pivot dimension alias count as pivot indexes. They are keyed by
        // field alias so that the references of calculated fields can be matched against them.
        Map<String, IndexFieldInfo> allPivotIndexMap = reportManageConfigInfo.getAssignObj().getIndexList().stream().filter(field -> HRStringUtils.isNotEmpty(field.getPivotDimAlias())).collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, field -> field));
        List<IndexFieldInfo> refPivotIndexes = Lists.newArrayListWithCapacity(10);
        List<ReportField> fromReportCalList = Lists.newArrayListWithCapacity(10);
        List<CalculateFieldBo> reportCalFields = reportManageConfigInfo.getAssignObj().getReportCalFields();
        Map<String, CalculateFieldBo> reportCalFieldMap = reportCalFields.stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, field -> field));
        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        List<ReportField> presetIndexList = Lists.newArrayListWithCapacity(10);
        if (dimMaps != null) {
            // When several dim maps share a preset index number, the first one is kept. Each row
            // whose group field comes from source "2" then becomes a PresetIndexField with its dim
            // map attached.
            Map<String, DimMapBo> dimMapBoMap = dimMaps.stream().collect(Collectors.toMap(DimMapBo::getPreIndexNumber, Function.identity(), (existing, replacement) -> existing));
            presetIndexList = reportManageConfigInfo.getRows().stream().filter(rowField -> HRStringUtils.equals(rowField.getGroupName().getFieldSrc(), "2")).map(rowField -> {
                PresetIndexField presetIndexField = TransformUtil.fieldInfo2PresetIndexField(rowField.getGroupName());
                presetIndexField.setDimMap(dimMapBoMap.get(rowField.getGroupName().getNumberAlias()));
                return presetIndexField;
            }).collect(Collectors.toList());
        }

        // 解析行维度列维度字段
        List<FieldInfo> rowFieldList = Lists.newArrayListWithCapacity(10);
        // Each row contributes three things: its pivot indexes, any pivot indexes reached through
        // calculated-field references, and the fields that will become the plain row list. How the
        // row's children are handled depends on its merge type.
        for (RowFieldInfo row : reportManageConfigInfo.getRows()) {
            if (row.getGroupName().getPivotIndex()) {
                pivotIndexes.add(row.getGroupName());
            }

            //若指标引用存在转置指标，需更新透视指标
            List<String> calRefFieldAliasList = calRefFieldMap.get(row.getGroupName().getNumber());
            if (calRefFieldAliasList != null) {
                for (String alias : calRefFieldAliasList) {
                    IndexFieldInfo indexFieldInfo = allPivotIndexMap.get(alias);
                    if (indexFieldInfo != null) {
                        refPivotIndexes.add(indexFieldInfo);
                    }
                }
            }

            if (row._getChildFields() != null && !row._getChildFields().isEmpty()) {
                // 分列展示
                if (HRStringUtils.equals(row.getMergeType(), "2")) {
                    // In split display, only children that are report calculated fields or pivot
                    // indexes are kept, and each is also turned into a ReportField. The row's
                    // children are then cleared, so those columns come only from the collected
                    // fields.
                    row._getChildFields().stream().filter(field -> reportCalFieldMap.containsKey(field.getNumber()) || field.getPivotIndex()).forEach(field -> {
                        rowFieldList.add(field);
                        if (field.getPivotIndex()) {
                            pivotIndexes.add(field);
                        }
                        CalculateFieldBo reportCalField = reportCalFieldMap.get(field.getNumber());
                        fromReportCalList.add(TransformUtil.fieldInfo2ReportField(field, reportCalField));
                    });
                    row._getChildFields().clear();
                } else if (HRStringUtils.equals(row.getMergeType(), "1")) {
                    // 合并展示
                    FieldInfoUtil.recursive(row._getChildFields(), field -> {
                        rowFieldList.add(field);
                        if (field.getPivotIndex()) {
                            pivotIndexes.add(field);
                        }
                        if (reportCalFieldMap.containsKey(field.getNumber())) {
                            fromReportCalList.add(TransformUtil.fieldInfo2ReportField(field, reportCalFieldMap.get(field.getNumber())));
                        }
                    });
                } else {
                    // 层级合并
                    pivotIndexes.addAll(row._getChildFields().stream().filter(FieldInfo::getPivotIndex).collect(Collectors.toList()));
                }
            } else {
                rowFieldList.add(row.getGroupName());
            }

            // A group field that is a report calculated field (source "1") is added together with
            // everything it references, walked recursively.
            if (HRStringUtils.equals(row.getGroupName().getFieldSrc(), "1")) {
                CalculateFieldBo calculateFieldBo = reportCalFieldMap.get(row.getGroupName().getNumber());
                if (calculateFieldBo != null) {
                    collectCalculates(row.getGroupName(), calculateFieldBo, fromReportCalList);
                }
            }
        }

        Set<String> pivotIndexNumbers = pivotIndexes.stream().map(FieldInfo::getNumber).collect(Collectors.toSet());

        List<ReportField> dependPivotFields = Lists.newArrayListWithCapacity(10);
        // Aggregate depend fields are cloned into the calculated list. Other depend fields whose
        // alias matches a pivot index number are kept aside as depend pivot fields.
        for (ReportField reportField : reportCalculateInfo.getRowFieldList()) {
            if (reportField instanceof AggregateIndexField && reportField.isDependField()) {
                fromReportCalList.add(HRObjectUtils.clone(reportField));
            } else if (pivotIndexNumbers.contains(reportField.getFieldAlias()) && reportField.isDependField()) {
                dependPivotFields.add(reportField);
            }
        }

        // After sorting, the list holds only fields whose alias matches a report calculated field,
        // in ascending order of that field's order value.
        sortCalFieldsByOrder(fromReportCalList, reportCalFields);

        // 移除已收集到报表计算字段中的行
        reportManageConfigInfo.getRows().removeIf(field -> {
            if (field.getGroupName() != null) {
                Set<String> fromReportCalFieldNums = fromReportCalList.stream().map(ReportField::getUniqueKey).collect(Collectors.toSet());
                return fromReportCalFieldNums.contains(field.getGroupName().getNumberAlias());
            }
            return false;
        });
        // With no pivot index at all, null is returned before removeDependAnObjOriginalIndexes
        // runs, so non-pivot reports keep their calculate-info row list untouched.
        if (pivotIndexes.isEmpty() && refPivotIndexes.isEmpty()) {
            return null;
        }

        // Row fields are grouped by number so that one dimension can produce several row entries.
        // Fields with any sort setting are keyed by numberAlias so their sorting can be copied
        // onto the rebuilt rows; duplicate numberAliases there make toMap throw.
        Map<String, List<FieldInfo>> numberGroupMap = rowFieldList.stream()
                .collect(Collectors.groupingBy(FieldInfo::getNumber));
        Map<String, FieldInfo> sortRowFieldMap = rowFieldList.stream()
                .filter(field -> HRStringUtils.isNotEmpty(field.getSort()) || field.getCustomSort() != null || field.getFieldSortInfo() != null)
                .collect(Collectors.toMap(FieldInfo::getNumberAlias, field -> field));
        String transNameAlias = null;
        List<String> transPositionNames = Lists.newArrayListWithCapacity(10);
        List<String> transFieldAliasList = Lists.newArrayListWithCapacity(10);

        List<String> pivotIndexAlias = pivotIndexes.stream().map(FieldInfo::getNumberAlias).map(AnalyseObjectUtil::getOriginFieldAlias).collect(Collectors.toList());
        pivotIndexAlias.addAll(refPivotIndexes.stream().map(AnObjFieldInfo::getFieldAlias).collect(Collectors.toList()));
        List<IndexFieldInfo> indexList = reportManageConfigInfo.getAssignObj().getIndexList();
        // For each index whose alias is a pivot alias, a position name is collected and its pivot
        // index alias is recorded once. transNameAlias is overwritten on every match, so it ends
        // as the pivot dimension alias of the last matching index.
        for (IndexFieldInfo indexFieldInfo : indexList) {
            if (pivotIndexAlias.contains(indexFieldInfo.getFieldAlias())) {
                transNameAlias = indexFieldInfo.getPivotDimAlias();
                String name;
                // When the field is transferred, the dimension value code is used as the column
                // position name instead of the display name.
                if (reportCalculateInfo.isTransferField()) {
                    name = indexFieldInfo.getPivotDimVal();  // 取透视维度值编码
                } else {
                    name = indexFieldInfo.getPivotDimName();
                }
                transPositionNames.add(name);
                if (!transFieldAliasList.contains(indexFieldInfo.getPivotIndexAlias())) {
                    transFieldAliasList.add(indexFieldInfo.getPivotIndexAlias());
                }
            }
        }

        // The pivot dimension and the non-pivot original indexes are removed from the calculate
        // info's row list, which belongs to the caller.
        removeDependAnObjOriginalIndexes(reportCalculateInfo, reportManageConfigInfo, transNameAlias,
                pivotIndexAlias);


        // The rows are rebuilt from the collected row fields, one RowFieldInfo for each.
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        rows.clear();
        rowFieldList.forEach(rowField -> rows.add(new RowFieldInfo(rowField)));

        // These aliases are captured before the dimension rows are removed, and are used later as
        // the group-by fields when the query groups rows.
        List<String> rowFieldAlias = reportManageConfigInfo.getRows().stream()
                .filter(rowField -> !HRStringUtils.equals(rowField.getMergeType(), "2"))
                .map(rowField -> rowField.getGroupName().getNumber()).collect(Collectors.toList());
        List<String> rowDimFieldAlias = reportManageConfigInfo.getRows().stream()
                .filter(rowField -> HRStringUtils.equals("1", rowField.getGroupName().getType()))
                .map(rowField -> rowField.getGroupName().getNumber()).collect(Collectors.toList());
        // Dimension rows (type "1") are removed and then added back from the analysis object's
        // dimension list, so every dimension row carries the dimension's own metadata plus any
        // copied sort settings.
        rows.removeIf(rowField -> HRStringUtils.equals("1", rowField.getGroupName().getType()));
        for (String fieldAlias : rowDimFieldAlias) {
            // A dimension is re-added only if it is not already in the rows. If a dimension alias
            // appears twice in the row aliases, the second pass finds it present and adds nothing.
            reportManageConfigInfo.getAssignObj().getDimensionList().stream()
                    .filter(dim -> HRStringUtils.equals(dim.getFieldAlias(), fieldAlias)
                            && rows.stream().noneMatch(rowField -> HRStringUtils.equals(fieldAlias,
                            rowField.getGroupName().getNumber())))
                    .forEach(dim -> {
                        // A dimension used by several row fields gets one row for each of those
                        // fields, each keeping that field's numberAlias. A dimension not used by
                        // any row field gets one row under its own alias.
                        List<FieldInfo> rowFieldInfoList = numberGroupMap.get(dim.getFieldAlias());
                        if (rowFieldInfoList == null) {
                            rows.add(generateRowFieldInfoForAnObjPivot(dim, dim.getFieldAlias(), sortRowFieldMap));
                        } else {
                            rowFieldInfoList.forEach(rowField -> rows.add(generateRowFieldInfoForAnObjPivot(dim, rowField.getNumberAlias(), sortRowFieldMap)));
                        }
                    });
        }
        // Every dimension not among the report's dimension rows is appended too, so the rebuilt
        // rows cover the whole dimension list of the analysis object.
        reportManageConfigInfo.getAssignObj().getDimensionList().stream()
                .filter(dim -> !rowDimFieldAlias.contains(dim.getFieldAlias()))
                .forEach(dim -> {
                    List<FieldInfo> rowFieldInfoList = numberGroupMap.get(dim.getFieldAlias());
                    if (rowFieldInfoList == null) {
                        rows.add(generateRowFieldInfoForAnObjPivot(dim, dim.getFieldAlias(), sortRowFieldMap));
                    } else {
                        rowFieldInfoList.forEach(rowField -> rows.add(generateRowFieldInfoForAnObjPivot(dim, rowField.getNumberAlias(), sortRowFieldMap)));
                    }
                });
        Map<String, QueryFieldBo> queryFieldMap = reportManageConfigInfo.getAssignObj().getQueryFields().stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity()));
        String finalTransNameAlias = transNameAlias;
        // The pivot dimension is added as a row whenever no row carries its number, so the query
        // always returns the column that the pivot splits on.
        if (rows.stream().noneMatch(rowFieldInfo -> HRStringUtils.equals(finalTransNameAlias, rowFieldInfo.getGroupName().getNumber()))) {
            DimensionFieldInfo dimensionFieldInfo = TransformUtil.queryFieldBo2DimensionFieldInfo(queryFieldMap.get(finalTransNameAlias), false);
            rows.add(generateRowFieldInfoForAnObjPivot(dimensionFieldInfo, dimensionFieldInfo.getFieldAlias(), sortRowFieldMap));
        }

        Set<String> refPivotIndexNums = refPivotIndexes.stream().map(AnObjFieldInfo::getFieldNumber).collect(Collectors.toSet());
        for (String indexAlias : transFieldAliasList) {
            // One index row (type "2") is added for each index whose alias is a pivot index alias
            // or a referenced pivot index number.
            reportManageConfigInfo.getAssignObj().getIndexList().stream().filter(index -> HRStringUtils.equals(index.getFieldAlias(), indexAlias)
                    || refPivotIndexNums.contains(index.getFieldAlias())).forEach(index -> {
                RowFieldInfo rowFieldInfo = new RowFieldInfo();
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setFieldId(index.getFieldId());
                fieldInfo.setName(index.getFieldName());
                fieldInfo.setNumber(index.getFieldAlias());
                fieldInfo.setNumberAlias(index.getFieldAlias());
                fieldInfo.setFieldPath(index.getFieldPath());
                fieldInfo.setValueType(index.getValueType());
                fieldInfo.setType("2");
                fieldInfo.setFieldSrc(index.getFieldSrc());
                rowFieldInfo.setGroupName(fieldInfo);
                rows.add(rowFieldInfo);
            });
        }
        // 转置指标不在行维度信息中，需要添加到行维度
        Map<String, CalculateFieldBo> calculateFieldBoMap = reportManageConfigInfo.getAssignObj().getAnObjCalFields().stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));
        for (String transFieldAlias : transFieldAliasList) {
            if (rows.stream().noneMatch(rowFieldInfo -> HRStringUtils.equals(transFieldAlias, rowFieldInfo.getGroupName().getNumber()))) {
                QueryFieldBo queryFieldBo = queryFieldMap.get(transFieldAlias);
                IndexFieldInfo indexFieldInfo;
                if (queryFieldBo == null) {
                    indexFieldInfo = TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBoMap.get(transFieldAlias));
                } else {
                    indexFieldInfo = TransformUtil.queryFieldBo2IndexFieldInfo(queryFieldMap.get(transFieldAlias), "sum");
                }
                rows.add(generateRowFieldInfoForAnObjPivot(indexFieldInfo, indexFieldInfo.getFieldAlias()));
            }
        }

        // The three entries hold the pivot dimension alias, the position names in index order, and
        // the distinct pivot index aliases.
        Map<String, Object> transPositionInfo = Maps.newHashMapWithExpectedSize(3);
        transPositionInfo.put("transNameAlias", transNameAlias);
        transPositionInfo.put("transPositionNames", transPositionNames);
        transPositionInfo.put("transFieldAliasList", transFieldAliasList);

        String anObjId = reportManageConfigInfo.getAssignObj().getAnObj().getId();
        HRComplexObjContext context = AnalyseObjectService.getInstance().getComplexObjContext(Long.valueOf(anObjId));

        MergeInfo rowColTransposition = reportManageConfigInfo.getReportConfig().getRowColTransposition();
        // Summary tables and reports with row/column transposition headers switch the context to
        // query mode "2" and group by the row fields' aliases.
        boolean flag = "0".equals(reportManageConfigInfo.getReportConfig().getType()) ||
                (rowColTransposition != null && rowColTransposition.getHeaders() != null && !rowColTransposition.getHeaders().isEmpty());
        if (flag) {
            // 汇总表或行列转置时，按行字段设置分组字段
            context.setQueryMode("2");
            Map<String, HRComplexObjFieldInfo> groupFieldMap = context.getComplexObjFieldInfoList().stream().collect(Collectors.toMap(HRComplexObjFieldInfo::getAlias, Function.identity()));
            List<HRComplexObjFieldInfo> groupFieldList = Lists.newArrayListWithCapacity(rowFieldAlias.size());
            for (String fieldAlias : rowFieldAlias) {
                HRComplexObjFieldInfo hrComplexObjFieldInfo = groupFieldMap.get(fieldAlias);
                if (hrComplexObjFieldInfo != null) {
                    groupFieldList.add(hrComplexObjFieldInfo);
                }

                // 同时加入对应的id字段
                if (fieldAlias.contains(".")) {
                    String idFieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf(".")) + ".id";
                    HRComplexObjFieldInfo idFieldInfo = groupFieldMap.get(idFieldAlias);
                    if (idFieldInfo != null) {
                        groupFieldList.add(idFieldInfo);
                    }
                }
            }
            context.setGroupFieldList(groupFieldList);
        }
        return AnObjPivotForReportUtil.generateAnObjPivotQueryService(reportQueryParamInfo, pivotIndexes, refPivotIndexes, reportManageConfigInfo, context, transPositionInfo, fromReportCalList, presetIndexList, dependPivotFields);
    }

    /**
     * 从行字段中移除透视维度字段及非透视的原始指标字段
     */
    private static void removeDependAnObjOriginalIndexes(ReportCalculateInfo reportCalculateInfo, ReportManageConfigInfo reportManageConfigInfo, String transNameAlias,
                                                         List<String> pivotIndexAlias) {
        // Collects the analysis object's index fields that are not pivot aliases, from both query
        // fields and calculated fields, minus the ones that isNotIdField rejects.
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        List<String> originalIndexes = reportManageConfigInfo.getAssignObj().getQueryFields().stream()
                .filter(queryField -> anObjService.isIndexField(queryField.getValueType()) &&
                        !pivotIndexAlias.contains(queryField.getFieldAlias())
                )
                .map(QueryFieldCommonBo::getFieldAlias)
                .collect(Collectors.toList());
        originalIndexes.addAll(reportManageConfigInfo.getAssignObj().getAnObjCalFields().stream()
                .filter(calField -> anObjService.isIndexField(calField.getValueType()))
                .map(CalculateFieldBo::getFieldNumber)
                .collect(Collectors.toList()));
        originalIndexes.removeIf(idx -> !AnalyseObjectService.getInstance().isNotIdField(idx));

        // This edits the caller's calculate info directly, removing the pivot dimension field and
        // those original index fields from its row list.
        reportCalculateInfo.getRowFieldList().removeIf(
                field -> HRStringUtils.equals(transNameAlias, field.getFieldAlias())
                        || originalIndexes.contains(field.getFieldAlias()));
    }

    /**
     * 按报表计算字段的顺序重新排列
     */
    private static void sortCalFieldsByOrder(List<ReportField> fromReportCalList, List<CalculateFieldBo> reportCalFields) {
        // Groups by alias, empties the list, and refills it in ascending order of the calculated
        // fields. For example, fields with orders 2 and 1 come back with the order-1 field first.
        // Any entry whose alias matches no report calculated field is dropped.
        Map<String, List<ReportField>> fromReportCalMap = fromReportCalList.stream().collect(Collectors.groupingBy(ReportField::getFieldAlias));
        fromReportCalList.clear();
        // Only the local variable is reassigned to a sorted copy; the caller's calculated-field
        // list keeps its order.
        reportCalFields = reportCalFields.stream().sorted(Comparator.comparingInt(CalculateFieldBo::getOrder)).collect(Collectors.toList());
        for (CalculateFieldBo reportCalField : reportCalFields) {
            List<ReportField> reportFields = fromReportCalMap.get(reportCalField.getFieldNumber());
            if (reportFields != null) {
                fromReportCalList.addAll(reportFields);
            }
        }
    }

    /**
     * The field itself is added unless a field with the same alias is already present. Its
     * references are then walked with this field's aggregation map, so each reference can take the
     * aggregation chosen by the field that uses it.
     */
    private static void collectCalculates(FieldInfo calFieldInfo, CalculateFieldBo calculateFieldBo, List<ReportField> fromReportCalList) {
        List<CalculateFieldBo> refCalculateFields = calculateFieldBo.getRefCalculateFields();
        ReportField reportField = TransformUtil.fieldInfo2ReportField(calFieldInfo, calculateFieldBo);
        if (fromReportCalList.stream().noneMatch(calField -> HRStringUtils.equals(calField.getFieldAlias(), calculateFieldBo.getFieldNumber()))) {
            fromReportCalList.add(reportField);
        }
        Map<String, String> aggregationMap = calculateFieldBo.getAggregationMap();
        for (CalculateFieldBo refCalculateField : refCalculateFields) {
            collectRefCalculates(refCalculateField, aggregationMap, fromReportCalList);
        }
    }

    private static void collectRefCalculates(CalculateFieldBo refCalculateField, Map<String, String> aggregationMap,
                                             List<ReportField> fromReportCalList) {
        // A reference that is a summary calculation or that references preset indexes becomes a
        // non-aggregate field. Any other reference becomes an aggregate field.
        if (CollectionUtils.isNotEmpty(refCalculateField.getRefPreIndexes()) || (HRStringUtils.equals(refCalculateField.getCalMethod(), "summary"))) {
            NonAggregateIndexField nonAggregateIndexField = TransformUtil.calculateFieldBo2NonAggregateIndexField(null, refCalculateField);
            if (fromReportCalList.stream().noneMatch(calField -> HRStringUtils.equals(calField.getFieldAlias(), nonAggregateIndexField.getFieldAlias()))) {
                nonAggregateIndexField.setDependField(true);
                fromReportCalList.add(nonAggregateIndexField);
            }
        } else {
            AggregateIndexField aggregateIndexField = TransformUtil.calculateFieldBo2AggregateIndexField(null, refCalculateField);
            String aggregation = aggregationMap.get(refCalculateField.getFieldNumber());
            // An aggregation set for this reference by its parent field overrides the aggregate
            // field's own function.
            if (HRStringUtils.isNotEmpty(aggregation)) {
                aggregateIndexField.setCalcFunction(aggregation);
            }
            // Added fields are marked as depend fields, and repeated aliases are skipped. The
            // recursion below still walks the references of an alias that was skipped.
            if (fromReportCalList.stream().noneMatch(calField -> HRStringUtils.equals(calField.getFieldAlias(), aggregateIndexField.getFieldAlias()))) {
                aggregateIndexField.setDependField(true);
                fromReportCalList.add(aggregateIndexField);
            }
        }

        // Nested references use this field's aggregation map rather than the top-level one.
        List<CalculateFieldBo> refCalculateFields = refCalculateField.getRefCalculateFields();
        for (CalculateFieldBo refSubCal : refCalculateFields) {
            collectRefCalculates(refSubCal, refCalculateField.getAggregationMap(), fromReportCalList);
        }
    }

    /**
     * Builds an index row (type "2") from index metadata. A null numberAlias falls back to the
     * field alias. No sort settings are copied.
     */
    private static RowFieldInfo generateRowFieldInfoForAnObjPivot(IndexFieldInfo indexFieldInfo, String numberAlias) {
        RowFieldInfo rowFieldInfo = new RowFieldInfo();
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldId(indexFieldInfo.getFieldId());
        fieldInfo.setName(indexFieldInfo.getFieldName());
        fieldInfo.setNumber(indexFieldInfo.getFieldAlias());
        fieldInfo.setNumberAlias(numberAlias == null ? indexFieldInfo.getFieldAlias() : numberAlias);
        fieldInfo.setFieldPath(indexFieldInfo.getFieldPath());
        fieldInfo.setValueType(indexFieldInfo.getValueType());
        fieldInfo.setBaseDataNum(indexFieldInfo.getBaseDataNum());
        fieldInfo.setControlType(indexFieldInfo.getControlType());
        fieldInfo.setFieldSrc(indexFieldInfo.getFieldSrc());
        fieldInfo.setType("2");
        rowFieldInfo.setGroupName(fieldInfo);
        return rowFieldInfo;
    }

    /**
     * Builds a dimension row (type "1") and copies the row field id, sort, custom sort and sort
     * info of the original row field with the same numberAlias, when that field had any sort
     * setting.
     */
    private static RowFieldInfo generateRowFieldInfoForAnObjPivot(DimensionFieldInfo dim, String numberAlias, Map<String, FieldInfo> sortRowFieldMap) {
        RowFieldInfo rowFieldInfo = new RowFieldInfo();
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.setFieldId(dim.getFieldId());
        fieldInfo.setName(dim.getFieldName());
        fieldInfo.setNumber(dim.getFieldAlias());
        fieldInfo.setNumberAlias(numberAlias == null ? dim.getFieldAlias() : numberAlias);
        fieldInfo.setFieldPath(dim.getFieldPath());
        fieldInfo.setValueType(dim.getValueType());
        fieldInfo.setEntityNumber(dim.getEntityNumber());
        fieldInfo.setBaseDataNum(dim.getBaseDataNum());
        FieldInfo sortRowField = sortRowFieldMap.get(fieldInfo.getNumberAlias());
        if (sortRowField != null) {
            fieldInfo.setRowFieldId(sortRowField.getRowFieldId());
            fieldInfo.setSort(sortRowField.getSort());
            fieldInfo.setCustomSort(sortRowField.getCustomSort());
            fieldInfo.setFieldSortInfo(sortRowField.getFieldSortInfo());
        }
        fieldInfo.setControlType(dim.getControlType());
        fieldInfo.setComplexType(dim.getComplexType());
        fieldInfo.setFieldSrc(dim.getFieldSrc());
        fieldInfo.setType("1");
        rowFieldInfo.setGroupName(fieldInfo);
        return rowFieldInfo;
    }

    public static ReportCalculateInfo getReportCalculateInfo4Summary(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        List<FieldInfo> columns = reportManageConfigInfo.getColumns();
        // Returns null when there are neither rows nor columns. Callers treat null as nothing to
        // calculate.
        if (CollectionUtils.isEmpty(rows) && CollectionUtils.isEmpty(columns)) {
            return null;
        }

        // 构建ReportCalculateInfo对象
        ReportCalculateInfo reportCalculateInfo = new ReportCalculateInfo();
        reportCalculateInfo.getCostTimeHelper().nestedStart();
        reportCalculateInfo.setReportId(reportManageConfigInfo.getId());
        // Where filters go to the preset index filters through the copying setter, and copies of
        // both the where and on filters are kept as the origin filters.
        reportCalculateInfo.setPresetIndexQFiltersByCopy(reportQueryParamInfo.getWhereQFilter());
        reportCalculateInfo.setPageId(reportQueryParamInfo.getPageId());

        // 使用algoX计算
        reportCalculateInfo.setAlgoX(reportQueryParamInfo.getAlgoX());

        List<QFilter> originQFilters = Lists.newArrayListWithCapacity(10);
        if (reportQueryParamInfo.getWhereQFilter() != null) {
            reportQueryParamInfo.getWhereQFilter().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        if (reportQueryParamInfo.getOnQFilter() != null) {
            reportQueryParamInfo.getOnQFilter().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        reportCalculateInfo.setOriginFilters(originQFilters);

        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        if (dimMaps == null) {
            dimMaps = Lists.newArrayListWithCapacity(10);
        }
        // Missing dim maps mean an empty map. When several dim maps share a preset index number,
        // the first one is kept.
        Map<String, DimMapBo> dimMapBoMap = dimMaps.stream().collect(Collectors.toMap(DimMapBo::getPreIndexNumber, Function.identity(), (existing, replacement) -> existing));

        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        if (HRStringUtils.isNotEmpty(anObjDetailInfo.getAnObj().getId())) {
            reportCalculateInfo.setAnObjRelId(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
        }

        // All calculated fields are keyed by field number, which must be unique or toMap throws.
        Map<String, CalculateFieldBo> allCalFields = anObjDetailInfo._getAllCalFields().stream().collect(
                Collectors.toMap(CalculateFieldBo::getFieldNumber, Function.identity()));

        if (!CollectionUtils.isEmpty(rows)) {
            List<FieldInfo> calcFieldInfos = FieldInfoUtil.getAllRowCalcFields(rows);
            List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFieldInfos, reportQueryParamInfo);
            log.info("ReportQueryUtil summary getRowDependFields: {}", dependFields);

            List<ReportField> rowFieldList = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                RowFieldInfo rowFieldInfo = rows.get(i);
                // Only the first row can enable tree display here. getReportCalculateInfo may
                // replace this AdminOrgSummaryInfo with the one on the parameter object, or turn
                // its treeShow off.
                if (i == 0 && "tree".equals(rowFieldInfo.getGroupName().getDisplayMode())) {
                    AdminOrgSummaryInfo adminOrgSummaryInfo = new AdminOrgSummaryInfo();
                    adminOrgSummaryInfo.setDate(new Date());
                    adminOrgSummaryInfo.setAdminOrgFieldAlias(rowFieldInfo.getGroupName().getNumber());
                    adminOrgSummaryInfo.setAdminOrgFieldFullPath(rowFieldInfo.getGroupName().getFieldPath());
                    adminOrgSummaryInfo.setTreeShow(true);
                    reportCalculateInfo.setAdminOrgSummaryInfo(adminOrgSummaryInfo);
                    log.info("AdminOrgSummaryInfo:{}", adminOrgSummaryInfo);
                }

                FieldInfo groupName = rowFieldInfo.getGroupName();
                // Each group field is converted by its source, and merged rows also convert every
                // descendant, so nested merged fields appear after their group field.
                addRowField(rowFieldList, groupName, allCalFields, dimMapBoMap.get(groupName.getNumberAlias()));
                if (rowFieldInfo._isMerge()) {
                    FieldInfoUtil.recursive(rowFieldInfo._getChildFields(),
                            fieldInfo -> addRowField(rowFieldList, fieldInfo, allCalFields, dimMapBoMap.get(fieldInfo.getNumberAlias())));
                }
            }

            // 处理下钻字段
            DrillingUtil.replaceDrillingField(reportManageConfigInfo, rowFieldList);

            // 拼装rows
            List<ReportField> mergedList = Stream.concat(dependFields.stream(), rowFieldList.stream())
                    .collect(Collectors.toList());
            reportCalculateInfo.setRowFieldList(mergedList);
            // 设置行高级排序序号
            List<AdvanceSortInfo> advanceSortRowList = reportManageConfigInfo.getReportConfig().getAdvanceSortRowList();
            // The sort sequence is the position in the advanced sort list. For example, with [x,
            // y], the non-depend field whose unique key is y gets sortSeq 1. If a key appears
            // twice, the later position wins.
            if (CollectionUtils.isNotEmpty(advanceSortRowList)) {
                for (int i = 0; i < advanceSortRowList.size(); i++) {
                    for (ReportField reportField : mergedList) {
                        if (!reportField.isDependField() && advanceSortRowList.get(i).getField().equals(reportField.getUniqueKey())) {
                            reportField.setSortSeq(i);
                        }
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(columns)) {
            List<FieldInfo> calcFieldInfos = FieldInfoUtil.getAllColCalcFields(columns);
            List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFieldInfos, reportQueryParamInfo);
            log.info("ReportQueryUtil summary getColDependFields: {}", dependFields);
            List<ReportField> columnFieldList = new ArrayList<>();
            columns.forEach(fieldInfo -> {
                // Columns from source "0" become entity property fields and source "1" become
                // calculated fields. Columns from any other source are not added.
                if ("0".equals(fieldInfo.getFieldSrc())) {
                    columnFieldList.add(TransformUtil.fieldInfo2EntityPropField(fieldInfo));
                } else if ("1".equals(fieldInfo.getFieldSrc())) {
                    columnFieldList.add(TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber())));
                }
            });
            // 汇总列
            ReportTotalColConfigBo algorithmCol = reportManageConfigInfo.getReportConfig().getAlgorithmCol();
            // Column summary settings need both the rows, for the algorithm map, and the columns,
            // for the subtotal dimensions.
            reportCalculateInfo.setColumnSummaryInfo(getColumnSummaryInfo(algorithmCol, rows, columns));
            // 拼装columns
            List<ReportField> mergedList = Stream.concat(dependFields.stream(), columnFieldList.stream())
                    .collect(Collectors.toList());
            reportCalculateInfo.setColumnFieldList(mergedList);
            // 设置列高级排序序号
            List<AdvanceSortInfo> advanceSortColList = reportManageConfigInfo.getReportConfig().getAdvanceSortColList();
            if (CollectionUtils.isNotEmpty(advanceSortColList)) {
                for (int i = 0; i < advanceSortColList.size(); i++) {
                    for (ReportField reportField : mergedList) {
                        if (!reportField.isDependField() && advanceSortColList.get(i).getField().equals(reportField.getUniqueKey())) {
                            reportField.setSortSeq(i);
                        }
                    }
                }
            }
        }

        // The report's own data filter is skipped when the report is opened from a subscription or
        // a share, or when it reads extracted data.
        boolean addFilter = !"mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !"share".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !isDataExtract(reportManageConfigInfo);
        // handlerDataFilter adds to the where filter list it is given and returns that same list,
        // so the parameter object's where filters gain these conditions too.
        reportCalculateInfo.setqFilterList(handlerDataFilter(reportManageConfigInfo, reportQueryParamInfo.getWhereQFilter(), addFilter));
        reportCalculateInfo.setJoinQFilterList(reportQueryParamInfo.getOnQFilter());

        // Copies of every filter in the final list are appended to the origin filters collected
        // above.
        if (reportCalculateInfo.getqFilterList() != null) {
            List<QFilter> originFilters = reportCalculateInfo.getOriginFilters();
            reportCalculateInfo.getqFilterList().forEach(originQFilter -> originFilters.add(originQFilter.copy()));
            reportCalculateInfo.setOriginFilters(originFilters);
        }

        handTransposeConfigInfoList(reportCalculateInfo, reportManageConfigInfo.getReportConfig().getRowColTransposition(), allCalFields);
        reportCalculateInfo.getCostTimeHelper().logCost("buildCalCalculateInfo", "buildCalCalculateInfo");
        return reportCalculateInfo;
    }

    private static ColumnSummaryInfo getColumnSummaryInfo(ReportTotalColConfigBo algorithmCol,
                                                          List<RowFieldInfo> rows, List<FieldInfo> columns) {
        // Without a total-column config, no column summary is calculated.
        if (null == algorithmCol) {
            return null;
        }
        ColumnSummaryInfo columnSummaryInfo = new ColumnSummaryInfo();
        columnSummaryInfo.setShowLocation(algorithmCol.getShowLocation());
        columnSummaryInfo.setShowSubTotalCol(algorithmCol.getShowSubTotalCol());
        columnSummaryInfo.setSubTotalColName(algorithmCol.getSubTotalColName());
        columnSummaryInfo.setShowTotalCol(algorithmCol.getShowTotalCol());
        columnSummaryInfo.setTotalColName(algorithmCol.getTotalColName());
        // 小计纬度参数处理
        if (StringUtils.isNotEmpty(algorithmCol.getDimField())) {
            // The subtotal dimensions are split on commas, empties are removed, the last column's
            // alias is removed, and aliases not among the columns are removed. For example,
            // "a,,b,c" with columns [a, b] gives ["a"]. Columns must not be empty here, which
            // holds because the only caller runs this when columns exist.
            List<String> subTotalLatitudes = new ArrayList<>(Arrays.asList(algorithmCol.getDimField().split(",")));
            subTotalLatitudes.removeIf(StringUtils::isEmpty);
            subTotalLatitudes.remove(columns.get(columns.size() - 1).getNumberAlias());
            List<String> numberAliasList = columns.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
            subTotalLatitudes.removeIf(str -> !numberAliasList.contains(str));
            columnSummaryInfo.setSubTotalLatitudes(subTotalLatitudes);
        } else {
            columnSummaryInfo.setSubTotalLatitudes(new ArrayList<>(2));
        }
        // 指标算法参数处理
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(algorithmCol.getIndexAlgorithmList())) {
            Map<String, String> fieldAlgorithmMap = SummaryAlgorithmUtil.indexAlgorithmList2Map(rows,
                    algorithmCol.getIndexAlgorithmList());
            columnSummaryInfo.setSubTotalIndexCalcFunctionMap(fieldAlgorithmMap);
        } else {
            columnSummaryInfo.setSubTotalIndexCalcFunctionMap(new HashMap<>(16));
        }
        return columnSummaryInfo;
    }

    /**
     * 查询报表总数
     *
     * @return
     */
    public static long getReportTotal(ReportQueryParamInfo reportQueryParamInfo) {
        // The user's display scheme is applied to the passed config first, so the count matches
        // the rows and columns the user sees.
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(), null);
        AdminOrgSummaryInfo adminOrgSummaryInfo = reportQueryParamInfo.getAdminOrgSummaryInfo();
        // Tree-displayed summaries are counted by running the full tree query, with every summary
        // level shown, and counting the tree result.
        if (adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow() &&
                "0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            reportQueryParamInfo.setQueryCache(true);
            adminOrgSummaryInfo.setShowAllSummaryLevel(true);
            ReportResult reportResult = queryData4Summary(reportQueryParamInfo);
            if (reportResult != null) {
                List<CalResult> calResultList = reportResult.getCalResultList();
                return CalResult.getTreeShowTotalValue(calResultList);
            }
        }
        // When the tree query returns null, or no tree is shown, the count comes from the
        // calculate service. It is 0 when there is nothing to calculate.
        RepCalculateService repCalculateService = getRepCalculateService(reportQueryParamInfo);
        if (repCalculateService != null) {
            return repCalculateService.count(reportQueryParamInfo.getStart(), reportQueryParamInfo.getLimit());
        }
        return 0;
    }

    private static ReportCalculateInfo getReportCalculateInfo(ReportQueryParamInfo reportQueryParamInfo) {
        ReportCalculateInfo reportCalculateInfo;
        if ("0".equals(reportQueryParamInfo.getReportManageConfigInfo().getReportConfig().getType())) {// 汇总表
            reportCalculateInfo = getReportCalculateInfo4Summary(reportQueryParamInfo);
            // An AdminOrgSummaryInfo on the parameter object, for example one from an adminorg
            // filter, replaces the one derived from the first row.
            if (reportCalculateInfo != null && reportQueryParamInfo.getAdminOrgSummaryInfo() != null) {
                reportCalculateInfo.setAdminOrgSummaryInfo(reportQueryParamInfo.getAdminOrgSummaryInfo());
                log.info("adminOrgSummaryInfo:{}", reportCalculateInfo.getAdminOrgSummaryInfo());
            }
            // Tree display is switched off when the first row is not shown as a tree, or when
            // drilling replaces it, even if an admin-org summary exists.
            if (reportCalculateInfo != null && !isTreeShow(reportQueryParamInfo.getReportManageConfigInfo())
                    && reportCalculateInfo.getAdminOrgSummaryInfo() != null) {
                reportCalculateInfo.getAdminOrgSummaryInfo().setTreeShow(false);
                log.info("adminOrgSummaryInfo:{}", reportCalculateInfo.getAdminOrgSummaryInfo());
            }
        } else {// 明细表
            reportCalculateInfo = getReportCalculateInfo4Detail(reportQueryParamInfo);
        }

        if (reportCalculateInfo != null) {
            reportCalculateInfo.setTransferField(reportQueryParamInfo.isTransferField());

            List<QueryFieldBo> queryFields = reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getQueryFields();
            // Time zones are set on both row and column fields from the query field definitions
            // before the pivot service reads the row list.
            DateTimeFieldTimeZoneUtil.setFieldTimeZone(queryFields, reportCalculateInfo.getRowFieldList(), reportCalculateInfo.getColumnFieldList());

            // 判断是否需要构建透视Service
            AnalyseObjectPivotService anObjPivotService = getAnObjPivotQueryService(reportCalculateInfo, reportQueryParamInfo, reportQueryParamInfo.getReportManageConfigInfo());
            if (anObjPivotService != null) {
                reportCalculateInfo.setAnObjPivotService(anObjPivotService);
                reportCalculateInfo.setAnObjPivot(true);
            }

            // 开启BigData特性
            reportCalculateInfo.setRouteByBigData(reportQueryParamInfo.getRouteByBigData());

            // Analysis objects of type "filesource" always turn algoX off, whatever the parameter
            // object asked for.
            if (HRStringUtils.equals(reportQueryParamInfo.getReportManageConfigInfo().getAssignObj().getAnObjType(), "filesource")) {
                reportCalculateInfo.setAlgoX(false);
            }

            reportCalculateInfo.setChartType(reportQueryParamInfo.getChartType());


            // Opening from the report center converts the query to ES parameters. Otherwise a
            // publish query converts it for extracted data, and the two conversions never both
            // run.
            if (HRStringUtils.isNotEmpty(reportQueryParamInfo.getReportCenterOpenFrom())) {
                ReportCenterUtil.setEsQueryParam(reportCalculateInfo, reportQueryParamInfo.getReportCenterOpenFrom(),
                        reportQueryParamInfo.getMySubscribeId(), reportQueryParamInfo.getShareId());
                EsQueryConverter esQueryConverter = new EsQueryConverter();
                esQueryConverter.convert2EsInfo(reportCalculateInfo);
            } else if (reportQueryParamInfo.getReportManageConfigInfo().isPublishQuery()) {
                //发布查询时转换查询参数
                RptDataExtractQueryConverter.getInstance().convertReportQueryParam(reportCalculateInfo);
            }

            //透传分页标识
            reportCalculateInfo.setObjSortValueMap(reportQueryParamInfo.getObjSortValueMap());
            reportCalculateInfo.setAfterKeyMap(reportQueryParamInfo.getAfterKeyMap());
            reportCalculateInfo.setEsLimit(reportQueryParamInfo.getEsLimit());
        }

        return reportCalculateInfo;
    }

    /**
     * 获取汇总行
     */
    public static ReportInfo getReportTotalRows(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        // The display scheme is applied before the total-row switch is read, so the scheme's
        // config decides the columns that get totals.
        handleUserReportManageConfigInfo(reportManageConfigInfo, reportQueryParamInfo.getUserDispScmId(), null);
        ReportInfo reportInfo = new ReportInfo();
        // 不显示汇总行
        if (!reportManageConfigInfo.getReportConfig().getTotal()) {
            return reportInfo;
        }
        RepCalculateService repCalculateService = getRepCalculateService(reportQueryParamInfo);
        if (null == repCalculateService) {
            return null;
        }

        // The index aggregation map is set on the calculate info before totalCalculate, so the
        // total row uses it.
        Map<String, String> indexSummaryFunctionMap = getIndexSummaryFunctionMap(reportManageConfigInfo);
        RowSummaryInfo rowSummaryInfo = new RowSummaryInfo();
        rowSummaryInfo.setIndexFunctionMap(indexSummaryFunctionMap);
        repCalculateService.getCalculateInfo().setRowSummaryInfo(rowSummaryInfo);
        DataSet dataSet = repCalculateService.totalCalculate(reportQueryParamInfo.getStart(),
                reportQueryParamInfo.getLimit());
        if (null == dataSet) {
            return null;
        }
        setTotalAndTotalRow(reportInfo, dataSet, reportQueryParamInfo);

        return reportInfo;
    }

    /**
     * 获取指标的汇总方式<key,val>=<unique_key,aggregation_function>
     */
    public static Map<String, String> getIndexSummaryFunctionMap(ReportManageConfigInfo reportManageConfigInfo) {
        List<Map<String, String>> indexAlgorithmList = reportManageConfigInfo.getReportConfig().getIndexAlgorithmList();
        if (!CollectionUtils.isEmpty(indexAlgorithmList)) {
            // 浅copy，否则影响原先的值
            List<Map<String, String>> indexAlgorithmListCopy = new ArrayList<>(indexAlgorithmList);
            Map<String, CalculateFieldBo> calFieldMap = reportManageConfigInfo.getAssignObj()._getAllCalFields().stream()
                    .collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, bo -> bo));
            // An "auto" entry is dropped when its index is a summary calculated field or
            // references preset indexes. Those indexes then get no aggregation function in the
            // returned map.
            indexAlgorithmListCopy.removeIf(map -> {
                if ("auto".equals(map.get("algorithm"))) {
                    String key = map.get("indexField");
                    // A δ suffix is cut off before the lookup. For example, "fδx" becomes "f".
                    if (key.contains("δ")) {
                        key = key.split("δ")[0];
                    }
                    CalculateFieldBo bo = calFieldMap.get(key);
                    return null != bo && ("summary".equals(bo.getCalMethod()) ||
                            CollectionUtils.isNotEmpty(bo.getRefPreIndexes()));
                }
                return false;
            });
            return SummaryAlgorithmUtil.indexAlgorithmList2Map(reportManageConfigInfo.getRows(), indexAlgorithmListCopy);
        }
        // The empty result is immutable, so callers must not add to it.
        return Collections.emptyMap();
    }

    /**
     * 取非聚合指标numberAlias
     */
    public static Set<String> getNonAggIndexAlias(ReportManageConfigInfo reportManageConfigInfo) {

        Map<String, CalculateFieldBo> calFieldMap =
                reportManageConfigInfo.getAssignObj()._getAllCalFields().stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, bo -> bo));

        Map<String, FieldInfo> rowFieldMap = FieldInfoUtil.getAllRowFieldMap(reportManageConfigInfo.getRows());
        Set<String> nonAggIndexUniqueAliases = Sets.newHashSetWithExpectedSize(rowFieldMap.size());
        for (Map.Entry<String, FieldInfo> fieldInfoEntry : rowFieldMap.entrySet()) {
            FieldInfo fieldInfo = fieldInfoEntry.getValue();
            // An index row field (type "2") counts as non-aggregate when its calculated field is a
            // summary or references preset indexes, or when it is not a calculated field and comes
            // from source "2". Each such field's map key is returned.
            if ("2".equals(fieldInfo.getType())) {
                CalculateFieldBo bo = calFieldMap.get(fieldInfo.getNumber());
                if (null != bo) {
                    if ("summary".equals(bo.getCalMethod()) ||
                            CollectionUtils.isNotEmpty(bo.getRefPreIndexes())) {
                        nonAggIndexUniqueAliases.add(fieldInfoEntry.getKey());
                    }
                } else {
                    if ("2".equals(fieldInfo.getFieldSrc())) {
                        // 预置指标
                        nonAggIndexUniqueAliases.add(fieldInfoEntry.getKey());
                    }
                }
            }
        }
        return nonAggIndexUniqueAliases;
    }

    public static ReportResult queryData4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        DataSet dataSet;
        int start = reportQueryParamInfo.getStart();
        int limit = reportQueryParamInfo.getLimit();
        // The query config is loaded for every call, but the cache branch is taken only when the
        // report has an id, caching is allowed, both start and limit are real page values, and the
        // config enables it.
        RepQueryConfigBo repQueryConfigBo = AnalyseObjectService.getInstance().queryRepQueryConfigBo(reportQueryParamInfo.getReportManageConfigInfo().getId(), new PageCache(reportQueryParamInfo.getPageId()));
        if (reportQueryParamInfo.getReportManageConfigInfo().getId() != null && reportQueryParamInfo.getFromCache() && start != -1 && limit != -1 && repQueryConfigBo.isEnableCache()) {
            // The cache path builds its calculate info directly and passes it to the cache
            // service. The result is built with a null page id, so no admin-org tree cache is
            // involved.
            ReportCalculateInfo calculateInfo = getReportCalculateInfo(reportQueryParamInfo);
            RepQueryCacheService cacheService = new RepQueryCacheService(repQueryConfigBo, calculateInfo, new PageCache(reportQueryParamInfo.getPageId()));
            try (AlgoContext ignored = Algo.newContext()) {
                dataSet = cacheService.calculateFromCache(start, limit);
                CalculateContext globalContext = cacheService.getRepCalculateService().getGlobalContext();
                if (globalContext != null) {
                    setEsParam(globalContext.getComplexObjContext(), reportQueryParamInfo);
                }
                return AdminOrgCalHelper.buildReportResult(calculateInfo, null, dataSet);
            }
        }
        // Without a service, meaning the report has no rows, null is returned.
        RepCalculateService repCalculateService = getRepCalculateService(reportQueryParamInfo);
        if (repCalculateService == null) {
            return null;
        }
        try (AlgoContext ignored = Algo.newContext()) {
            // The ES pagination markers are copied back right after calculation, while the Algo
            // context is still open.
            dataSet = repCalculateService.calculate(start, limit);
            // 设置分页信息
            setEsParam(repCalculateService.getGlobalContext().getComplexObjContext(), reportQueryParamInfo);
            return AdminOrgCalHelper.buildReportResult(repCalculateService.getCalculateInfo(), null, dataSet);
        }
    }

    private static RepCalculateService getRepCalculateService(ReportQueryParamInfo reportQueryParamInfo) {
        // Summary or detail is chosen inside getReportCalculateInfo, and null passes through when
        // there is nothing to calculate.
        ReportCalculateInfo reportCalculateInfo = getReportCalculateInfo(reportQueryParamInfo);
        if (reportCalculateInfo == null) {
            return null;
        }
        return new RepCalculateService(reportCalculateInfo);
    }

    /**
     * 获取明细表计算信息
     */
    public static ReportCalculateInfo getReportCalculateInfo4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        List<RowFieldInfo> rows = reportManageConfigInfo.getRows();
        // A detail report needs at least one row field; otherwise null is returned.
        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        // 构建ReportCalculateInfo对象
        ReportCalculateInfo reportCalculateInfo = new ReportCalculateInfo();
        reportCalculateInfo.setReportId(reportManageConfigInfo.getId());
        reportCalculateInfo.setPageId(reportQueryParamInfo.getPageId());

        // 使用algoX计算
        reportCalculateInfo.setAlgoX(reportQueryParamInfo.getAlgoX());

        AnObjDetailInfo anObjDetailInfo = reportManageConfigInfo.getAssignObj();
        if (HRStringUtils.isNotEmpty(anObjDetailInfo.getAnObj().getId())) {
            reportCalculateInfo.setAnObjRelId(Long.parseLong(anObjDetailInfo.getAnObj().getId()));
        }

        // Unlike the summary builder, the preset-index filters come from the preIdx filter list
        // and are passed without copying.
        reportCalculateInfo.setPresetIndexQFilters(reportQueryParamInfo.getPreIdxQFilter());

        List<QFilter> originQFilters = Lists.newArrayListWithCapacity(10);
        if (reportQueryParamInfo.getWhereQFilter() != null) {
            reportQueryParamInfo.getWhereQFilter().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        if (reportQueryParamInfo.getOnQFilter() != null) {
            reportQueryParamInfo.getOnQFilter().forEach(originQFilter -> originQFilters.add(originQFilter.copy()));
        }
        reportCalculateInfo.setOriginFilters(originQFilters);

        // 拼装列字段list
        List<FieldInfo> calcFields = FieldInfoUtil.getAllRowCalcFields(rows);
        List<ReportField> dependFields = TransformUtil.getDependFields(anObjDetailInfo, calcFields, reportQueryParamInfo);
        // Depend fields come first, followed by the converted row fields in row order, each merged
        // row followed by its descendants.
        List<ReportField> rowFieldList = new ArrayList<>(dependFields);
        // 报表指标
        Map<String, CalculateFieldBo> allCalFields =
                anObjDetailInfo._getAllCalFields().stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber,
                        Function.identity()));
        // 区分预置/报表指标
        List<DimMapBo> dimMaps = reportManageConfigInfo.getCurWorkRpt().getDimMaps();
        if (dimMaps == null) {
            dimMaps = Lists.newArrayListWithCapacity(10);
        }
        Map<String, DimMapBo> dimMapBoMap = dimMaps.stream().collect(Collectors.toMap(DimMapBo::getPreIndexNumber, Function.identity(), (existing, replacement) -> existing));

        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo groupName = rowFieldInfo.getGroupName();
            addRowField(rowFieldList, groupName, allCalFields, dimMapBoMap.get(groupName.getNumberAlias()));
            if (rowFieldInfo._isMerge()) {
                FieldInfoUtil.recursive(rowFieldInfo._getChildFields(), fieldInfo ->
                        addRowField(rowFieldList, fieldInfo, allCalFields, dimMapBoMap.get(fieldInfo.getNumberAlias())));
            }
        }

        // The calculate info is marked with type "1" here, while the summary builder leaves its
        // report type unset.
        reportCalculateInfo.setReportType("1");
        reportCalculateInfo.setRowFieldList(rowFieldList);
        // 设置高级排序序号
        List<AdvanceSortInfo> advanceSortRowList = reportManageConfigInfo.getReportConfig().getAdvanceSortRowList();
        if (CollectionUtils.isNotEmpty(advanceSortRowList)) {
            for (int i = 0; i < advanceSortRowList.size(); i++) {
                for (ReportField reportField : rowFieldList) {
                    if (!reportField.isDependField() && advanceSortRowList.get(i).getField().equals(reportField.getUniqueKey())) {
                        reportField.setSortSeq(i);
                    }
                }
            }
        }

        // 数据过滤条件
        boolean addFilter = !"mySubscribe".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !"share".equals(reportQueryParamInfo.getReportCenterOpenFrom())
                && !isDataExtract(reportManageConfigInfo);
        reportCalculateInfo.setqFilterList(handlerDataFilter(reportManageConfigInfo, reportQueryParamInfo.getWhereQFilter(), addFilter));
        reportCalculateInfo.setJoinQFilterList(reportQueryParamInfo.getOnQFilter());

        handTransposeConfigInfoList(reportCalculateInfo, reportManageConfigInfo.getReportConfig().getRowColTransposition(), allCalFields);
        // The detail optimization flag and the transfer flag are copied from the parameter object.
        reportCalculateInfo.setAlgoXDetailOptimize(reportQueryParamInfo.getAlgoXDetailOptimize());
        reportCalculateInfo.setTransferField(reportQueryParamInfo.isTransferField());
        return reportCalculateInfo;
    }

    private static void handTransposeConfigInfoList(ReportCalculateInfo reportCalculateInfo, MergeInfo mergeInfo, Map<String, CalculateFieldBo> allCalFields) {
        // Nothing is set without transposition headers. Otherwise each header gives one config:
        // its group fields become the transpose fields and its value fields become the transpose
        // value fields.
        if (mergeInfo != null && CollectionUtils.isNotEmpty(mergeInfo.getHeaders())) {
            List<TransposeConfigInfo> transposeConfigInfoList = new ArrayList<>(10);
            for (RowFieldInfo rowFieldInfo : mergeInfo.getHeaders()) {
                TransposeConfigInfo transposeConfigInfo = new TransposeConfigInfo();
                List<ReportField> transposeFields = rowFieldInfo._getAllGns().stream()
                        .map(fieldInfo -> TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber())))
                        .collect(Collectors.toList());
                transposeConfigInfo.setTransposeFieldList(transposeFields);
                List<ReportField> transposeValueFieldList = rowFieldInfo.getFields().stream().map(fieldInfo -> TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber())))
                        .collect(Collectors.toList());
                transposeConfigInfo.setTransposeValueFieldList(transposeValueFieldList);
                transposeConfigInfoList.add(transposeConfigInfo);
            }
            reportCalculateInfo.setTransposeConfigInfoList(transposeConfigInfoList);
        }
    }

    private static List<QFilter> handlerDataFilter(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilterList, boolean addFilter) {
        // The saved data filter condition is turned into one QFilter using the query field
        // definitions as JSON. The definitions are loaded by analysis object id when the config
        // has none.
        String dataFilter = reportManageConfigInfo.getDataFilter();
        if (!HRStringUtils.isEmpty(dataFilter) && addFilter) {
            List<QueryFieldBo> queryFieldBos = reportManageConfigInfo.getAssignObj().getQueryFields();
            if (queryFieldBos == null) {
                Long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
                queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
            }
            QFilter qFilter = HRFilterUtil.condition2QFilter4HRReport(dataFilter, SerializationUtils.toJsonString(queryFieldBos));
            if (Objects.nonNull(qFilter)) {
                // A null list is replaced by a new one only when a filter needs adding. Otherwise
                // the passed list is added to and returned.
                if (qFilterList == null) {
                    qFilterList = Lists.newArrayListWithCapacity(10);
                }
                qFilterList.add(qFilter);
            }
        }
        // 兼容下钻，增加下钻过滤条件
        if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            DrillingInfo drillingInfo = reportManageConfigInfo.getReportConfig().getDrillingInfo();
            Map<String, QueryFieldBo> fieldAliasTypeMap =
                    reportManageConfigInfo.getAssignObj().getQueryFields().stream().collect(
                            Collectors.toMap(QueryFieldCommonBo::getFieldAlias, queryFieldBo -> queryFieldBo));
            if (null != drillingInfo && null != drillingInfo.getFilterMap() && !drillingInfo.getFilterMap().isEmpty()) {
                for (Map.Entry<String, String> entry : drillingInfo.getFilterMap().entrySet()) {
                    String number = FieldInfoUtil.getNumber(entry.getKey());
                    // A ζ suffix is cut off. For example, "aζb" becomes "a", and entries whose
                    // field is not among the query fields are ignored.
                    if (number.contains("ζ")) {
                        number = number.substring(0, number.indexOf("ζ"));
                    }
                    if (fieldAliasTypeMap.containsKey(number)) {
                        if (qFilterList == null) {
                            qFilterList = Lists.newArrayListWithCapacity(10);
                        }
                        Object value = null;
                        String valueType = fieldAliasTypeMap.get(number).getValueType();
                        String controlType = fieldAliasTypeMap.get(number).getControlType();
                        // For combo fields, the drilled display text is matched against each
                        // item's locale name, and the first match's stored value is used. If
                        // nothing matches, the value stays null.
                        if (FieldControlType.COMBO.getValue().equals(controlType) || FieldControlType.MUL_COMBO.getValue().equals(controlType)) {
                            String data = fieldAliasTypeMap.get(number).getData();
                            if (StringUtils.isNotEmpty(data)) {
                                List<ValueMapItem> valueMapItems = SerializationUtils.fromJsonStringToList(data, ValueMapItem.class);
                                for (ValueMapItem item : valueMapItems) {
                                    if (entry.getValue().equals(item.getName().getLocaleValue())) {
                                        value = item.getValue();
                                        break;
                                    }
                                }
                            }
                        } else if (DataTypeEnum.BOOLEAN.getDataTypeKey().equals(valueType)) {
                            // For boolean fields, the localized yes label maps to "1" and any
                            // other text to "0".
                            value = ResManager.loadKDString("是", "ReportQueryUtil_0", "hrmp-hrptmc-formplugin", new Object[0]).equals(entry.getValue()) ? "1" : "0";
                        } else {
                            value = ReportStyleRuleService.getValue(entry.getValue(), valueType);
                        }

                        // An empty value becomes a filter against QEmptyValue, so drilling into a
                        // blank cell selects the rows whose field is empty.
                        if (ObjectUtils.isEmpty(value)) {
                            qFilterList.add(new QFilter(number, "=", QEmptyValue.value));
                        } else {
                            qFilterList.add(new QFilter(number, "=", value));
                        }
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(qFilterList)) {
            log.info("qFilterList:{}", qFilterList.toString());
        }
        return qFilterList;
    }

    private static void addRowField(List<ReportField> rowFieldList, FieldInfo fieldInfo,
                                    Map<String, CalculateFieldBo> allCalFields, DimMapBo dimMap) {
        ReportField reportField = null;
        // Source "0" is an entity property, "1" a calculated field and "2" a preset index with its
        // dim map. Any other source adds nothing.
        if ("0".equals(fieldInfo.getFieldSrc())) {
            reportField = TransformUtil.fieldInfo2EntityPropField(fieldInfo);
        } else if ("1".equals(fieldInfo.getFieldSrc())) {
            reportField = TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber()));
        } else if ("2".equals(fieldInfo.getFieldSrc())) {
            reportField = TransformUtil.fieldInfo2ReportField(fieldInfo, allCalFields.get(fieldInfo.getNumber()), dimMap);
        }
        if (null != reportField) {
            rowFieldList.add(reportField);
        }
    }

    /**
     * 处理用户构建的报表显示方案
     *
     * @param reportManageConfigInfo
     */
    public static void handleUserReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo,
                                                        long userDispScmId, String pageId) {
        // A scheme id of 0 means no user display scheme, and the report config is left as it is.
        if (userDispScmId == 0) {
            return;
        }

        // The report's own fields are indexed by row field id. A merged row contributes only its
        // descendants, while a plain row contributes its group field.
        Map<String, FieldInfo> rptRowFieldMap = new HashMap<>(16);
        for (RowFieldInfo rptRowFieldInfo : reportManageConfigInfo.getRows()) {
            if (rptRowFieldInfo._isMerge()) {
                FieldInfoUtil.recursive(rptRowFieldInfo._getChildFields(), childField -> {
                    FieldInfo info = rptRowFieldMap.put(childField.getRowFieldId(), childField);
                });
            } else {
                rptRowFieldMap.put(rptRowFieldInfo.getGroupName().getRowFieldId(), rptRowFieldInfo.getGroupName());
            }
        }

        // 获取用户构建的报表管理配置对象
        ReportManageConfigInfo userRptManageCfgInfo = ReportManageService.getUserDispScmRptCfgInfo(userDispScmId);
        boolean isNotFoundField = false;
        for (int i = 0; i < userRptManageCfgInfo.getRows().size(); i++) {
            RowFieldInfo userRowFieldInfo = userRptManageCfgInfo.getRows().get(i);
            // Each scheme row field is replaced by the report's own field with the same id. A
            // missing field with a type other than "0" marks the scheme as unusable.
            if (rptRowFieldMap.containsKey(userRowFieldInfo.getGroupName().getRowFieldId())) {
                userRowFieldInfo.setGroupName(rptRowFieldMap.get(userRowFieldInfo.getGroupName().getRowFieldId()));
            } else if (!"0".equals(userRowFieldInfo.getGroupName().getType())) {
                // 报表中未找到该字段
                isNotFoundField = true;
            }

            if (CollectionUtils.isNotEmpty(userRowFieldInfo._getChildFields())) {
                for (int j = 0; j < userRowFieldInfo._getChildFields().size(); j++) {
                    FieldInfo fieldInfo = userRowFieldInfo._getChildFields().get(j);
                    if (rptRowFieldMap.containsKey(fieldInfo.getRowFieldId())) {
                        userRowFieldInfo._getChildFields().set(j, rptRowFieldMap.get(fieldInfo.getRowFieldId()));
                    } else {
                        isNotFoundField = true;
                    }
                }
            }
        }

        // Columns are matched by row field id in the same way. Duplicate ids among the report
        // columns make toMap throw, and any missing column marks the scheme unusable.
        Map<String, FieldInfo> rptColFieldMap = reportManageConfigInfo.getColumns().stream().collect(
                Collectors.toMap(FieldInfo::getRowFieldId, fieldInfo -> fieldInfo));
        for (int i = 0; i < userRptManageCfgInfo.getColumns().size(); i++) {
            FieldInfo userColFieldInfo = userRptManageCfgInfo.getColumns().get(i);
            if (rptColFieldMap.containsKey(userColFieldInfo.getRowFieldId())) {
                userRptManageCfgInfo.getColumns().set(i, rptColFieldMap.get(userColFieldInfo.getRowFieldId()));
            } else {
                isNotFoundField = true;
            }
        }

        // An unusable scheme leaves the report config unchanged. Users who opened the report from
        // a subscription or a share are also shown a tip, when a page id is given.
        if (isNotFoundField) {
            log.info("ReportQueryUtil handleUserReportManageConfigInfo not found field, user display scheme is disable.");
            if (HRStringUtils.isNotEmpty(pageId)) {
                IFormView view = SessionManager.getCurrent().getView(pageId);
                if (view != null && ReportCenterUtil.openFromMySubscribeOrShare(view.getFormShowParameter().getCustomParams())) {
                    view.showTipNotification(ResManager.loadKDString("请注意，显示方案内的字段已发生变化，无法在当前报表中使用。", "ReportQueryUtil_1", "hrmp-hrptmc-formplugin", new Object[0]));
                }
            }
            return;
        }

        // Only the rows, columns, frozen columns and header merge are taken from the scheme.
        // Everything else stays as the report defines it.
        reportManageConfigInfo.getCurWorkRpt().setRows(userRptManageCfgInfo.getRows());
        reportManageConfigInfo.getCurWorkRpt().setColumns(userRptManageCfgInfo.getColumns());
        reportManageConfigInfo.getReportConfig().setFreezeCol(userRptManageCfgInfo.getReportConfig().getFreezeCol());
        reportManageConfigInfo.getReportConfig().setHeaderMerge(userRptManageCfgInfo.getReportConfig().getHeaderMerge());
    }

    /**
     * 判断是否来源于数据集
     *
     * @param reportManageConfigInfo
     * @return
     */
    private static boolean isDataExtract(ReportManageConfigInfo reportManageConfigInfo) {
//        查询是否开启数据提取并开启调度
        Long reportId = reportManageConfigInfo.getId();
        // The report counts as extracted when its parameter config enables extraction with
        // schedule status "2". Otherwise the analysis object's extraction config decides, with run
        // status "2".
        if (reportId != null) {
            DynamicObject config = ReportManageService.getParamConfigWithSchedule(reportId);
            if (config != null && config.getBoolean("enableextract")
                    && "2".equals(config.getString("schedulestatus"))) {
                return true;
            }
        }
//        查询分析对象是否开启数据提取
        String id = reportManageConfigInfo.getAssignObj().getAnObj().getId();
        if (!HRStringUtils.isEmpty(id)) {
            long anObjRelId = Long.parseLong(id);
            AnObjExtractConfigBo anObjExtractConfig = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjRelId);
            return anObjExtractConfig != null && anObjExtractConfig.isOpenExtract() &&
                    "2".equals(anObjExtractConfig.getRunStatus());
        }
        return false;
    }

    private static void setEsParam(HRComplexObjContext complexObjContext, ReportQueryParamInfo reportQueryParamInfo) {
        // The context's map instances are stored directly on the parameter object, not copied.
        Map<Integer, Object[]> objSortValueMap = complexObjContext.getObjSortValueMap();
        Map<Integer, Map<String, Object>> afterKeyMap = complexObjContext.getAfterKeyMap();
        reportQueryParamInfo.setObjSortValueMap(objSortValueMap);
        reportQueryParamInfo.setAfterKeyMap(afterKeyMap);
    }
}

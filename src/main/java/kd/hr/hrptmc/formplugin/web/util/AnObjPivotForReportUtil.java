/*
 * Prepares pivot queries on an analysis object from a report scheme.
 * removeOriginFieldForAnObjPivot strips the source fields that a pivot replaces.
 * generateAnObjPivotQueryService turns the scheme and an optional transposition map into an
 * AnalyseObjectPivotService: it records the transposition in a report config, folds the transposed
 * rows under the transposition-name row, and derives calculation info from a copied query
 * parameter. It then sets sorting on the shared context, trims row fields and hands the
 * transposition names to the matching dimension. The map is read through the keys transNameAlias,
 * transFieldAliasList and transPositionNames, and a null map makes every transposition step a
 * no-op.
 */
package kd.hr.hrptmc.formplugin.web.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectPivotService;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.algox.DetailPivotCalculateAlgoX;
import kd.hr.hrptmc.business.repcalculate.algox.parser.CalculateAlgoxParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.RowFieldParser;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.utils.SortFieldUtil;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.IndexFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;

public class AnObjPivotForReportUtil implements AnalyseObjectConstants {
    private static final Log LOGGER = LogFactory.getLog(AnObjPivotForReportUtil.class);

    /**
     * 将用于透视的分析对象原始字段去除
     */
    public static void removeOriginFieldForAnObjPivot(ReportManageConfigInfo reportManageConfigInfo) {
        // Example: index A with pivot index alias p and pivot dim alias d, plain index B and
        // report-calculated index C give pivot set {p, d} and plain set {B}. Dimensions and
        // indexes aliased p or d are removed, then B, leaving A and C. Both lists are edited in
        // place on the scheme's assigned object.
        List<IndexFieldInfo> indexList = reportManageConfigInfo.getAssignObj().getIndexList();
        Set<String> pivotFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
        // 非透视指标
        Set<String> notPivotFieldIndexSet = Sets.newHashSetWithExpectedSize(16);
        // 为了将用于透视的指标、维度别称全部去除
        for (IndexFieldInfo indexFieldInfo : indexList) {
            // 报表计算字段及来源为"2"的指标不处理
            if (HRStringUtils.equals(indexFieldInfo.getCalcFieldSrc(), "report") || HRStringUtils.equals(indexFieldInfo.getFieldSrc(), "2")) {
                continue;
            }
            // A pivot index contributes both its index alias and its dimension alias, and is
            // itself not counted as plain.
            if (HRStringUtils.isNotEmpty(indexFieldInfo.getPivotIndexAlias())) {
                pivotFieldAliasSet.add(indexFieldInfo.getPivotIndexAlias());
                pivotFieldAliasSet.add(indexFieldInfo.getPivotDimAlias());
                continue;
            }
            notPivotFieldIndexSet.add(indexFieldInfo.getFieldAlias());
        }
        reportManageConfigInfo.getAssignObj().getDimensionList().removeIf(dim -> pivotFieldAliasSet.contains(dim.getFieldAlias()));
        reportManageConfigInfo.getAssignObj().getIndexList().removeIf(idx -> pivotFieldAliasSet.contains(idx.getFieldAlias()));
        // 除去透视外的指标
        if(pivotFieldAliasSet.size()>0){
            // Plain indexes are dropped only when some pivot was found; with no pivot the index
            // list keeps them, and skipped indexes are never touched.
            reportManageConfigInfo.getAssignObj().getIndexList().removeIf(idx -> notPivotFieldIndexSet.contains(idx.getFieldAlias()));
        }
    }

    /**
     * Mutates the scheme and the context passed in, and returns null when no detail calculation
     * info can be derived from the copied parameters.
     */
    public static AnalyseObjectPivotService generateAnObjPivotQueryService(ReportQueryParamInfo reportQueryParamInfo, List<FieldInfo> pivotIndexes,
                                                                           List<IndexFieldInfo> refPivotIndexes,
                                                                           ReportManageConfigInfo reportManageConfigInfo,
                                                                           HRComplexObjContext context,
                                                                           Map<String, Object> transPositionInfo,
                                                                           List<ReportField> fromReportCalList,
                                                                           List<ReportField> presetIndexList,
                                                                           List<ReportField> dependPivotFields) {
        // Must run before handleTranspositionForReportManage, because it collects the transposed
        // rows as merge references and that call removes those rows from the scheme.
        ReportConfigInfo reportConfigInfo = AnObjPivotForReportUtil.buildReportConfigInfo(reportManageConfigInfo.getRows(), transPositionInfo);
        reportConfigInfo.setType("1");
        reportManageConfigInfo.getCurWorkRpt().setReportConfig(reportConfigInfo);

        handleTranspositionForReportManage(reportManageConfigInfo, transPositionInfo);
        // The copy points at the modified scheme and carries the caller's paging, filter, cache
        // and routing settings, so the caller's parameter object keeps its own scheme reference.
        ReportQueryParamInfo copiedQueryParamInfo = copyReportQueryParamInfo(reportQueryParamInfo, reportManageConfigInfo);
        ReportCalculateInfo reportCalculateInfo = ReportQueryUtil.getReportCalculateInfo4Detail(copiedQueryParamInfo);
        if (reportCalculateInfo == null) {
            return null;
        }
        LOGGER.info("AnalyseObjectFormUtil.generateAnObjPivotQueryService isAlgoX: {}", reportCalculateInfo.isAlgoX());
        LOGGER.info("AnalyseObjectFormUtil.generateAnObjPivotQueryService ReportCalculateInfo: {}", reportCalculateInfo);
        reportCalculateInfo.setAdminOrgSummaryInfo(reportQueryParamInfo.getAdminOrgSummaryInfo());

        // Only rows with a sort order or a custom sort are initialised for sorting, and only when
        // at least one such row exists.
        List<ReportField> sortRowFields = reportCalculateInfo.getRowFieldList().stream().filter(field -> HRStringUtils.isNotEmpty(field.getSortord()) || field.getCustomSort() != null).collect(Collectors.toList());
        if (!sortRowFields.isEmpty()) {
            SortFieldUtil.initSortField(context, sortRowFields, reportManageConfigInfo.getId());
        }

        List<ReportField> sortColumnFields = reportCalculateInfo.getColumnFieldList().stream().filter(field -> HRStringUtils.isNotEmpty(field.getSortord()) || field.getCustomSort() != null).collect(Collectors.toList());
        // Column sort infos are set on the context even when the list is empty.
        List<SortFieldInfo> sortFieldInfoList = SortFieldUtil.genSortFieldInfos(sortColumnFields, reportManageConfigInfo.getId());
        context.setColumnSortFieldInfoList(sortFieldInfoList);

        // Indexes carrying a pivot dimension alias are the transposed ones; their aliases are
        // removed from the row fields here, and the full infos go to the service.
        List<IndexFieldInfo> transIndexFieldInfoList = reportManageConfigInfo.getAssignObj().getIndexList()
                .stream().filter(indexFieldInfo -> HRStringUtils.isNotEmpty(indexFieldInfo.getPivotDimAlias()))
                .collect(Collectors.toList());
        List<String> transIndexFieldAliasList = transIndexFieldInfoList.stream().map(AnObjFieldInfo::getFieldAlias).collect(Collectors.toList());
        reportCalculateInfo.getRowFieldList().removeIf(field -> transIndexFieldAliasList.contains(field.getFieldAlias()));
        // Fields calculated by the report are removed from the rows too, matched by alias.
        Set<String> calNumsFromReport = fromReportCalList.stream().map(ReportField::getFieldAlias).collect(Collectors.toSet());
        reportCalculateInfo.getRowFieldList().removeIf(field -> calNumsFromReport.contains(field.getFieldAlias()));

        // 行列对调
        handleAnObjTransposition(reportCalculateInfo, transPositionInfo);

        // Built after trimming and transposition from the final calculation info; getCalculate
        // below exposes the strategy it chose.
        CalculateContext calContext = new CalculateContext(reportCalculateInfo, context);
        // 明细透视dataSet优化
        if (calContext.getCalculate() instanceof DetailPivotCalculateAlgoX) {
            // For the detail pivot strategy, every row order field and query order field is marked
            // to stay in the output rather than be removed.
            DetailPivotCalculateAlgoX calculate = (DetailPivotCalculateAlgoX) calContext.getCalculate();
            CalculateAlgoxParser calculateAlgoxParser = calculate.getCalculateAlgoxParser();
            RowFieldParser rowFieldParser = calculateAlgoxParser.getRowFieldParser();
            rowFieldParser.getRowOrderFieldList().forEach(field -> field.setOutputRemove(false));
            rowFieldParser.getQueryOrderFieldMap().forEach((fieldKey, orderField) -> orderField.setOutputRemove(false));
            LOGGER.info("AnalyseObjectFormUtil-generateAnObjPivotQueryService CalculateStrategy = DetailPivotCalculateAlgoX");
        } else {
            LOGGER.info("AnalyseObjectFormUtil-generateAnObjPivotQueryService CalculateStrategy = {}", calContext.getCalculate());
        }
        // The calculation service shares the same info and context, and the pivot service adds the
        // pivot, transposed, report-calculated, preset and dependent field lists.
        RepCalculateService repCalculateService = new RepCalculateService(reportCalculateInfo, calContext);
        return new AnalyseObjectPivotService(repCalculateService, pivotIndexes, refPivotIndexes, transIndexFieldInfoList, fromReportCalList, presetIndexList, dependPivotFields);
    }

    // 修改报表方案的行配置，将转置字段合并到转置名称行下
    public static void handleTranspositionForReportManage(ReportManageConfigInfo reportManageConfigInfo, Map<String, Object> transPositionInfo) {
        // Example: rows N, A and B with transNameAlias N and transFieldAliasList [A, B]. A and B
        // have their group names flagged mergeRef and are removed from the rows, and N becomes
        // merge type 2, type 4 with fields [A's group, B's group].
        if (transPositionInfo == null) return;
        String transNameAlias = (String) transPositionInfo.get("transNameAlias");
        List<String> indexes = (List<String>) transPositionInfo.get("transFieldAliasList");
        // 筛选 要 去掉的栏位 的 RowFieldInfo 对象
        // 取出的分组字段设置 mergeRef=true 后加入 targetInfos
        List<FieldInfo> targetInfos = reportManageConfigInfo.getRows().stream()
                .filter(row -> indexes.contains(row.getGroupName().getNumberAlias()))
                .map(row -> {
                    row.getGroupName().setMergeRef(true);
                    return row.getGroupName();
                })
                .collect(Collectors.toList());

        // 移除掉 rows 中本次 报表用来配置透视的 数据项(行头字段)（MergeInfo.refFields）
        reportManageConfigInfo.getRows().removeIf(row -> indexes.contains(row.getGroupName().getNumberAlias()));

        // findAny changes a single matching row; if none matches, the collected group names are
        // not attached anywhere.
        reportManageConfigInfo.getRows().stream()
                .filter(row -> HRStringUtils.equals(transNameAlias, row.getGroupName().getNumberAlias()))
                .findAny()
                .ifPresent(row -> {
                    // 将被合并的字段挂到转置名称行下
                    row.setMergeType("2");
                    row.setType("4");
                    row.setFields(targetInfos);
                });
    }

    // 行列对调
    public static void handleAnObjTransposition(ReportCalculateInfo reportCalculateInfo, Map<String, Object> transPositionInfo) {
        if (transPositionInfo == null) return;
        String transNameAlias = (String) transPositionInfo.get("transNameAlias");
        List<Object> transPositionNames = (List<Object>) transPositionInfo.get("transPositionNames");
        // Searches the transposed fields of all transpose configs for a dimension field aliased
        // transNameAlias and gives one match the transposition names; no match leaves the info
        // unchanged.
        reportCalculateInfo.getTransposeConfigInfoList().stream()
                .flatMap(fieldInfo -> fieldInfo.getTransposeFieldList().stream())
                .filter(field -> field instanceof LatitudeField
                        && HRStringUtils.equals(field.getFieldAlias(), transNameAlias))
                .findAny()
                .ifPresent(field -> {
                    ((LatitudeField) field).setTransPositionNames(transPositionNames);
                });
    }

    /**
     * Builds a new parameter object field by field: the scheme is the given one, and the other
     * listed settings are taken from the original.
     */
    private static ReportQueryParamInfo copyReportQueryParamInfo(ReportQueryParamInfo reportQueryParamInfo, ReportManageConfigInfo reportManageConfigInfo) {
        ReportQueryParamInfo copy = new ReportQueryParamInfo();
        copy.setReportManageConfigInfo(reportManageConfigInfo);
        copy.setAdminOrgSummaryInfo(reportQueryParamInfo.getAdminOrgSummaryInfo());
        copy.setAlgoX(reportQueryParamInfo.getAlgoX());
        copy.setFromCache(reportQueryParamInfo.getFromCache());
        copy.setLimit(reportQueryParamInfo.getLimit());
        copy.setStart(reportQueryParamInfo.getStart());
        copy.setWhereQFilter(reportQueryParamInfo.getWhereQFilter());
        copy.setOnQFilter(reportQueryParamInfo.getOnQFilter());
        copy.setQueryCache(reportQueryParamInfo.getQueryCache());
        copy.setPageId(reportQueryParamInfo.getPageId());
        copy.setPreIdxQFilter(reportQueryParamInfo.getPreIdxQFilter());
        copy.setRouteByBigData(reportQueryParamInfo.getRouteByBigData());
        copy.setStyleMap(reportQueryParamInfo.getStyleMap());
        copy.setUserDispScmId(reportQueryParamInfo.getUserDispScmId());
        copy.setAlgoXDetailOptimize(reportQueryParamInfo.getAlgoXDetailOptimize());
        copy.setTransferField(reportQueryParamInfo.isTransferField());
        copy.setDataStore(reportQueryParamInfo.isDataStore());
        return copy;
    }

    /**
     * With no map, returns a config with no row-column transposition set. Otherwise headers holds
     * the row whose group alias equals transNameAlias, left unset if there is none, and refFields
     * holds the rows listed in transFieldAliasList in their row order. This reads the rows before
     * they are removed from the scheme.
     */
    public static ReportConfigInfo buildReportConfigInfo(List<RowFieldInfo> rowFieldInfoList, Map<String, Object> transPositionInfo) {
        ReportConfigInfo info = new ReportConfigInfo();
        if (transPositionInfo == null) return info;
        String transNameAlias = (String) transPositionInfo.get("transNameAlias");
        List<String> indexes = (List<String>) transPositionInfo.get("transFieldAliasList");
        Optional<RowFieldInfo> transNameField = rowFieldInfoList.stream()
                .filter(field -> HRStringUtils.equals(transNameAlias, field.getGroupName().getNumberAlias()))
                .findAny();
        MergeInfo mergeInfo = new MergeInfo();
        transNameField.ifPresent(field -> {
            List<RowFieldInfo> headers = Lists.newArrayListWithCapacity(1);
            headers.add(field);
            mergeInfo.setHeaders(headers);
        });
        List<RowFieldInfo> refFields = Lists.newArrayListWithCapacity(10);
        rowFieldInfoList.stream()
                .filter(field -> indexes.contains(field.getGroupName().getNumberAlias()))
                .forEach(refFields::add);
        mergeInfo.setRefFields(refFields);
        info.setRowColTransposition(mergeInfo);
        return info;
    }
}

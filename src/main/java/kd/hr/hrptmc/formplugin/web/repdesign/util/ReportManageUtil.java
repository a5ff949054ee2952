/*
 * Builds report-design configuration objects from stored records. getReportConfig reads one work
 * report's config row, including its JSON-encoded merge, style, sort and legend fields, and adds
 * subtotal fields and jump settings. getFilterConfig turns the "hrptmc_filter" rows of a report
 * manage id into FilterBo objects, filled in from the matching analysis-object query fields.
 * genEmptyRptMngCfgInfo, genRptMngCfgInfo and getReportManageConfigInfo assemble the top-level
 * ReportManageConfigInfo; the last two feed the analysis object's query fields into
 * getFilterConfig. The deprecated methods at the end pass their arguments straight to
 * ReportQueryUtil or HRReportPublishMenuService, and no method keeps state between calls.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.publish.HRReportPublishMenuService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AdvanceSortInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FreezeInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

/**
 * All members are static helpers; implementing the constants interface lets the class use its
 * constants without qualification.
 */
public class ReportManageUtil implements ReportManageConstants {

    private static final Log log = LogFactory.getLog(ReportManageUtil.class);

    /**
     * @Description 获取报表配置信息
     */
    public static ReportConfigInfo getReportConfig(Long workRptId) {
        // When no config row exists, a default ReportConfigInfo is returned instead of null, so
        // callers can read it without a null check.
        DynamicObject dy = ReportManageService.getRptConfig(workRptId);
        if (null == dy) {
            return new ReportConfigInfo();
        }
        ReportConfigInfo reportConfigInfo = new ReportConfigInfo();
        reportConfigInfo.setType(dy.getString("type"));
        String headerMerge = dy.getString("headermerge");
        // The JSON is parsed only when the string is non-empty; otherwise the header merge keeps
        // the default held by a new ReportConfigInfo.
        if (StringUtils.isNotEmpty(headerMerge)) {
            MergeInfo headerMergeInfo =
                SerializationUtils.fromJsonString(headerMerge, MergeInfo.class);
            reportConfigInfo.setHeaderMerge(headerMergeInfo);
        }
        // Row/column transposition is stored in the same JSON shape as header merge, so it is
        // parsed into a MergeInfo too.
        String rowColTransposition = dy.getString("rowcoltransposition");
        if (StringUtils.isNotEmpty(rowColTransposition)) {
            MergeInfo rowColTranspositionInfo =
                SerializationUtils.fromJsonString(rowColTransposition, MergeInfo.class);
            reportConfigInfo.setRowColTransposition(rowColTranspositionInfo);
        }
        reportConfigInfo.setMergeCell(dy.getBoolean("mergecell"));
        boolean isShowPage = dy.getBoolean("page");
        reportConfigInfo.setPage(isShowPage);
        // 普通明细行分页，指定每页显示50行数据
        if (isShowPage) {
            // Without paging the page size is not touched and stays at the object's default.
            reportConfigInfo.setPageSize(50);
        }
        // Subtotal settings come from the same row, and any subtotal fields are looked up in one
        // batch query.
        setSubTotalInfo(dy, reportConfigInfo);
        reportConfigInfo.setTotal(dy.getBoolean("total"));
        reportConfigInfo.setTotalName(LocaleStringUtils.getLocaleString(dy.getLocaleString("totalname")));
        DynamicObjectCollection rowAlgorithmColl = dy.getDynamicObjectCollection("entryentity1");
        // Index algorithms come from the row's own "entryentity1" entries, while algorithm columns
        // are fetched separately by the config row's id rather than by workRptId.
        reportConfigInfo.setIndexAlgorithmList(SummaryAlgorithmUtil.getIndexAlgorithmList(rowAlgorithmColl));
        reportConfigInfo.setAlgorithmCol(SummaryAlgorithmUtil.getAlgorithmCol(dy.getLong("id")));
        reportConfigInfo.setShowSeq(dy.getBoolean("showseq"));
        reportConfigInfo.setFreezeCol(new FreezeInfo(dy.getInt("freeze")));
        reportConfigInfo.setDisplaySchemeInfo(ReportManageService.getDisplaySchemeInfo(workRptId));
        // The head style is parsed only when stored; a missing value leaves the default head style
        // in place.
        if (StringUtils.isNotEmpty(dy.getString("headstyle"))) {
            reportConfigInfo.setHs(
                SerializationUtils.fromJsonString(dy.getString("headstyle"), ReportStyleInfo.class));
        }
        DynamicObjectCollection colls = dy.getDynamicObjectCollection("entryentity");
        // Each style entry carries a JSON list of colors; it is parsed as a raw List, so element
        // types are not checked while parsing.
        for (DynamicObject lastStyleDy : colls) {
            List<String> colors = SerializationUtils.fromJsonString(lastStyleDy.getString("laststyle"),
                List.class);
            // The styletype picks the target: "0" head font, "1" head background, "2" body font,
            // and any other value (null included) body background. If two entries share a type,
            // the later one overwrites the earlier.
            if ("0".equals(lastStyleDy.get("styletype"))) {
                // 表头字体样式
                reportConfigInfo.getHls().setCs(colors);
            } else if ("1".equals(lastStyleDy.get("styletype"))) {
                // 表头背景样式
                reportConfigInfo.getHls().setBgs(colors);
            } else if ("2".equals(lastStyleDy.get("styletype"))) {
                // 表体字体样式
                reportConfigInfo.getBls().setCs(colors);
            } else {
                // 表体背景样式
                reportConfigInfo.getBls().setBgs(colors);
            }
        }
        //获取表间跳转配置信息
        List<ReportJumpConfigBo> reportJumpConfigBos =
            ReportJumpConfigService.getInstance().queryReportJumpConfig(workRptId);
        // Jump settings are looked up by the work report id, not by the config row id.
        reportConfigInfo.setReportJumpConfigList(reportJumpConfigBos);
        // 行排列顺序
        String rowAdvanceSortStr = dy.getString("rowadvancesort");
        // The row and column sort lists are set only when their JSON is non-empty, so an empty
        // string leaves them at their defaults.
        if (StringUtils.isNotEmpty(rowAdvanceSortStr)) {
            reportConfigInfo.setAdvanceSortRowList(SerializationUtils.fromJsonStringToList(rowAdvanceSortStr, AdvanceSortInfo.class));
        }
        // 列排列顺序
        String colAdvanceSortStr = dy.getString("coladvancesort");
        if (StringUtils.isNotEmpty(colAdvanceSortStr)) {
            reportConfigInfo.setAdvanceSortColList(SerializationUtils.fromJsonStringToList(colAdvanceSortStr, AdvanceSortInfo.class));
        }
        // 是否展示数据标签
        reportConfigInfo.setShowDataLabel(dy.getBoolean("showdatalabel"));
        // 类目名称
        reportConfigInfo.setCategoryName(
                LocaleStringUtils.getLocaleString(dy.getLocaleString("categoryname")));
        // 类目单位
        reportConfigInfo.setCategoryUnit(
                LocaleStringUtils.getLocaleString(dy.getLocaleString("categoryunit")));
        // 值名称
        reportConfigInfo.setValueName(
                LocaleStringUtils.getLocaleString(dy.getLocaleString("valuename")));
        // 值单位
        reportConfigInfo.setValueUnit(
                LocaleStringUtils.getLocaleString(dy.getLocaleString("valueunit")));
        // 图例
        String legendStr = dy.getString("legend");
        if (StringUtils.isNotEmpty(legendStr)) {
            // The legend is stored as a JSON array of FieldInfo objects and is parsed only when
            // present.
            reportConfigInfo.setLegend(SerializationUtils.fromJsonStringToList(legendStr, FieldInfo.class));
        }
        return reportConfigInfo;
    }

    /**
     * @Description 设置小计配置信息
     */
    private static void setSubTotalInfo(DynamicObject dy, ReportConfigInfo reportConfigInfo) {
        // The subtotal flag and name are always set. The field list is filled only when the flag
        // is true, so a disabled subtotal carries no fields.
        SubtotalInfo subtotalInfo = new SubtotalInfo();
        subtotalInfo.setSubtotal(dy.getBoolean("subtotal"));
        subtotalInfo.setName(LocaleStringUtils.getLocaleString(dy.getLocaleString("subtotalname")));
        if (subtotalInfo.getSubtotal()) {
            List<FieldInfo> fields = subtotalInfo.getFields();
            // A fresh SubtotalInfo may hold no list yet, so one is created before fields are
            // added.
            if (fields == null) {
                fields = new ArrayList<>(10);
            }
            DynamicObjectCollection subtotalColl = dy.getDynamicObjectCollection("subtotalfield");
            // The referenced row-field ids are collected first so a single lookup in
            // queryRowFieldDyMap replaces one query per entry.
            List<Long> rowIds = subtotalColl.stream().map(
                    subtotalDy -> subtotalDy
                            .getLong("fbasedataid_id")).collect(
                    Collectors.toCollection(() -> new ArrayList<>(subtotalColl.size())));
            Map<Long, DynamicObject> rowIdDyObjMap = queryRowFieldDyMap(rowIds);
            for (DynamicObject subtotalDy : subtotalColl) {
                FieldInfo fieldInfo = new FieldInfo();
                long rowId = subtotalDy.getLong("fbasedataid_id");
                DynamicObject rowFieldDy = rowIdDyObjMap.get(rowId);
                // Entries whose row field is not found are skipped. For example, entries 11, 12
                // and 13 with only 11 and 13 found give two FieldInfos, in stored order.
                if (rowFieldDy == null) {
                    continue;
                }
                fieldInfo.setNumberAlias(rowFieldDy.getString("numberalias"));
                // The display name is read as a plain string and wrapped in a LocaleString.
                fieldInfo.setDisplayName(new LocaleString(rowFieldDy.getString("displayname")));
                // The row field id is kept as a string of the long id.
                fieldInfo.setRowFieldId(String.valueOf(rowId));
                fields.add(fieldInfo);
            }
            subtotalInfo.setFields(fields);
        }
        reportConfigInfo.setSubtotal(subtotalInfo);
    }

    /**
     * Maps row-field id to its record. A null or empty id list returns an empty map without
     * querying, and ids with no record are simply absent from the map.
     */
    private static Map<Long, DynamicObject> queryRowFieldDyMap(List<Long> rowIds) {
        if (rowIds == null || rowIds.size() == 0) {
            return new HashMap<>(16);
        }
        DynamicObject[] rowFieldDys = ReportManageService.getRowFields(rowIds);
        // If the query returns the same id twice, the later record wins; the map is presized to
        // the number of requested ids.
        return Arrays.stream(rowFieldDys).collect(
                Collectors.toMap(
                        rowFieldDy -> rowFieldDy.getLong("id"),
                        rowFieldDy -> rowFieldDy,
                        (x1, x2) -> x2,
                        () -> new HashMap<>(rowIds.size())));
    }

    /**
     * @return 条件字段信息列表
     * @description 获取条件字段信息
     */
    public static List<FilterBo> getFilterConfig(Long reportManageId, List<QueryFieldBo> queryFieldBos) {
        // Filter rows are loaded by report manage id, and the output list keeps the order in which
        // they were loaded.
        List<FilterBo> filter = new ArrayList<>(10);
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hrptmc_filter");
        DynamicObject[] dynamicObjects = configHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("rptmanage", "=", reportManageId)});
        // These analysis-object field ids decide which query fields are relevant to the loaded
        // filters.
        List<Long> anoBjFieldIds =
                Stream.of(dynamicObjects).map(dataEntity -> dataEntity.getLong("anobjfield_id"))
                        .collect(Collectors.toList());
        // With no query fields supplied, they are fetched by id. Otherwise the caller's list is
        // narrowed to fields whose id, parsed as a Long, appears among the filter rows.
        if (queryFieldBos == null) {
            queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anoBjFieldIds);
        } else {
            queryFieldBos =
                    queryFieldBos.stream().filter(fieldBo -> anoBjFieldIds.contains(Long.valueOf(fieldBo.getId())))
                            .collect(Collectors.toList());
        }
        // The split-date records for this report are loaded once and scanned for every filter row
        // further down.
        DynamicObject[] splitDate = ReportManageService.getSplitDate(reportManageId);
        // Query fields are keyed by string id, and a duplicate id keeps the later field.
        Map<String, QueryFieldBo> resultMap = queryFieldBos.stream().collect(Collectors.toMap(
                QueryFieldCommonBo::getId, Function.identity(), (x1, x2) -> x2));
        for (DynamicObject dynamicObject : dynamicObjects) {
            long anoBjFieldId = dynamicObject.getLong("anobjfield_id");
            // The lookup key is the long field id turned into a string, matching the QueryFieldBo
            // id format.
            QueryFieldBo queryFieldBo = resultMap.get(String.valueOf(anoBjFieldId));
            FilterBo filterBo = new FilterBo();
            filterBo.setGroupField(dynamicObject.getBoolean("isgroupfield"));
            filterBo.setGroupFieldId(dynamicObject.getString("groupfield_id"));
            // This alias is a fallback from the group field number. Concatenating with "" yields
            // the text "null" when that number is null. A matching query field overwrites the
            // alias just below.
            filterBo.setFieldAlias(
                dynamicObject.getString("groupfield.number") + "");
            // Without a matching query field, the entity, type, path and name settings stay unset,
            // and only values stored on the filter row itself are filled.
            if (queryFieldBo != null) {
                filterBo.setEntityNumber(queryFieldBo.getEntityNumber());
                filterBo.setValueType(queryFieldBo.getValueType());
                filterBo.setFieldAlias(queryFieldBo.getFieldAlias());
                filterBo.setControlType(queryFieldBo.getControlType());
                filterBo.setFieldPath(queryFieldBo.getFieldPath());
                filterBo.setComplexType(queryFieldBo.getComplexType());
                filterBo.setFieldName(queryFieldBo.getFieldName());
                filterBo.setFieldNumber(queryFieldBo.getFieldNumber());
                filterBo.setBaseDataNum(queryFieldBo.getBaseDataNum());
                filterBo.setVirtualEntityField(queryFieldBo.isVirtualEntityField());
                filterBo.setTimeZoneInfo(queryFieldBo.getTimeZoneInfo());
            }
            // The name is cast to OrmLocaleValue so AnalyseObjectUtil can pick the localized
            // filter alias from it.
            OrmLocaleValue localeString = (OrmLocaleValue) dynamicObject.getLocaleString(
                    "name");
            filterBo.setFilterAlias(AnalyseObjectUtil.getLocaleString(localeString));
            filterBo.setIndex(dynamicObject.getInt("index"));
            filterBo.setOrgLevel(dynamicObject.getBoolean("orglevel"));
            filterBo.setBaseDataMul(dynamicObject.getBoolean("basedataismul"));
            filterBo.setEnable(dynamicObject.getBoolean("enable"));
            // 处理快速过滤维度字段
            filterBo.setQuickScope(dynamicObject.getString("quickscope"));
            // 拆分日期id
            long splitDateId = dynamicObject.getLong("splitdate.id");
            // The first split-date record whose id equals this row's split date sets the alias and
            // path. It appends "!" and the record number, so alias "a.b" with number "x" becomes
            // "a.b!x". Without a query field nothing is changed.
            for (DynamicObject object : splitDate) {
                // 时间条件ID
                long id = object.getLong("id");
                // 拆分日期数据库查询编码
                String number = object.getString("number");
                if (splitDateId == id && queryFieldBo != null) {
                    filterBo.setFieldAlias(queryFieldBo.getFieldAlias() + "!" + number);
                    filterBo.setFieldPath(queryFieldBo.getFieldPath() + "!" + number);
                    break;
                }
            }
            // 条件设置
            filterBo.setFilterType(dynamicObject.getString("filtertype"));
            // 下级单位
            filterBo.setContainSub(dynamicObject.getString("suborg"));
            // 查看历史信息
            filterBo.setHisData(dynamicObject.getBoolean("hisscope"));
            // 历史截止日期
            filterBo.setHisDate(dynamicObject.getString("hisdate"));
            // 日期范围
            filterBo.setDateScope(dynamicObject.getString("datescope"));
            // 日期类型
            filterBo.setDateType(dynamicObject.getString("datetype"));
            // 是否必选
            filterBo.setMustInput(dynamicObject.getBoolean("ismust"));
            // The field id is read again here as a string, the form FilterBo stores.
            filterBo.setFieldId(dynamicObject.getString("anobjfield_id"));
            filterBo.setGroupDate(dynamicObject.getBoolean("groupdate"));
            // 开始日期
            DynamicObject beginDyn = dynamicObject.getDynamicObject("begindate");
            // 结束日期
            DynamicObject endDyn = dynamicObject.getDynamicObject("enddate");
            // Begin and end dates are references to other records. Their id is stored as a string,
            // and the path is read from the referenced "fieldPath" property; a missing reference
            // leaves both unset.
            if(beginDyn != null) {
                filterBo.setBeginDateId(beginDyn.getLong("id") + "");
                filterBo.setBeginDate(
                        beginDyn.getString("fieldPath"));
            }
            if(endDyn != null){
                filterBo.setEndDateId(endDyn.getLong("id") + "");
                filterBo.setEndDate(endDyn.getString("fieldPath"));
            }
            // 文本
            // 默认值
            filterBo.setTextDefaultValue(dynamicObject.getString("textdefaultvalue"));
            // 过滤范围
            filterBo.setTextFilterRange(dynamicObject.getString("textfilterrange"));
            // 日期
            // 过滤时间
            filterBo.setDateFilterType(dynamicObject.getString("datefiltertype"));
            // 过滤范围
            filterBo.setDateFilterText(dynamicObject.getString("datefiltertext"));
            // 开始日期
            Date startDate = dynamicObject.getDate("filterstartdate");
            // 结束日期
            Date endDate = dynamicObject.getDate("filterenddate");
            // Fixed filter dates are formatted as "yyyy-MM-dd" strings, and a null date leaves the
            // string unset.
            if (!Objects.isNull(startDate)) {
                filterBo.setFilterStartDateStr(HRDateTimeUtils.format(startDate,
                        "yyyy-MM-dd"));
            }
            if (!Objects.isNull(endDate)) {
                filterBo.setFilterEndDateStr(HRDateTimeUtils.format(endDate,
                        "yyyy-MM-dd"));
            }
            // 下拉框、弹框
            // 默认值
            filterBo.setBdDefaultValue(dynamicObject.getString("bddefaultvalue"));
            // 过滤范围
            filterBo.setBdFilterRange(dynamicObject.getString("bdfilterrange"));
            // 操作符
            filterBo.setOpt(dynamicObject.getString("opt"));
            // The stored index is copied onto the filter, but the list is not sorted by it here.
            filter.add(filterBo);
        }
        return filter;
    }

    /**
     * Builds the config for a new report manage. It has one freshly generated work report and no
     * filters, data filter or drilling settings, since nothing is read from storage but the
     * analysis object.
     */
    public static ReportManageConfigInfo genEmptyRptMngCfgInfo(long rptManageId, long anObjId) {
        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        reportManageConfigInfo.setId(rptManageId);
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetail(anObjId);
        reportManageConfigInfo.setAssignObj(anObjDetail);
        reportManageConfigInfo.addWorkRpt(WorkRptUtil.genWorkRptInfo());
        // Virtual-entity settings are added only for a virtual analysis object, and its string id
        // is parsed as a long for the lookup.
        if (anObjDetail.getVirtualEntity()) {
            reportManageConfigInfo.setVirtualConfigInfo(
                    VirtualEntityService.getVirtualConfigInfo(Long.parseLong(anObjDetail.getAnObj().getId())));
        }
        // Pivot origin fields are removed last because that step works on the assembled config,
        // with its assign object and work reports already set.
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        return reportManageConfigInfo;
    }

    /**
     * Builds the full config for an existing report manage id: analysis object detail, stored work
     * reports, virtual settings, data filter, drilling and filters.
     */
    public static ReportManageConfigInfo genRptMngCfgInfo(Long rptManageId, long anObjId) {
        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        reportManageConfigInfo.setId(rptManageId);
        // Both ids are passed so the analysis object detail is loaded in the context of this
        // report manage.
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetailContainsPreIdx(anObjId, rptManageId);
        reportManageConfigInfo.setAssignObj(anObjDetail);
        List<WorkRptInfo> workRptInfoList = WorkRptUtil.getWorkRpt(rptManageId, anObjDetail);
        reportManageConfigInfo.setWorkRpt(workRptInfoList);
        if (anObjDetail.getVirtualEntity()) {
            reportManageConfigInfo.setVirtualConfigInfo(
                    VirtualEntityService.getVirtualConfigInfo(Long.parseLong(anObjDetail.getAnObj().getId())));
        }
        //获取数据过滤条件
        DynamicObject rptManageDy = ReportManageService.getRptManage(rptManageId);
        String dataFilterStr = rptManageDy.getString("datafilter");
        // The data filter is kept as its raw stored string, and an empty value leaves it unset.
        if (HRStringUtils.isNotEmpty(dataFilterStr)) {
            reportManageConfigInfo.setDataFilter(dataFilterStr);
        }
        // 钻取配置
        String drillingDrlStr = rptManageDy.getString("drillingdrl");
        if (HRStringUtils.isNotEmpty(drillingDrlStr)) {
            // Drilling settings are stored as JSON and parsed into an untyped Map.
            reportManageConfigInfo.setDrillingDrl(SerializationUtils.fromJsonString(drillingDrlStr, Map.class));
        }
        // Passing the analysis object's query fields lets getFilterConfig narrow that list instead
        // of querying again, unless the list is null.
        List<FilterBo> filter = getFilterConfig(rptManageId, anObjDetail.getQueryFields());
        // An empty filter list leaves the filter unset rather than setting an empty list.
        if (!CollectionUtils.isEmpty(filter)) {
            reportManageConfigInfo.setFilter(filter);
        }
        //去除透视分析扩展字段中的原字段
        AnObjPivotForReportUtil.removeOriginFieldForAnObjPivot(reportManageConfigInfo);
        return reportManageConfigInfo;
    }

    /**
     * @Description 获取报表管理配置信息
     */
    public static ReportManageConfigInfo getReportManageConfigInfo(DynamicObject reportManageDy) {
        // Same assembly as genRptMngCfgInfo but from an already loaded record. It adds no
        // virtual-entity settings and does not remove pivot origin fields; a null record yields an
        // empty config.
        ReportManageConfigInfo reportManageConfigInfo = new ReportManageConfigInfo();
        if (null == reportManageDy) {
            return reportManageConfigInfo;
        }
        long rptManageId = reportManageDy.getLong("id");
        reportManageConfigInfo.setId(rptManageId);
        // The analysis object id is read through the record's "anobjid" reference.
        long anObjId = reportManageDy.getLong("anobjid.id");
        AnObjDetailInfo anObjDetail = RptAnObjUtil.getAnObjDetailContainsPreIdx(anObjId, rptManageId);
        reportManageConfigInfo.setAssignObj(anObjDetail);
        List<WorkRptInfo> workRptInfo = WorkRptUtil.getWorkRpt(rptManageId, anObjDetail);
        reportManageConfigInfo.setWorkRpt(workRptInfo);
        //获取数据过滤条件
        String dataFilterStr = reportManageDy.getString("datafilter");
        if (HRStringUtils.isNotEmpty(dataFilterStr)) {
            reportManageConfigInfo.setDataFilter(dataFilterStr);
        }
        // 条件过滤
        List<FilterBo> filter = getFilterConfig(rptManageId, anObjDetail.getQueryFields());
        // As in genRptMngCfgInfo, filters are set only when at least one exists.
        if (kd.bos.util.CollectionUtils.isNotEmpty(filter)) {
            reportManageConfigInfo.setFilter(filter);
        }
        // 钻取配置
        if (StringUtils.isNotEmpty(reportManageDy.getString("drillingdrl"))) {
            reportManageConfigInfo.setDrillingDrl(SerializationUtils.fromJsonString(
                    reportManageDy.getString("drillingdrl"), Map.class));
        }
        return reportManageConfigInfo;
    }

    /**
     * 判断字段是否是扩展字段
     *
     * @param fieldNumber 字段编码
     * @return true: 扩展字段、false: 基础字段
     */
    public static boolean isExtField(String fieldNumber) {
        // 基础字段ID、日期差、平均值总和、平均值总数
        return fieldNumber.endsWith(".id") || fieldNumber.endsWith("#df")
                || fieldNumber.endsWith("αavgsum") || fieldNumber.endsWith("αavgcount");
    }

    /**
     * @description 生成动/静态报表查询参数模型
     */
    @Deprecated
    public static ReportQueryParamInfo getReportQueryParamInfo(ReportManageConfigInfo reportManageConfigInfo, int start,
                                                               int limit, String pageId) {
        // Kept only for existing callers; it forwards all four arguments unchanged to
        // ReportQueryUtil.
        return ReportQueryUtil.getReportQueryParamInfo(reportManageConfigInfo, start, limit, pageId);
    }

    @Deprecated
    public static ReportInfo getReportInfo(ReportQueryParamInfo reportQueryParamInfo) {
        // Forwards to ReportQueryUtil, which builds the report info from the query parameters.
        return ReportQueryUtil.getReportInfo(reportQueryParamInfo);
    }

    @Deprecated
    public static List<Map<String, Object>> getReportTreeChildrenInfo(ReportQueryParamInfo reportQueryParamInfo,
                                                                      String parentId) {
        // Forwards both arguments to ReportQueryUtil to fetch the child rows of the given parent
        // id.
        return ReportQueryUtil.getReportTreeChildrenInfo(reportQueryParamInfo, parentId);
    }

    //返回所有行列交叉点的值(小计)
    @Deprecated
    public static ReportResult queryData4Summary(ReportQueryParamInfo reportQueryParamInfo) {
        // Forwards to ReportQueryUtil for the summary (subtotal) values at the row/column
        // crossings.
        return ReportQueryUtil.queryData4Summary(reportQueryParamInfo);
    }

    @Deprecated
    public static long getReportTotal(ReportQueryParamInfo reportQueryParamInfo) {
        // The total comes straight from ReportQueryUtil, with nothing changed on the way.
        return ReportQueryUtil.getReportTotal(reportQueryParamInfo);
    }

    @Deprecated
    public static ReportInfo getReportTotalRows(ReportQueryParamInfo reportQueryParamInfo) {
        // Forwards to ReportQueryUtil for the report's total rows.
        return ReportQueryUtil.getReportTotalRows(reportQueryParamInfo);
    }

    /**
     * 查询明细数据
     */
    @Deprecated
    public static ReportResult queryData4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        // Forwards to ReportQueryUtil for the detail rows.
        return ReportQueryUtil.queryData4Detail(reportQueryParamInfo);
    }

    @Deprecated
    public static ReportCalculateInfo getReportCalculateInfo4Detail(ReportQueryParamInfo reportQueryParamInfo) {
        // Forwards to ReportQueryUtil for the detail calculation info.
        return ReportQueryUtil.getReportCalculateInfo4Detail(reportQueryParamInfo);
    }

    @Deprecated
    public static void removeDynamicFormControl(Long reportManageId) {
        // Menu control removal is handled entirely by HRReportPublishMenuService for the given
        // report manage id.
        HRReportPublishMenuService.removeDynamicFormControl(reportManageId);
    }

    @Deprecated
    public static void addDynamicFormControl(Long reportManageId) {
        // Menu control creation is likewise handled by HRReportPublishMenuService, with the id
        // passed through unchanged.
        HRReportPublishMenuService.addDynamicFormControl(reportManageId);
    }
}

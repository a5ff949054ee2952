/*
 * Supplies the pivot-analysis side of the analysis-object designer. It turns cached query and
 * calculated fields into report configuration, runs a live calculation for a preview, and fills
 * the side-bar lists of index fields, dimension fields and dimension values. Calls share state
 * through page cache keys such as "transPositionInfo", "joinEntities", "entityRelations",
 * "allIndexAlias", "pivotindex" and "sideBar". The three-argument generateNewIndex writes
 * dimension and index names into a map. Once that map is saved under "transPositionInfo",
 * getReportInfo, the no-argument generateNewIndex and buildReportManageConfigInfo read it back to
 * order headers and prune index rows. getPivotDimValItemCount narrows a dimension's value list
 * when a data-filter step precedes the pivot step.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.CalculateContext;
import kd.hr.hrptmc.business.repcalculate.RepCalculateService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportResult;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportBodyUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportHeadUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportQueryUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.WorkRptUtil;
import kd.hr.hrptmc.formplugin.web.util.AnObjPivotForReportUtil;

/**
 * Reaches the plugin, view, model and cached field lists through the inherited helpers getPlugin,
 * getView, getModel, getCacheQueryFields and getCacheCalculateFields, and keeps no state of its
 * own apart from the logger.
 */
public class AnObjPivotProcessor extends AnObjCommonProcessor {

    private static final Log LOGGER = LogFactory.getLog(AnObjPivotProcessor.class);

    public AnObjPivotProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
    }

    /**
     * 实时计算时透视分析的报表数据
     * @param reportManageConfigInfo 报表配置信息
     * @param qFilters 条件信息
     * @param pageCache 页面缓存
     * @return 报表数据信息
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilters,
                                    IPageCache pageCache) {
        // Passes an empty group list, so only the cached calculated fields marked selected reach
        // the query context.
        return getReportInfo(reportManageConfigInfo, qFilters, Collections.emptyList(), pageCache);
    }

    /**
     * 实时计算时透视分析的报表数据
     * @param reportManageConfigInfo 报表配置信息
     * @param qFilters 条件信息
     * @param groupFieldCalculates 分组引用字段
     * @param pageCache 页面缓存
     * @return 报表数据信息
     */
    public ReportInfo getReportInfo(ReportManageConfigInfo reportManageConfigInfo, List<QFilter> qFilters,
                                    List<CalculateFieldBo> groupFieldCalculates, IPageCache pageCache) {
        ReportInfo reportInfo = new ReportInfo();

        // Stays null when the report has no row/column transposition setting or the cache holds no
        // text, and the utility calls below then receive null.
        Map<String, Object> transPositionInfo = null;
        if (reportManageConfigInfo.getReportConfig().getRowColTransposition() != null) {
            String transPositionInfoStr = pageCache.get("transPositionInfo");
            if (HRStringUtils.isNotEmpty(transPositionInfoStr)) {
                transPositionInfo = SerializationUtils.fromJsonString(transPositionInfoStr, Map.class);
            }
            // Applies the cached transposition to the manage config before the query parameters
            // are built from it, so the calculation info derived next already reflects it.
            AnObjPivotForReportUtil.handleTranspositionForReportManage(reportManageConfigInfo, transPositionInfo);
        }

        ReportQueryParamInfo reportQueryParamInfo = new ReportQueryParamInfo(reportManageConfigInfo);
        // A null calculation info means there is nothing to compute, and the caller receives null
        // rather than an empty ReportInfo.
        ReportCalculateInfo reportCalculateInfo = ReportQueryUtil.getReportCalculateInfo4Detail(reportQueryParamInfo);
        if (reportCalculateInfo == null) {
            return null;
        }
        // Applies the same transposition map to the calculation model so the generated columns
        // match the adjusted manage config.
        AnObjPivotForReportUtil.handleAnObjTransposition(reportCalculateInfo, transPositionInfo);

        // 查询上下文信息
        HRComplexObjContext context = this.buildHRComplexObjContext(pageCache, qFilters, groupFieldCalculates);
        CalculateContext calContext = new CalculateContext(reportCalculateInfo, context);
        RepCalculateService repCalculateService = new RepCalculateService(reportCalculateInfo, calContext);
        ReportResult reportResult;
        // Computes rows from offset 0 with a size of 500. The try-with-resources closes the
        // DataSet as soon as buildReportResult returns, so the result is read before the block
        // ends.
        try (DataSet dataSet = repCalculateService.calculate(0, 500)) {
            reportResult = AdminOrgCalHelper.buildReportResult(reportCalculateInfo, null, dataSet);
        }
        // The header is derived from the field names of the computed result's row meta, not from
        // the configured rows.
        String[] fieldNames = reportResult.getRowMeta().getFieldNames();
        List<ReportHeadRowInfo> headList = ReportHeadUtils.getHead(reportQueryParamInfo, fieldNames);
        // Heads whose code equals their alias stay in place. The others are taken out and appended
        // again in the order of generateNewIndex. For example, with dimension values A and B and
        // indexes X and Y, the appended order is A-X, A-Y, B-X, B-Y. A removed head whose name
        // matches none of these names is left out of the header. When two removed heads share a
        // name, only the first one returns.
        if (headList != null) {
            // 编码与别名不一致的表头先移出，再按转置后的索引名称顺序追加回去
            Iterator<ReportHeadRowInfo> headIterator = headList.iterator();
            List<ReportHeadRowInfo> removeHeads = Lists.newArrayListWithCapacity(10);
            while(headIterator.hasNext()) {
                ReportHeadRowInfo next = headIterator.next();
                if (!HRStringUtils.equals(next.getCode(), next.getCodeAlias())) {
                    removeHeads.add(next);
                    headIterator.remove();
                }
            }
            // 生成最新的排序规则
            List<String> newIndexNameList = this.generateNewIndex();
            for (String newIndexName : newIndexNameList) {
                removeHeads.stream().filter(head -> HRStringUtils.equals(head.getName(), newIndexName))
                        .findFirst().ifPresent(headList::add);
            }
        }
        // A fresh parameter object carries the manage config with a limit of 100 for body
        // building, while the calculation above fetched with a size of 500.
        reportQueryParamInfo = new ReportQueryParamInfo();
        reportQueryParamInfo.setReportManageConfigInfo(reportManageConfigInfo);
        reportQueryParamInfo.setLimit(100);
        reportInfo._setHead(headList);
        reportInfo.setBody(ReportBodyUtils.getBody(reportResult, reportQueryParamInfo));
        return reportInfo;
    }

    /**
     * Reads the names that the three-argument overload stored, taking them from the view's page
     * cache rather than from a passed cache. It returns an empty list when nothing is cached.
     * Otherwise it pairs every dimension value name with every index name, with dimension values
     * in the outer loop, joined by "-".
     */
    private List<String> generateNewIndex() {
        String transInfoCache = this.getView().getPageCache().get("transPositionInfo");
        if (HRStringUtils.isEmpty(transInfoCache)) {
            return Lists.newArrayListWithExpectedSize(1);
        }
        Map<String, Object> transInfo = SerializationUtils.fromJsonString(transInfoCache, Map.class);
        List<String> dimValNameList = (List<String>)transInfo.get("transPositionNames");
        List<String> indexNameList = (List<String>)transInfo.get("transIndexFieldNameList");
        List<String> resultList = Lists.newArrayListWithCapacity(10);
        for (String dimVal : dimValNameList) {
            for (String index : indexNameList) {
                resultList.add(dimVal + "-" + index);
            }
        }
        return resultList;
    }

    /**
     * 构建分析对象结构属性
     * @param pageCache 页面缓存
     * @param qFilters 条件信息
     * @param groupFieldCalculates 分组引用字段
     * @return 分析对象结构属性
     */
    public HRComplexObjContext buildHRComplexObjContext(IPageCache pageCache, List<QFilter> qFilters,
                                                        List<CalculateFieldBo> groupFieldCalculates) {
        // Empty defaults are used when the cache holds no join entities or no entity relations.
        List<EntityRelationBo> entityRelations = Collections.emptyList();
        List<JoinEntityBo> joinEntities = Collections.emptyList();
        List<QueryFieldBo> queryFields = this.getCacheQueryFields(false);
        List<CalculateFieldBo> calculateFields = this.getCacheCalculateFields(false);
        // Group calculated fields are appended to the list obtained from the cache helper, and a
        // null group list is allowed here.
        if (groupFieldCalculates != null) {
            calculateFields.addAll(groupFieldCalculates);
        }
        String joinEntitiesStr = pageCache.get("joinEntities");
        if (HRStringUtils.isNotEmpty(joinEntitiesStr)) {
            joinEntities = JSON.parseArray(joinEntitiesStr, JoinEntityBo.class);
        }
        String entityRelationsStr = pageCache.get("entityRelations");
        if (HRStringUtils.isNotEmpty(entityRelationsStr)) {
            entityRelations = JSON.parseArray(entityRelationsStr, EntityRelationBo.class);
        }
        // Only selected calculated fields reach the context, so an unselected group field is
        // dropped here too.
        List<CalculateFieldBo> selectedCalFields = calculateFields.stream()
                .filter(CalculateFieldBo::getSelected).collect(Collectors.toList());
        // The object's data filter: the one the filter tab holds, else the one saved.
        String dataFilter = this.getPlugin().getHRFilter().getValue();
        if (HRStringUtils.isEmpty(dataFilter)) {
            dataFilter = (String) this.getModel().getValue("datafilter");
        }
        // The virtual entity configuration is added after the context is built, using the same
        // join entities, query fields and filters.
        HRComplexObjContext context = ReportComplexObjTransferUtil.transferToComplexObjContext(joinEntities, queryFields,
                entityRelations, selectedCalFields, qFilters, dataFilter);
        this.setVirtualEntityConfigForContext(context, joinEntities, queryFields, qFilters);
        return context;
    }

    /**
     * 生成维度值与索引字段组合后的名称，并把相关信息写入行列转置信息
     * @param dimValItems 维度已选数据
     * @param indexFields 索引已选数据
     * @param transInfo 交换行列临时信息
     * @return 按维度值、索引字段顺序组合的名称
     */
    public List<String> generateNewIndex(List<Map<String, Object>> dimValItems,
                                                   List<Map<String, Object>> indexFields, Map<String, Object> transInfo) {
        // Returns an empty list and leaves transInfo unchanged when either selection is empty.
        if (dimValItems.isEmpty() || indexFields.isEmpty()) {
            return Collections.emptyList();
        }
        // 获取维度信息
        List<String> dimValNameList = dimValItems.stream().map(dim -> (String) dim.get("name")).collect(Collectors.toList());
        List<String> indexNameList = indexFields.stream().map(idx -> (String) idx.get("name")).collect(Collectors.toList());
        // Writes three keys: "transPositionNames" for the dimension values, "transFieldAliasList"
        // for the index ids used to keep index rows, and "transIndexFieldNameList" for the index
        // names that the no-argument overload combines.
        transInfo.put("transPositionNames", dimValNameList);
        transInfo.put("transFieldAliasList", indexFields.stream().map(idx -> idx.get("id")).collect(Collectors.toList()));
        transInfo.put("transIndexFieldNameList", indexFields.stream().map(idx -> idx.get("name")).collect(Collectors.toList()));
        // Example: dimension values "East" and "West" with the single index "Count" give
        // "East-Count", then "West-Count".
        List<String> resultList = Lists.newArrayListWithCapacity(10);
        for (String dimVal : dimValNameList) {
            for (String index : indexNameList) {
                resultList.add(dimVal + "-" + index);
            }
        }
        return resultList;
    }

    /**
     * 构建设置分析对象时的ReportManageConfigInfo信息
     * @param anObjName 分析对象名称
     * @param anObjNumber 分析对象编号
     * @param addPivot 是否生成透视分析透视
     * @param groupFieldCalculateFields 分组计算字段信息
     * @param pageCache 页面缓存
     * @return 报表管理配置信息
     */
    public ReportManageConfigInfo buildReportManageConfigInfo(String anObjName, String anObjNumber, boolean addPivot,
                                                              List<CalculateFieldBo> groupFieldCalculateFields,
                                                              IPageCache pageCache) {
        List<QueryFieldBo> queryFields = this.getCacheQueryFields(true);
        List<CalculateFieldBo> calculateFields = this.getCacheCalculateFields(true);
        // Unlike buildHRComplexObjContext, this does not check for null, so the caller must pass a
        // list, which may be empty.
        calculateFields.addAll(groupFieldCalculateFields);

        ReportManageConfigInfo info = new ReportManageConfigInfo();
        // The detail info and the row list both use the combined lists. Here calculated fields are
        // not filtered by their selected flag.
        info.setAssignObj(this.buildAnObjDetailInfo(anObjName, anObjNumber, queryFields, calculateFields));
        List<RowFieldInfo> rowFieldInfoList = this.buildRowFieldInfoList(queryFields, calculateFields);
        WorkRptInfo workRptInfo = WorkRptUtil.genWorkRptInfo();
        workRptInfo.setRows(rowFieldInfoList);
        String transPositionInfoStr = pageCache.get("transPositionInfo");
        Map<String, Object> transPositionInfo = null;
        // Index rows are pruned only when a pivot is requested and a transposition is cached. An
        // index-type row whose number is missing from "transFieldAliasList" is removed, and
        // dimension rows always stay. Example: index rows a, b and c with the list [a, c] leave a
        // and c.
        if (addPivot && HRStringUtils.isNotEmpty(transPositionInfoStr)) {
            transPositionInfo = SerializationUtils.fromJsonString(transPositionInfoStr, Map.class);
            List<String> transIndexList = (List<String>)transPositionInfo.get("transFieldAliasList");
            if (transIndexList != null) {
                rowFieldInfoList.removeIf(field ->
                    AnalyseObjectService.getInstance().isIndexField(field.getGroupName().getValueType())
                        && !transIndexList.contains(field.getGroupName().getNumber())
                );
            }
        }
        // transPositionInfo is still null here unless the pivot branch ran, and the report config
        // is built from the pruned rows.
        workRptInfo.setReportConfig(AnObjPivotForReportUtil.buildReportConfigInfo(rowFieldInfoList, transPositionInfo));
        info.addWorkRpt(workRptInfo);
        // The configuration carries an empty data filter string.
        info.setDataFilter("");
        return info;
    }

    /**
     * 获取侧边栏对应已选择的索引项字段信息
     * @param view 分析对象设计界面视图
     * @return 索引项字段显示信息
     */
    public List<Map<String, Object>> getSelectedIndexFields(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(10);

        List<QueryFieldBo> queryFields = this.getCacheQueryFields(true);
        List<CalculateFieldBo> calculateFields = this.getCacheCalculateFields(false);
        // Collectors.toMap throws IllegalStateException on duplicate keys, so the calculated field
        // numbers and query field aliases here must be unique.
        Map<String, CalculateFieldBo> calFieldMap = calculateFields.stream().collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, field -> field));
        Map<String, QueryFieldBo> fieldMap = queryFields.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));

        String allIndexItemsStr = pageCache.get("allIndexAlias");
        String selectedIdx = pageCache.get("pivotindex");
        // Cached entries are reused only when both the full index list and the selected keys are
        // cached. Otherwise every entry below is built fresh with a new random key.
        Map<String, Map<String, Object>> idToIdxMap = Collections.emptyMap();
        if (HRStringUtils.isNotEmpty(allIndexItemsStr) && HRStringUtils.isNotEmpty(selectedIdx)) {
            List<Map<String, Object>> allIndexItems = SerializationUtils.fromJsonString(allIndexItemsStr, List.class);
            idToIdxMap = allIndexItems.stream().collect(Collectors.toMap(idx -> (String) idx.get("id"), idx -> idx));
            // "pivotindex" holds comma-separated control keys. A cached entry whose "key" is among
            // them gets "selected" set to the string "true".
            List<String> selectedIdxKeys = Arrays.stream(selectedIdx.split(",")).collect(Collectors.toList());
            for (Map.Entry<String, Map<String, Object>> idToIdxMapEntry : idToIdxMap.entrySet()) {
                String key = (String) idToIdxMapEntry.getValue().get("key");
                if (selectedIdxKeys.contains(key)){
                    idToIdxMapEntry.getValue().put("selected", "true");
                }
                String id = (String)idToIdxMapEntry.getValue().get("id");
                // Names are refreshed from the current field definitions, checking calculated
                // fields first and then query fields by alias. An entry matching neither keeps its
                // cached names.
                CalculateFieldBo calculateFieldBo = calFieldMap.get(id);
                if (calculateFieldBo != null) {
                    idToIdxMapEntry.getValue().put("displayName", calculateFieldBo.getFieldName().getLocaleValue());
                    idToIdxMapEntry.getValue().put("name", calculateFieldBo.getFieldName().getLocaleValue());
                } else {
                    QueryFieldBo queryFieldBo = fieldMap.get(id);
                    if (queryFieldBo != null) {
                        idToIdxMapEntry.getValue().put("displayName", queryFieldBo.getFieldName().getLocaleValue());
                        idToIdxMapEntry.getValue().put("name", queryFieldBo.getFieldName().getLocaleValue());
                    }
                }
            }
        }

        // 索引字段及已选的索引计算字段都加入列表
        // 只要有索引字段被报表引用，则全部锁定
        Set<String> refByReportFieldAliasList = AnalyseObjectService.getInstance().getRefByReportFieldAliasCollection((Long)view.getModel().getValue("id"));
        // An effectively final copy so the lambdas below can read the map.
        Map<String, Map<String, Object>> finalIdToIdxMap = idToIdxMap;
        boolean indexRefByReport = queryFields.stream().filter(field -> TransformUtil.isIndex(field.getValueType()))
                .anyMatch(field -> refByReportFieldAliasList.contains(field.getFieldAlias()))
                ||calculateFields.stream().filter(field -> field.getSelected() && TransformUtil.isIndex(field.getValueType()))
                .anyMatch(field -> refByReportFieldAliasList.contains(field.getFieldNumber()));
        // Output order follows the field lists: index query fields first, then selected index
        // calculated fields. A cached entry whose id matches no current index field is not
        // returned.
        queryFields.stream().filter(field -> TransformUtil.isIndex(field.getValueType())).forEach(field -> {
            Map<String, Object> map = finalIdToIdxMap.get(field.getFieldAlias());
            if (map == null) {
                map = Maps.newHashMapWithExpectedSize(4);
                map.put("id", field.getFieldAlias());
                // A new entry gets a random five-character control key, so the key differs between
                // calls unless the entry comes from the cache.
                map.put("key", this.generateControlKey());
                map.put("name", field.getFieldName().getLocaleValue());
                map.put("displayName", field.getFieldName().getLocaleValue());
                map.put("lock", indexRefByReport);
            }
            results.add(map);
        });
        calculateFields.stream().filter(field -> field.getSelected() && TransformUtil.isIndex(field.getValueType())).forEach(field -> {
            Map<String, Object> map = finalIdToIdxMap.get(field.getFieldNumber());
            if (map == null) {
                map = Maps.newHashMapWithExpectedSize(4);
                map.put("id", field.getFieldNumber());
                map.put("key", this.generateControlKey());
                map.put("name", field.getFieldName().getLocaleValue());
                map.put("displayName", field.getFieldName().getLocaleValue());
                map.put("lock", indexRefByReport);
            }
            results.add(map);
        });
        return results;
    }

    /**
     * 查询维度项对应的明细数据
     * @param fieldAlias 字段别名
     * @return 维度项对应的明细数据
     */
    public List<Map<String, Object>> queryLatitudeItems(String fieldAlias) {
        List<Map<String, Object>> results = Lists.newArrayListWithExpectedSize(10);

        List<QueryFieldBo> queryFields = this.getCacheQueryFields(false);
        // Returns an empty list when no query fields are cached, and also when no field has the
        // given alias.
        if (queryFields.isEmpty()) {
            return results;
        }
        AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(this.getModel().getDataEntity(), new MainEntityTypeUtil());
        queryFields.stream().filter(field -> HRStringUtils.equals(fieldAlias, field.getFieldAlias())).findAny().ifPresent(field -> {
            String entityNumber = field.getEntityNumber();
            // For a virtual entity field with a path, the entity number is the path segment before
            // the first dot. For example, "a.b.c" gives "a".
            if (field.isVirtualEntityField() && HRStringUtils.isNotEmpty(field.getFieldPath())) {
                entityNumber = field.getFieldPath().substring(0, field.getFieldPath().indexOf('.'));
            }
            IDataEntityProperty fieldProperty = AnalyseObjectService.getInstance()
                    .getFieldProperty(entityNumber, fieldAlias, field.getComplexType());
            // Enum fields yield one item per enum entry, with the enum value as "id" and the
            // localized name as both names.
            if (AnalyseObjectUtil.isEnumType(field.getControlType())) {
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(fieldProperty);
                for (AnObjEnumFieldHandler.AnObjEnumItem comboItem : enumItems) {
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
                    map.put("id", comboItem.getValue());
                    map.put("key", this.generateControlKey());
                    map.put("name", comboItem.getName().getLocaleValue());
                    map.put("displayName", comboItem.getName().getLocaleValue());
                    results.add(map);
                }
            } else {
                // Any other field is treated as a basedata field: the property's parent is cast to
                // a basedata entity type. Every row of that entity is queried, since the filter
                // array is empty, selecting only "id" and the field.
                BasedataEntityType parent = (BasedataEntityType) fieldProperty.getParent();
                String baseEntityId = parent.getName();
                String fieldName = fieldProperty.getName();
                HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
                DynamicObjectCollection dynamicObjects = helper.queryOriginalCollection("id," + fieldName, new QFilter[0]);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
                    // Each row becomes one item whose "id" is the row id as a string and whose
                    // names are the field's string value.
                    String id = dynamicObject.getString("id");
                    String fieldVal = dynamicObject.getString(fieldName);
                    map.put("id", id);
                    map.put("key", this.generateControlKey());
                    map.put("name", fieldVal);
                    map.put("displayName", fieldVal);
                    results.add(map);
                }
            }
        });
        return results;
    }

    /**
     * 获取已经选择的基础数据字段、枚举字段
     * @return 基础数据字段、枚举字段显示信息
     */
    public List<Map<String, Object>> getSelectedBaseDataOrEnumValFields() {
        List<Map<String, Object>> resultList = Lists.newArrayListWithCapacity(10);
        // 控件过滤：多选枚举、枚举、基础数据
        // 选中的字段
        // 过滤掉path为id的字段
        // 被报表引用的字段不可以用作维度
        List<QueryFieldBo> queryFields = this.getCacheQueryFields(false);
        Long anObjId = (Long)this.getModel().getValue("id");
        Set<String> refByReportFieldAliasCol = AnalyseObjectService.getInstance().getRefByReportFieldAliasCollection(anObjId);
        // A field is kept only if its path is non-null and does not end in ".id", it is not an
        // index field, its control type is combo or multi-combo or its complex type is basedata,
        // and no report references its alias.
        queryFields.stream().filter(field -> field.getFieldPath() != null && !field.getFieldPath().endsWith(".id"))
                .filter(field -> !TransformUtil.isIndex(field.getValueType()))
                .filter(field -> HRStringUtils.equals(FieldControlType.MUL_COMBO.getValue(), field.getControlType())
                        || HRStringUtils.equals(FieldControlType.COMBO.getValue(), field.getControlType())
                        || AnalyseObjectUtil.isBaseDataType(field.getComplexType()))
                .filter(field -> !refByReportFieldAliasCol.contains(field.getFieldAlias()))
                .forEach(field -> {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            // Unlike the index and value lists, the key here is the field alias itself rather than
            // a random control key.
            map.put("key", field.getFieldAlias());
            map.put("displayName", field.getFieldName().getLocaleValue());
            resultList.add(map);
        });
        return resultList;
    }

    /**
     * 生成控件标识，取UUID的前五位并转为小写
     * @return 控件标识
     */
    private String generateControlKey() {
        // The first five characters of a random UUID's text are hexadecimal digits, so there are
        // 16^5 possible keys and collisions are not ruled out.
        return UUID.randomUUID().toString().substring(0, 5).toLowerCase();
    }

    /**
     * Query fields whose alias ends in ".id" are skipped. Every other query field and every
     * calculated field is added as an index or a dimension according to TransformUtil.isIndex on
     * its value type. The full lists are also stored on the detail.
     */
    private AnObjDetailInfo buildAnObjDetailInfo(String anObjName, String anObjNumber, List<QueryFieldBo> queryFields, List<CalculateFieldBo> calculateFields) {
        AnObjDetailInfo anObjDetail = new AnObjDetailInfo();
        // The first constructor argument is passed as an empty string.
        anObjDetail.setAnObj(new AnObjInfo("", anObjName, anObjNumber));
        // 按字段类型把queryFields分为索引和维度，跳过以.id结尾的字段
        for (QueryFieldBo queryFieldBo : queryFields) {
            if (queryFieldBo.getFieldAlias().endsWith(".id")) {
                continue;
            }
            if (TransformUtil.isIndex(queryFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.queryFieldBo2IndexFieldInfo(queryFieldBo));
            } else {
                anObjDetail.addDimension(TransformUtil.queryFieldBo2DimensionFieldInfo(queryFieldBo, false));
            }
        }
        // 计算字段同样按类型分为索引和维度
        anObjDetail.setAnObjCalFields(calculateFields);
        for (CalculateFieldBo calculateFieldBo : calculateFields) {
            if (TransformUtil.isIndex(calculateFieldBo.getValueType())) {
                anObjDetail.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            } else {
                anObjDetail.addDimension(TransformUtil.calculateFieldBo2DimensionFieldInfo(calculateFieldBo));
            }
        }
        anObjDetail.setQueryFields(queryFields);
        return anObjDetail;
    }

    /**
     * Builds one row per query field followed by one row per calculated field. Type "2" marks an
     * index and "1" a dimension. Field source "0" marks a query field and "1" a calculated field.
     * Calculated rows carry no entity, path, basedata, complex type or control type.
     */
    private List<RowFieldInfo> buildRowFieldInfoList(List<QueryFieldBo> queryFields, List<CalculateFieldBo> calculateFields) {
        List<RowFieldInfo> rowFieldInfoList = Lists.newArrayListWithCapacity(10);
        for (QueryFieldBo queryField : queryFields) {
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setName(queryField.getFieldName());
            fieldInfo.setDisplayName(queryField.getFieldName());
            // The alias serves as both number and number alias. These numbers are what the
            // transposition pruning in buildReportManageConfigInfo compares against.
            fieldInfo.setNumber(queryField.getFieldAlias());
            fieldInfo.setEntityNumber(queryField.getEntityNumber());
            fieldInfo.setFieldPath(queryField.getFieldPath());
            fieldInfo.setNumberAlias(queryField.getFieldAlias());
            fieldInfo.setBaseDataNum(queryField.getBaseDataNum());
            if (TransformUtil.isIndex(queryField.getValueType())) {
                fieldInfo.setType("2");
            } else {
                fieldInfo.setType("1");
            }
            fieldInfo.setValueType(queryField.getValueType());
            fieldInfo.setComplexType(queryField.getComplexType());
            fieldInfo.setControlType(queryField.getControlType());
            // 已选普通字段
            fieldInfo.setFieldSrc("0");
            RowFieldInfo rowfieldInfo = new RowFieldInfo(fieldInfo);
            rowFieldInfoList.add(rowfieldInfo);
        }
        for (CalculateFieldBo calculateField : calculateFields) {
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.setName(calculateField.getFieldName());
            fieldInfo.setDisplayName(calculateField.getFieldName());
            fieldInfo.setNumber(calculateField.getFieldNumber());
            fieldInfo.setNumberAlias(calculateField.getFieldNumber());
            if (TransformUtil.isIndex(calculateField.getValueType())) {
                fieldInfo.setType("2");
            } else {
                fieldInfo.setType("1");
            }
            fieldInfo.setValueType(calculateField.getValueType());
            // 计算字段
            fieldInfo.setFieldSrc("1");
            RowFieldInfo rowfieldInfo = new RowFieldInfo(fieldInfo);
            rowFieldInfoList.add(rowfieldInfo);
        }
        return rowFieldInfoList;
    }

    /**
     * 获取透视分析对应维度的数量大小
     *
     * @param filterParam 维度对应的字段名
     * @param dataFilter 筛选设置
     * @param dimValItems 维度下数据
     * @return 维度数量
     */
    public int getPivotDimValItemCount(String filterParam, String dataFilter, List<Map<String, Object>> dimValItems) {
        // The incoming size is returned unchanged unless a qualifying filter narrows it.
        int dimValItemCount = dimValItems.size();
        String rawSideBarStr = this.getView().getPageCache().get("sideBar");
        LOGGER.info("AnObjPivotProcessor getPivotDimValItemCount filterParam: {}, dataFilter: {}, dimValItemCount: {}, sideBar: {}", filterParam, dataFilter, dimValItemCount, rawSideBarStr);
        List<AnObjSideBar> anObjSideBars = JSON.parseArray(rawSideBarStr, AnObjSideBar.class);
        // 判断筛选条件是在透视分析后还是在透视分析前，筛选必须在透视分析设置前，则对维度的数量进行修正
        boolean hasFilter = false;
        boolean filterBeforePivot = false;
        // Scans the side-bar steps in order and stops at the first "pivot" step. filterBeforePivot
        // becomes true only if a "dataFilter" step came earlier. Example: [dataFilter, pivot]
        // gives true, [pivot, dataFilter] gives false, and no pivot step gives false.
        for (AnObjSideBar anObjSideBar : anObjSideBars) {
            if (HRStringUtils.equals(anObjSideBar.getType(), "pivot")) {
                filterBeforePivot = hasFilter;
                break;
            }
            if (HRStringUtils.equals(anObjSideBar.getType(), "dataFilter")) {
                hasFilter = true;
            }
        }
        // The filter text is parsed only when the filter precedes the pivot and is non-empty.
        if (filterBeforePivot && !HRStringUtils.isEmpty(dataFilter)) {
            RuleConditionInfo ruleCondition = SerializationUtils.fromJsonString(dataFilter, RuleConditionInfo.class);
            // 判断是否有or相关的运算，需要进行特殊运算，因此默认返回
            for (ConditionExpressInfo conditionExpressInfo : ruleCondition.getConditionExpressList()) {
                // The logical operator is compared with " or " including its surrounding spaces.
                // Any such expression returns the original count and leaves dimValItems untouched.
                if (conditionExpressInfo.getLogical() != null && HRStringUtils.equals(conditionExpressInfo.getLogical(), " or ")) {
                    return dimValItemCount;
                }
            }
            // Besides returning the count, this may remove entries from dimValItems in place.
            return this.handlePivotDimValItems(filterParam, ruleCondition, dimValItems);
        }
        return dimValItemCount;
    }

    /**
     * Only conditions whose param equals the field alias count. Each operator fills its own slot,
     * and a later condition with the same operator overwrites an earlier one. The slot order is
     * the priority: is_null, ==, not_in, !=, in, is_not_null.
     */
    private int handlePivotDimValItems(String fieldAlias, RuleConditionInfo ruleConditionInfo, List<Map<String, Object>> dimVals) {
        int dimValItemCount = dimVals.size();
        // 在仅存在and逻辑的条件下，当前单次设置的筛选仅影响参数本项
        List<ConditionInfo> conditionList = ruleConditionInfo.getConditionList();
        // -1 marks an unused slot. is_not_null stores 0, so that slot is never chosen by the
        // positive-count check below.
        int[] countArr = {-1, -1, -1, -1, -1, -1};
        ConditionInfo[] conditionArr = new ConditionInfo[6];
        for (ConditionInfo conditionInfo : conditionList) {
            String param = conditionInfo.getParam();
            if (!HRStringUtils.equals(param, fieldAlias)) {
                continue;
            }
            String operators = conditionInfo.getOperators();
            switch (operators) {
                case "is_null":
                    countArr[0] = 1;
                    conditionArr[0] = conditionInfo;
                    break;
                case "==":
                    if (HRStringUtils.isNotEmpty(conditionInfo.getValue())) {
                        countArr[1] = 1;
                        conditionArr[1] = conditionInfo;
                    }
                    break;
                case "not_in":
                    if (HRStringUtils.isNotEmpty(conditionInfo.getValue())) {
                        // Subtracts the number of excluded values and clamps at zero. Example: 5
                        // items with "a,b" give 3, while six excluded values would give -1,
                        // clamped to 0, so this slot is then skipped.
                        countArr[2] = dimValItemCount - conditionInfo.getValue().split(",").length;
                        if (countArr[2] < 0) {
                            countArr[2] = 0;
                        }
                        conditionArr[2] = conditionInfo;
                    }
                    break;
                case "!=":
                    if (HRStringUtils.isNotEmpty(conditionInfo.getValue())) {
                        // Assumes a single excluded value, so 5 items give 4 and an empty list
                        // stays at 0.
                        countArr[3] = dimValItemCount - 1;
                        if (countArr[3] < 0) {
                            countArr[3] = 0;
                        }
                        conditionArr[3] = conditionInfo;
                    }
                    break;
                case "in":
                    if (HRStringUtils.isNotEmpty(conditionInfo.getValue())) {
                        // The count is the number of listed values, whether or not they appear
                        // among the items.
                        countArr[4] = conditionInfo.getValue().split(",").length;
                        conditionArr[4] = conditionInfo;
                    }
                    break;
                case "is_not_null":
                    countArr[5] = 0;
                    conditionArr[5] = conditionInfo;
                    break;
                default:
                    break;
            }
        }
        // The first slot with a positive count wins, and only its condition trims the list.
        // Example: 5 items with both not_in "a,b" (3) and in "a" (1) give 3, because not_in ranks
        // earlier. If no slot is positive, the original size is returned and the list is
        // unchanged.
        for (int i = 0; i < countArr.length; i++) {
            // 按优先级取第一个大于0的数量
            if (countArr[i] > 0) {
                dimValItemCount = countArr[i];
                this.updatePivotDimValItems(conditionArr[i], dimVals);
                break;
            }
        }
        return dimValItemCount;
    }

    /**
     * Trims the list in place by comparing each item's "id" with the condition value, which is
     * split on commas for in and not_in.
     */
    private void updatePivotDimValItems(ConditionInfo condition, List<Map<String, Object>> dimVals) {
        String operators = condition.getOperators();
        String value = condition.getValue();
        switch (operators) {
            case "in":
                // 值在可选范围中
                if (HRStringUtils.isNotEmpty(value)) {
                    List<String> values = Arrays.stream(value.split(",")).collect(Collectors.toList());
                    // Keeps only items whose id is among the listed values.
                    dimVals.removeIf(item -> !values.contains((String)item.get("id")));
                }
                break;
            case "not_in":
                // 值不在可选范围中
                if (HRStringUtils.isNotEmpty(value)) {
                    List<String> values = Arrays.stream(value.split(",")).collect(Collectors.toList());
                    // Drops items whose id is among the listed values.
                    dimVals.removeIf(item -> values.contains((String)item.get("id")));
                }
                break;
            case "==":
                if (HRStringUtils.isNotEmpty(value)) {
                    // Keeps only the item whose id equals the value.
                    dimVals.removeIf(item -> !value.equals(item.get("id")));
                }
                break;
            case "!=":
                if (HRStringUtils.isNotEmpty(value)) {
                    // Drops the item whose id equals the value.
                    dimVals.removeIf(item -> value.equals(item.get("id")));
                }
                break;
            case "is_null":
                // is_null empties the list completely.
                dimVals.clear();
                break;
            default:
                break;
        }
    }
}

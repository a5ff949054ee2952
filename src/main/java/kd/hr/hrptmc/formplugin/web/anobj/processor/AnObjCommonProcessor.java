/*
 * Reads and writes the analysis-object edit page's working state for the plugin it wraps. Field
 * trees, query fields, calculated fields, group fields, pivot settings and joined entities are
 * kept in the view's page cache as JSON strings and are parsed back into model objects on each
 * call. Several methods collect the aliases or numbers that data filters, pivot settings, group
 * fields, preset indexes, permission rules and calculated fields refer to, drawing on the page
 * cache, the data model and database queries. The view and model are always reached through the
 * plugin, so a plugin with a view must be set before any method runs. It also fills a
 * complex-object context with virtual-entity query settings.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.model.virtulentity.SummaryQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjPermRuleService;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.common.constant.anobj.AnalyseObjectConstants;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * @description：分析对象操作类
 */
public class AnObjCommonProcessor implements AnalyseObjectConstants {
    /** 自定义控件标识 */
    public static final String CUSTOM_CONTROL = "customcontrolap";
    /** 面板插件 **/
    private AnalyseObjectCommonEdit plugin;

    /**
     * The plugin is kept by reference, and every cache and model access goes back through it, so
     * it must not be null.
     */
    public AnObjCommonProcessor(AnalyseObjectCommonEdit plugin) {
        this.plugin = plugin;
    }

    /**
     * 获取cache中的分组字段
     *
     * @return java.util.List<kd.hr.hrptmc.common.model.anobj.AnObjGroupField>
     */
    public List<AnObjGroupField> getCacheGroupFields() {
        // A missing or empty cache entry gives this new mutable empty list; otherwise the list
        // parsed from JSON is returned in its place.
        List<AnObjGroupField> groupFields = Lists.newArrayListWithExpectedSize(10);
        String groupFieldStr = getView().getPageCache().get("cache_group_fields");
        if (HRStringUtils.isEmpty(groupFieldStr)) {
            return groupFields;
        }
        return JSON.parseArray(groupFieldStr, AnObjGroupField.class);
    }

    /**
     * 获取cache中的查询字段
     *
     * @return java.util.List<kd.hr.hrptmc.common.model.anobj.QueryFieldBo>
     */
    public List<QueryFieldBo> getCacheQueryFields(boolean removeIdFields) {
        String queryFieldsStr = getView().getPageCache().get("queryFields");
        // When the entry is absent, the shared immutable empty list is returned, so callers must
        // not add to or remove from the result in that case.
        List<QueryFieldBo> queryFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
            queryFields = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
            // Dropping is decided by path suffix alone: a path such as org.id is removed, while
            // org.name stays.
            if (removeIdFields) {
                // 只取非id字段
                queryFields.removeIf(field -> field.getFieldPath().endsWith(".id"));
            }
        }
        return queryFields;
    }

    /**
     * 取cache中原始字段配置
     *
     * @return List<QueryFieldBo>
     */
    public List<QueryFieldBo> getOriginalQueryFields() {
        // Reads originQueryFields rather than queryFields and never drops id fields; with no entry
        // the result is this new mutable list.
        List<QueryFieldBo> queryFields = Lists.newArrayListWithCapacity(10);
        String queryFieldStr = getView().getPageCache().get("originQueryFields");
        if (HRStringUtils.isNotEmpty(queryFieldStr)) {
            queryFields = JSON.parseArray(queryFieldStr, QueryFieldBo.class);
        }
        return queryFields;
    }

    /**
     * 获取cache中的计算字段
     *
     * @param removeUnSelected
     *            是否移去没有选择的
     * @return java.util.List<kd.hr.hrptmc.common.model.calfield.CalculateFieldBo>
     */
    public List<CalculateFieldBo> getCacheCalculateFields(boolean removeUnSelected) {
        String calculateFieldsStr = getView().getPageCache().get("calculateFields");
        // With no cache entry the immutable empty list is returned as is, and removeUnSelected has
        // no effect.
        List<CalculateFieldBo> calculateFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(calculateFieldsStr)) {
            calculateFields = JSON.parseArray(calculateFieldsStr, CalculateFieldBo.class);
            if (removeUnSelected) {
                // 只取选中的计算字段
                calculateFields.removeIf(field -> !field.getSelected());
            }
        }
        return calculateFields;
    }

    /**
     * 获取cache中的透视维度配置信息
     *
     * @return java.util.List<kd.hr.hrptmc.common.model.anobj.AnObjPivotBo>
     */
    public List<AnObjPivotBo> getCachePivotConfig() {
        String anObjPivotConfigStr = getView().getPageCache().get("anObjPivotConfig");
        // Mutable empty list when nothing is cached; otherwise the parsed list replaces it.
        List<AnObjPivotBo> anObjPivotConfigs = Lists.newArrayListWithCapacity(16);
        if (HRStringUtils.isNotEmpty(anObjPivotConfigStr)) {
            anObjPivotConfigs = JSON.parseArray(anObjPivotConfigStr, AnObjPivotBo.class);
        }
        return anObjPivotConfigs;
    }

    /**
     * 取cache所有关联实体
     *
     * @return List<JoinEntityBo>
     */
    public List<JoinEntityBo> getAllJoinEntity() {
        // Immutable empty list when no joined entities are cached.
        List<JoinEntityBo> joinEntityBos = Collections.emptyList();
        String entityStr = getView().getPageCache().get("joinEntities");
        if (HRStringUtils.isNotEmpty(entityStr)) {
            joinEntityBos = JSON.parseArray(entityStr, JoinEntityBo.class);
        }
        return joinEntityBos;
    }

    /**
     * 根据控件传回的树节点，获取选中的字段并转化为查询字段
     *
     * @param entityNodes
     *            树型控件返回的树节点
     * @return List<QueryFieldBo> 查询字段集合
     */
    public List<QueryFieldBo> getSelectedQueryFields(Object entityNodes, boolean isVirtualEntity) {
        // A null node payload gives an immutable empty list.
        if (entityNodes == null) {
            return Collections.emptyList();
        }
        String queryFieldsStr = getView().getPageCache().get("originQueryFields");
        Map<String, QueryFieldBo> queryFieldMap = Collections.emptyMap();
        if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
            List<QueryFieldBo> queryFieldBos = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
            // Cached originals are indexed by alias so that a selected node reuses its stored
            // settings; toMap throws IllegalStateException if two cached fields share an alias.
            queryFieldMap =
                queryFieldBos.stream().collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, field -> field));
        }
        List<QueryFieldBo> selectedQueryFields = Lists.newArrayListWithCapacity(10);
        // The raw control payload is round-tripped through JSON into FieldTreeNode objects; only
        // this top-level list is walked, and children are not visited here.
        List<FieldTreeNode> fieldTreeNodes =
            JSON.parseArray(SerializationUtils.toJsonString(entityNodes), FieldTreeNode.class);
        for (FieldTreeNode fieldTreeNode : fieldTreeNodes) {
            // Only nodes that are both selected and marked as fields are taken; group nodes are
            // skipped.
            if (fieldTreeNode.getSelected() && fieldTreeNode.getField()) {
                QueryFieldBo queryFieldBo = queryFieldMap.get(fieldTreeNode.getFieldAlias());
                // A node with no cached original starts from a blank QueryFieldBo, so only the
                // values set below are filled.
                if (queryFieldBo == null) {
                    queryFieldBo = new QueryFieldBo();
                }
                // The tree node's values overwrite any cached ones, and the alias is used as both
                // field number and field alias.
                queryFieldBo.setFieldName(fieldTreeNode.getName());
                queryFieldBo.setFieldNumber(fieldTreeNode.getFieldAlias());
                queryFieldBo.setEntityNumber(fieldTreeNode.getEntityNumber());
                queryFieldBo.setEntityName(fieldTreeNode.getEntityName());
                queryFieldBo.setFieldAlias(fieldTreeNode.getFieldAlias());
                queryFieldBo.setFieldPath(fieldTreeNode.getFieldPath());
                queryFieldBo.setValueType(fieldTreeNode.getValueType());
                queryFieldBo.setComplexType(fieldTreeNode.getComplexType());
                queryFieldBo.setBaseDataNum(fieldTreeNode.getBaseDataNum());
                queryFieldBo.setBaseDataIdType(fieldTreeNode.getBaseDataIdType());
                // Control type is copied only for virtual-entity fields; for other fields any
                // cached control type is left as it was.
                queryFieldBo.setVirtualEntityField(isVirtualEntity);
                if (isVirtualEntity) {
                    queryFieldBo.setControlType(fieldTreeNode.getControlType());
                }
                selectedQueryFields.add(queryFieldBo);
            }
        }
        return selectedQueryFields;
    }

    /**
     * 获取用于计算字段的所有字段
     *
     * @return List<Map<String, Object>> 所有字段
     */
    public List<Map<String, Object>> getAllFieldsForCalFieldPage(Object fieldNodes) {
        // 获取所有字段树节点
        String allTreeNodeStr = getView().getPageCache().get("allFieldTreeNodes");
        // Only a missing entry returns the immutable empty list early.
        if (allTreeNodeStr == null) {
            return Collections.emptyList();
        }
        List<String> selectedNodeAlias = Collections.emptyList();
        // The nodes passed in only decide the isSelected flag; the field list itself always comes
        // from allFieldTreeNodes.
        if (fieldNodes != null) {
            List<FieldTreeNode> selectedNodes =
                JSON.parseArray(SerializationUtils.toJsonString(fieldNodes), FieldTreeNode.class);
            selectedNodeAlias = selectedNodes.stream().map(FieldTreeNode::getFieldAlias).collect(Collectors.toList());
        }
        List<Map<String, Object>> fields = Lists.newArrayListWithCapacity(10);
        List<FieldTreeNode> fieldTreeNodes = JSON.parseArray(allTreeNodeStr, FieldTreeNode.class);
        for (FieldTreeNode fieldTreeNode : fieldTreeNodes) {
            // Non-field nodes and id paths such as dept.id are left out.
            if (fieldTreeNode.getField() && !fieldTreeNode.getFieldPath().endsWith(".id")) {
                Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(6);
                fieldMap.put("fieldName", fieldTreeNode.getName());
                fieldMap.put("fieldNumber", fieldTreeNode.getFieldAlias());
                fieldMap.put("valueType", fieldTreeNode.getValueType());
                // baseDataNum and enumEntityNum are added only when non-empty, so each map has
                // four to six keys.
                if (HRStringUtils.isNotEmpty(fieldTreeNode.getBaseDataNum())) {
                    fieldMap.put("baseDataNum", fieldTreeNode.getBaseDataNum());
                }
                if (HRStringUtils.isNotEmpty(fieldTreeNode.getEnumEntityNum())) {
                    fieldMap.put("enumEntityNum", fieldTreeNode.getEnumEntityNum());
                }
                // Each field is checked against the selected aliases with a linear contains scan.
                fieldMap.put("isSelected", selectedNodeAlias.contains(fieldTreeNode.getFieldAlias()));
                fields.add(fieldMap);
            }
        }
        return fields;
    }

    /**
     * 转换所有的计算字段
     *
     * @return List<CalculateFieldBo>
     */
    public List<CalculateFieldBo> getAllCalculateFields(Object calFields) {
        // Null gives an immutable empty list; otherwise the payload is round-tripped through JSON
        // into CalculateFieldBo objects.
        if (calFields == null) {
            return Collections.emptyList();
        }
        return JSON.parseArray(SerializationUtils.toJsonString(calFields), CalculateFieldBo.class);
    }

    /**
     * 获取分析报表的计算字段数据
     *
     */
    public List<Map<String, Object>> getReportCalFields() {
        String anObjRefByReport = getView().getPageCache().get("anObjRefByReport");
        // Report calculated fields are looked up only when the page cache holds the string true
        // for anObjRefByReport; any other value, or none, gives an immutable empty list.
        if (HRStringUtils.equals(anObjRefByReport, "true")) {
            List<Map<String, Object>> reportCalFields = Lists.newArrayListWithCapacity(10);
            DynamicObject[] calFieldDys =
                CalculateFieldService.getInstance().queryReportCalFieldNameNumsForAnObj((Long)getModel().getValue("id"));
            for (DynamicObject calFieldDy : calFieldDys) {
                Map<String, Object> calFieldMap = Maps.newHashMapWithExpectedSize(2);
                // Each row becomes a two-key map holding its localized name and its number.
                calFieldMap.put("fieldName", calFieldDy.getLocaleString("name"));
                calFieldMap.put("fieldNumber", calFieldDy.getString("number"));
                reportCalFields.add(calFieldMap);
            }
            return reportCalFields;
        }
        return Collections.emptyList();
    }

    /**
     * 获取所有引用到的的字段编码
     *
     * @param calFields
     *            计算字段配置
     * @return List<String> 所有引用的字段编码
     */
    public List<String> getAllRefFieldAliasByCalField(List<CalculateFieldBo> calFields) {
        List<String> refFieldAliasList = Lists.newArrayListWithCapacity(10);
        // For each calculated field, its entity-field aliases other than .id paths are
        // deduplicated within that field and appended, then the numbers of the calculated fields
        // it references are added; a value shared by several fields can still appear more than
        // once in the combined list.
        calFields.forEach(field -> {
            // 过滤掉.id的字段
            refFieldAliasList.addAll(field.getRefEntityFields().stream()
                .filter(fieldAlias -> !fieldAlias.endsWith(".id")).collect(Collectors.toSet()));
            // 引用的计算字段取其编码
            for (CalculateFieldBo refCalculateField : field.getRefCalculateFields()) {
                refFieldAliasList.add(refCalculateField.getFieldNumber());
            }
        });
        return refFieldAliasList;
    }

    /**
     * 获取筛选引用到的的字段编码
     *
     * @return List<String> 所有引用的字段编码
     */
    public List<String> getDataFilterRefFieldAlias() {
        String dataFilter = (String)getModel().getValue("datafilter");
        // With no datafilter value the method returns a new empty list without reading the cache.
        if (HRStringUtils.isEmpty(dataFilter)) {
            return Lists.newArrayListWithCapacity(10);
        }
        // 获取所有选中的字段
        RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(dataFilter, RuleConditionInfo.class);
        // Each condition's param is what the filter refers to; below it is matched against each
        // query field's HR filter param, not against its alias.
        List<String> paramList =
            conditionInfo.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toList());
        // 获取所有字段
        String queryFieldsStr = getView().getPageCache().get("queryFields");
        if (HRStringUtils.isEmpty(queryFieldsStr)) {
            // Without cached query fields no param can be matched, so an empty list is returned.
            return Lists.newArrayListWithCapacity(10);
        }
        List<QueryFieldBo> queryFieldBoList = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
        // 过滤出使用到的字段
        return queryFieldBoList.stream()
            .filter(queryFieldBo -> paramList.contains(queryFieldBo.getHRFilterParam()))
            .map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toList());
    }

    /**
     * 获取透视表使用到的指标 维度字段
     * 
     * @return List<String> 指标编码集合
     */
    public List<String> getPivotRefFieldAlias() {
        List<String> refAlias = Lists.newArrayListWithCapacity(10);
        String dimFieldAlias = (String)getModel().getValue("pivotdim");
        // The pivot dimension alias, when set, is placed first in the result.
        if (HRStringUtils.isNotEmpty(dimFieldAlias)) {
            refAlias.add(dimFieldAlias);
        }
        String pivotIsCompleted = getView().getPageCache().get("pivotIsCompleted");
        // Once the page cache marks the pivot as completed, the cached allIndexAlias list of maps
        // is the source and each map's id value is taken as an alias; otherwise the model's
        // pivotindex is split on commas, so a,b gives a and b.
        if (HRStringUtils.equals(pivotIsCompleted, "true")) {
            String allIndexAliasStr = getView().getPageCache().get("allIndexAlias");
            List<Map<String, Object>> selectedIndexAliasList = Lists.newArrayListWithCapacity(10);
            if (HRStringUtils.isNotEmpty(allIndexAliasStr)) {
                // The JSON is deserialized as a raw list, so each element is assumed to be a map
                // whose id is a string.
                selectedIndexAliasList = SerializationUtils.fromJsonString(allIndexAliasStr, List.class);
            }
            refAlias.addAll(
                selectedIndexAliasList.stream().map(index -> (String)index.get("id")).collect(Collectors.toList()));
        } else {
            String pivotIndex = (String)getModel().getValue("pivotindex");
            if (HRStringUtils.isNotEmpty(pivotIndex)) {
                String[] split = pivotIndex.split(",");
                refAlias.addAll(Arrays.asList(split));
            }
        }
        return refAlias;
    }

    /**
     * 获取分组字段用到的别名
     * 
     * @return List<String> 别名集合
     */
    public List<String> getGroupFieldRefFieldAlias() {
        List<String> refAlias = Lists.newArrayListWithCapacity(10);
        List<AnObjGroupField> cacheGroupFields = getCacheGroupFields();
        if (cacheGroupFields.isEmpty()) {
            return refAlias;
        }
        // A group field contributes the alias of its query field when it has one, else the number
        // of its calculated field; one with neither adds nothing.
        cacheGroupFields.forEach(field -> {
            if (field.getAnObjField() != null) {
                refAlias.add(field.getAnObjField().getFieldAlias());
            } else if (field.getAnObjCalField() != null) {
                refAlias.add(field.getAnObjCalField().getFieldNumber());
            }
        });
        return refAlias;
    }

    /**
     * 获取预置指标被使用到的字段
     * 
     * @return List<String> 别名集合
     */
    public List<String> getPreIndexRefFieldAlias() {
        List<String> fieldAliasList = Lists.newArrayListWithCapacity(10);
        HRBaseServiceHelper preIndexHelper = new HRBaseServiceHelper("hrptmc_preindex");
        // Reads only the target column of hrptmc_preindex rows whose anobj equals the model's id;
        // each target is added as one alias per row, duplicates kept.
        DynamicObjectCollection preIndexDys = preIndexHelper.queryOriginalCollection("target",
            new QFilter[] {new QFilter("anobj", "=", getModel().getValue("id"))});
        for (DynamicObject preIndexDy : preIndexDys) {
            String index = preIndexDy.getString("target");
            fieldAliasList.add(index);
        }
        return fieldAliasList;
    }

    /**
     * 获取数据权限规则配置使用到的字段
     *
     * @return Set<String> 字段编码
     */
    public Set<String> getPermRuleRefFieldAlias() {
        Long anObjId = (Long)getModel().getValue("id");
        // A missing or zero id returns an empty mutable set without calling the permission
        // service.
        if (anObjId == null || anObjId == 0) {
            return Sets.newHashSetWithExpectedSize(16);
        }
        // Only the keys of the returned map are used; its values are ignored here.
        return AnObjPermRuleService.getInstance().getPermRuleRefAnObjFieldAliasList(anObjId).keySet();
    }

    /**
     * 设置所有的字段配置到缓存中
     *
     * @param entityAllFields
     *            树型控件返回的树节点
     */
    public void setAllFieldsToCache(List<FieldTreeNode> entityAllFields) {
        String allFieldTreeNodesStr = getView().getPageCache().get("allFieldTreeNodes");
        // The given trees are flattened and appended to the cached list without removing
        // duplicates, and the whole list is then written back as JSON.
        if (HRStringUtils.isNotEmpty(allFieldTreeNodesStr)) {
            List<FieldTreeNode> fieldTreeNodes = JSON.parseArray(allFieldTreeNodesStr, FieldTreeNode.class);
            entityAllFields.forEach(field -> addFieldTreeNode(field, fieldTreeNodes));
            getView().getPageCache().put("allFieldTreeNodes", SerializationUtils.toJsonString(fieldTreeNodes));
        } else {
            // With nothing cached yet, a fresh list is built from the given trees alone.
            List<FieldTreeNode> allFieldTreeNodes = Lists.newArrayListWithCapacity(10);
            entityAllFields.forEach(field -> addFieldTreeNode(field, allFieldTreeNodes));
            getView().getPageCache().put("allFieldTreeNodes", SerializationUtils.toJsonString(allFieldTreeNodes));
        }
    }

    // 查询虚拟实体主表数据，构建context上下文信息
    public void setVirtualEntityConfigForContext(HRComplexObjContext context, List<JoinEntityBo> joinEntities,
        List<QueryFieldBo> queryFields, List<QFilter> qFilters) {
        // 增加虚拟实体标识，如果分析对象只引用了一个实体，该实体是虚拟实体的话，需要在context中进行标识
        if (context != null && joinEntities.size() == 1 && joinEntities.get(0).getVirtualEntity()) {
            // Reached only with a non-null context and exactly one joined entity that is virtual;
            // otherwise the context is left unchanged.
            context.setVirtualEntity(true);
            // 查询出完整虚拟实体信息
            StringBuilder servicePath = new StringBuilder();
            // servicePath starts empty, and whatever text it holds after this call is stored on
            // the context as the query service.
            VirtualEntityInfo virtualEntityInfo = VirtualEntityService.getInstance()
                .queryAndAssembleVirtualEntity(joinEntities.get(0).getEntityNumber(), servicePath);
            // 获取需要查询的字段
            List<String> queryFieldAliasList =
                queryFields.stream().map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toList());
            // 仅保留需要查询的字段信息
            virtualEntityInfo.getFieldInfoList().removeIf(field -> !queryFieldAliasList.contains(field.getNumber()));
            // 构建虚体查询参数
            VirtualEntityQueryParamInfo virtualEntityQueryParamInfo = new VirtualEntityQueryParamInfo();
            // The trimmed field list serves both as the entity's field list and as the selected
            // field list.
            virtualEntityQueryParamInfo.setVirtualEntityInfo(virtualEntityInfo);
            virtualEntityQueryParamInfo.setSummaryQueryParamInfo(
                new SummaryQueryParamInfo(virtualEntityInfo.isSummaryQueryByBatch(), -1, false));
            virtualEntityQueryParamInfo.setSelectedFieldInfoList(virtualEntityInfo.getFieldInfoList());
            // The first page of at most 500 rows is requested, with the given filters passed as
            // report filters.
            virtualEntityQueryParamInfo.setStart(0);
            virtualEntityQueryParamInfo.setLimit(500);
            virtualEntityQueryParamInfo.setReportFilterList(qFilters);
            context.setVirtualEntityQueryParamInfo(virtualEntityQueryParamInfo);
            context.setVirtualEntityQueryService(servicePath.toString());
        }
    }

    /**
     * 递归将直接作为字段的树节点添加到树列表中
     *
     * @param node
     *            节点
     * @param allFieldTreeNodes
     *            所有字段树节点列表
     */
    private void addFieldTreeNode(FieldTreeNode node, List<FieldTreeNode> allFieldTreeNodes) {
        // Only field nodes are collected, but children are visited either way, so fields nested
        // under group nodes are found; nodes are added depth first, parent before children.
        if (node.getField()) {
            allFieldTreeNodes.add(node);
        }
        if (node.getChildren() != null) {
            for (FieldTreeNode child : node.getChildren()) {
                addFieldTreeNode(child, allFieldTreeNodes);
            }
        }
    }

    /**
     * The view is fetched from the current plugin on each call, so a plugin swapped in through
     * setPlugin takes effect at once.
     */
    public IFormView getView() {
        return plugin.getView();
    }

    /**
     * The model is taken from the plugin's view rather than from the plugin itself.
     */
    public IDataModel getModel() {
        return plugin.getView().getModel();
    }

    public AnalyseObjectCommonEdit getPlugin() {
        return plugin;
    }

    /**
     * Replaces the plugin that every later cache and model access goes through.
     */
    public void setPlugin(AnalyseObjectCommonEdit plugin) {
        this.plugin = plugin;
    }
}

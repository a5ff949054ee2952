/*
 * Loads a saved analysis object's configuration from the services and caches it as JSON in the
 * view's page cache: joined entities, query fields, entity relations, calculated fields, sidebars,
 * group fields and pivot settings. It then feeds the HR filter control and the custom designer
 * control from that cache. initData has to run first, because initDataFilter and initCustomControl
 * read keys such as "queryFields" and "joinEntities" back from the page cache. In copy mode the
 * source record id comes from the "copyId" form parameter, and the copy processor clears persisted
 * ids before anything is cached. Editing a system-preset object is presented to both controls as
 * view mode.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.hr.hbp.business.service.labelandreport.AnobjFilterUtil;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceAppBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceCloudBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjSideBarService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * 分析对象数据初始化
 */
public class AnObjInitProcessor extends AnObjCommonProcessor {

    /**
     * Clears persisted ids from loaded data when copying, and reports through isCopyAnObj whether
     * the form is showing a copy.
     */
    private final AnObjCopyProcessor anObjCopyProcessor;
    /**
     * Fills in the long numbers of the loaded join entities during initialisation.
     */
    private final AnObjEntityProcessor anObjEntityProcessor;

    /**
     * Both helper processors are built on the same plugin, so they work on the same view, model
     * and page cache as this processor.
     */
    public AnObjInitProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
        anObjCopyProcessor = new AnObjCopyProcessor(plugin);
        anObjEntityProcessor = new AnObjEntityProcessor(plugin);
    }

    /**
     * 初始化数据
     */
    public void initData(boolean isCopy) {
        // Each collection below is loaded by record id, adjusted in memory, and only written to
        // the page cache at the end, after the copy step has run.
        AnalyseObjectService anObjService = AnalyseObjectService.getInstance();
        Long id;
        // In copy mode the data comes from the record named by the "copyId" custom parameter.
        // Without that parameter the method returns before caching anything, so initDataFilter
        // finds no "queryFields" and does nothing.
        if (isCopy) {
            Object copyIdObj = getView().getFormShowParameter().getCustomParam("copyId");
            if (copyIdObj == null) {
                return;
            }
            id = Long.parseLong(copyIdObj.toString());
        } else {
            // When not copying, the id of the record already loaded into the model is used.
            id = (Long) getModel().getValue("id");
        }
        List<JoinEntityBo> joinEntities = anObjService.queryAndAssembleJoinEntities(id);

        //补齐实体的长编码
        anObjEntityProcessor.resetEntityLongNumberForInit(joinEntities);

        List<QueryFieldBo> queryFields = anObjService.queryAndAssembleQueryFields(id);

        List<EntityRelationBo> entityRelations = anObjService.queryAndAssembleEntityRelations(id);
        // Each relation is attached to the join entity whose alias equals the relation's join
        // entity alias. Entities that no relation names are left unchanged.
        for (EntityRelationBo entityRelation : entityRelations) {
            joinEntities.stream()
                    .filter(entityBo -> HRStringUtils.equals(entityBo.getEntityAlias(), entityRelation.getJoinEntityAlias())).findAny()
                    .ifPresent(entityBo -> entityBo.setEntityRelation(entityRelation));
        }
        // 历史数据关联方式为右连接的,直接置为空
        for (EntityRelationBo entityRelation : entityRelations) {
            // A join type of "RightJoin" is cleared to null. This runs after the relations are
            // attached to entities, and before any of them are cached.
            if (HRStringUtils.equals(entityRelation.getJoinType(), "RightJoin")) {
                entityRelation.setJoinType(null);
            }
        }

        CalculateFieldService calFieldService = CalculateFieldService.getInstance();
        List<CalculateFieldBo> calculateFields = calFieldService.loadCalFieldsByAnObjIdForBo(id, false);

        AnObjSideBarService sideBarService = AnObjSideBarService.getInstance();
        List<AnObjSideBar> sideBars = sideBarService.getSideBars(id);
        // 兼容老数据sidebar栏
        String oldSideBar = (String) getModel().getValue("sidebar");
        // Merges the legacy sidebar string of the model into the loaded sidebar list. The model
        // field is then set to null, so the old format is not kept alongside the new list.
        sideBarService.compatibleOldSideBar(id, oldSideBar, sideBars);
        getModel().setValue("sidebar", null);

        // Group fields for this object are resolved against the query fields returned by the
        // inherited getCacheQueryFields helper.
        List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(id, getCacheQueryFields(false));
        // groupFieldIndex在此处重新生成存入缓存
        int index = 0;
        // Sidebar entries of type "groupField" are numbered in order, and other entries are
        // skipped. For example, entries [groupField, other, groupField] get indexes 0 and 1.
        for (AnObjSideBar sideBar : sideBars) {
            String type = sideBar.getType();
            if (HRStringUtils.equals(type, "groupField")) {
                sideBar.setGroupFieldIndex(index++);
            }
        }

        List<AnObjPivotBo> anObjPivotConfigs = AnalyseObjectService.getInstance().getAnObjPivotConfigMsg(id);
        if (!anObjPivotConfigs.isEmpty()) {
            // The pivot dimension is read from the first config only, while the values and indexes
            // are gathered from all configs.
            String pivotDim = anObjPivotConfigs.get(0).getPivotDim();
            getModel().setValue("pivotdim", pivotDim);
            // Duplicates are removed before joining with commas. For example, configs whose
            // dimension values are A, B, A give "A,B".
            String dimValueStr = anObjPivotConfigs.stream()
                    .map(AnObjPivotBo::getPivotDimVal).distinct()
                    .collect(Collectors.joining(","));
            getModel().setValue("pivotdimval", dimValueStr);
            String selectIndexStr = anObjPivotConfigs.stream()
                    .map(AnObjPivotBo::getPivotIndex).distinct()
                    .collect(Collectors.joining(","));
            getModel().setValue("pivotindex", selectIndexStr);
        }
        if (isCopy) {
            // Ids are cleared after every collection is loaded and before serialisation, so the
            // cached data describes a new, unsaved object.
            anObjCopyProcessor.clearDataId(joinEntities, queryFields, entityRelations, calculateFields, sideBars, anObjPivotConfigs, groupFields);
        }

        getView().getPageCache().put("sideBar", SerializationUtils.toJsonString(sideBars));
        getView().getPageCache().put("joinEntities", SerializationUtils.toJsonString(joinEntities));
        getView().getPageCache().put("queryFields", SerializationUtils.toJsonString(queryFields));
        // The same query field list is also stored under "originQueryFields", keeping a snapshot
        // of the state as loaded.
        getView().getPageCache().put("originQueryFields", SerializationUtils.toJsonString(queryFields));
        getView().getPageCache().put("entityRelations", SerializationUtils.toJsonString(entityRelations));
        getView().getPageCache().put("calculateFields", SerializationUtils.toJsonString(calculateFields));
        // Group fields are serialised with fastjson, while the other entries use
        // SerializationUtils.
        getView().getPageCache().put("cache_group_fields", JSON.toJSONString(groupFields));
        getView().getPageCache().put("anObjPivotConfig", SerializationUtils.toJsonString(anObjPivotConfigs));
        String sideBarStr = SerializationUtils.toJsonString(sideBars);
        getView().getPageCache().put("sideBar", sideBarStr);
        // "originSideBar" keeps the loaded sidebar state, next to the working "sideBar" entry.
        getView().getPageCache().put("originSideBar", sideBarStr);
        // Stored as the string "true" or "false".
        getView().getPageCache().put("anObjRefByReport", String.valueOf(anObjService.isAnObjRefByReport(id)));
        // The name field holds an ILocaleString, and only its value in the current locale is
        // cached.
        getView().getPageCache().put("originName", ((ILocaleString) getModel().getValue("name")).getLocaleValue());
        // 数据刚从数据库加载出来的,无变化,需置为false
        getModel().setDataChanged(false);
    }

    /**
     * 初始化数据过滤
     */
    public void initDataFilter() {
        // Reads the query fields cached by initData. If they are absent or empty, the filter
        // control is left untouched.
        String queryFields = getView().getPageCache().get("queryFields");
        if (HRStringUtils.isEmpty(queryFields)) {
            return;
        }
        List<QueryFieldCommonBo> queryFieldBos = JSON.parseArray(queryFields, QueryFieldCommonBo.class);
        // Filter parameters are built from the query fields. If none result, no data is sent to
        // the filter control.
        List<Map<String, String>> inputMap = AnobjFilterUtil.getParamList(queryFieldBos);
        if (inputMap.isEmpty()) {
            return;
        }
        String value = (String) getModel().getValue("datafilter");
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(4);
        data.put("param", inputMap);
        // An existing saved filter is first converted to the newest condition format. It is then
        // set on the HR filter and sent with onlyUpdateWeb set to "true".
        if (StringUtils.isNotEmpty(value)) {
            value = RuleUtil.getNewestConditionValue(value);
            data.put("value", value);
            this.getPlugin().getHRFilter().setValue(value);
            data.put("onlyUpdateWeb", "true");
        }


        // A system-preset object opened for editing is shown to the filter as VIEW. In every other
        // case the form's own status is passed through.
        if ((this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) && ((Boolean) getModel().getValue("issyspreset"))) {
            data.put("pageState", OperationStatus.VIEW.toString());
        } else {
            data.put("pageState", this.getView().getFormShowParameter().getStatus().toString());
        }

        this.getPlugin().getHRFilter().updateControlData(data);
    }

    /**
     * 初始化自定义控件
     * 向自定义控件传递元数据，前端根据传递的数据构造视图元素。
     */
    public void initCustomControl() {

        // These empty lists are the defaults used when the form neither comes from the database
        // nor is a copy. In that case nothing is parsed from the cache and no field tree is built.
        List<JoinEntityBo> joinEntities = Collections.emptyList();
        List<QueryFieldBo> queryFields = Collections.emptyList();
        List<EntityRelationBo> entityRelations = Collections.emptyList();
        List<CalculateFieldBo> calculateFields = Collections.emptyList();
        List<FieldTreeNode> entityAllFields = Lists.newArrayListWithCapacity(10);

        String joinEntitiesStr = getView().getPageCache().get("joinEntities");
        String queryFieldsStr = getView().getPageCache().get("queryFields");
        String entityRelationsStr = getView().getPageCache().get("entityRelations");
        String calFieldsStr = getView().getPageCache().get("calculateFields");

        List<String> selectedFieldKeys = Lists.newArrayListWithCapacity(10);
        // Cached data is parsed and the field tree built only for records loaded from the
        // database, or for copies.
        if (getModel().getDataEntity().getDataEntityState().getFromDatabase() || anObjCopyProcessor.isCopyAnObj()) {
            // Aliases of fields that reports reference. They are used to disable those calculated
            // fields and are passed on to the field tree builders.
            Set<String> refByReportFieldAliasList = AnalyseObjectService.getInstance().getRefByReportFieldAliasCollection((Long) getModel().getValue("id"));
            if (HRStringUtils.isNotEmpty(joinEntitiesStr)) {
                joinEntities = JSON.parseArray(joinEntitiesStr, JoinEntityBo.class);
            }
            if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
                queryFields = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
                // Selected keys include every query field alias except those ending in ".id",
                // unless the field belongs to a virtual entity. For example, "emp.name" is kept
                // and a non-virtual "emp.id" is dropped.
                queryFields.stream()
                        .filter(queryField -> queryField.isVirtualEntityField() || !queryField.getFieldAlias().endsWith(".id"))
                        .forEach(queryField -> selectedFieldKeys.add(queryField.getFieldAlias()));
            }
            if (HRStringUtils.isNotEmpty(entityRelationsStr)) {
                entityRelations = JSON.parseArray(entityRelationsStr, EntityRelationBo.class);
            }
            if (HRStringUtils.isNotEmpty(calFieldsStr)) {
                calculateFields = JSON.parseArray(calFieldsStr, CalculateFieldBo.class);
                // Only selected calculated fields are added to the selected keys. Those whose
                // number a report references are also disabled.
                calculateFields.stream()
                        .filter(CalculateFieldBo::getSelected)
                        .forEach(field -> {
                            if (refByReportFieldAliasList.contains(field.getFieldNumber())) {
                                field.setDisabled(Boolean.TRUE);
                            }
                            selectedFieldKeys.add(field.getFieldNumber());
                        });
            }
            String objType = (String) getModel().getValue("objecttype");
            if (AnalyseObjectService.getInstance().isVirtualEntityAnObj(objType)) {
                // For a virtual-entity object, the field tree is built from the first join entity
                // alone.
                FieldTreeNode entityAllField = VirtualEntityService.getInstance().buildVirtualEntityFields(joinEntities.get(0), queryFields, refByReportFieldAliasList);
                entityAllFields.add(entityAllField);
            } else {
                FieldDefineService service = new FieldDefineService();
                service.setSetComplexType(false);
                List<QueryFieldCommonBo> queryFieldCommonBos = ReportComplexObjTransferUtil.transferQueryFieldBos(queryFields);
                // Query fields whose path ends in ".id" are removed before the entity field tree
                // is built.
                queryFieldCommonBos = queryFieldCommonBos.stream().filter(queryField -> !queryField.getFieldPath().endsWith(".id")).collect(Collectors.toList());
                entityAllFields = service.getEntityAllFields(
                        ReportComplexObjTransferUtil.transferJoinEntityBos(joinEntities),
                        queryFieldCommonBos,
                        refByReportFieldAliasList);
            }
            // 将字段树设置到缓存中
            setAllFieldsToCache(entityAllFields);
        }

        FieldDefineService fieldDefineService = new FieldDefineService();
        List<DataSourceCloudBo> dataSourceCloudBos = null;
        List<DataSourceAppBo> virtualEntitiesDataSource = null;
        // Exactly one join entity flagged as virtual selects the virtual data sources. Otherwise
        // the cloud data source tree is loaded. The list that is not chosen stays null, and
        // assembleData relies on that.
        if (joinEntities.size() == 1 && joinEntities.get(0).getVirtualEntity()) {
            virtualEntitiesDataSource = VirtualEntityService.getInstance().getVirtualEntitiesDataSource();
        } else {
            dataSourceCloudBos = fieldDefineService.getDataSourceTree();
        }

        Map<String, Object> dataMap = assembleData(dataSourceCloudBos, virtualEntitiesDataSource, joinEntities,
                entityRelations, entityAllFields, calculateFields, selectedFieldKeys);


        CustomControl customcontrol = getView().getControl("customcontrolap");
        // Sends the assembled map to the front-end custom control, which builds its view from it.
        customcontrol.setData(dataMap);

        // Marks the page cache once the control has received its initial data.
        getView().getPageCache().put("initCompleted", "1");
    }

    /**
     * 组装前端需要使用的数据格式
     * 向自定义控件传递数据
     */
    private Map<String, Object> assembleData(
            List<DataSourceCloudBo> clouds,
            List<DataSourceAppBo> virtualEntitiesDataSource,
            List<JoinEntityBo> joinEntities,
            List<EntityRelationBo> entityRelations,
            List<FieldTreeNode> entityAllFields,
            List<CalculateFieldBo> calculateFields,
            List<String> selectedFieldKeys) {

        // For join entities of type "sub", the relation whose join entity alias matches the entity
        // alias is attached again before the entities are sent.
        for (JoinEntityBo joinEntity : joinEntities) {
            if (HRStringUtils.equals(joinEntity.getType(), "sub")) {
                entityRelations.stream()
                        .filter(relation -> HRStringUtils.equals(relation.getJoinEntityAlias(), joinEntity.getEntityAlias())).findAny()
                        .ifPresent(joinEntity::setEntityRelation);
            }
        }
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);


        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String statusParam = status.toString();
        // This is the same preset rule used in initDataFilter. The resulting status is also cached
        // under "pageStatus".
        if ((status == OperationStatus.EDIT) && ((Boolean) this.getModel().getValue("issyspreset"))) {
            statusParam = OperationStatus.VIEW.toString();
        }
        getView().getPageCache().put("pageStatus", statusParam);
        dataMap.put("status", statusParam);
        dataMap.put("entityNodes", joinEntities);
        // The "clouds" key carries the virtual data sources when they are present, and the cloud
        // tree otherwise.
        if (virtualEntitiesDataSource == null) {
            dataMap.put("clouds", clouds);
        } else {
            dataMap.put("clouds", virtualEntitiesDataSource);
        }
        // In view mode every field tree node, including all children, is disabled, and so is every
        // calculated field.
        if (HRStringUtils.equals(statusParam, OperationStatus.VIEW.toString())) {
            entityAllFields.forEach(this::disableFieldTreeNode);
            calculateFields.forEach(field -> field.setDisabled(Boolean.TRUE));
        }
        dataMap.put("fieldTreeNode", entityAllFields);
        dataMap.put("calFields", calculateFields);

        // Collects the field aliases that the calculated fields reference.
        List<String> refFieldAliasList = getAllRefFieldAliasByCalField(calculateFields);
        dataMap.put("refFieldAliasList", refFieldAliasList);

        // 过滤、透视、分组字段中引用的字段
        List<String> dataFilterRefFieldAlias = getDataFilterRefFieldAlias();
        List<String> pivotRefFieldAlias = getPivotRefFieldAlias();
        List<String> groupFieldRefFieldAlias = getGroupFieldRefFieldAlias();
        List<String> preIndexRefFieldAlias = getPreIndexRefFieldAlias();
        Set<String> permRuleRefFieldAlias = getPermRuleRefFieldAlias();

        // Pivot and group field aliases are appended to the returned data filter list. The front
        // end then receives them as a single "filterFieldAliasList".
        dataFilterRefFieldAlias.addAll(pivotRefFieldAlias);
        dataFilterRefFieldAlias.addAll(groupFieldRefFieldAlias);
        dataMap.put("filterFieldAliasList", dataFilterRefFieldAlias);
        dataMap.put("preIndexRefFieldAlias", preIndexRefFieldAlias);
        dataMap.put("permRuleRefFieldAlias", permRuleRefFieldAlias);
        dataMap.put("selectedFieldKeys", selectedFieldKeys);

        dataMap.put("method", "init");
        dataMap.put("isReport", Boolean.TRUE);

        // This is the same test as in initCustomControl, so "entities" and "dataSource" match the
        // data sources chosen there.
        boolean isVirtual = joinEntities.size() == 1 && joinEntities.get(0).getVirtualEntity();
        FieldDefineService fieldDefineService = new FieldDefineService();
        if (isVirtual) {
            dataMap.put("entities", fieldDefineService.getAllEntitiesForVirtual(virtualEntitiesDataSource));
        } else {
            dataMap.put("entities", fieldDefineService.getAllEntities(clouds));
        }

        // "dataSource" is "virtual" for a single virtual entity and "business" in every other
        // case.
        String dataSource = "business";
        if (isVirtual) {
            dataSource = "virtual";
        }
        dataMap.put("dataSource", dataSource);

        return dataMap;

    }

    /**
     * Walks the tree depth-first and disables each node. A null child list ends that branch.
     */
    private void disableFieldTreeNode(FieldTreeNode node) {
        node.setDisabled(Boolean.TRUE);
        if (node.getChildren() != null) {
            for (FieldTreeNode child : node.getChildren()) {
                disableFieldTreeNode(child);
            }
        }
    }
}

/*
 * Handles entity events on an analyse-object edit page: adding a dragged entity, deleting an
 * entity with its sub-entities and the calculated fields that depend on it, opening and applying
 * the entity relation dialog, and ordering or compacting entity long numbers. All working state
 * lives in the view's page cache as JSON strings, under keys such as "joinEntities",
 * "allFieldTreeNodes", "calculateFields" and "queryFields". Each method reads what it needs,
 * changes it and writes it back. Results go to the "customcontrolap" custom control as a map whose
 * "method" entry names the front-end action. Deletion takes two steps: delEntity validates, caches
 * the pending entity and the calculated field numbers to drop, and then either asks for
 * confirmation or calls deleteEntityCustomEvent, which reads those cache entries back. Long
 * numbers are "!"-joined paths such as "0", "0!1" and "0!1!2".
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * 分析对象 实体事件处理
 */
public class AnObjEntityProcessor extends AnObjCommonProcessor {

    /**
     * Keeps the owning edit plugin through the base processor; getPlugin() later serves as the
     * target of the confirm and close callbacks created here.
     */
    public AnObjEntityProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
    }

    /**
     * 拖拽实体事件
     */
    public void dragEntity(CustomEventArgs args) {
        // The event args carry the dropped entity as JSON.
        JoinEntityBo addJoinEntity = SerializationUtils.fromJsonString(args.getEventArgs(), JoinEntityBo.class);
        // Must run before updateEntityRelationCache. That method reloads the cached list and
        // attaches the relation by alias, so the new entity has to be cached already or its
        // relation would not be stored.
        addJoinEntity(addJoinEntity);
        final FieldTreeNode fieldTreeNode;
        // Virtual entities build their field tree through VirtualEntityService, starting from an
        // empty list and an empty set. All other entities load their fields through
        // addEntityFields.
        if (addJoinEntity.getVirtualEntity()) {
            fieldTreeNode = VirtualEntityService.getInstance()
                    .buildVirtualEntityFields(addJoinEntity, Collections.emptyList(), Sets.newHashSetWithExpectedSize(16));
        } else {
            fieldTreeNode = addEntityFields(addJoinEntity.getEntityAlias(), addJoinEntity.getEntityNumber(), addJoinEntity.getType());
            // A new sub entity gets a default relation from its parent with join type "none". The
            // parent is the cached entity whose long number equals parentLongNumber, for example
            // "0!1" for a new "0!1!1". If no parent matches, the relation keeps an empty left
            // side.
            if (HRStringUtils.equals(addJoinEntity.getType(), "sub")) {
                EntityRelationBo relationBo = new EntityRelationBo();
                String parentLongNumber = addJoinEntity.getParentLongNumber();
                Optional<JoinEntityBo> entityBoByLongNumber = getEntityBoByLongNumber(parentLongNumber);
                entityBoByLongNumber.ifPresent(leftEntity -> {
                    relationBo.setEntityNumber(leftEntity.getEntityNumber());
                    relationBo.setEntityAlias(leftEntity.getEntityAlias());
                });
                relationBo.setJoinType("none");
                relationBo.setJoinEntityNumber(addJoinEntity.getEntityNumber());
                relationBo.setJoinEntityAlias(addJoinEntity.getEntityAlias());
                // This only sets the relation on the local object that is sent to the front end.
                // The cached copy gets it through the next call.
                addJoinEntity.setEntityRelation(relationBo);
                // 更新实体关联关系缓存
                updateEntityRelationCache(relationBo);
            }
        }

        // 保存所有字段到页面缓存
        List<FieldTreeNode> fieldTreeNodes = Lists.newArrayListWithCapacity(10);
        fieldTreeNodes.add(fieldTreeNode);
        // Only the new entity's tree is passed on here, not the trees of the other entities.
        setAllFieldsToCache(fieldTreeNodes);

        // The front end receives the new entity's field tree, the entity itself, an empty
        // selection and the action "addEntity".
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("fieldTreeNode", fieldTreeNode);
        dataMap.put("entityNode", addJoinEntity);
        // 新加实体不需要选中字段
        dataMap.put("selectedFieldKeys", Collections.EMPTY_LIST);
        dataMap.put("method", "addEntity");
        customcontrol.setData(dataMap);

    }

    /**
     * 删除实体
     */
    public void delEntity(CustomEventArgs args) {
        // The event args are a JSON map. "entityInfo" is the entity to delete and "calFields"
        // holds the calculated fields as the front end knows them. The entity is serialized back
        // to a string so the same text can be parsed and also cached.
        Map dataMap = SerializationUtils.fromJsonString(args.getEventArgs(), Map.class);
        Object entityInfo = dataMap.get("entityInfo");
        String entityInfoStr = SerializationUtils.toJsonString(entityInfo);
        JoinEntityBo delJoinEntityBo = JSON.parseObject(entityInfoStr, JoinEntityBo.class);
        List<JoinEntityBo> allJoinEntity = getAllJoinEntity();
        List<JoinEntityBo> delEntityAndSubEntityList = Lists.newArrayListWithCapacity(10);
        delEntityAndSubEntityList.add(delJoinEntityBo);
        // For a sub entity, its descendants are the entities whose long number starts with its own
        // plus "!". Deleting "0!2" collects "0!2!1" and "0!2!1!3" but not "0!21". A main entity is
        // checked alone, because its validation covers the whole object.
        if (HRStringUtils.equals(delJoinEntityBo.getType(), "sub")) {
            // 获取待删除子实体的子实体列表
            String longNumber = delJoinEntityBo.getLongNumber();
            delEntityAndSubEntityList.addAll(allJoinEntity.stream()
                    .filter(entityBo -> entityBo.getLongNumber() != null && entityBo.getLongNumber().startsWith(longNumber + "!")).collect(Collectors.toList()));
        }
        // 删除校验
        if (!validateDelEntity(delJoinEntityBo, delEntityAndSubEntityList)) {
            return;
        }
        // Kept in the cache so deleteEntityCustomEvent can find the pending entity, whether it is
        // called directly below or after the user confirms.
        getView().getPageCache().put("deleteEntityInfo", entityInfoStr);
        Object calFields = dataMap.get("calFields");
        List<CalculateFieldBo> calFieldBos = JSON.parseArray(SerializationUtils.toJsonString(calFields), CalculateFieldBo.class);
        // 别名-编码 映射表
        Map<String, String> entityAliasMap = allJoinEntity.stream().collect(Collectors.toMap(JoinEntityCommonBo::getEntityAlias, JoinEntityCommonBo::getEntityNumber));
        Set<String> isRefCalculateFields = Sets.newHashSetWithExpectedSize(16);
        // A calculated field is marked when any of its "alias.field" references points into a
        // deleted entity. For example, a reference "e2.name" is marked when e2 or its parent is
        // being deleted. A reference whose alias matches no cached entity counts only when the
        // main entity is deleted. The inner loop stops at the first match.
        for (CalculateFieldBo calFieldBo : calFieldBos) {
            List<String> refEntityFields = calFieldBo.getRefEntityFields();
            for (String refFieldAlias : refEntityFields) {
                String[] split = refFieldAlias.split("\\.");
                String entityAlias = split[0];
                String entityNumber = entityAliasMap.get(entityAlias);
                boolean isRefDelete;
                if (entityNumber == null) {
                    isRefDelete = HRStringUtils.equals(delJoinEntityBo.getType(), "main");
                } else {
                    isRefDelete = delEntityAndSubEntityList.stream()
                            .anyMatch(entityBo -> HRStringUtils.equals(entityBo.getEntityAlias(), entityAlias));
                }
                if (isRefDelete) {
                    // 删除的实体中的字段被计算字段引用,需要将对应的计算字段也删除
                    isRefCalculateFields.add(calFieldBo.getFieldNumber());
                    break;
                }
            }
        }
        // Clears any value left by an earlier deletion attempt, so a later confirmation does not
        // remove calculated fields from that attempt.
        getView().getPageCache().remove("delRefCalculateFieldNums");
        // 引用的计算字段被计算字段嵌套引用,嵌套字段也需要被删除
        if (!isRefCalculateFields.isEmpty()) {
            // Repeats until the set stops growing. Each pass adds at most one field that
            // references an already marked calculated field, then starts again. For example, if A
            // is marked, B references A and C references B, the passes add B, then C, and then a
            // pass adds nothing and the loop ends.
            while (true) {
                // 控制是否结束计算字段嵌套删除,当次没有嵌套的计算字段被删除,则删除计算字段结束
                boolean isOver = true;
                for (CalculateFieldBo calFieldBo : calFieldBos) {
                    if (isRefCalculateFields.contains(calFieldBo.getFieldNumber())) {
                        continue;
                    }
                    List<CalculateFieldBo> refCalculateFields = calFieldBo.getRefCalculateFields();
                    if (refCalculateFields.stream().anyMatch(calField -> isRefCalculateFields.contains(calField.getFieldNumber()))) {
                        isRefCalculateFields.add(calFieldBo.getFieldNumber());
                        isOver = false;
                        break;
                    }
                }
                // The cache key is written only when some calculated field was marked; otherwise
                // it stays removed.
                if (isOver) {
                    // 保存需要随实体一起删除的计算字段编码
                    getView().getPageCache().put("delRefCalculateFieldNums", SerializationUtils.toJsonString(isRefCalculateFields));
                    break;
                }
            }
        }
        // Deleting the main entity always asks for confirmation, whether or not calculated fields
        // are involved. A sub entity asks only when calculated fields will go with it; otherwise
        // it is deleted at once. The callback ids "deleteMainEntity" and "deleteEntity" go to the
        // plugin.
        if (HRStringUtils.equals("main", delJoinEntityBo.getType())) {
            ConfirmCallBackListener deleteMainEntityConfirmListener = new ConfirmCallBackListener("deleteMainEntity", getPlugin());
            getView().showConfirm(
                    // 删除该对象后，将清空所有配置。确认要删除吗？
                    ResManager.loadKDString("删除该对象后，将清空所有配置。确认要删除吗？", "ReportAnalyseObjectEdit_3", "hrmp-hrptmc-formplugin"),
                    MessageBoxOptions.OKCancel, deleteMainEntityConfirmListener);
        } else if (!isRefCalculateFields.isEmpty()) {
            ConfirmCallBackListener deleteEntityConfirmListener = new ConfirmCallBackListener("deleteEntity", getPlugin());
            // 删除该对象，涉及的计算字段也将被删除，确定要删除该对象吗？
            this.getView().showConfirm(
                    ResManager.loadKDString("删除该对象，涉及的计算字段也将被删除，确定要删除该对象吗？",
                            "ReportAnalyseObjectEdit_4", "hrmp-hrptmc-formplugin"), MessageBoxOptions.OKCancel,
                    deleteEntityConfirmListener);
        } else {
            deleteEntityCustomEvent();
        }
    }

    /**
     * 删除前校验相关字段的引用关系
     *
     * @return false-不可删除；true-可删除
     */
    private boolean validateDelEntity(JoinEntityBo delJoinEntityBo, List<JoinEntityBo> delEntityAndSubEntityList) {
        // 是否引用
        Set<String> refByReportFieldAliasList = AnalyseObjectService.getInstance().getRefByReportFieldAliasCollection((Long) this.getModel().getValue("id"));
        // For the main entity, any reference to the object's fields from a report, a data filter,
        // a pivot or a group assignment blocks deletion. The first kind found sets the message
        // shown.
        if (HRStringUtils.equals(delJoinEntityBo.getType(), "main")) {
            // 分析对象下的字段被报表引用,不可删除。请先取消引用关系,再进行操作。
            if (!refByReportFieldAliasList.isEmpty()) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("分析对象下的字段被报表引用，不可删除。请先取消引用关系，再进行操作。",
                                "ReportAnalyseObjectEdit_10", "hrmp-hrptmc-formplugin"));
                return false;
            }
            // 分析对象下的字段被数据过滤引用,不可删除。请先取消引用关系,再进行操作。
            List<String> dataFilterRefFieldAlias = getDataFilterRefFieldAlias();
            if (!dataFilterRefFieldAlias.isEmpty()) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("分析对象下的字段被数据过滤引用，不可删除。请先取消引用关系，再进行操作。",
                                "ReportAnalyseObjectEdit_13", "hrmp-hrptmc-formplugin"));
                return false;
            }
            // 分析对象下的字段被行列转置引用,不可删除。请先取消引用关系,再进行操作。
            List<String> pivotRefFieldAlias = getPivotRefFieldAlias();
            if (!pivotRefFieldAlias.isEmpty()) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("分析对象下的字段被行列转置引用，不可删除。请先取消引用关系，再进行操作。",
                                "ReportAnalyseObjectEdit_14", "hrmp-hrptmc-formplugin"));
                return false;
            }
            // 分析对象下的字段被分组赋值引用,不可删除。请先取消引用关系,再进行操作。
            List<String> groupFieldRefFieldAlias = getGroupFieldRefFieldAlias();
            if (!groupFieldRefFieldAlias.isEmpty()) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("分析对象下的字段被分组赋值引用，无法删除，请先取消引用关系后再进行操作。",
                                "ReportAnalyseObjectEdit_18", "hrmp-hrptmc-formplugin"));
                return false;
            }
        } else {
            //  该实体下的字段被报表、数据过滤、行列转置、分组赋值等引用，此时删除前给出提示
            for (JoinEntityBo joinEntityBo : delEntityAndSubEntityList) {
                // 该实体或子实体下的字段已被报表引用，无法删除，请先取消引用关系后再进行操作。
                if (isEntityRefDataFilterOrPivot(joinEntityBo, new ArrayList<>(refByReportFieldAliasList))) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("该实体或子实体下的字段已被报表引用，无法删除，请先取消引用关系后再进行操作。",
                                    "ReportAnalyseObjectEdit_19", "hrmp-hrptmc-formplugin"));
                    return false;
                }
                // 该实体或子实体下存在被数据过滤引用的字段，无法删除，请先取消引用关系后重试。
                List<String> dataFilterRefFieldAlias = getDataFilterRefFieldAlias();
                if (isEntityRefDataFilterOrPivot(joinEntityBo, dataFilterRefFieldAlias)) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("该实体或子实体下存在被数据过滤引用的字段，无法删除，请先取消引用关系后重试。",
                                    "ReportAnalyseObjectEdit_20", "hrmp-hrptmc-formplugin"));
                    return false;
                }
                // 该实体或子实体下有字段被行列转置引用。请先取消引用关系，再进行删除操作。
                List<String> pivotRefFieldAlias = getPivotRefFieldAlias();
                if (isEntityRefDataFilterOrPivot(joinEntityBo, pivotRefFieldAlias)) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("该实体或子实体下有字段被行列转置引用。请先取消引用关系，再进行删除操作。",
                                    "ReportAnalyseObjectEdit_21", "hrmp-hrptmc-formplugin"));
                    return false;
                }
                // 该实体或子实体下有字段被分组赋值引用。请先取消引用关系，再进行删除操作。
                List<String> groupFieldRefFieldAlias = getGroupFieldRefFieldAlias();
                if (isEntityRefDataFilterOrPivot(joinEntityBo, groupFieldRefFieldAlias)) {
                    this.getView().showTipNotification(ResManager
                            .loadKDString("该实体或子实体下有字段被分组赋值引用。请先取消引用关系，再进行删除操作。",
                                    "ReportAnalyseObjectEdit_22", "hrmp-hrptmc-formplugin"));
                    return false;
                }
            }
        }

        // Reached only when no check found a reference.
        return true;
    }

    /**
     * 删除当前实体
     */
    public void deleteEntityCustomEvent() {
        // Works on the entity that delEntity cached under "deleteEntityInfo", so delEntity must
        // have run first.
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "confirmDelete");
        String deleteEntityInfo = getView().getPageCache().get("deleteEntityInfo");
        JoinEntityBo deleteJoinEntityBo = JSON.parseObject(deleteEntityInfo, JoinEntityBo.class);
        List<JoinEntityBo> allJoinEntity = getAllJoinEntity();
        // 若删除的是子实体，则将其对应的子实体及再下层子实体也需要删除
        if (HRStringUtils.equals(deleteJoinEntityBo.getType(), "sub")) {
            // Collects the aliases of the deleted entity and all its descendants, using the same
            // "long number plus !" prefix rule as delEntity.
            Set<String> delEntityAliasSet = allJoinEntity.stream().filter(joinEntity ->
                    HRStringUtils.equals(joinEntity.getEntityAlias(), deleteJoinEntityBo.getEntityAlias())
                            || (joinEntity.getLongNumber() != null && joinEntity.getLongNumber().startsWith(deleteJoinEntityBo.getLongNumber() + "!"))
            ).map(JoinEntityCommonBo::getEntityAlias).collect(Collectors.toSet());
            allJoinEntity.removeIf(joinEntity -> delEntityAliasSet.contains(joinEntity.getEntityAlias()));
            // 删除子实体，则更新同级子实体排序号
            String delSuffix = deleteJoinEntityBo.getLongNumber().substring(0, deleteJoinEntityBo.getLongNumber().lastIndexOf("!") + 1);
            List<JoinEntityBo> joinEntityBos = allJoinEntity.stream()
                    .filter(joinEntity -> joinEntity.getLongNumber().startsWith(delSuffix)).collect(Collectors.toList());
            String[] delNumSpArr = deleteJoinEntityBo.getLongNumber().split("!");
            // index is the position of the deleted entity's own segment. For "0!2" it is 1 and its
            // value delNumSp is 2.
            int index = delNumSpArr.length - 1;
            int delNumSp = Integer.parseInt(delNumSpArr[index]);
            for (JoinEntityBo joinEntityBo : joinEntityBos) {
                String longNumber = joinEntityBo.getLongNumber();
                String[] numSpArr = longNumber.split("!");
                int numSp = Integer.parseInt(numSpArr[index]);
                // Siblings whose segment at that position is at least delNumSp move down by one,
                // and their descendants move with them. Deleting "0!2" turns "0!3" into "0!2" and
                // "0!3!1" into "0!2!1", while "0!1" stays as it is.
                if (numSp < delNumSp) {
                    // 排序小于删除的编码,无须更新
                    continue;
                }
                numSp--;
                List<String> newLongNumberList = Lists.newArrayListWithCapacity(10);
                for (int i = 0; i < numSpArr.length; i++) {
                    if (i == index) {
                        newLongNumberList.add(String.valueOf(numSp));
                    } else {
                        newLongNumberList.add(numSpArr[i]);
                    }
                }
                String newLongNumber = String.join("!", newLongNumberList);
                joinEntityBo.setLongNumber(newLongNumber);
                // A result of exactly "0" clears the long number. Any other result sets the parent
                // long number to everything before the last "!", so "0!2!1" gets the parent "0!2".
                if (HRStringUtils.equals(newLongNumber, "0")) {
                    // 新编码为0时清空长编码
                    joinEntityBo.setLongNumber(null);
                } else {
                    joinEntityBo.setParentLongNumber(newLongNumber.substring(0, newLongNumber.lastIndexOf("!")));
                }
            }

            dataMap.put("entityType", "sub");

            // 删除对应字段缓存
            String allFieldTreeNodesStr = getView().getPageCache().get("allFieldTreeNodes");
            List<FieldTreeNode> fieldTreeNodes = JSON.parseArray(allFieldTreeNodesStr, FieldTreeNode.class);
            for (String delEntityAlias : delEntityAliasSet) {
                // Field tree nodes are removed by alias prefix, so deleting alias e2 drops every
                // node whose alias starts with "e2.".
                fieldTreeNodes.removeIf(node -> node.getFieldAlias().startsWith(delEntityAlias + "."));
            }
            getView().getPageCache().put("allFieldTreeNodes", SerializationUtils.toJsonString(fieldTreeNodes));
        } else {
            // 删除主实体，清空实体
            allJoinEntity.clear();
            // 清空分析对象所有字段/实体关联关系缓存
            getView().getPageCache().remove("allFieldTreeNodes");
            getView().getPageCache().remove("entityRelations");

            dataMap.put("entityType", "main");
        }
        // 更新实体缓存
        getView().getPageCache().put("joinEntities", SerializationUtils.toJsonString(allJoinEntity));
        // 返回所有实体信息
        dataMap.put("entityInfo", allJoinEntity);
        // 更新被删除实体引用字段相关的计算字段
        String calFieldsStr = getView().getPageCache().get("calculateFields");
        // Only runs when calculated fields are cached. It removes the numbers that delEntity
        // stored, then sends the remaining fields and every alias they reference, and caches the
        // remaining fields again.
        if (HRStringUtils.isNotEmpty(calFieldsStr)) {
            List<CalculateFieldBo> calculateFieldBos = JSON.parseArray(calFieldsStr, CalculateFieldBo.class);
            String delRefCalculateFieldNumsStr = getView().getPageCache().get("delRefCalculateFieldNums");
            if (HRStringUtils.isNotEmpty(delRefCalculateFieldNumsStr)) {
                Set<String> delRefCalculateFieldNums = SerializationUtils.fromJsonString(delRefCalculateFieldNumsStr, Set.class);
                calculateFieldBos.removeIf(calField -> delRefCalculateFieldNums.contains(calField.getFieldNumber()));
            }
            dataMap.put("calFields", calculateFieldBos);
            // 所有计算字段引用的字段+自身字段alias列表
            List<String> refFieldAliasList = getAllRefFieldAliasByCalField(calculateFieldBos);
            dataMap.put("refFieldAliasList", refFieldAliasList);
            // 保存计算字段数据
            getView().getPageCache().put("calculateFields", SerializationUtils.toJsonString(calculateFieldBos));
        }
        customcontrol.setData(dataMap);
    }

    /**
     * 实体关联关系
     */
    public void clickRelevance(CustomEventArgs args) {
        // The event args are passed through unchanged as the relation JSON for the dialog.
        String entityRelationBoStr = args.getEventArgs();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hbp_setentityrelation");
        formShowParameter.setStatus(this.getView().getFormShowParameter().getStatus());
        // The dialog opens in the page's current status, but a preset object always opens in view
        // mode.
        if(this.getModel().getValue("issyspreset") == Boolean.TRUE) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(getPlugin(), "hbp_setentityrelation"));
        formShowParameter.setCustomParam("relation", entityRelationBoStr);
        // Assumes the first cached entity is the main entity, and needs at least one entity in the
        // cache.
        formShowParameter.setCustomParam("mainEntityAlias", getAllJoinEntity().get(0).getEntityAlias());
        formShowParameter.setCustomParam("hideJoinType", "right");
        // A view-mode page or a preset object also marks the dialog's page status as "view".
        if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW
                || this.getModel().getValue("issyspreset") == Boolean.TRUE) {
            formShowParameter.setCustomParam("pageStatus", "view");
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * 更新实体关联关系
     */
    public void updateEntityRelation(Object returnData) {
        // Parses the string form of returnData as an EntityRelationBo. It stores the relation in
        // the entity cache and sends it to the front end under "setEntityRelation".
        EntityRelationBo entityRelationBo = SerializationUtils.fromJsonString(returnData.toString(), EntityRelationBo.class);
        updateEntityRelationCache(entityRelationBo);
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "setEntityRelation");
        dataMap.put("entityRelation", entityRelationBo);
        customcontrol.setData(dataMap);
    }

    private void updateEntityRelationCache(EntityRelationBo entityRelationBo) {
        List<JoinEntityBo> allJoinEntity = getAllJoinEntity();
        // The relation goes onto the cached entity whose alias equals the relation's join entity
        // alias. If no alias matches, the list is written back unchanged.
        allJoinEntity.stream().filter(entityBo ->
                HRStringUtils.equals(entityBo.getEntityAlias(), entityRelationBo.getJoinEntityAlias())
        ).findAny().ifPresent(entityBo -> entityBo.setEntityRelation(entityRelationBo));
        getView().getPageCache().put("joinEntities", SerializationUtils.toJsonString(allJoinEntity));
    }

    /**
     * 添加关联实体
     *
     * @param addJoinEntity 新增实体信息
     */
    private void addJoinEntity(JoinEntityBo addJoinEntity) {
        // 新增的实体和对应关系存入缓存
        String entityStr = this.getView().getPageCache().get("joinEntities");
        List<JoinEntityBo> joinEntityBos;
        // An empty or missing cache starts a new list. The new entity is always appended at the
        // end.
        if(HRStringUtils.isNotEmpty(entityStr)) {
            joinEntityBos = JSON.parseArray(entityStr, JoinEntityBo.class);
        } else {
            joinEntityBos = Lists.newArrayListWithCapacity(10);
        }
        joinEntityBos.add(addJoinEntity);
        this.getView().getPageCache().put("joinEntities", SerializationUtils.toJsonString(joinEntityBos));
    }

    /**
     * 加载实体字段树
     *
     * @param entityAlias 实体别名
     * @param entityNumber 实体编码
     * @param entityType 实体类型
     * @return 实体树节点
     */
    private FieldTreeNode addEntityFields(String entityAlias, String entityNumber, String entityType) {
        // Only the type "main" is loaded as a main entity; every other type, including "sub", is
        // not.
        boolean isMainEntity = HRStringUtils.equals(entityType, "main");
        FieldDefineService service = new FieldDefineService();
        return service.getEntityFiledBo(entityNumber, entityAlias, isMainEntity, null);
    }

    /**
     * 根据实体longNumber查询
     * @param longNumber 实体longNumber
     */
    private Optional<JoinEntityBo> getEntityBoByLongNumber(String longNumber) {
        // Reads the entity cache again on each call. It returns an empty Optional when no entity
        // has exactly this long number.
        String entityStr = this.getView().getPageCache().get("joinEntities");
        List<JoinEntityBo> joinEntityBos = JSON.parseArray(entityStr, JoinEntityBo.class);
        return joinEntityBos.stream().filter(entity ->
            HRStringUtils.equals(entity.getLongNumber(), longNumber)
        ).findAny();
    }


    /**
     * 判断实体下是否存在被给定别名列表引用的字段
     *
     * @param delJoinEntityBo 删除实体信息
     * @param refAlias 被引用的字段别名列表
     */
    private boolean isEntityRefDataFilterOrPivot(JoinEntityBo delJoinEntityBo, List<String> refAlias) {
        // Returns false when no query fields are cached or the reference list is empty.
        String queryFieldsStr = this.getView().getPageCache().get("queryFields");
        if (HRStringUtils.isEmpty(queryFieldsStr) || refAlias.isEmpty()) {
            // 无查询字段或无引用
            return false;
        }
        List<QueryFieldBo> queryFieldBos = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
        // Referenced aliases are matched against the cached query fields, and the part before the
        // first "." is taken as the entity alias: "e2.name" gives "e2". A reference that matches
        // no cached query field is not counted.
        Set<String> entityNums = queryFieldBos.stream().filter(field -> refAlias.contains(field.getFieldAlias())).map(field -> field.getFieldAlias().split("\\.")[0]).collect(Collectors.toSet());
        return entityNums.contains(delJoinEntityBo.getEntityAlias());
    }

    /**
     * 实体按longNumber排序
     *
     * @param joinEntityBos 实体列表
     * @return 实体排序列表
     */
    public List<JoinEntityBo> sortEntities(List<JoinEntityBo> joinEntityBos) {
        List<JoinEntityBo> result = Lists.newArrayListWithExpectedSize(joinEntityBos.size());
        // Collectors.toMap throws IllegalStateException on a duplicate long number, so each long
        // number must be unique. The root is taken to be "0".
        Map<String, JoinEntityBo> joinEntityMap = joinEntityBos.stream().collect(Collectors.toMap(JoinEntityBo::getLongNumber, Function.identity()));
        JoinEntityBo joinEntityBo = joinEntityMap.get("0");
        result.add(joinEntityBo);
        // Produces a depth-first order, with each parent followed by its subtree. For "0", "0!1",
        // "0!1!1" and "0!2" the result is 0, 0!1, 0!1!1, 0!2.
        findSub("0", joinEntityMap, result);
        return result;
    }

    /**
     * Matched entries are removed from the map, so an emptied map stops the recursion early.
     */
    private void findSub(String parentLongNumber, Map<String, JoinEntityBo> joinEntityMap, List<JoinEntityBo> sortedResult) {
        if (joinEntityMap.isEmpty()) {
            return;
        }
        // Children are looked up as 1, 2, 3 and so on under the parent, and the search stops at
        // the first gap. An entity "0!4" with no "0!3" is left out of the result.
        int i = 1;
        while (true) {
            String longNum = parentLongNumber + "!" + i;
            JoinEntityBo joinEntityBo = joinEntityMap.remove(longNum);
            if (joinEntityBo == null) {
                return;
            }
            sortedResult.add(joinEntityBo);
            findSub(longNum, joinEntityMap, sortedResult);
            i++;
        }
    }

    /**
     * 老数据实体longNumber可能为：0!2、0!3、0!3、0!5;重新排序
     *
     * @param joinEntities 实体列表
     */
    public void resetEntityLongNumberForInit(List<JoinEntityBo> joinEntities) {
        // Only second-level entities, the ones with exactly two segments, are compacted here.
        // Deeper levels move only as descendants of a renumbered entity.
        List<JoinEntityBo> secondList = joinEntities.stream()
            .filter(joinEntityBo -> joinEntityBo.getLongNumber() != null && joinEntityBo.getLongNumber().split("!").length == 2).collect(Collectors.toList());
        // The sort is stable, so entities with an equal sequence keep their list order.
        secondList = secondList.stream().sorted(Comparator.comparingInt(entity -> {
            // 以排序值排序
            return Integer.parseInt(entity.getLongNumber().split("!")[1]);
        })).collect(Collectors.toList());
        // index is the expected sequence for each position. "0!2", "0!3" and "0!5" become "0!1",
        // "0!2" and "0!3". An entity already at its expected number is left untouched.
        int index = 1;
        for (JoinEntityBo joinEntityBo : secondList) {
            String longNumber = joinEntityBo.getLongNumber();
            String[] longNumberSp = longNumber.split("!");
            int longNumberSeq = Integer.parseInt(longNumberSp[1]);
            if (longNumberSeq == index) {
                index++;
                continue;
            }
            String newLongNumber = longNumberSp[0] + "!" + index;
            repairJoinEntityLongNumber(longNumber, newLongNumber, joinEntityBo, joinEntities);
            index++;
        }
    }

    /**
     * 修复实体的longNumber
     */
    private void repairJoinEntityLongNumber(String originLongNumber, String newLongNumber, JoinEntityBo joinEntityBo, List<JoinEntityBo> joinEntities) {
        // Descendants are found by the original long number plus "!", and then both their long
        // number and their parent long number are rewritten. With "0!5" renamed to "0!3", a child
        // "0!5!1" becomes "0!3!1" and its parent becomes "0!3".
        joinEntityBo.setLongNumber(newLongNumber);
        // 修复子实体的长编码
        List<JoinEntityBo> subEntities = joinEntities.stream().filter(entity -> entity.getLongNumber().startsWith(originLongNumber + "!")).collect(Collectors.toList());
        for (JoinEntityBo subEntityBo : subEntities) {
            // String.replace rewrites every occurrence of the original long number, not just the
            // leading one.
            subEntityBo.setLongNumber(subEntityBo.getLongNumber().replace(originLongNumber, newLongNumber));
            subEntityBo.setParentLongNumber(subEntityBo.getParentLongNumber().replace(originLongNumber, newLongNumber));
        }
    }

}

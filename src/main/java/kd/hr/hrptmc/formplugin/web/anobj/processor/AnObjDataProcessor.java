/*
 * Handles the data-definition step of the analysis object edit form: it takes the payload sent by
 * the front-end custom control, stores join entities, relations, query fields and calculated
 * fields as JSON in the page cache, and then runs the requested form operation. The validation
 * methods read those same cache keys back, so getAllData must have run before
 * validateFieldDefineData can pass. Switching the data source first checks for references to
 * fields and asks for confirmation when there is configuration to lose. It then sends a new entity
 * tree to the custom control and clears the cached definition. The page cache is the only state
 * shared between these calls.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.labelandreport.FieldDefineService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceAppBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceCloudBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.virtualentity.VirtualEntityService;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.ReportComplexObjTransferUtil;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * Gets the plugin's view and model through the base class, and keeps a group-field processor that
 * is used only when validating a save.
 */
public class AnObjDataProcessor extends AnObjCommonProcessor {

    /**
     * Page-cache key for the chosen data source; "virtual" selects virtual entities and any other
     * value is handled as business objects.
     */
    private static final String DATA_SOURCE = "changeDataSourceConfirm_dataSource";

    /**
     * Built on the same plugin, so its group-field checks read the same view and page cache as
     * this processor.
     */
    private final AnObjGroupFieldProcessor groupFieldProcessor;

    public AnObjDataProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
        groupFieldProcessor = new AnObjGroupFieldProcessor(plugin);
    }

    /**
     * Expects the event args to be a JSON map with the keys entityNodes, queryFields, calFields
     * and operate; each part is cached before any operation is invoked.
     */
    public void getAllData(CustomEventArgs args) {
        Map<String, Object> dataMap = (Map<String, Object>) SerializationUtils.fromJsonString(args.getEventArgs(), Map.class);
        Object entityNodes = dataMap.get("entityNodes");
        // entityNodes is turned back into JSON rather than cast, so it can be re-parsed as a typed
        // JoinEntityBo list and cached as text.
        String joinEntitiesStr = SerializationUtils.toJsonString(entityNodes);

        boolean isVirtualEntity = false;
        getView().getPageCache().put("joinEntities", joinEntitiesStr);
        List<EntityRelationBo> entityRelationBos = Lists.newArrayListWithCapacity(10);
        if (HRStringUtils.isNotEmpty(joinEntitiesStr)) {
            List<JoinEntityBo> queryEntityBos = JSON.parseArray(joinEntitiesStr, JoinEntityBo.class);
            // Set only when exactly one entity node arrives and it is virtual; two virtual nodes
            // leave the flag false, and the flag changes how queryFields are read.
            if (queryEntityBos.size() == 1 && queryEntityBos.get(0).getVirtualEntity()) {
                isVirtualEntity = true;
            }
            // Nodes without a relation are dropped before conversion, so the cached relation list
            // can be shorter than the entity list.
            List<EntityRelationCommonBo> entityRelationCommonBos = queryEntityBos.stream().map(JoinEntityCommonBo::getEntityRelation).filter(Objects::nonNull).collect(Collectors.toList());
            entityRelationBos = ReportComplexObjTransferUtil.reverseEntityRelationBos(entityRelationCommonBos);
        }
        // Written on every call, as an empty list when no entity nodes came in, so stale relations
        // from an earlier payload are replaced.
        getView().getPageCache().put("entityRelations", SerializationUtils.toJsonString(entityRelationBos));

        Object queryFields = dataMap.get("queryFields");
        List<QueryFieldBo> queryFieldBos = getSelectedQueryFields(queryFields, isVirtualEntity);
        getView().getPageCache().put("queryFields", SerializationUtils.toJsonString(queryFieldBos));


        Object calFields = dataMap.get("calFields");
        // An empty default means the cache holds an empty JSON list rather than nothing when
        // calFields is empty.
        List<CalculateFieldBo> calculateFieldBos = Lists.newArrayListWithCapacity(10);
        String calFieldsStr = SerializationUtils.toJsonString(calFields);
        if (HRStringUtils.isNotEmpty(calFieldsStr)) {
            calculateFieldBos = JSON.parseArray(calFieldsStr, CalculateFieldBo.class);
        }
        getView().getPageCache().put("calculateFields", SerializationUtils.toJsonString(calculateFieldBos));

        // Runs only after every cache put, so the invoked operation sees this payload; an unknown
        // or missing operate value caches the data and invokes nothing.
        String operate = (String) dataMap.get("operate");
        if (HRStringUtils.equals(operate, "dataPreview")) {
            // 数据预览
            getView().invokeOperation("previewdata");
        } else if (HRStringUtils.equals(operate, "nextStep")) {
            // 下一步
            getView().invokeOperation("nextstep");
        } else if (HRStringUtils.equals(operate, "save")) {
            // 保存
            getView().invokeOperation("save");
        }
    }

    /**
     * 验证编码
     */
    public boolean validateNumber() {
        String number = (String) getModel().getValue("number");
        // The pattern uses *, so an empty number passes; "ab_1" passes, while "ab-1" shows the tip
        // and returns false.
        boolean matches = Pattern.matches("^[a-zA-Z0-9_]*$", number);
        if (!matches) {
            getView().showTipNotification(ResManager.loadKDString(
                    "编码仅支持英文大小写、数字与下划线。",
                    "AnObjDataProcessor_1", "hrmp-hrptmc-formplugin", new Object[0]));
        }
        return matches;
    }

    /**
     * 验证重名
     */
    public boolean validateDuplicateName() {
        boolean exists = false;
        Long id = (Long) getModel().getValue("id");
        ILocaleString name = (ILocaleString) getModel().getValue("name");

        // A new record (null or 0 id) is always checked; an existing one is checked only when its
        // current locale name differs from the cached originName, so keeping the name unchanged
        // does not collide with itself.
        if (id == null || id == 0L) {
            exists = isDuplicateName(name);
        } else {
            String originName = getView().getPageCache().get("originName");
            if (!HRStringUtils.equals(originName, name.getLocaleValue())) {
                exists = isDuplicateName(name);
            }
        }
        // Returns true when the name is free, the inverse of the exists flag.
        return !exists;
    }

    private boolean isDuplicateName(ILocaleString name) {
        QFilter qFilter;
        // The query always runs against hrptmc_analyseobject. When editing through
        // hrptmc_anobjtemplib, the name is compared only with templates; otherwise it is compared
        // only with non-templates, so a template and an object may share a name. Only the current
        // locale value is compared.
        String entityNum = getModel().getDataEntityType().getName();
        if (HRStringUtils.equals(entityNum, "hrptmc_anobjtemplib")) {
            qFilter = new QFilter("name", "=", name.getLocaleValue()).and(new QFilter("objecttype", "=", "template"));

        } else {
            qFilter = new QFilter("name", "=", name.getLocaleValue()).and(new QFilter("objecttype", "!=", "template"));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_analyseobject");
        boolean exists = helper.isExists(qFilter);
        // The tip is shown here, so callers only need to act on the boolean.
        if (exists) {
            getView().showTipNotification(String.format(ResManager.loadKDString("“对象名称” 值 “%s” 已存在，请输入其他值。",
                    "AnObjDataProcessor_2", "hrmp-hrptmc-formplugin", new Object[]{name.getLocaleValue()})));
        }
        return exists;
    }

    /**
     * 验证是否配置了分析对象行列转置
     */
    public boolean validatePivotData() {
        List<AnObjSideBar> anObjSideBars = JSON.parseArray(getView().getPageCache().get("sideBar"), AnObjSideBar.class);
        // No pivot entry in the cached side bar means no pivot configuration is required, and the
        // check passes.
        if (anObjSideBars.stream().noneMatch(sideBar -> HRStringUtils.equals(sideBar.getType(), "pivot"))) {
            return true;
        }
        String dimValStr = (String) getModel().getValue("pivotdimval");
        String pivotIndexStr = (String) getModel().getValue("pivotindex");
        // Both the pivot dimension value and the pivot index must be non-empty; filling only one
        // still fails.
        if (HRStringUtils.isEmpty(dimValStr) || HRStringUtils.isEmpty(pivotIndexStr)) {
            getView().showTipNotification(ResManager.loadKDString("分析对象行列转置配置不完整。",
                    "AnObjDataProcessor_11", "hrmp-hrptmc-formplugin", new Object[0])
            );
            return false;
        }
        return true;
    }

    /**
     * 验证配置的对象信息
     */
    public boolean validateFieldDefineData(String op) {
        // Empty defaults keep the checks below working when a cache key is missing.
        List<JoinEntityBo> joinEntities = Collections.emptyList();
        List<EntityRelationBo> entityRelations = Collections.emptyList();

        String joinEntitiesStr = getView().getPageCache().get("joinEntities");
        String entityRelationsStr = getView().getPageCache().get("entityRelations");

        if (HRStringUtils.isNotEmpty(joinEntitiesStr)) {
            joinEntities = JSON.parseArray(joinEntitiesStr, JoinEntityBo.class);
        }
        if (HRStringUtils.isNotEmpty(entityRelationsStr)) {
            entityRelations = JSON.parseArray(entityRelationsStr, EntityRelationBo.class);
        }
        // Missing or empty join entities stop validation first. The tip depends on the cached data
        // source, and any value other than "virtual", including none, asks for a business object.
        if (HRStringUtils.isEmpty(joinEntitiesStr) || joinEntities.isEmpty()) {
            String dataSource = getView().getPageCache().get(DATA_SOURCE);
            if (HRStringUtils.equals(dataSource, "virtual")) {
                // 虚拟实体提示请选择虚拟对象
                getView().showTipNotification(ResManager.loadKDString("请选择“虚拟对象”，然后重试。",
                        "AnObjDataProcessor_3", "hrmp-hrptmc-formplugin", new Object[0]));
            } else {
                getView().showTipNotification(ResManager.loadKDString("请选择业务对象，然后重试。",
                        "AnObjDataProcessor_4", "hrmp-hrptmc-formplugin", new Object[0]));
            }

            return false;
        }

        // Checks run in order: entities, then relations, then fields. The first failure shows its
        // own tip and stops, so at most one of these tips appears per call.
        if (!validateEntityRelation(joinEntities, entityRelations)) {
            return false;
        }

        if (!validateFields()) {
            return false;
        }
        // Group-field and pivot checks run only for save; preview and next step pass once the
        // earlier checks do. Because && short-circuits, the pivot tip is skipped when the group
        // fields fail.
        return HRStringUtils.equals(op, "save") ? groupFieldProcessor.validateAllGroupField() && validatePivotData() : true;
    }

    /**
     * 验证字段数据
     */
    private boolean validateFields() {
        String queryFieldsStr = getView().getPageCache().get("queryFields");
        String calculateFieldsStr = getView().getPageCache().get("calculateFields");

        List<QueryFieldBo> queryFields = Collections.emptyList();
        List<CalculateFieldBo> calculateFields = Collections.emptyList();
        if (HRStringUtils.isNotEmpty(queryFieldsStr)) {
            queryFields = JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
        }
        if (HRStringUtils.isNotEmpty(calculateFieldsStr)) {
            calculateFields = JSON.parseArray(calculateFieldsStr, CalculateFieldBo.class);
        }

        // If both lists are empty, validation fails. With only calculated fields, at least one
        // must be selected. Any query field passes without looking at calculated fields. For
        // example, no query fields and two unselected calculated fields gives the tip and false.
        if (queryFields.isEmpty() && calculateFields.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请勾选字段后重试。",
                    "AnObjDataProcessor_5", "hrmp-hrptmc-formplugin", new Object[0]));
            return false;
        } else if (queryFields.isEmpty()) {
            boolean hasSelected = false;
            for (CalculateFieldBo calculateField : calculateFields) {
                if (calculateField.getSelected()) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                getView().showTipNotification(ResManager.loadKDString("请勾选字段后重试。",
                        "AnObjDataProcessor_6", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    private boolean validateEntityRelation(List<JoinEntityBo> joinEntities, List<EntityRelationBo> entityRelations) {
        // Each non-main entity needs a relation whose joinEntityAlias equals its alias and whose
        // entityAlias is non-empty; findAny checks just one match when several exist.
        for (JoinEntityBo joinEntity : joinEntities) {
            if (HRStringUtils.equals(joinEntity.getType(), "main")) {
                continue;
            }
            Optional<EntityRelationBo> relationOptional = entityRelations.stream().filter(relation -> relation != null && HRStringUtils.isNotEmpty(relation.getEntityAlias())
                && HRStringUtils.equals(relation.getJoinEntityAlias(), joinEntity.getEntityAlias())).findAny();
            boolean noSet = false;
            // A missing condition list or an empty join type returns first with the conditions
            // tip; a "none" join type that has conditions falls through to the "relation not set"
            // tip.
            if (relationOptional.isPresent()) {
                // 如果存在关联关系，且关联类型为无时，依然要提示未设置关联关系
                if (HRStringUtils.equals(relationOptional.get().getJoinType(), "none")) {
                    noSet = true;
                }
                EntityRelationCommonBo entityRelation = relationOptional.get();
                List<JoinConditionBo> conditions = entityRelation.getConditions();
                if (conditions == null || conditions.isEmpty() || HRStringUtils.isEmpty(entityRelation.getJoinType())) {
                    getView().showTipNotification(ResManager.loadKDString("存在业务对象未设置关联关系条件，请操作后重试。",
                            "AnObjDataProcessor_7", "hrmp-hrptmc-formplugin", new Object[0]));
                    return false;
                }
            } else {
                noSet = true;
            }
            if (noSet) {
                getView().showTipNotification(ResManager.loadKDString("存在业务对象未设置关联关系，请操作后重试。",
                        "AnObjDataProcessor_8", "hrmp-hrptmc-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }


    /**
     * 切换数据源
     */
    public void changeDataSource(CustomEventArgs args) {
        // 是否由报表引用：若是，则不允许切换
        String anObjRefByReportStr = getView().getPageCache().get("anObjRefByReport");
        // A missing cache entry parses to false, so switching is blocked only when the flag is the
        // text "true".
        boolean anObjRefByReport = Boolean.parseBoolean(anObjRefByReportStr);
        if (anObjRefByReport) {
            showChangeDataSourceErrorMsg();
            return;
        }
        // 是否被字段引用：若是，则不允许切换
        List<String> dataFilterRefFieldAlias = getDataFilterRefFieldAlias();
        // A non-empty alias list blocks the switch with the same message used for a report
        // reference.
        if (!dataFilterRefFieldAlias.isEmpty()) {
            showChangeDataSourceErrorMsg();
            return;
        }
        List<String> pivotRefFieldAlias = getPivotRefFieldAlias();
        if (!pivotRefFieldAlias.isEmpty()) {
            showChangeDataSourceErrorMsg();
            return;
        }
        // The requested source is cached before any confirmation so confirmChangeDataSource can
        // read it; it stays cached even if the user cancels.
        getView().getPageCache().put(DATA_SOURCE, args.getEventArgs());
        String allFieldTreeNodesStr = getView().getPageCache().get("allFieldTreeNodes");
        String calFieldsStr = getView().getPageCache().get("calculateFields");
        // With no field tree and no calculated fields there is nothing to lose, so the switch
        // happens at once. Otherwise an OK/Cancel confirm is shown and the plugin receives the
        // answer under callback id changeDataSourceConfirm.
        if (HRStringUtils.isEmpty(allFieldTreeNodesStr) && HRStringUtils.isEmpty(calFieldsStr)) {
            String dataSource = getView().getPageCache().get(DATA_SOURCE);
            changeDataSource(dataSource);
        } else {
            ConfirmCallBackListener changeDataSourceConfirmListener =
                new ConfirmCallBackListener("changeDataSourceConfirm", getPlugin());
            getView().showConfirm(ResManager.loadKDString("切换数据源后，分析对象的所有配置将被清空。确定要切换吗？",
                "AnObjDataProcessor_9", "hrmp-hrptmc-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, changeDataSourceConfirmListener);
        }
    }

    private void showChangeDataSourceErrorMsg() {
        getView().showTipNotification(ResManager.loadKDString("当前对象下有字段被引用，无法切换数据源。",
            "AnObjDataProcessor_10", "hrmp-hrptmc-formplugin", new Object[0]));
    }


    /**
     * 切换数据源确认框的回调函数
     */
    public void confirmChangeDataSource(int result) {
        String dataSource = getView().getPageCache().get(DATA_SOURCE);
        // On cancel, the cached value is flipped rather than removed: "virtual" becomes
        // "business", and any other value becomes "virtual".
        if (result == MessageBoxResult.Yes.getValue()) {
            changeDataSource(dataSource);
        } else {
            if (HRStringUtils.equals(dataSource, "virtual")) {
                getView().getPageCache().put(DATA_SOURCE, "business");
            } else {
                getView().getPageCache().put(DATA_SOURCE, "virtual");
            }
        }
    }

    private void changeDataSource(String dataSource) {
        FieldDefineService fieldDefineService = new FieldDefineService();
        // The payload for the custom control carries method "changeDataSource", the data source
        // tree, and the entities derived from that same tree.
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
        dataMap.put("method", "changeDataSource");
        if (HRStringUtils.equals(dataSource, "virtual")) {
            List<DataSourceAppBo> virtualEntitiesDataSource =
                VirtualEntityService.getInstance().getVirtualEntitiesDataSource();
            dataMap.put("dataSource", virtualEntitiesDataSource);
            dataMap.put("entities", fieldDefineService.getAllEntitiesForVirtual(virtualEntitiesDataSource));
        } else {
            List<DataSourceCloudBo> dataSourceCloudBos = fieldDefineService.getDataSourceTree();
            dataMap.put("dataSource", dataSourceCloudBos);
            dataMap.put("entities", fieldDefineService.getAllEntities(dataSourceCloudBos));
        }
        // A new timestamp goes into every payload, so two switches to the same source still send
        // different data.
        dataMap.put("time", new Date());

        CustomControl customcontrol = (CustomControl) getView().getControl("customcontrolap");
        customcontrol.setData(dataMap);

        // Clearing happens after the control gets the new tree. Later validation then finds no
        // entities or fields until getAllData runs again.
        clearEntityAndFields();
    }

    /**
     * Removes every key getAllData writes, plus the field tree and the transposition keys; the
     * data source key and sideBar are kept.
     */
    private void clearEntityAndFields() {
        getView().getPageCache().remove("allFieldTreeNodes");
        getView().getPageCache().remove("joinEntities");
        getView().getPageCache().remove("entityRelations");
        getView().getPageCache().remove("queryFields");
        getView().getPageCache().remove("calculateFields");
        getView().getPageCache().remove("transPositionInfo");
        getView().getPageCache().remove("transNameAlias");
        getView().getPageCache().remove("transPositionNames");
        getView().getPageCache().remove("transFieldAliasList");
    }


}

/*
 * Prepares the edit page when it is opened to copy an analysis object or to import one from a
 * template, both signalled by form custom parameters. The source object's basic values are loaded
 * into the model with a suffixed name and number. clearDataId strips the ids and owner-object ids
 * that the copied configuration lists carry over from the source object.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

/**
 * @description：分析对象复制处理器
 */
public class AnObjCopyProcessor extends AnObjCommonProcessor {
    public AnObjCopyProcessor(AnalyseObjectCommonEdit plugin) {
        super(plugin);
    }

    /**
     * 判断当前页面是否是复制分析对象
     * 
     * @return boolean 是否复制分析对象
     */
    public boolean isCopyAnObj() {
        // Copy mode depends only on copyId being present, whatever its value.
        Object copyIdObj = getView().getFormShowParameter().getCustomParam("copyId");
        return copyIdObj != null;
    }

    /**
     * 判断当前分析对象是否是导入数据模板过来的 该方法用于在初始化页面的时候，判断需要对哪些字段进行处理
     * 
     * @return boolean
     */
    public boolean isTemplateImport() {
        // Template import holds only when isTemplateImport is the string true, and it is read
        // independently of copyId.
        String isTemplateImport = (String)getView().getFormShowParameter().getCustomParam("isTemplateImport");
        return HRStringUtils.equals(isTemplateImport, "true");
    }

    /**
     * 从数据库查询复制源数据并设置到模型中
     */
    public void queryDataAndSetValueInModel() {
        // Without copyId the model is left untouched, so template import alone loads nothing here.
        if (!isCopyAnObj()) {
            return;
        }
        Object copyIdObj = getView().getFormShowParameter().getCustomParam("copyId");
        // copyId is parsed from its string form, so a non-numeric value throws
        // NumberFormatException.
        long copyId = Long.parseLong(copyIdObj.toString());
        // 加载复制的对象
        DynamicObject anObjDy = AnalyseObjectService.getInstance().loadAnObjDy(copyId);
        ILocaleString name = anObjDy.getLocaleString("name");
        String suffix;
        // 区分复制分析对象还是导入模板
        if (isTemplateImport()) {
            suffix = ResManager.loadKDString("_导入", "AnObjCopyProcessor_2", "hrmp-hrptmc-formplugin");
        } else {
            suffix = ResManager.loadKDString("_复制", "AnObjCopyProcessor_1", "hrmp-hrptmc-formplugin");
            getModel().setValue("objecttype", anObjDy.get("objecttype"));
        }
        // The suffix is added only to locales that have a value, among zh_CN, en and zh_TW; any
        // other locale is left as loaded.
        if (HRStringUtils.isNotEmpty(name.getLocaleValue_zh_CN())) {
            name.setLocaleValue_zh_CN(name.getLocaleValue_zh_CN() + suffix);
        }
        if (HRStringUtils.isNotEmpty(name.getLocaleValue_en())) {
            name.setLocaleValue_en(name.getLocaleValue_en() + suffix);
        }
        if (HRStringUtils.isNotEmpty(name.getLocaleValue_zh_TW())) {
            name.setLocaleValue_zh_TW(name.getLocaleValue_zh_TW() + suffix);
        }
        getModel().setValue("name", name);
        // The number always gets _copy, template import included, so ABC becomes ABC_copy.
        getModel().setValue("number", anObjDy.getString("number") + "_copy");
        getModel().setValue("description", anObjDy.get("description"));
        getModel().setValue("datafilter", anObjDy.get("datafilter"));

        getModel().setValue("queryscheme", anObjDy.get("queryscheme"));
        getModel().setValue("sidebar", anObjDy.get("sidebar"));
    }

    /**
     * 清空源分析对象相关字段的id信息
     * 
     * @param joinEntities
     *            关联实体配置
     * @param queryFields
     *            查询字段配置
     * @param entityRelations
     *            实体关联关系配置
     * @param calculateFields
     *            计算字段配置
     * @param anObjSideBar
     *            分割栏配置
     * @param anObjPivotConfigs
     *            透视表表配置
     * @param groupFields
     *            分组字段配置
     */
    public void clearDataId(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields,
        List<EntityRelationBo> entityRelations, List<CalculateFieldBo> calculateFields,
        List<AnObjSideBar> anObjSideBar, List<AnObjPivotBo> anObjPivotConfigs, List<AnObjGroupField> groupFields) {
        // 重置实体字段配置id
        joinEntities.forEach(obj -> {
            // Each joined entity and query field loses both its own id and its owner object id.
            obj.setId(null);
            obj.setAnObjId(null);
        });
        // 重置查询字段配置id
        queryFields.forEach(obj -> {
            obj.setId(null);
            obj.setAnObjId(null);
        });
        // 重置实体关系配置
        entityRelations.forEach(obj -> {
            obj.setId(null);
            // Relations also lose the ids of the two entities they link.
            obj.setEntityId(null);
            obj.setJoinEntityId(null);
            obj.setAnObjId(null);
        });
        // 重置计算字段配置
        calculateFields.forEach(this::clearCalculateFieldId);
        // 重置分割栏配置
        anObjSideBar.forEach(obj -> {
            obj.setId(null);
            obj.setAnObjId(null);
            obj.setGroupFieldId(null);
        });
        // 重置透视表配置
        anObjPivotConfigs.forEach(obj -> obj.setAnObjId(0L));
        // 重置分组配置
        groupFields.forEach(obj -> {
            // The group field's embedded query field, when present, is cleared as well.
            obj.setId(null);
            obj.setAnObjId(null);
            QueryFieldBo anObjField = obj.getAnObjField();
            if (anObjField != null) {
                anObjField.setId(null);
                anObjField.setAnObjId(null);
            }
        });
    }

    /**
     * 清除计算字段Id
     */
    private void clearCalculateFieldId(CalculateFieldBo calculateFieldBo) {
        // Recurses into referenced calculated fields so nested references lose their ids too; the
        // reference list must not be null.
        calculateFieldBo.setId(null);
        calculateFieldBo.setAnObjId(null);
        calculateFieldBo.setGroupFieldId(null);
        List<CalculateFieldBo> refCalculateFields = calculateFieldBo.getRefCalculateFields();
        for (CalculateFieldBo refCalculateField : refCalculateFields) {
            clearCalculateFieldId(refCalculateField);
        }
    }

}

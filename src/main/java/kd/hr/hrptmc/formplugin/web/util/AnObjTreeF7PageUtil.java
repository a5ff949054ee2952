/*
 * Fills the bizentities entry grid with every field of one analysis object as rows of name, path
 * and value type. Query fields come first, then calculated fields, pivot indexes and group fields,
 * after which the model caches and the grid view are refreshed.
 */
package kd.hr.hrptmc.formplugin.web.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

/**
 * @Description: 分析对象树 F7页面帮助类
 */
public class AnObjTreeF7PageUtil {
    private static final String BIZ_ENTITIES = "bizentities";

    public static void buildEntries(String anoObjId, IDataModel model, IFormView view) {
        DynamicObjectCollection entrys = model.getEntryEntity(BIZ_ENTITIES);
        // Clearing first means a repeated call replaces the rows instead of appending to them.
        entrys.clear();

        // anoObjId must be a decimal long; otherwise parseLong throws NumberFormatException,
        // leaving the grid already cleared.
        long anObjId = Long.parseLong(anoObjId);
        List<QueryFieldBo> queryFieldBos = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
        List<CalculateFieldBo> calculateFieldBos = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, false);
        // Pivot indexes and group fields are both derived from the query fields loaded above, so
        // those loads must come first.
        List<PivotIndexFieldBo> analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFieldBos, calculateFieldBos, true);
        List<AnObjGroupField> groupFields = AnObjGroupFieldService.getInstance().getGroupFields(anObjId, queryFieldBos);

        for (QueryFieldBo queryFieldBo : queryFieldBos) {
            DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
            entry.set("fieldname", queryFieldBo.getFieldName());
            entry.set("fieldpath", queryFieldBo.getFieldAlias());
            entry.set("valuetype", queryFieldBo.getValueType());
            entrys.add(entry);
        }

        for (CalculateFieldBo calculateFieldBo : calculateFieldBos) {
            DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
            entry.set("fieldname", calculateFieldBo.getFieldName());
            // Calculated fields use their number as the path, while the other kinds use their
            // alias.
            entry.set("fieldpath", calculateFieldBo.getFieldNumber());
            entry.set("valuetype", calculateFieldBo.getValueType());
            entrys.add(entry);
        }

        for (PivotIndexFieldBo pivotIndexBo : analysePivotIndexes) {
            DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
            entry.set("fieldname", pivotIndexBo.getFieldName());
            entry.set("fieldpath", pivotIndexBo.getFieldAlias());
            entry.set("valuetype", pivotIndexBo.getValueType());
            entrys.add(entry);
        }

        for (AnObjGroupField groupField : groupFields) {
            DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
            entry.set("fieldname", groupField.getName());
            entry.set("fieldpath", groupField.getNumber());
            // A group field takes its value type from its underlying analysis object field.
            entry.set("valuetype", groupField.getAnObjField().getValueType());
            entrys.add(entry);
        }

        // The model caches are updated before the view is refreshed, so the grid is redrawn from
        // the new rows.
        model.updateCache();
        model.updateEntryCache(entrys);
        view.updateView(BIZ_ENTITIES);
    }

}

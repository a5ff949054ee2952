/*
 * Drives a dialog that edits the total and subtotal settings of a report design, in a row mode or
 * a column mode chosen from the bound entity name. beforeBindData parses JSON custom params (the
 * saved config, the dimension fields and the index fields), fills the dimension combo and one
 * algorithm entry row per index field, then restores the saved values, using localized default
 * labels where names are missing. afterBindData and propertyChanged keep the total name, the
 * subtotal name and the dimension combo visible and mandatory only while their show flag is on. On
 * the "ok" operation the form values are packed into a row or column config object, serialized to
 * JSON and returned to the parent view. The private getters map each logical field to its row or
 * column key, so one set of handlers serves both forms.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.total;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;

/**
 * @Desc 总计配置插件
 */
public class ReportTotalConfigPlugin extends AbstractFormPlugin {

    /**
     * Entity keys of the two dialog forms; isRowPage compares only the row key, so every other
     * entity runs in column mode.
     */
    private static final String ENTITY_TOTAL_ROW = "hrptmc_totalrow";
    private static final String ENTITY_TOTAL_COL = "hrptmc_totalcolumn";
    /**
     * Field keys come in row/column pairs and are protected so subclasses can test property names
     * against them.
     */
    protected static final String SHOW_TOTAL_ROW = "showtotalrow";
    protected static final String SHOW_TOTAL_COL = "showtotalcol";
    protected static final String TOTAL_ROW_NAME = "totalrowname";
    protected static final String TOTAL_COL_NAME = "totalcolname";
    protected static final String SHOW_SUBTOTAL_ROW = "showsubtotalrow";
    protected static final String SHOW_SUBTOTAL_COL = "showsubtotalcol";
    protected static final String SUBTOTAL_ROW_NAME = "subtotalrowname";
    protected static final String SUBTOTAL_COL_NAME = "subtotalcolname";
    protected static final String DIM_FIELD = "dimfield";
    protected static final String SHOW_LOCATION = "showlocation";
    protected static final String INDEX_ALGORITHM_ENTRY = "indexalgorithmentry";
    protected static final String INDEX_FIELD = "indexfield";
    protected static final String INDEX_ALIAS = "indexalias";
    protected static final String ALGORITHM = "algorithm";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        ReportTotalConfigBo reportTotalConfigBo = null;
        // When this param is absent or empty, reportTotalConfigBo stays null and the algorithm
        // list stays empty, so entry rows get no preselected algorithm and none of the saved
        // settings below are restored.
        String reportTotalConfig = (String) this.getView().getFormShowParameter().getCustomParam("reportTotalConfig");
        List<Map<String, String>> indexAlgorithmList = Lists.newArrayListWithCapacity(10);
        if (HRStringUtils.isNotEmpty(reportTotalConfig)) {
            // The base type gives the fields both modes share (dimension and index algorithms);
            // the same JSON is parsed again as the row or column subtype further down for the
            // mode-specific fields.
            reportTotalConfigBo = SerializationUtils.fromJsonString(reportTotalConfig, ReportTotalConfigBo.class);
            indexAlgorithmList = reportTotalConfigBo.getIndexAlgorithmList();
        }
        String dimFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("dimFields");
        String indexFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("indexFields");
        List<FieldInfo> dimFields = JSON.parseArray(dimFieldStr, FieldInfo.class);
        List<FieldInfo> indexFields = JSON.parseArray(indexFieldStr, FieldInfo.class);
        boolean rowPage = this.isRowPage();
        ComboEdit dimFieldEdit = (ComboEdit) this.getControl(DIM_FIELD);
        // Each combo item shows the field's display name but stores its number alias, so the
        // dimension value saved in beforeDoOperation is an alias.
        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(dimFields.size());
        for (FieldInfo dimField : dimFields) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(dimField.getDisplayName());
            comboItem.setValue(dimField.getNumberAlias());
            comboItems.add(comboItem);
        }
        dimFieldEdit.setComboItems(comboItems);
        // The loop below writes rows 0 to n-1 after only n-1 rows are created here, so the entry
        // is expected to already hold one row; e.g. 3 index fields create 2 rows and fill rows 0,
        // 1 and 2.
        if (indexFields.size() > 1) {
            this.getModel().batchCreateNewEntryRow(INDEX_ALGORITHM_ENTRY, indexFields.size() - 1);
        }
        for (int i = 0; i < indexFields.size(); i++) {
            // The display name is a LocaleString; only the text for the current locale is put in
            // the grid, while the alias is kept for matching and saving.
            String indexField = indexFields.get(i).getDisplayName().getLocaleValue();
            String indexAlias = indexFields.get(i).getNumberAlias();
            this.getModel().setValue(INDEX_FIELD, indexField, i);
            this.getModel().setValue(INDEX_ALIAS, indexAlias, i);
            // Saved entries are matched by alias under the keys "indexField" and "algorithm", the
            // same keys beforeDoOperation writes. A field with no saved entry keeps the default
            // algorithm, and saved entries for fields no longer passed in are ignored.
            Optional<Map<String, String>> indexFieldOp = indexAlgorithmList.stream()
                    .filter(row -> HRStringUtils.equals(row.get("indexField"), indexAlias)).findAny();
            if (indexFieldOp.isPresent()) {
                this.getModel().setValue(ALGORITHM, indexFieldOp.get().get("algorithm"), i);
            }
        }
        // Refreshes the entry grid so the values set row by row are shown.
        this.getView().updateView(INDEX_ALGORITHM_ENTRY);
        if (reportTotalConfigBo != null) {
            // The dimension is shared by both modes, so it is restored before branching; the value
            // is the saved number alias.
            this.getModel().setValue(DIM_FIELD, reportTotalConfigBo.getDimField());
            if (rowPage) {
                ReportTotalRowConfigBo reportTotalRowConfigBo =
                        SerializationUtils.fromJsonString(reportTotalConfig, ReportTotalRowConfigBo.class);
                // 总计相关设置
                this.getModel().setValue(SHOW_TOTAL_ROW, reportTotalRowConfigBo.isShowTotalRow());
                // A null saved name falls back to the localized default total label, so the name
                // field is never left empty when the dialog reopens.
                if (reportTotalRowConfigBo.getTotalRowName() != null) {
                    this.getModel().setValue(TOTAL_ROW_NAME, reportTotalRowConfigBo.getTotalRowName());
                } else {
                    this.getModel().setValue(TOTAL_ROW_NAME,
                            new LocaleString(ResManager.loadKDString("总计", "AlgorithmTransformUtil_0",
                                    "hrmp-hrptmc-formplugin")));
                }
                // 小计相关设置
                this.getModel().setValue(SHOW_SUBTOTAL_ROW, reportTotalRowConfigBo.isShowSubTotalRow());
                // Same fallback as the total name, using the localized default subtotal label.
                if (reportTotalRowConfigBo.getSubTotalRowName() != null) {
                    this.getModel().setValue(SUBTOTAL_ROW_NAME, reportTotalRowConfigBo.getSubTotalRowName());
                } else {
                    this.getModel().setValue(SUBTOTAL_ROW_NAME,
                            new LocaleString(ResManager.loadKDString("小计", "AlgorithmTransformUtil_1",
                                    "hrmp-hrptmc-formplugin")));
                }
            } else {
                ReportTotalColConfigBo reportTotalColConfigBo =
                        SerializationUtils.fromJsonString(reportTotalConfig, ReportTotalColConfigBo.class);
                // 总计相关设置
                if (HRStringUtils.isNotEmpty(reportTotalColConfigBo.getShowLocation())) {
                    this.getModel().setValue(SHOW_LOCATION, reportTotalColConfigBo.getShowLocation());
                }
                this.getModel().setValue(SHOW_TOTAL_COL, reportTotalColConfigBo.getShowTotalCol());
                // Column mode uses the same null fallbacks to the default total and subtotal
                // labels as row mode.
                if (reportTotalColConfigBo.getTotalColName() != null) {
                    this.getModel().setValue(TOTAL_COL_NAME, reportTotalColConfigBo.getTotalColName());
                } else {
                    this.getModel().setValue(TOTAL_COL_NAME,
                            new LocaleString(ResManager.loadKDString("总计", "AlgorithmTransformUtil_0",
                                    "hrmp-hrptmc-formplugin")));
                }
                // 小计相关设置
                this.getModel().setValue(SHOW_SUBTOTAL_COL, reportTotalColConfigBo.getShowSubTotalCol());
                if (reportTotalColConfigBo.getSubTotalColName() != null) {
                    this.getModel().setValue(SUBTOTAL_COL_NAME, reportTotalColConfigBo.getSubTotalColName());
                } else {
                    this.getModel().setValue(SUBTOTAL_COL_NAME,
                            new LocaleString(ResManager.loadKDString("小计", "AlgorithmTransformUtil_1",
                                    "hrmp-hrptmc-formplugin")));
                }
            }
            this.getModel().setValue(DIM_FIELD, reportTotalConfigBo.getDimField());
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Runs after binding, so it sees the values restored in beforeBindData. Despite the
        // variable name it reads the row or column flag through getShowTotal. When the flag is on
        // the name becomes mandatory; when it is off or null the name is hidden.
        Boolean showTotalRow = (Boolean) this.getModel().getValue(this.getShowTotal());
        if (showTotalRow != null && showTotalRow) {
            TextEdit edit = (TextEdit) this.getControl(this.getTotalName());
            edit.setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTotalName()});
        }
        // The subtotal flag also governs the dimension combo: both are mandatory when it is on and
        // both are hidden when it is off.
        Boolean showSubtotalRow = (Boolean) this.getModel().getValue(this.getShowSubtotal());
        if (showSubtotalRow != null && showSubtotalRow) {
            TextEdit subTotalRowEdit = (TextEdit) this.getControl(this.getSubTotalName());
            subTotalRowEdit.setMustInput(true);
            ComboEdit dimFieldEdit = (ComboEdit) this.getControl(DIM_FIELD);
            dimFieldEdit.setMustInput(true);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getSubTotalName(), DIM_FIELD});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        // Unlike afterBindData, each branch here also re-shows fields and clears the mandatory
        // flag, because the user can toggle the checkboxes repeatedly.
        if (HRStringUtils.equals(propName, this.getShowTotal())) {
            // Only the first change record is read; a checkbox change on this header field carries
            // a single record.
            ChangeData changeData = args.getChangeSet()[0];
            Boolean newValue = (Boolean) changeData.getNewValue();
            TextEdit edit = (TextEdit) this.getControl(this.getTotalName());
            if (newValue != null && newValue) {
                edit.setMustInput(true);
                this.getView().setVisible(Boolean.TRUE, new String[]{this.getTotalName()});
            } else {
                edit.setMustInput(false);
                this.getView().setVisible(Boolean.FALSE, new String[]{this.getTotalName()});
            }
        } else if (HRStringUtils.equals(propName, this.getShowSubtotal())) {
            ChangeData changeData = args.getChangeSet()[0];
            Boolean newValue = (Boolean) changeData.getNewValue();
            TextEdit subTotalRowEdit = (TextEdit) this.getControl(this.getSubTotalName());
            ComboEdit dimFieldEdit = (ComboEdit) this.getControl(DIM_FIELD);
            if (newValue != null && newValue) {
                String dimFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("dimFields");
                List<FieldInfo> dimFields = JSON.parseArray(dimFieldStr, FieldInfo.class);
                // Turning on a subtotal needs at least two dimensions; e.g. with one dimension
                // field a tip is shown, the flag is set back to false, and the method returns
                // before any field is shown or made mandatory.
                if (dimFields.size() < 2) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("开启列小计至少配置两个维度。", "ReportTotalConfigPlugin_1",
                                    "hrmp-hrptmc-formplugin"));
                    this.getModel().setValue(this.getShowSubtotal(), Boolean.FALSE);
                    return;
                }
                // Visibility and mandatory state are set together so a hidden field is never left
                // mandatory.
                this.getView().setVisible(Boolean.TRUE, new String[]{this.getSubTotalName()});
                this.getView().setVisible(Boolean.TRUE, new String[]{DIM_FIELD});
                subTotalRowEdit.setMustInput(true);
                dimFieldEdit.setMustInput(true);
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{this.getSubTotalName()});
                this.getView().setVisible(Boolean.FALSE, new String[]{DIM_FIELD});
                subTotalRowEdit.setMustInput(false);
                dimFieldEdit.setMustInput(false);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only the "ok" operation builds and returns the config; other operations pass through
        // after the base call.
        if (HRStringUtils.equals(operateKey, "ok")) {
            boolean rowPage = this.isRowPage();
            ReportTotalConfigBo reportTotalConfigBo;
            // Only the current mode's subtype is built, so the other mode's fields are never
            // written to the result.
            if (rowPage) {
                ReportTotalRowConfigBo reportTotalRowConfigBo = new ReportTotalRowConfigBo();
                // 总计相关设置
                reportTotalRowConfigBo.setShowTotalRow((Boolean) this.getModel().getValue(SHOW_TOTAL_ROW));
                // The name field holds an OrmLocaleValue; AnalyseObjectUtil converts it into the
                // LocaleString the config object stores.
                OrmLocaleValue totalRowName = (OrmLocaleValue) this.getModel().getValue(TOTAL_ROW_NAME);
                reportTotalRowConfigBo.setTotalRowName(AnalyseObjectUtil.getLocaleString(totalRowName));
                // 小计相关设置
                reportTotalRowConfigBo.setShowSubTotalRow((Boolean) this.getModel().getValue(SHOW_SUBTOTAL_ROW));
                OrmLocaleValue subTotalRowName = (OrmLocaleValue) this.getModel().getValue(SUBTOTAL_ROW_NAME);
                reportTotalRowConfigBo.setSubTotalRowName(AnalyseObjectUtil.getLocaleString(subTotalRowName));
                reportTotalConfigBo = reportTotalRowConfigBo;
            } else {
                ReportTotalColConfigBo reportTotalColConfigBo = new ReportTotalColConfigBo();
                // 总计相关设置
                reportTotalColConfigBo.setShowLocation((String) this.getModel().getValue(SHOW_LOCATION));
                reportTotalColConfigBo.setShowTotalCol((Boolean) this.getModel().getValue(SHOW_TOTAL_COL));
                OrmLocaleValue totalColName = (OrmLocaleValue) this.getModel().getValue(TOTAL_COL_NAME);
                reportTotalColConfigBo.setTotalColName(AnalyseObjectUtil.getLocaleString(totalColName));
                // 小计相关设置
                reportTotalColConfigBo.setShowSubTotalCol((Boolean) this.getModel().getValue(SHOW_SUBTOTAL_COL));
                OrmLocaleValue subTotalColName = (OrmLocaleValue) this.getModel().getValue(SUBTOTAL_COL_NAME);
                reportTotalColConfigBo.setSubTotalColName(AnalyseObjectUtil.getLocaleString(subTotalColName));
                reportTotalConfigBo = reportTotalColConfigBo;
            }
            // The dimension is saved regardless of the subtotal flag, since hiding the combo does
            // not clear its value.
            reportTotalConfigBo.setDimField((String) this.getModel().getValue(DIM_FIELD));
            DynamicObjectCollection indexAlgorithmEntry = this.getModel().getEntryEntity(INDEX_ALGORITHM_ENTRY);
            List<Map<String, String>> indexAlgorithmList = Lists.newArrayListWithCapacity(indexAlgorithmEntry.size());
            // One map per entry row, keyed by alias rather than display name, so beforeBindData
            // can match algorithms back to fields when the dialog reopens.
            for (DynamicObject dy : indexAlgorithmEntry) {
                String indexField = dy.getString(INDEX_ALIAS);
                String algorithm = dy.getString(ALGORITHM);
                Map<String, String> entryMap = Maps.newHashMapWithExpectedSize(2);
                entryMap.put("indexField", indexField);
                entryMap.put("algorithm", algorithm);
                indexAlgorithmList.add(entryMap);
            }
            reportTotalConfigBo.setIndexAlgorithmList(indexAlgorithmList);
            // The config is handed back as a JSON string in the same shape beforeBindData parses
            // from the reportTotalConfig param.
            this.getView().returnDataToParent(SerializationUtils.toJsonString(reportTotalConfigBo));
        }
    }

    /**
     * These four getters pick the row or column field key through isRowPage, which reads the
     * model's entity name on every call.
     */
    private String getShowTotal() {
        return this.isRowPage() ? SHOW_TOTAL_ROW : SHOW_TOTAL_COL;
    }

    private String getTotalName() {
        return this.isRowPage() ? TOTAL_ROW_NAME : TOTAL_COL_NAME;
    }

    private String getShowSubtotal() {
        return this.isRowPage() ? SHOW_SUBTOTAL_ROW : SHOW_SUBTOTAL_COL;
    }

    private String getSubTotalName() {
        return this.isRowPage() ? SUBTOTAL_ROW_NAME : SUBTOTAL_COL_NAME;
    }

    /**
     * Mode is decided only by the entity name: hrptmc_totalrow means row mode, and any other name
     * means column mode.
     */
    private boolean isRowPage() {
        String entityName = this.getModel().getDataEntityType().getName();
        return HRStringUtils.equals(entityName, ENTITY_TOTAL_ROW);
    }

}

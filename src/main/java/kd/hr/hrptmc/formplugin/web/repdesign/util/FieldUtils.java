/*
 * Creates the form controls (edits) that pair with the runtime properties FieldPropUtils
 * registers, one control per report filter. getEdit dispatches on the filter type to a factory
 * method. Each factory keys its control by the given key or the filter's field alias and binds it
 * to the plugin's view. The base-data style controls also register the plugin as their
 * before-F7-select listener and set showUsed from the filter's enable flag. Filter types without a
 * case fall back to a plain FieldEdit under the same key.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.field.AddressEdit;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.UserEdit;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.ReportPreViewPlugin;

/**
 * Only static factory methods; each call builds a new control and keeps no state.
 */
@ExcludeFromJacocoGeneratedReport
public class FieldUtils {

    /**
     * Returns the control for one filter. The plain FieldEdit is built up front but is returned
     * only from the default branch, for example for NUMBER and BOOLEAN filters, which have no case
     * here.
     */
    public static FieldEdit getEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        FieldEdit fieldEdit;
        // 默认普通的field
        fieldEdit = getFieldEdit(filterBo.getFieldAlias(), plugin);
        String filterType = filterBo.getFilterType();
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
        switch (filterTypeByValue){
            // 基础资料
            case BASE_DATA:
                // The same getBaseDataMul flag that picks the multi-select property in
                // FieldPropUtils also picks the multi-select control here, so the property and
                // control types agree.
                if (filterBo.getBaseDataMul()){
                    return getMulBaseDataEdit(filterBo, plugin);
                }
                return getBasedataEdit(filterBo, plugin);
            // 文本
            case STRING:
                return getTextEdit(filterBo.getFieldAlias(), plugin);
            // 日期
            case DATE:
                // Date type "0" must match FieldPropUtils, which registers a VestDate-typed
                // property under the same alias for this case.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")){
                    // 日期类型为0时, 使用自定义的VestDate控件
                    VestDate vestDate = new VestDate();
                    vestDate.setKey(filterBo.getFieldAlias());
                    vestDate.setView(plugin.getView());
                    return vestDate;
                }
                return getDateEdit(filterBo.getFieldAlias(), plugin);
            // 单选和多选
            case ENUM:
                // As in FieldPropUtils, ENUM filters use getBaseDataMul to choose between the
                // multi-select and single-select combo.
                if (filterBo.getBaseDataMul()){
                    // 多选下拉
                    return getMulComboEdit(filterBo.getFieldAlias(), plugin);
                }
                    // 单选下拉
                    return getComboEdit(filterBo.getFieldAlias(), plugin);
            // 行政区域
            case ADMIN_DIVISION:
                return getAdminDivisionEdit(filterBo.getFieldAlias(), plugin);
            // 组织和历史模型基础资料
            case HIS_BASE_DATA:
            // ADMIN_ORG and HIS_BASE_DATA filters get history-model base-data controls, bound by
            // key to the base-data properties FieldPropUtils registers for them.
            case ADMIN_ORG:
                boolean baseDataMul = filterBo.getBaseDataMul();
                if (baseDataMul){
                    return getMulHisModelBaseDataEdit(filterBo, plugin);
                }
                    return getHisModelBaseDataEdit(filterBo, plugin);
            case BASE_DATA_ENUM:
                // The key must match the SelectF7-typed property FieldPropUtils registers under
                // the field alias.
                SelectF7 selectF7 = new SelectF7();
                selectF7.setKey(filterBo.getFieldAlias());
                selectF7.setView(plugin.getView());
                return selectF7;
            default:
                // 其余类型使用默认的field
                return fieldEdit;

        }
    }
    /**
     * @Desc 创建OrgEdit
     * @Param [filterBo, plugin]
     * @return kd.bos.form.field.OrgEdit
     */
    public static OrgEdit getOrgEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // showUsed is the inverse of the filter's enable flag: enable true gives showUsed false,
        // and enable false gives showUsed true.
        OrgEdit orgEdit = new OrgEdit();
        orgEdit.setKey(filterBo.getFieldAlias());
        orgEdit.setView(plugin.getView());
        orgEdit.setShowUsed(!filterBo.getEnable());
        return orgEdit;
    }

    /**
     * @Desc 创建UserEdit
     * @Param [filterBo, plugin]
     * @return kd.bos.form.field.UserEdit
     */
    public static UserEdit getUserEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Sets key, view and showUsed the same way as getOrgEdit.
        UserEdit userEdit = new UserEdit();
        userEdit.setKey(filterBo.getFieldAlias());
        userEdit.setView(plugin.getView());
        userEdit.setShowUsed(!filterBo.getEnable());
        return userEdit;
    }

    /**
     * @Desc 创建AdminDivisionEdit
     * @Param [key, plugin]
     * @return kd.bos.form.field.AdminDivisionEdit
     */
    public static AdminDivisionEdit getAdminDivisionEdit(String key, ReportPreViewPlugin plugin) {
        // Uses the same key as the AdminDivisionProp from FieldPropUtils.getAdminDivisionProp.
        AdminDivisionEdit adminDivisionEdit = new AdminDivisionEdit();
        adminDivisionEdit.setKey(key);
        adminDivisionEdit.setView(plugin.getView());
        return adminDivisionEdit;
    }

    // 单选下拉
    public static ComboEdit getComboEdit(String key, ReportPreViewPlugin plugin) {
        // 获取到的字段名是key,因此动态属性的apKey(ComboProp.setname属性)和对应的key(ComboEdit.setKey属性)要保持一致
        ComboEdit comboEdit = new ComboEdit();
        comboEdit.setKey(key);
        comboEdit.setView(plugin.getView());
        return comboEdit;
    }

    public static MulComboEdit getMulComboEdit(String key, ReportPreViewPlugin plugin) {
        // 获取到的字段名是key,因此动态属性的apKey(MulComboProp.setname属性)和对应的key(MulComboEdit.setKey属性)要保持一致
        MulComboEdit mulComboEdit = new MulComboEdit();
        mulComboEdit.setKey(key);
        mulComboEdit.setView(plugin.getView());
        return mulComboEdit;
    }
    /**
     * @Desc 创建FieldEdit
     * @Param [key, plugin]
     * @return kd.bos.form.field.FieldEdit
     */
    public static FieldEdit getFieldEdit(String key, ReportPreViewPlugin plugin) {
        // The fallback control; getEdit returns it for filter types that have no dedicated
        // control.
        FieldEdit fieldEdit = new FieldEdit();
        // 获取到的字段名是key,而不是name, 因此动态属性的name属性和对应的key要保持一致
        fieldEdit.setKey(key);
        fieldEdit.setView(plugin.getView());
        return fieldEdit;
    }

    /**
     * @Desc 创建DateEdit
     * @Param [key, plugin]
     * @return kd.bos.form.field.DateEdit
     */
    public static DateEdit getDateEdit(String key, ReportPreViewPlugin plugin) {
        DateEdit dateEdit = new DateEdit();
        dateEdit.setKey(key);
        dateEdit.setView(plugin.getView());
        return dateEdit;
    }

    /**
     * @Desc 创建DecimalEdit
     * @Param [key, plugin]
     * @return kd.bos.form.field.DecimalEdit
     */
    public static DecimalEdit getDecimalEdit(String key, ReportPreViewPlugin plugin) {
        // Keyed and bound to the view like the other simple edits.
        DecimalEdit decimalEdit = new DecimalEdit();
        decimalEdit.setKey(key);
        decimalEdit.setView(plugin.getView());
        return decimalEdit;
    }

    /**
     * @Desc 创建MulBasedataEdit
     * @Param [filterBo, plugin]
     * @return kd.bos.form.field.MulBasedataEdit
     */
    public static MulBasedataEdit getMulBaseDataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // The key must equal the collection property name that FieldPropUtils registers, which is
        // the field alias.
        MulBasedataEdit mulBasedataEdit = new MulBasedataEdit();
        mulBasedataEdit.setKey(filterBo.getFieldAlias());
        mulBasedataEdit.setView(plugin.getView());
        // The plugin receives the before-F7-select event of this control.
        mulBasedataEdit.addBeforeF7SelectListener(plugin);
        mulBasedataEdit.setShowUsed(!filterBo.getEnable());
        return mulBasedataEdit;
    }

    /**
     * @Desc 创建TextEdit
     * @Param [key, plugin]
     * @return kd.bos.form.field.TextEdit
     */
    public static TextEdit getTextEdit(String key, ReportPreViewPlugin plugin) {
        TextEdit textEdit = new TextEdit();
        textEdit.setKey(key);
        textEdit.setView(plugin.getView());
        return textEdit;
    }

    /**
     * @Desc 创建BasedataEdit
     * @Param [filterBo, plugin]
     * @return kd.bos.form.field.BasedataEdit
     */
    public static BasedataEdit getBasedataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setKey(filterBo.getFieldAlias());
        // Both key and field key are the field alias, the name under which FieldPropUtils
        // registers the BasedataProp.
        basedataEdit.setFieldKey(filterBo.getFieldAlias());
        // Single selection, matching the single-select BasedataProp registered for filters without
        // the multi flag.
        basedataEdit.setF7MultipleSelect(false);
        basedataEdit.setDisplayProp("name");
        basedataEdit.setView(plugin.getView());
        basedataEdit.addBeforeF7SelectListener(plugin);
        basedataEdit.setShowUsed(!filterBo.getEnable());
        return basedataEdit;
    }

    public static AddressEdit getAddressEdit(String key, ReportPreViewPlugin plugin) {
        // Built like getBasedataEdit, but without the F7 listener or the showUsed setting.
        AddressEdit basedataEdit = new AddressEdit();
        basedataEdit.setKey(key);
        basedataEdit.setFieldKey(key);
        basedataEdit.setF7MultipleSelect(false);
        basedataEdit.setDisplayProp("name");
        basedataEdit.setView(plugin.getView());
        return basedataEdit;
    }


    /**
     * @Desc 创建MulHisModelBasedataEdit
     * @Param [filterBo, plugin]
     * @return kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit
     */
    public static MulHisModelBasedataEdit getMulHisModelBaseDataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        MulHisModelBasedataEdit mulHisModelBasedataEdit = new MulHisModelBasedataEdit();
        mulHisModelBasedataEdit.setKey(filterBo.getFieldAlias());
        mulHisModelBasedataEdit.setFieldKey(filterBo.getFieldAlias());
        // Multi-selection is turned on here, while getHisModelBaseDataEdit turns it off. The
        // choice between the two follows getBaseDataMul in getEdit.
        mulHisModelBasedataEdit.setF7MultipleSelect(true);
        mulHisModelBasedataEdit.setDisplayProp("name");
        mulHisModelBasedataEdit.setView(plugin.getView());
        mulHisModelBasedataEdit.addBeforeF7SelectListener(plugin);
        mulHisModelBasedataEdit.setShowUsed(!filterBo.getEnable());
        return mulHisModelBasedataEdit;
    }

    public static HisModelBasedataEdit getHisModelBaseDataEdit(FilterBo filterBo, ReportPreViewPlugin plugin) {
        // Single-select counterpart of getMulHisModelBaseDataEdit, with the same key, display
        // property, listener and showUsed rule.
        HisModelBasedataEdit hisModelBasedataEdit = new HisModelBasedataEdit();
        hisModelBasedataEdit.setKey(filterBo.getFieldAlias());
        hisModelBasedataEdit.setFieldKey(filterBo.getFieldAlias());
        hisModelBasedataEdit.setF7MultipleSelect(false);
        hisModelBasedataEdit.setDisplayProp("name");
        hisModelBasedataEdit.setView(plugin.getView());
        hisModelBasedataEdit.addBeforeF7SelectListener(plugin);
        hisModelBasedataEdit.setShowUsed(!filterBo.getEnable());
        return hisModelBasedataEdit;
    }

}

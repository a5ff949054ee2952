/*
 * Builds the runtime field editor control for one report filter, based on the filter's type and
 * options. getEdit is the dispatcher: it reads the filter type from a FilterBo and hands off to
 * one builder per control kind. Each builder creates a new control, keys it by the filter's field
 * alias and binds it to the plugin's view. The base-data, org and user builders also set show-used
 * to the inverse of the filter's enable flag. The base-data builders also register the plugin as
 * the listener for events before the F7 selection opens.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.ext.hr.metadata.edit.HisModelBasedataEdit;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.ext.hr.report.control.VestDate;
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
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.filter.FilterSettingEdit;

/**
 * 过滤设置
 *
 * @description 过滤模块工具类
 */
@ExcludeFromJacocoGeneratedReport
public class FieldEditUtils {


    /**
     * Returns one control per call and does not cache it, so calling this twice for the same
     * filter yields two separate controls bound to the same view and key. ADMIN_ORG filters get a
     * history-model base-data control here, not the OrgEdit built by getOrgEdit.
     */
    public static FieldEdit getEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        // Built before the type is looked up and returned only by the default branch, for filter
        // types with no case of their own.
        FieldEdit fieldEdit = getFieldEdit(filterBo.getFieldAlias(), plugin);
        FilterType valueBo = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        switch (valueBo) {
            case DATE:
                // A date type of exactly "0" selects the VestDate control; any other value,
                // including null, falls through to a plain DateEdit.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                    VestDate vestDate = new VestDate();
                    vestDate.setKey(filterBo.getFieldAlias());
                    vestDate.setView(plugin.getView());
                    return vestDate;
                }
                return getDateEdit(filterBo.getFieldAlias(), plugin);
            case ENUM:
                // The base-data multi-select flag is reused for enums, so an enum filter marked
                // multi-select gets a multi-value combo.
                if (filterBo.getBaseDataMul()) {
                    return getMulComboEdit(filterBo.getFieldAlias(), plugin);
                }
                return getComboEdit(filterBo.getFieldAlias(), plugin);
            case ADMIN_DIVISION:
                return getAdminDivisionEdit(filterBo.getFieldAlias(), plugin);
            case HIS_BASE_DATA:
            // HIS_BASE_DATA and ADMIN_ORG share this branch and are built identically, so an
            // admin-org filter is edited as history-model base data.
            case ADMIN_ORG:
                boolean hisBaseDataMul = filterBo.getBaseDataMul();
                if (hisBaseDataMul) {
                    return getMulHisModelBaseDataEdit(filterBo, plugin);
                }
                return getHisModelBaseDataEdit(filterBo, plugin);
            case BASE_DATA:
                boolean baseDataMul = filterBo.getBaseDataMul();
                if (baseDataMul) {
                    return getMulBaseDataEdit(filterBo, plugin);
                }
                return getBasedataEdit(filterBo, plugin);
            case STRING:
                return getTextEdit(filterBo.getFieldAlias(), plugin);
            case NUMBER:
                return getDecimalEdit(filterBo.getFieldAlias(), plugin);
            // Boolean filters get the same kind of plain FieldEdit as the default branch, with no
            // dedicated checkbox control.
            case BOOLEAN:
                return getFieldEdit(filterBo.getFieldAlias(), plugin);
            default:
                return fieldEdit;
        }
    }

    /**
     * Builds a control like getEdit's, but from org data. The show-used flag is the inverse of
     * enable: enable true gives showUsed false, and enable false gives showUsed true.
     */
    public static OrgEdit getOrgEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        OrgEdit orgEdit = new OrgEdit();
        orgEdit.setKey(filterBo.getFieldAlias());
        orgEdit.setView(plugin.getView());
        orgEdit.setShowUsed(!filterBo.getEnable());
        return orgEdit;
    }

    /**
     * Same construction as getOrgEdit, for a user field, with show-used set the same way from the
     * filter's enable flag.
     */
    public static UserEdit getUserEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        UserEdit userEdit = new UserEdit();
        userEdit.setKey(filterBo.getFieldAlias());
        userEdit.setView(plugin.getView());
        userEdit.setShowUsed(!filterBo.getEnable());
        return userEdit;
    }

    /**
     * 行政区划编辑框
     *
     * @param key    标识
     * @param plugin 过滤视图插件
     * @return AdminDivisionEdit
     */
    public static AdminDivisionEdit getAdminDivisionEdit(String key, FilterSettingEdit plugin) {
        // Only the key and view are set, and no F7 listener is attached.
        AdminDivisionEdit adminDivisionEdit = new AdminDivisionEdit();
        adminDivisionEdit.setKey(key);
        adminDivisionEdit.setView(plugin.getView());
        return adminDivisionEdit;
    }

    /**
     * 下拉框
     *
     * @param key    标识
     * @param plugin 视图插件
     * @return ComboEdit 下拉框
     */
    public static ComboEdit getComboEdit(String key, AbstractFormPlugin plugin) {
        // Accepts any AbstractFormPlugin rather than only FilterSettingEdit, so form plugins other
        // than the filter setting can use it.
        ComboEdit comboEdit = new ComboEdit();
        comboEdit.setKey(key);
        comboEdit.setView(plugin.getView());
        //触发值变化插件
        comboEdit.setFireEvtUp(true);
        return comboEdit;
    }

    /**
     * 下拉框多选
     *
     * @param key    标识
     * @param plugin 过滤视图插件
     * @return MulComboEdit
     */
    public static MulComboEdit getMulComboEdit(String key, FilterSettingEdit plugin) {
        // Unlike getComboEdit, this does not set the fire-event-up flag.
        MulComboEdit mulComboEdit = new MulComboEdit();
        mulComboEdit.setKey(key);
        mulComboEdit.setView(plugin.getView());
        return mulComboEdit;
    }

    /**
     * 编辑框
     *
     * @param key    标识
     * @param plugin 过滤视图插件
     * @return FieldEdit
     */
    public static FieldEdit getFieldEdit(String key, FilterSettingEdit plugin) {
        // Plain editor used for STRING-like fallbacks: BOOLEAN and any filter type without its own
        // case in getEdit.
        FieldEdit fieldEdit = new FieldEdit();
        fieldEdit.setKey(key);
        fieldEdit.setView(plugin.getView());
        return fieldEdit;
    }


    /**
     * 日期控件
     *
     * @param key    标识
     * @param plugin 过滤视图插件
     * @return DateEdit
     */
    public static DateEdit getDateEdit(String key, FilterSettingEdit plugin) {
        // Used for date filters whose date type is not "0".
        DateEdit dateEdit = new DateEdit();
        dateEdit.setKey(key);
        dateEdit.setView(plugin.getView());
        return dateEdit;
    }


    /**
     * 基础资料多选
     *
     * @param filterBo FilterBo
     * @param plugin   FilterSettingEdit
     * @return MulBasedataEdit
     */
    public static MulBasedataEdit getMulBaseDataEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        // Compared with getBasedataEdit, this sets only key, view, listener and show-used, and
        // leaves field key, display property and the F7 multi-select flag unset.
        MulBasedataEdit mulBasedataEdit = new MulBasedataEdit();
        mulBasedataEdit.setKey(filterBo.getFieldAlias());
        mulBasedataEdit.setView(plugin.getView());
        // Registers the plugin so it receives the before-F7-select event and can adjust the
        // selection list before it opens.
        mulBasedataEdit.addBeforeF7SelectListener(plugin);
        mulBasedataEdit.setShowUsed(!filterBo.getEnable());
        return mulBasedataEdit;
    }

    /**
     * 基础资料单选
     *
     * @param filterBo FilterBo
     * @param plugin   FilterSettingEdit
     * @return BasedataEdit
     */
    public static BasedataEdit getBasedataEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setKey(filterBo.getFieldAlias());
        // The field key and the control key are both the field alias, so the control and its bound
        // field share one identifier.
        basedataEdit.setFieldKey(filterBo.getFieldAlias());
        basedataEdit.setF7MultipleSelect(false);
        // Shows the "name" property of the selected record in the field.
        basedataEdit.setDisplayProp("name");
        basedataEdit.setView(plugin.getView());
        basedataEdit.addBeforeF7SelectListener(plugin);
        basedataEdit.setShowUsed(!filterBo.getEnable());
        return basedataEdit;
    }

    /**
     * 多版本基础资料控件多选
     *
     * @param filterBo FilterBo
     * @param plugin   FilterSettingEdit
     * @return MulHisModelBasedataEdit
     */
    public static MulHisModelBasedataEdit getMulHisModelBaseDataEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        // Has the same setup as getHisModelBaseDataEdit except that F7 multi-select is true, so
        // the selection list allows several records.
        MulHisModelBasedataEdit mulHisModelBasedataEditEdit = new MulHisModelBasedataEdit();
        mulHisModelBasedataEditEdit.setKey(filterBo.getFieldAlias());
        mulHisModelBasedataEditEdit.setFieldKey(filterBo.getFieldAlias());
        mulHisModelBasedataEditEdit.setF7MultipleSelect(true);
        mulHisModelBasedataEditEdit.setDisplayProp("name");
        mulHisModelBasedataEditEdit.setView(plugin.getView());
        mulHisModelBasedataEditEdit.addBeforeF7SelectListener(plugin);
        mulHisModelBasedataEditEdit.setShowUsed(!filterBo.getEnable());
        return mulHisModelBasedataEditEdit;
    }

    /**
     * 多版本基础资料控件
     *
     * @param filterBo FilterBo
     * @param plugin   FilterSettingEdit
     * @return HisModelBasedataEdit
     */
    public static HisModelBasedataEdit getHisModelBaseDataEdit(FilterBo filterBo, FilterSettingEdit plugin) {
        // Single-select history-model control, used for HIS_BASE_DATA and ADMIN_ORG filters that
        // are not marked multi-select.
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

    /**
     * 文本框
     *
     * @param key    标识
     * @param plugin 过滤视图插件
     * @return TextEdit
     */
    public static TextEdit getTextEdit(String key, FilterSettingEdit plugin) {
        // Used for STRING filters. Only the key and view are set.
        TextEdit textEdit = new TextEdit();
        textEdit.setKey(key);
        textEdit.setView(plugin.getView());
        return textEdit;
    }


    /**
     * 数值框
     *
     * @param key    标识
     * @param plugin 视图插件
     * @return DecimalEdit
     */
    public static DecimalEdit getDecimalEdit(String key, AbstractFormPlugin plugin) {
        // Used for NUMBER filters. It takes AbstractFormPlugin, so getEdit's FilterSettingEdit
        // argument is passed in as that supertype.
        DecimalEdit decimalEdit = new DecimalEdit();
        decimalEdit.setKey(key);
        decimalEdit.setView(plugin.getView());
        return decimalEdit;
    }
}

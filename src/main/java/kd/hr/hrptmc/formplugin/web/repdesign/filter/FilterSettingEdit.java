/*
 * Drives a popup form that edits the settings of one report filter. The caller passes a JSON
 * FilterDataBo in the "controlType" custom parameter. loadCustomControlMetas expands its FilterBo
 * into two or three field definitions (scope, multi default, single default) and stores them as
 * the "filterBo" parameter; getEntityType, onGetControl, beforeBindData and registerListener each
 * re-read that list to add properties, controls, panels and F7 listeners, and skip that work when
 * it is absent. beforeBindData snapshots the incoming FilterBo in the page cache and copies it
 * into model fields, afterBindData fills the default-value fields, and propertyChanged keeps panel
 * visibility and dependent values in step. On the "donothing" operation the model is checked and
 * written back into the FilterBo, which is returned to the parent view as JSON; beforeClosed
 * compares the snapshot with the current state and asks before discarding changes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.filter;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.metadata.edit.MulHisModelBasedataEdit;
import kd.bos.ext.hr.report.control.VestDate;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterConstants;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterDataBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldApUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldEditUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldPropUtils;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SplitDateUtil;

import org.springframework.beans.BeanUtils;

/**
 * 筛选条件设置编辑页面插件
 */
public class FilterSettingEdit extends HRDataBaseEdit implements BeforeF7SelectListener, FilterConstants {

    /**
     * Page-cache key for the JSON of the FilterBo as first received, taken after ",," scopes were
     * blanked; beforeClosed serializes the current state the same way and compares it with this
     * value to detect unsaved edits.
     */
    private static final String CACHE_KEY_OLD = "cache_old";

    /**
     * Model and control key of the begin-date F7 field; its value is an hrptmc_anobjqueryfield row
     * whose id and fieldAlias are copied into the FilterBo when grouping by date is on.
     */
    private static final String BEGIN_DATE = "begindate";

    /**
     * Model and control key of the end-date F7 field, paired with BEGIN_DATE in every check, F7
     * filter and must-input toggle.
     */
    private static final String END_DATE = "enddate";


    /**
     * Key of the panel that propertyChanged and handleSingleDay show or hide when group-by-date
     * changes; showModel refers to the same panel through the literal "flexpanelapbegindate".
     */
    private static final String END_DATE_AP = "flexpanelapbegindate";

    private static final Log LOGGER = LogFactory.getLog(FilterSettingEdit.class);

    /**
     * Alias of the generated multi-select field that holds the selectable range; only non-date,
     * non-number filters get it, and its visibility is driven through the key this alias plus
     * "apap".
     */
    public static final String FILTER_DEF_VALUE_SCOPE = "filterdefvaluescope";

    /**
     * Alias of the generated multi-value default field; for number filters its operator and bounds
     * live in the related fields with the suffixes "_opt", "_beginnumber" and "_endnumber", and
     * for date filters it is the VestDate range control.
     */
    public static final String FILTER_MUL_DEF_VALUE = "filtermuldefvalue";

    /**
     * Alias of the generated single-value default field, used for single-select base data, single
     * enums and the single-date default.
     */
    public static final String FILTER_DEF_VALUE = "filterdefvalue";

    /**
     * Panel holding the quickscope field; it is shown only while the datescope value contains
     * "quickscope".
     */
    public static final String QUICK_SCOPE_AP = "flexpanelapquickscope";

    /**
     * customControl 初始化阶段动态表单会回调这个接口，用户可在该接口中动态增加表单上的控件
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs customControlMetasArgs) {
        super.loadCustomControlMetas(customControlMetasArgs);
        // 获取传入的参数
        FormShowParameter formShowParameter = (FormShowParameter) customControlMetasArgs.getSource();
        String controlType = (String) formShowParameter.getCustomParam("controlType");
        try {
            // When the payload has no data the form keeps its static layout and no "filterBo"
            // parameter is written, so every later hook that reads that parameter returns early.
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(controlType, FilterDataBo.class);
            FilterBo bo = cast.getData();
            if (bo == null){
                return;
            }
            List<FilterBo> list = getFilterBos(bo);
            // Serializing the expanded list lets getEntityType, onGetControl, beforeBindData and
            // registerListener rebuild the same fields later without calling getFilterBos again.
            formShowParameter.setCustomParam("filterBo", SerializationUtils.toJsonString(list));
            // Each FilterBo becomes one panel whose items replace the custom control with id alias
            // plus "ap"; for example alias "filterdefvalue" fills the control "filterdefvalueap".
            for (FilterBo filterBo : list) {
                FlexPanelAp headPanelAp = new FlexPanelAp();
                headPanelAp.setKey("headAp" + filterBo.getFieldAlias());
                Map<String, Object> map = new HashMap<>(16);
                FieldApUtils.handDateFilter(filterBo, map);
                map.put("type", "set");
                // A number-type multi default takes its controls from getNumberAp instead of a
                // single field; every other entry gets one field built by customTypeAp and styled
                // with a 30px value.
                if (FILTER_MUL_DEF_VALUE.equals(filterBo.getFieldAlias()) && "number".equals(filterBo.getFilterType())) {
                    List<ControlAp<?>> numberAp = FieldApUtils.getNumberAp(filterBo);
                    headPanelAp.getItems().addAll(numberAp);
                }
                else {
                    FieldAp fieldAp = FieldApUtils.customTypeAp(filterBo, null, map, null);
                    FieldApUtils.handlerStyle(fieldAp, "30px", null);
                    headPanelAp.getItems().add(fieldAp);
                }
                Map<String, Object> mapHead = new HashMap<>(16);
                mapHead.put("id", filterBo.getFieldAlias() + "ap");
                // Only the generated "items" list is handed to the framework, so the panel works
                // as a carrier and its "headAp" key is not passed on.
                mapHead.put("items", headPanelAp.createControl().get("items"));
                customControlMetasArgs.getItems().add(mapHead);
            }
        }
        catch (IOException ioException) {
            // A malformed "controlType" is only logged; the form then opens without the generated
            // fields.
            LOGGER.error(ioException);
        }
    }

    /**
     * Builds the generated field definitions by copying all bean properties of the caller's
     * FilterBo into fresh objects and overriding alias, label, must-input and multiplicity. A
     * "date" or "number" filter yields two entries (multi default, single default); any other type
     * yields three, with the scope entry first, which handleEnum relies on.
     */
    private List<FilterBo> getFilterBos(FilterBo bo) {
        List<FilterBo> list = new ArrayList<>();
        //日期、数值类型不需要可筛选范围
        if (!HRStringUtils.equals(bo.getFilterType(), "date") && !HRStringUtils.equals(bo.getFilterType(), "number")) {
            FilterBo bo1 = new FilterBo();
            BeanUtils.copyProperties(bo, bo1);
            // None of the generated fields is mandatory, whatever the source filter says, so an
            // empty scope or default never blocks saving.
            bo1.setMustInput(false);
            bo1.setFieldAlias(FILTER_DEF_VALUE_SCOPE);
            // Only the scope entry is marked selected-all and always multi-select, independent of
            // the filter's own multiplicity.
            bo1.setSelectedAll(true);
            bo1.setFilterAlias(new LocaleString(ResManager.loadKDString("可筛选范围", "FilterSettingEdit_7", "hrmp-hrptmc-formplugin")));
            bo1.setBaseDataMul(true);
            list.add(bo1);
        }
        FilterBo filterBo1 = new FilterBo();
        BeanUtils.copyProperties(bo, filterBo1);
        filterBo1.setMustInput(false);
        filterBo1.setFieldAlias(FILTER_MUL_DEF_VALUE);
        filterBo1.setFilterAlias(new LocaleString(ResManager.loadKDString("默认筛选值", "FilterSettingEdit_8", "hrmp-hrptmc-formplugin")));
        filterBo1.setBaseDataMul(true);
        // DateType "0" on the multi entry and "1" on the single entry mirror the datetype values
        // that setVisible and propertyChanged use to decide which of the two default panels is
        // visible.
        filterBo1.setDateType("0");
        list.add(filterBo1);

        FilterBo filterBo2 = new FilterBo();
        BeanUtils.copyProperties(bo, filterBo2);
        filterBo2.setMustInput(false);
        filterBo2.setFieldAlias(FILTER_DEF_VALUE);
        filterBo2.setFilterAlias(new LocaleString(ResManager.loadKDString("默认筛选值", "FilterSettingEdit_8", "hrmp-hrptmc-formplugin")));
        // The single entry shares the label of the multi entry; only one of the two panels is
        // visible at a time, so the user sees one "default value" field.
        filterBo2.setBaseDataMul(false);
        filterBo2.setDateType("1");
        list.add(filterBo2);
        return list;
    }

    /**
     * 获取当前form的实体类型（元数据），自定义插件对原有元数据的增改操作，将作用在当前form加载的实体上
     */
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {
        // 克隆原实体类型后再做增改
        MainEntityType oldMainType = eventArgs.getOriginalEntityType();
        MainEntityType newMainType;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        }
        catch (CloneNotSupportedException exp) {
            // A failed clone aborts loading with a KDException rather than continuing with the
            // original type.
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()));
        }
        // 获取传入的参数
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("filterBo");
        // Without the "filterBo" parameter the method returns before setNewEntityType, so the form
        // keeps its original entity type and the generated aliases have no properties.
        if (data == null){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            // Each call adds the property for one generated field to the clone; the
            // getModel().getValue and setValue calls on FILTER_DEF_VALUE_SCOPE,
            // FILTER_MUL_DEF_VALUE and FILTER_DEF_VALUE elsewhere depend on these properties.
            FieldPropUtils.getProp(filterBo, newMainType);
        }
        // 替换当前实体类型
        eventArgs.setNewEntityType(newMainType);
    }

    /**
     * 获取表单自定义控件时会触发此事件
     */
    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        // 获取输入参数中自定义控件的唯一标识
        String key = onGetControlArgs.getKey();
        // 获取表单中的输入参数
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("filterBo");
        if (data == null){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            // The alias is matched case-insensitively, the number sub-fields by exact equality;
            // for example key "filtermuldefvalue_opt" yields a combo edit and
            // "filtermuldefvalue_beginnumber" a decimal edit. The loop does not stop at the first
            // match.
            if (HRStringUtils.equalsIgnoreCase(key, filterBo.getFieldAlias())) {
                //根据唯一标识创建字段控件并返回
                FieldEdit edit = FieldEditUtils.getEdit(filterBo, this);
                onGetControlArgs.setControl(edit);
            } else if (key.equals(filterBo.getFieldAlias() + "_" + "beginnumber") || key.equals(filterBo.getFieldAlias() + "_" + "endnumber")) {
                onGetControlArgs.setControl(FieldEditUtils.getDecimalEdit(key, this));
            } else if (key.equals(filterBo.getFieldAlias() + "_" + "opt")) {
                onGetControlArgs.setControl(FieldEditUtils.getComboEdit(key, this));
            }
        }

    }

    /**
     * 在数据绑定完成之后的事件
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Runs after beforeBindData in the binding cycle, so setVisible can override panel
        // visibility that showModel set for the same filter.
        String type = (String) this.getView().getFormShowParameter().getCustomParam("controlType");
        try {
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(type, FilterDataBo.class);
            FilterBo filterBo = cast.getData();
            setVisible(filterBo);
        }
        catch (IOException ioException) {
            // A parse failure is logged and the default fields stay empty.
            LOGGER.error(ioException);
        }
    }

    /**
     * Shows the panel for the multi or the single default according to getBaseDataMul, then loads
     * the stored defaults into the generated fields by filter type. The three updateView calls at
     * the end push every generated field to the client, whichever branch ran.
     */
    private void setVisible(FilterBo filterBo) {
        if (filterBo.getBaseDataMul()) {
            getView().setVisible(Boolean.TRUE, "filtermuldefvalueapap");
            getView().setVisible(Boolean.FALSE, "filterdefvalueapap");
        }
        else {
            getView().setVisible(Boolean.FALSE, "filtermuldefvalueapap");
            getView().setVisible(Boolean.TRUE, "filterdefvalueapap");
        }

        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                String bdDefaultValue = filterBo.getBdDefaultValue();
                String bdFilterRange = filterBo.getBdFilterRange();
                // The stored range is a comma-separated id string; for example "101,102" becomes
                // the array [101L, 102L] for the multi-select scope field, and an empty range
                // clears it.
                if (HRStringUtils.isEmpty(bdFilterRange)) {
                    this.getModel().setValue(FILTER_DEF_VALUE_SCOPE, null);
                }
                else {
                    String[] split = bdFilterRange.split(",");
                    List<Long> idList = Lists.newArrayListWithCapacity(split.length);
                    for (String id : split) {
                        idList.add(Long.parseLong(id));
                    }
                    this.getModel().setValue(FILTER_DEF_VALUE_SCOPE, idList.toArray());
                }

                if (HRStringUtils.isEmpty(bdDefaultValue)) {
                    this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                    this.getModel().setValue(FILTER_DEF_VALUE, null);
                }
                else {
                    String[] split = bdDefaultValue.split(",");
                    List<Long> idList = Lists.newArrayListWithCapacity(split.length);
                    for (String id : split) {
                        idList.add(Long.parseLong(id));
                    }
                    // In multi mode the parsed id list is written; in single mode the whole string
                    // is parsed as one id, so "101" sets FILTER_DEF_VALUE to 101L.
                    if (filterBo.getBaseDataMul()) {
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, idList.toArray());
                    }
                    else {
                        this.getModel().setValue(FILTER_DEF_VALUE, Long.parseLong(bdDefaultValue));
                    }
                }
                break;
            case DATE:
                // Date filters never show the scope panel. DateType "0" shows the multi panel and
                // writes no value here, while any other dateType parses getFilterStartDateStr into
                // the single date field.
                this.getView().setVisible(Boolean.FALSE, "filterdefvaluescopeapap");
                String filterStartDateStr = filterBo.getFilterStartDateStr();
                if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                    this.getView().setVisible(Boolean.FALSE, "filterdefvalueapap");
                    this.getView().setVisible(Boolean.TRUE, "filtermuldefvalueapap");
                }
                else {
                    this.getView().setVisible(Boolean.TRUE, "filterdefvalueapap");
                    this.getView().setVisible(Boolean.FALSE, "filtermuldefvalueapap");
                    try {
                        if (HRStringUtils.isNotEmpty(filterStartDateStr)) {
                            Date date = HRDateTimeUtils.parseDate(filterStartDateStr);
                            this.getModel().setValue(FILTER_DEF_VALUE, date);
                        }
                        else {
                            this.getModel().setValue(FILTER_DEF_VALUE, null);
                        }
                    }
                    catch (ParseException e) {
                        LOGGER.error(e);
                    }
                }
                break;
            case ENUM:
                // handleCombo both writes the stored text values and narrows the combo items to
                // the stored range.
                handleCombo(filterBo);
                break;
            case STRING:
                // A string filter has only the multi default, which holds the free text as stored.
                String textDefaultValue = filterBo.getTextDefaultValue();
                this.getModel().setValue(FILTER_MUL_DEF_VALUE, textDefaultValue);
                break;
            case NUMBER:
                String opt = filterBo.getOpt();
                // The operator lives in the "_opt" field and is pushed to the client before the
                // value fields, whose visibility depends on it.
                this.getModel().setValue(FILTER_MUL_DEF_VALUE + "_" + "opt", opt);
                this.getView().updateView(FILTER_MUL_DEF_VALUE + "_" + "opt");
                String defaultValue = filterBo.getTextDefaultValue();
                // With "between" the text default is split at the first comma into begin and end:
                // "10,20" sets 10 and 20, and ",20" sets only the end because the empty begin part
                // is skipped.
                if ("between".equals(opt)) {
                    this.getView().setVisible(Boolean.FALSE, FILTER_MUL_DEF_VALUE);
                    this.getView().setVisible(Boolean.TRUE, "filternumberdefvalueap");
                    if (HRStringUtils.isNotEmpty(defaultValue)) {
                        String[] number = defaultValue.split(",", 2);
                        if (HRStringUtils.isNotEmpty(number[0])) {
                            this.getModel().setValue(FILTER_MUL_DEF_VALUE + "_" + "beginnumber", new BigDecimal(number[0]));
                            this.getView().updateView(FILTER_MUL_DEF_VALUE + "_" + "beginnumber");
                        }
                        // The length check covers a stored value with no comma, such as "10",
                        // which splits into one element and sets only the begin number.
                        if (number.length > 1 && HRStringUtils.isNotEmpty(number[1])) {
                            this.getModel().setValue(FILTER_MUL_DEF_VALUE + "_" + "endnumber", new BigDecimal(number[1]));
                            this.getView().updateView(FILTER_MUL_DEF_VALUE + "_" + "endnumber");
                        }
                    }
                } else {
                    // Any other operator uses the single number field, and the whole text default
                    // is parsed as one BigDecimal.
                    this.getView().setVisible(Boolean.TRUE, FILTER_MUL_DEF_VALUE);
                    this.getView().setVisible(Boolean.FALSE, "filternumberdefvalueap");
                    if (HRStringUtils.isNotEmpty(defaultValue)) {
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, new BigDecimal(defaultValue));
                    }
                }
                break;
        }
        this.getView().updateView(FILTER_MUL_DEF_VALUE);
        this.getView().updateView(FILTER_DEF_VALUE_SCOPE);
        this.getView().updateView(FILTER_DEF_VALUE);
    }

    /**
     * Loads enum defaults and, when a range is stored, rebuilds the item lists of both default
     * combos from one of three sources: group-field enums, split-date items for paths containing
     * "!", or the combo items of the field's own property.
     */
    private void handleCombo(FilterBo filterBo) {
        String textDefaultValue = filterBo.getTextDefaultValue();
        String textFilterRange = filterBo.getTextFilterRange();
        // Values are written before the item lists are replaced, and the same text goes to both
        // the multi and the single default.
        this.getModel().setValue(FILTER_MUL_DEF_VALUE, textDefaultValue);
        this.getModel().setValue(FILTER_DEF_VALUE, textDefaultValue);
        this.getModel().setValue(FILTER_DEF_VALUE_SCOPE, textFilterRange);

        if (HRStringUtils.isNotEmpty(textFilterRange)) {
            String[] split = textFilterRange.split(",");
            String fieldPath = filterBo.getFieldPath();
            List<ComboItem> list = new ArrayList<>(10);
            if (filterBo.getGroupField()){
                // Group-field items are kept when the whole range string contains their number as
                // a substring; for example range "A1,B2" keeps items numbered "A1" and "B2".
                List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
                if (split.length > 0) {
                    for (int i = 0; i < groupFieldEnums.size(); i++) {
                        String number = (String) groupFieldEnums.get(i).get("number");
                        if (textFilterRange.contains(number)) {
                            list.add(new ComboItem(((LocaleString) groupFieldEnums.get(i).get("name")), (String) groupFieldEnums.get(i).get("number")));
                        }
                    }
                }
                else {
                    for (int i = 0; i < groupFieldEnums.size(); i++) {
                        list.add(new ComboItem(((LocaleString) groupFieldEnums.get(i).get("name")), (String) groupFieldEnums.get(i).get("number")));
                    }
                }
            }
            else if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                // A "!" in the field path marks a split-date field; its items come from
                // SplitDateUtil and are kept in that utility's order when their value equals one
                // of the range parts.
                List<ComboItem> comboItemList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
                for (ComboItem comboItem : comboItemList) {
                    for (String st : split) {
                        if (HRStringUtils.equals(st, comboItem.getValue())) {
                            list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                            break;
                        }
                    }
                }
            }
            else {
                // Otherwise the field's property is cast to ComboProp and each item whose value
                // equals one of the range parts is kept, in the property's own order rather than
                // the range order.
                IDataEntityProperty dataEntityProperty = FieldApUtils.getDataEntityProperty(filterBo);
                ComboProp comboProp = (ComboProp) dataEntityProperty;
                List<ValueMapItem> items = comboProp.getComboItems();
                for (int i = 0; i < items.size(); i++) {
                    for (String st : split) {
                        if (HRStringUtils.equals(st, items.get(i).getValue())) {
                            list.add(new ComboItem(items.get(i).getName(), items.get(i).getValue()));
                            break;
                        }
                    }
                }
            }
            // Both combos receive the same narrowed list; with an empty range this block is
            // skipped and their items stay as built.
            ComboEdit comboEdit1 = (ComboEdit) getControl(FILTER_MUL_DEF_VALUE);
            comboEdit1.setComboItems(list);
            ComboEdit comboEdit2 = (ComboEdit) getControl(FILTER_DEF_VALUE);
            comboEdit2.setComboItems(list);
        }
    }


    /**
     *  在将数据绑定到表单控件之前的事件
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        String type = (String) this.getView().getFormShowParameter().getCustomParam("controlType");

        try {
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(type, FilterDataBo.class);
            // The caller's FilterBo is normalised here so that the snapshot and the later
            // comparison in beforeClosed treat ",," the same way.
            FilterBo filterBo = cast.getData();
            //",,"视为空范围
            if (HRStringUtils.equals(filterBo.getDateScope(), ",,")){
                filterBo.setDateScope("");
            }
            if (HRStringUtils.equals(filterBo.getQuickScope(), ",,")){
                filterBo.setQuickScope("");
            }
            // The snapshot is taken after the ",," normalisation; beforeClosed blanks ",," before
            // its second comparison, so an untouched empty scope does not count as a change.
            this.getPageCache().put(CACHE_KEY_OLD, HRJSONUtils.toString(cast.getData()));
            // filterBo赋值
            if (HRStringUtils.equals(cast.getStatus(), "edit")) {
                this.getModel().setValue("filtertype", cast.getData().getFilterType());
                this.getModel().setValue("hisdate", cast.getData().getHisDate());
                this.getModel().setValue("hisscope", cast.getData().getHisData() ? "1" : "0");
                this.getModel().setValue("datetype", cast.getData().getDateType());
                this.getModel().setValue("enable", cast.getData().getEnable() ? "1" : "0");
                this.getModel().setValue("ismust", cast.getData().getMustInput() ? "1" : "0");
                this.getModel().setValue("datescope", cast.getData().getDateScope());
                this.getModel().setValue("quickscope", cast.getData().getQuickScope());
                String fieldPath = cast.getData().getFieldPath();
                if (HRStringUtils.isNotEmpty(fieldPath)){
                    // The part after "!" is compared with six SplitDateTypeEnum keys, and for
                    // those split fields datescope and "flexpanelap1" are disabled. A path without
                    // "!" is used whole, since indexOf returns -1 and substring then starts at 0.
                    String substring = fieldPath.substring(fieldPath.indexOf("!") + 1);
                    if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_QUARTER.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())
                            || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR.getKey())
                            || HRStringUtils.equals(substring, SplitDateTypeEnum.SN_YEAR_MONTH.getKey()) || HRStringUtils.equals(substring, SplitDateTypeEnum.FN_YEAR_MONTH.getKey())){
                        this.getView().setEnable(Boolean.FALSE, "datescope", "flexpanelap1");
                    }
                }
                this.getModel().setValue("basedataismul", cast.getData().getBaseDataMul() ? "1" : "0");
                this.getModel().setValue("suborg", cast.getData().getContainSub());
                this.getModel().setValue("orglevel", cast.getData().getOrgLevel() ? "1" : "0");
                this.getModel().setValue("groupdate", cast.getData().getGroupDate() ? "1" : "0");
                String beginDateId = cast.getData().getBeginDateId();
                String endDateId = cast.getData().getEndDateId();
                // Begin and end date rows are loaded only when both ids are present; with just one
                // id neither field is filled.
                if (HRStringUtils.isNotEmpty(beginDateId) && HRStringUtils.isNotEmpty(endDateId)) {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
                    DynamicObject beginDyn = helper.queryOne(Long.valueOf(beginDateId));
                    DynamicObject endDyn = helper.queryOne(Long.valueOf(endDateId));
                    this.getModel().setValue(BEGIN_DATE, beginDyn);
                    this.getModel().setValue(END_DATE, endDyn);
                }
            }
            // showModel runs in every status, not only "edit", to hide the panels that do not
            // apply to the filter type.
            showModel(cast);
        }
        catch (IOException ioException) {
            // A parse failure skips both the field copying and showModel, but the generated fields
            // below are still attached.
            LOGGER.error(ioException);
        }

        // 获取传入的参数
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("filterBo");
        if (data == null){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        for (FilterBo filterBo : filterBoList) {
            FlexPanelAp headPanelAp = new FlexPanelAp();
            headPanelAp.setKey("headAp" + filterBo.getFieldAlias());
            Map<String, Object> map = new HashMap<>(16);
            FieldApUtils.handDateFilter(filterBo, map);
            map.put("type", "set");
            // Unlike loadCustomControlMetas, this path has no number-type branch and no 30px
            // style; every entry is built with customTypeAp.
            FieldAp fieldAp = FieldApUtils.customTypeAp(filterBo, null, map, null);
            headPanelAp.getItems().add(fieldAp);
            Container myFldPanel = getView().getControl(filterBo.getFieldAlias() + "ap");
            myFldPanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
            getView().createControlIndex(myFldPanel.getItems());
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the "donothing" operation saves, and a failed operation result returns without
        // touching the form.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "donothing")) {
            if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }
            String type = (String) this.getView().getFormShowParameter().getCustomParam("controlType");
            // Setting isConfirm makes beforeClosed skip its unsaved-changes prompt for any later
            // close of this form.
            this.getView().getFormShowParameter().setCustomParam("isConfirm", true);
            try {
                FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(type, FilterDataBo.class);
                FilterBo filterBo = cast.getData();
                // The payload is stamped with the current millisecond time before it is
                // serialized.
                cast.setRadNum(System.currentTimeMillis());
                // Model strings are mapped back to booleans with "1" meaning true; any other
                // value, including null, gives false.
                filterBo.setBaseDataMul(HRStringUtils.equals((String) this.getModel().getValue("basedataismul"), "1"));
                filterBo.setEnable(HRStringUtils.equals((String) this.getModel().getValue("enable"), "1"));
                filterBo.setMustInput(HRStringUtils.equals((String) this.getModel().getValue("ismust"), "1"));
                filterBo.setHisData(HRStringUtils.equals((String) this.getModel().getValue("hisscope"), "1"));
                filterBo.setHisDate((String) this.getModel().getValue("hisdate"));
                filterBo.setFilterType((String) this.getModel().getValue("filtertype"));
                filterBo.setDateType((String) this.getModel().getValue("datetype"));
                filterBo.setContainSub((String) this.getModel().getValue("suborg"));
                filterBo.setQuickScope((String) this.getModel().getValue("quickscope"));
                if (HRStringUtils.equals((String) this.getModel().getValue("orglevel"), "1")) {
                    filterBo.setOrgLevel(true);
                }
                else {
                    filterBo.setOrgLevel(false);
                }
                String filterType = filterBo.getFilterType();
                String dateType = (String) this.getModel().getValue("datetype");
                // Grouping by date applies only to a "date" filter with datetype "1" and groupdate
                // "1"; it then requires both dates, with a separate message for both, only begin
                // or only end missing. Every other case turns grouping off.
                if (HRStringUtils.equals(dateType, "1") && HRStringUtils.equals((String) this.getModel().getValue("groupdate"), "1") && "date".equals(filterType)) {
                    filterBo.setGroupDate(true);
                    Object beginDate = getModel().getValue(BEGIN_DATE);
                    Object endDate = getModel().getValue(END_DATE);
                    if (beginDate == null && endDate == null) {
                        this.getView().showMessage(ResManager.loadKDString("请填写开始日期与结束日期。", "FilterSettingEdit_2", "hrmp-hrptmc-formplugin"));
                        return;
                    }
                    if (beginDate == null) {
                        this.getView().showMessage(ResManager.loadKDString("请填写开始日期。", "FilterSettingEdit_3", "hrmp-hrptmc-formplugin"));
                        return;
                    }
                    if (endDate == null) {
                        this.getView().showMessage(ResManager.loadKDString("请填写结束日期。", "FilterSettingEdit_4", "hrmp-hrptmc-formplugin"));
                        return;
                    }
                    long beginId = ((DynamicObject) beginDate).getLong("id");
                    long endId = ((DynamicObject) endDate).getLong("id");
                    // One of the two chosen query fields must be the filter's own field, compared
                    // by id, and their aliases must differ; with field id "55", the pair 55 and 60
                    // passes, while 60 and 61 fails with a message naming the filter's label.
                    if (HRStringUtils.equals(filterBo.getFieldId(), String.valueOf(beginId)) || HRStringUtils.equals(filterBo.getFieldId(), String.valueOf(endId))) {
                        String beginDateStr = ((DynamicObject) beginDate).getString("fieldAlias");
                        String endDateStr = ((DynamicObject) endDate).getString("fieldAlias");
                        if (HRStringUtils.equals(beginDateStr, endDateStr)) {
                            this.getView().showMessage(ResManager.loadKDString("开始日期与结束日期重复，请调整后重试。", "FilterSettingEdit_6", "hrmp-hrptmc-formplugin"));
                            return;
                        }
                        filterBo.setBeginDate(beginDateStr);
                        Long beginDateId = ((DynamicObject) beginDate).getLong("id");
                        Long endDateId = ((DynamicObject) endDate).getLong("id");
                        filterBo.setBeginDateId(beginDateId + "");
                        filterBo.setEndDate(endDateStr);
                        filterBo.setEndDateId(endDateId + "");
                    }
                    else {
                        this.getView()
                                .showMessage(String.format(Locale.ROOT, ResManager.loadKDString("开始日期或结束日期须等于%s字段，请调整后重试。", "FilterSettingEdit_5", "hrmp-hrptmc-formplugin"), filterBo.getFilterAlias().getLocaleValue()));
                        return;
                    }
                }
                else {
                    filterBo.setGroupDate(false);
                }
                Object dateScope = getModel().getValue("datescope");
                // For datetype "1" the scope is optional and null becomes "". Otherwise a scope
                // must be chosen, and when it contains "quickscope" the quickscope field must hold
                // at least one value.
                if (HRStringUtils.equals(filterBo.getDateType(), "1")) {
                    filterBo.setDateScope(dateScope == null ? "" : (String) dateScope);
                } else {
                    if (dateScope == null) {
                        this.getView().showMessage(ResManager.loadKDString("请选择“范围”。", "FilterSettingEdit_1", "hrmp-hrptmc-formplugin"));
                        return;
                    } else {
                        String value = (String) dateScope;
                        String[] split = value.split(",");
                        // A value such as ",," splits into an empty array because trailing empty
                        // strings are dropped, so it counts as no selection.
                        if (split.length <= 0) {
                            this.getView().showMessage(ResManager.loadKDString("请选择“范围”。", "FilterSettingEdit_1", "hrmp-hrptmc-formplugin"));
                            return;
                        }
                        filterBo.setDateScope((String) dateScope);
                        //时间过滤选择快捷区间时，必须选择快捷区间
                        if (value.contains("quickscope")) {
                            String quickScope = (String) getModel().getValue("quickscope");
                            if (HRStringUtils.isEmpty(quickScope)) {
                                this.getView().showMessage(ResManager.loadKDString("请按要求选择“快捷区间”。", "FilterSettingEdit_12", "hrmp-hrptmc-formplugin"));
                                return;
                            }
                            String[] quickScopeSplit = quickScope.split(",");
                            // The same rule applies to the quick scope: ",," or "," give no parts
                            // and are rejected.
                            if (quickScopeSplit.length == 0) {
                                this.getView().showMessage(ResManager.loadKDString("请按要求选择“快捷区间”。", "FilterSettingEdit_12", "hrmp-hrptmc-formplugin"));
                                return;
                            }
                        }
                    }
                }

                // Defaults are copied from the generated fields only after every check passed,
                // then the whole FilterDataBo goes back to the parent as JSON.
                setDefValue(filterBo);
                this.getView().returnDataToParent(HRJSONUtils.toString(cast));
            }
            catch (IOException ioException) {
                LOGGER.error(ioException);
            }
            // The form closes even after a logged IOException, and in that case nothing is
            // returned to the parent.
            this.getView().close();
        }
    }

    /**
     * Rebuilds a FilterBo from part of the current model, serializes it and compares it with the
     * snapshot from beforeBindData. Unless isConfirm is set, a difference cancels the close and
     * opens an OK/Cancel confirm with callback id "close_page".
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        String oriReportManage = this.getPageCache().get(CACHE_KEY_OLD);
        String type = (String) this.getView().getFormShowParameter().getCustomParam("controlType");
        try {
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(type, FilterDataBo.class);
            FilterBo filterBo = cast.getData();
            filterBo.setBaseDataMul(HRStringUtils.equals((String) this.getModel().getValue("basedataismul"), "1"));
            filterBo.setEnable(HRStringUtils.equals((String) this.getModel().getValue("enable"), "1"));
            filterBo.setMustInput(HRStringUtils.equals((String) this.getModel().getValue("ismust"), "1"));
            filterBo.setGroupDate(HRStringUtils.equals((String) this.getModel().getValue("groupdate"), "1"));
            filterBo.setDateType((String) this.getModel().getValue("datetype"));
            filterBo.setQuickScope((String) this.getModel().getValue("quickscope"));
            filterBo.setHisDate((String) this.getModel().getValue("hisdate"));
            filterBo.setFilterType((String) this.getModel().getValue("filtertype"));
            // A scope that splits into no parts, such as "," or ",,", is stored as ",,", so it is
            // blanked below just as beforeBindData blanked it.
            Object dateScope = this.getModel().getValue("datescope");
            if (dateScope == null){
                filterBo.setDateScope(null);
            } else {
                String dateScopeStr = (String) dateScope;
                String[] split = dateScopeStr.split(",");
                if (split.length>0){
                    filterBo.setDateScope((String) dateScope);
                } else {
                    filterBo.setDateScope(",,");
                }
            }
            // Only the properties set above take part in the comparison; all others keep the
            // values from "controlType".
            String curReportManage = HRJSONUtils.toString(filterBo);
            // Stays "" unless a ",," date scope or quick scope was blanked, in which case it holds
            // the normalised serialization.
            String curReportManageExp = "";
            //",,"视为空范围
            if (HRStringUtils.equals(filterBo.getDateScope(), ",,")){
                filterBo.setDateScope("");
                curReportManageExp = HRJSONUtils.toString(filterBo);
            }
            if (HRStringUtils.equals(filterBo.getQuickScope(), ",,")){
                filterBo.setQuickScope("");
                curReportManageExp = HRJSONUtils.toString(filterBo);
            }

            Boolean isConfirm = (Boolean) this.getView().getFormShowParameter().getCustomParam("isConfirm");
            if (!(isConfirm != null && isConfirm)) {
                // The user is asked only when the snapshot matches neither the raw nor the
                // normalised serialization.
                if (!oriReportManage.equals(curReportManage)) {
                    if (!oriReportManage.equals(curReportManageExp)) {
                        this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "FilterSettingEdit_0", "hrmp-hrptmc-formplugin"), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("close_page", this));
                        // Cancelling keeps the form open until confirmCallBack closes it.
                        beforeClosedEvent.setCancel(true);
                    }
                }
            }
        }
        catch (IOException ioException) {
            LOGGER.error(ioException);
        }
    }

    /**
     * Copies the generated default fields back into the FilterBo by filter type: base-data ids are
     * joined with commas, date defaults come from the page cache or the single date, enums and
     * strings are copied as text, and numbers are written as plain strings.
     */
    private void setDefValue(FilterBo filterBo) {
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterBo.getFilterType());
        switch (filterTypeByValue) {
            case BASE_DATA:
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                DynamicObjectCollection scopeDyn = (DynamicObjectCollection) this.getModel().getValue(FILTER_DEF_VALUE_SCOPE);
                DynamicObject defValueDyn = (DynamicObject) this.getModel().getValue(FILTER_DEF_VALUE);
                DynamicObjectCollection mulDefValueDyn = (DynamicObjectCollection) this.getModel().getValue(FILTER_MUL_DEF_VALUE);
                // The multi-select collections hold link rows, so the base-data id is read from
                // "fbasedataid_id"; rows for ids 101 and 102 give "101,102", and an empty
                // collection gives "".
                List<String> scopeIds = scopeDyn.stream().map(scope -> scope.getString("fbasedataid_id")).collect(Collectors.toList());
                List<String> mulDefIds = mulDefValueDyn.stream().map(scope -> scope.getString("fbasedataid_id")).collect(Collectors.toList());
                if (filterBo.getBaseDataMul()) {
                    String join = String.join(",", mulDefIds);
                    filterBo.setBdDefaultValue(join);
                } else {
                    // In single mode the id comes from the selected object's "id"; no selection
                    // stores null.
                    if (!Objects.isNull(defValueDyn)) {
                        filterBo.setBdDefaultValue(defValueDyn.getString("id"));
                    } else {
                        filterBo.setBdDefaultValue(null);
                    }
                }
                String join = String.join(",", scopeIds);
                filterBo.setBdFilterRange(join);
                break;
            case DATE:
                if (HRStringUtils.equals("0", filterBo.getDateType())) {
                    // The range date value is read from the page cache under
                    // "filtermuldefvalue_vestdate" rather than from the model; with nothing cached
                    // the method returns and the FilterBo keeps its earlier date settings.
                    String vestDate = this.getPageCache().get(FILTER_MUL_DEF_VALUE + "_vestdate");
                    if (vestDate == null) {
                        return;
                    }
                    try {
                        Map<String, Object> cast = (Map<String, Object>) HRJSONUtils.cast(vestDate, Map.class);
                        String datePickerType = (String) cast.get("datePickerType");
                        // A datePickerType starting with "timescope" carries a two-element list of
                        // start and end strings; any other type carries one text. The unused pair
                        // of fields is cleared in each branch, so only one form is stored.
                        if (HRStringUtils.isNotEmpty(datePickerType) && datePickerType.startsWith("timescope")) {
                            List<String> datePickerContent = (List<String>) cast.get("datePickerContent");
                            filterBo.setFilterStartDateStr(datePickerContent.get(0));
                            filterBo.setFilterEndDateStr(datePickerContent.get(1));
                            filterBo.setDateFilterType(datePickerType);
                            filterBo.setDateFilterText(null);
                        }
                        else {
                            String datePickerContent = (String) cast.get("datePickerContent");
                            filterBo.setDateFilterType(datePickerType);
                            filterBo.setDateFilterText(datePickerContent);
                            filterBo.setFilterStartDateStr(null);
                            filterBo.setFilterEndDateStr(null);
                        }
                    }
                    catch (IOException e) {
                        LOGGER.error(e);
                    }
                }
                else {
                    // For the single-date layout the date is formatted with defaultDateString, the
                    // same string setVisible parses back with parseDate.
                    Date defValue = (Date) this.getModel().getValue(FILTER_DEF_VALUE);
                    if (!Objects.isNull(defValue)) {
                        filterBo.setFilterStartDateStr(HRDateTimeUtils.defaultDateString(defValue));
                    } else {
                        filterBo.setFilterStartDateStr(null);
                    }
                }
                break;
            case ENUM:
                String enumScope = (String) this.getModel().getValue(FILTER_DEF_VALUE_SCOPE);
                String enumDefValue = (String) this.getModel().getValue(FILTER_DEF_VALUE);
                String enumMulDefValue = (String) this.getModel().getValue(FILTER_MUL_DEF_VALUE);
                // The multi or single enum field is chosen by basedataismul, and the scope text is
                // stored unchanged.
                if (filterBo.getBaseDataMul()) {
                    filterBo.setTextDefaultValue(enumMulDefValue);
                } else {
                    filterBo.setTextDefaultValue(enumDefValue);
                }
                filterBo.setTextFilterRange(enumScope);
                break;
            case STRING:
                // 默认筛选值
                String textDefValue = (String) this.getModel().getValue(FILTER_MUL_DEF_VALUE);
                filterBo.setTextDefaultValue(textDefValue);
                break;
            case NUMBER:
                String opt = (String) this.getModel().getValue(FILTER_MUL_DEF_VALUE + "_" + "opt");
                filterBo.setOpt(opt);
                // "between" is saved as "begin,end" with either side possibly empty; begin 10 and
                // no end gives "10,". toPlainString avoids exponent notation, so setVisible can
                // parse each part back with new BigDecimal.
                if ("between".equals(opt)) {
                    BigDecimal defBeginValue = (BigDecimal) this.getModel().getValue(FILTER_MUL_DEF_VALUE + "_" + "beginnumber");
                    BigDecimal defEndValue = (BigDecimal) this.getModel().getValue(FILTER_MUL_DEF_VALUE + "_" + "endnumber");
                    String value = "";
                    if (null != defBeginValue) {
                        value = defBeginValue.toPlainString();
                    }
                    value = value + ",";
                    if (null != defEndValue) {
                        value += defEndValue.toPlainString();
                    }
                    filterBo.setTextDefaultValue(value);
                } else {
                    BigDecimal defValue = (BigDecimal) this.getModel().getValue(FILTER_MUL_DEF_VALUE);
                    // With no single number, the text default is cleared.
                    if (null != defValue) {
                        filterBo.setTextDefaultValue(defValue.toPlainString());
                    } else {
                        filterBo.setTextDefaultValue(null);
                    }
                }
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        MessageBoxResult result = evt.getResult();
        if ("close_page".equals(callBackId)) {
            // Only the Yes result closes; marking isConfirm first stops beforeClosed from
            // prompting again and cancelling this close.
            if (result == MessageBoxResult.Yes) {
                this.getView().getFormShowParameter().setCustomParam("isConfirm", true);
                this.getView().close();
            }
        }
    }

    /**
     * Sets which settings panels are visible or enabled for the filter type. Three panels are
     * hidden first in every case, and each branch then hides or shows the rest.
     */
    private void showModel(FilterDataBo filterDataBo) {
        String controlType = filterDataBo.getData().getFilterType();
        FilterType filterType = FilterType.getFilterTypeByValue(controlType);
        this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
        this.getView().setVisible(Boolean.FALSE, "flexpanelapbegindate", "groupdatepanel");
        this.getView().setVisible(Boolean.FALSE, new String[] {QUICK_SCOPE_AP});
        switch (filterType) {
            case BASE_DATA:
                this.getView().setVisible(Boolean.FALSE, "datepanel", "hisscopepanel", "flexpanelapdatescope", "flexpanelaphisdate", "enablepanel",
                        "orglevelpanel", "subpanel");
                break;
            case HIS_BASE_DATA:
                // For historical base data, the history-date panel follows the stored history
                // flag.
                this.getView().setVisible(Boolean.FALSE, "datepanel", "flexpanelapdatescope", "orglevelpanel", "subpanel");
                boolean hisData = filterDataBo.getData().getHisData();
                if (hisData) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelaphisdate"});
                }
                else {
                    this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelaphisdate"});
                }
                break;
            case ADMIN_ORG:
                this.getView().setVisible(Boolean.FALSE, "datepanel", "hisscopepanel", "flexpanelapdatescope", "flexpanelaphisdate", "enablepanel",
                        "orglevelpanel", "subpanel");

                // For admin-org filters "selectpanel" is disabled and "flexpanelap" shown.
                // Multi-select hides org level and enables must-input, while single-select shows
                // org level and disables must-input. Custom parameter "type" equal to "1" hides
                // the sub-org panel in both modes.
                this.getView().setEnable(Boolean.FALSE, "selectpanel");
                this.getView().setVisible(Boolean.TRUE, "flexpanelap");
                if (filterDataBo.getData().getBaseDataMul()) {
                    this.getView().setVisible(Boolean.FALSE, "orglevelpanel");
                    this.getView().setVisible(Boolean.TRUE, "subpanel");
                    this.getView().setEnable(Boolean.TRUE, "ismustpanelnew");
                } else {
                    this.getView().setVisible(Boolean.TRUE, "orglevelpanel");
                    this.getView().setVisible(Boolean.TRUE, "subpanel");
                    this.getView().setEnable(Boolean.FALSE, "ismustpanelnew");
                }
                String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
                if (HRStringUtils.equals(type, "1")) {
                    this.getView().setVisible(Boolean.FALSE, "subpanel");
                }
                break;
            case DATE:
                // An edited range date filter (status "edit", datetype "0") keeps the scope panel,
                // makes datescope mandatory and shows the quick scope when the stored scope
                // contains "quickscope"; every other date filter uses the single-date layout
                // below.
                if (HRStringUtils.equals(filterDataBo.getStatus(), "edit") && HRStringUtils.equals(filterDataBo.getData().getDateType(), "0")) {
                    this.getView().setVisible(Boolean.FALSE, "selectpanel", "hisscopepanel", "flexpanelaphisdate", "enablepanel",
                            "orglevelpanel", "subpanel");
                    // 隐藏分组日期
                    this.getView().setVisible(Boolean.FALSE, "groupdatepanel");
                    ComboEdit control1 = (ComboEdit) this.getControl("datescope");
                    control1.setMustInput(Boolean.TRUE);
                    //日期范围值为快捷区间时，需要加载快捷区间字段
                    String dateScope = filterDataBo.getData().getDateScope();
                    if (dateScope.contains("quickscope")) {
                        this.getView().setVisible(Boolean.TRUE, new String[] {QUICK_SCOPE_AP});
                    }

                    break;
                }
                // 填写开始日期 结束日期
                this.getView().setVisible(Boolean.FALSE, "selectpanel", "hisscopepanel", "flexpanelaphisdate", "enablepanel",
                        "flexpanelapdatescope", "orglevelpanel", "subpanel");
                ComboEdit control1 = (ComboEdit) this.getControl("datescope");
                control1.setMustInput(Boolean.FALSE);
                // Group-by-date is offered unless the field is a virtual-entity field without
                // history-date query; when grouping is already on, both date pickers are shown and
                // made mandatory, otherwise hidden and optional.
                if (filterDataBo.getData().getVirtualEntityField() && !filterDataBo.getData().getHisDateQuery()) {
                    this.getView().setVisible(Boolean.FALSE, "groupdatepanel");
                } else {
                    this.getView().setVisible(Boolean.TRUE, "groupdatepanel");
                    if (filterDataBo.getData().getGroupDate()) {
                        this.getView().setVisible(Boolean.TRUE, "flexpanelapbegindate");
                        BasedataEdit control = (BasedataEdit) getControl(BEGIN_DATE);
                        control.setMustInput(Boolean.TRUE);
                        BasedataEdit control2 = (BasedataEdit) getControl(END_DATE);
                        control2.setMustInput(Boolean.TRUE);
                    } else {
                        this.getView().setVisible(Boolean.FALSE, "flexpanelapbegindate");
                        BasedataEdit control = (BasedataEdit) getControl(BEGIN_DATE);
                        control.setMustInput(false);
                        BasedataEdit control2 = (BasedataEdit) getControl(END_DATE);
                        control2.setMustInput(false);
                    }
                }
                break;
            case ENUM:
                this.getView().setVisible(Boolean.FALSE, "hisscopepanel", "datepanel", "flexpanelapdatescope", "flexpanelaphisdate", "enablepanel",
                        "orglevelpanel", "subpanel");
                break;
            case STRING:
                // String and number filters hide the scope field as well as every settings panel
                // that only applies to base data or dates.
                this.getView().setVisible(Boolean.FALSE, "selectpanel", "hisscopepanel", "datepanel", "flexpanelapdatescope", "flexpanelaphisdate",
                        "enablepanel", "orglevelpanel", "subpanel", "filterdefvaluescopeapap");
                break;
            case NUMBER:
                this.getView().setVisible(Boolean.FALSE, "selectpanel", "hisscopepanel", "datepanel", "flexpanelapdatescope", "flexpanelaphisdate",
                        "enablepanel", "orglevelpanel", "subpanel", "filterdefvaluescopeapap");
                break;
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        // "flexpanelap" gets the click listener, and click hides it.
        Container button = this.getView().getControl("flexpanelap");
        button.addClickListener(this);
        BasedataEdit beginDate = this.getView().getControl(BEGIN_DATE);
        BasedataEdit endDate = this.getView().getControl(END_DATE);
        // Both date pickers are filtered in beforeF7Select to date query fields of the same
        // entity.
        beginDate.addBeforeF7SelectListener(this);
        endDate.addBeforeF7SelectListener(this);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("filterBo");
        if (data == null){
            return;
        }
        try {
            // Only generated fields whose control type is base data or historical base data get
            // the F7 listener; other types, and aliases with no control in the view, are skipped.
            List<FilterBo> cast = (List<FilterBo>) HRJSONUtils.cast(data, List.class, new Class[]{FilterBo.class});
            for (FilterBo filterBo : cast){
                if (HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.BASE_DATA.getValue()) ||
                        HRStringUtils.equalsIgnoreCase(filterBo.getControlType(), FieldControlType.HIS_BASE_DATA.getValue())){
                    BasedataEdit sceneEdit = this.getView().getControl(filterBo.getFieldAlias());
                    if (sceneEdit != null){
                        sceneEdit.addBeforeF7SelectListener(this);
                    }
                }
            }

        }
        catch (IOException ioException) {
            LOGGER.error(ioException);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Clicking the "flexpanelap" panel hides it; other clicks only reach the base class.
        if (HRStringUtils.equals("flexpanelap", source.getKey())) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
        }
    }

    /**
     * Routes each changed property to its own branch. value holds the current filter type and
     * narrows the basedataismul and scope branches.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        String value = (String) this.getModel().getValue("filtertype");
        // Switching datetype clears the single default and the scope. "0" shows the scope and
        // range panels, makes datescope mandatory and resets the range control with a "set"
        // payload that has no scope; "1" switches to the single-date layout in handleSingleDay.
        if (HRStringUtils.equals("datetype", key)) {
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            this.getModel().setValue(FILTER_DEF_VALUE, null);
            this.getModel().setValue("datescope", null);
            if (HRStringUtils.equals(newValue, "0")) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelapdatescope"});
                ComboEdit control1 = (ComboEdit) getControl("datescope");
                control1.setMustInput(true);
                this.getView().setVisible(Boolean.FALSE, new String[] {"groupdatepanel"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelapbegindate"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"filterdefvalueapap"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"filtermuldefvalueapap"});
                VestDate control = (VestDate) getControl(FILTER_MUL_DEF_VALUE);
                Map<String, Object> map = new HashMap<>(16);
                map.put("datascope", null);
                map.put("mustInput",false);
                map.put("color", "");
                map.put("title", "");
                map.put("type", "set");
                map.put("timestr", System.currentTimeMillis());
                control.setControlValue(map);
            } else if (HRStringUtils.equals(newValue, "1")) {
                handleSingleDay();
            }
        } else if (HRStringUtils.equals("hisscope", key)) {
            // Changing hisscope clears every chosen value, since selectBasedata switches the F7
            // between "bd" and "bdversion" data by this field; the history-date panel follows the
            // new value.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            this.getModel().setValue(FILTER_DEF_VALUE, null);
            this.getModel().setValue(FILTER_DEF_VALUE_SCOPE, null);
            if (HRStringUtils.equals(newValue, "0")) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelaphisdate"});
            }
            else if (HRStringUtils.equals(newValue, "1")) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelaphisdate"});
            }
        }
        else if (HRStringUtils.equals("basedataismul", key) && HRStringUtils.equals(FilterType.ADMIN_ORG.getValue(), value)) {
            // For admin-org filters multi-select hides the org-level panel and both modes show
            // sub-org. Because this branch is tested first, admin-org changes do not reach the
            // later basedataismul branch, so here their defaults are not cleared nor their default
            // panels swapped.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals(newValue, "1")) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"orglevelpanel"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"subpanel"});
            }
            else if (HRStringUtils.equals(newValue, "0")) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"orglevelpanel"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"subpanel"});
            }
        }
        else if (HRStringUtils.equals("groupdate", key)) {
            // Group-by-date on shows the date pickers and makes both mandatory; off hides them and
            // drops the requirement.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals(newValue, "1")) {
                this.getView().setVisible(Boolean.TRUE, new String[] {END_DATE_AP});
                BasedataEdit control = (BasedataEdit) getControl(BEGIN_DATE);
                control.setMustInput(true);
                BasedataEdit control2 = (BasedataEdit) getControl(END_DATE);
                control2.setMustInput(true);
            }
            else {
                this.getView().setVisible(Boolean.FALSE, new String[] {END_DATE_AP});
                BasedataEdit control = (BasedataEdit) getControl(BEGIN_DATE);
                control.setMustInput(false);
                BasedataEdit control2 = (BasedataEdit) getControl(END_DATE);
                control2.setMustInput(false);
            }
        } else if (HRStringUtils.equals("basedataismul", key)){
            // For other filter types, switching basedataismul swaps the multi and single default
            // panels and clears both defaults, since a value of one shape cannot be carried into
            // the other field.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if (HRStringUtils.equals(newValue, "1")) {
                this.getView().setVisible(Boolean.TRUE, new String[] {"filtermuldefvalueapap"});
                this.getView().setVisible(Boolean.FALSE, new String[] {"filterdefvalueapap"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {"filtermuldefvalueapap"});
                this.getView().setVisible(Boolean.TRUE, new String[] {"filterdefvalueapap"});
            }
            this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            this.getModel().setValue(FILTER_DEF_VALUE, null);
        }
        else if (HRStringUtils.equals("datescope", key)) {
            // A new date scope updates the quick-scope panel and the range control's allowed
            // scope.
            handleDateScope();
        } else if (HRStringUtils.equals(FILTER_DEF_VALUE_SCOPE, key)){
            //默认筛选值联动逻辑处理
            updateDefValue(evt, value);
        } else if (HRStringUtils.equals("suborg", key)) {
            // suborg and ismust guard each other: a change to "0" is rejected while the other
            // field is "0", with a tip and the old value restored. With ismust "0", choosing
            // suborg "0" puts back the previous suborg.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            String oldValue = (String) evt.getChangeSet()[0].getOldValue();
            String isMustValue = (String) this.getModel().getValue("ismust");
            //统计包含下级
            if (HRStringUtils.equals(isMustValue, "0") && HRStringUtils.equals(newValue, "0")) {
                this.getView().showTipNotification(ResManager.loadKDString("当仅必选规则为“必选”时，统计包含下级规则可设置为默认“包含”。", "FilterSettingEdit_10", "hrmp-hrptmc-formplugin"));
                this.getModel().setValue("suborg", oldValue);
            }
        } else if (HRStringUtils.equals("ismust", key)){
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            String oldValue = (String) evt.getChangeSet()[0].getOldValue();
            String subOrg = (String) this.getModel().getValue("suborg");
            if (HRStringUtils.equals(subOrg, "0") && HRStringUtils.equals(newValue, "0")) {
                this.getView().showTipNotification(ResManager.loadKDString("统计包含下级规则为默认“包含”时，仅可选择“必选”。", "FilterSettingEdit_11", "hrmp-hrptmc-formplugin"));
                this.getModel().setValue("ismust", oldValue);
            }
        } else if (HRStringUtils.equals("quickscope", key)){
            // A new quick scope only changes the range control's allowed scope.
            handleQuickScope();
        } else if (key.endsWith("_" + "opt")) { /* 数值类型 下拉变化事件*/
            // Any property ending in "_opt" is a number operator; "between" hides the single
            // number field and shows the begin and end panel, then the enclosing panel is
            // refreshed.
            String newValue = (String) evt.getChangeSet()[0].getNewValue();
            if ("between".equals(newValue)) {
                this.getView().setVisible(Boolean.FALSE, FILTER_MUL_DEF_VALUE);
                this.getView().setVisible(Boolean.TRUE, "filternumberdefvalueap");
                this.getView().updateView("filtermuldefvalueapap");
            }
            else {
                this.getView().setVisible(Boolean.TRUE, FILTER_MUL_DEF_VALUE);
                this.getView().setVisible(Boolean.FALSE, "filternumberdefvalueap");
                this.getView().updateView("filtermuldefvalueapap");
            }
        }
    }

    /**
     * Sends the range date control a new scope made by appending the quickscope text to the
     * datescope text with no separator added. A null quick scope, or both values splitting into no
     * parts (for example ",," and ",,"), sends a null scope.
     */
    private void handleQuickScope() {
        String quickScopeScope = (String) this.getModel().getValue("datescope");
        String quickScope = (String) this.getModel().getValue("quickscope");

        VestDate control = (VestDate) getControl(FILTER_MUL_DEF_VALUE);
        String[] split = quickScopeScope.split(",");
        Map<String, Object> map = new HashMap<>(16);
        if (quickScope == null) {
            map.put("datascope", null);
        } else {
            String[] quickScopes = quickScope.split(",");
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
            HashSet<String> quickScopeSet = new HashSet<>(Arrays.asList(quickScopes));
            if (hashSet.size() == 0 && quickScopeSet.size() == 0) {
                map.put("datascope", null);
            }
            else {
                map.put("datascope", quickScopeScope + quickScope);
            }
        }
        // The remaining entries are the same fixed "set" payload sent in propertyChanged and
        // handleDateScope, with the current time as timestr.
        map.put("mustInput",false);
        map.put("color", "");
        map.put("title", "");
        map.put("type", "set");
        map.put("timestr", System.currentTimeMillis());
        control.setControlValue(map);
    }

    /**
     * Reacts to a datescope change. An empty scope clears the range control; otherwise the
     * quick-scope panel follows whether the scope contains "quickscope", and quickscope is cleared
     * when it does not.
     */
    private void handleDateScope() {
        String quickScopeScope = (String) this.getModel().getValue("datescope");
        VestDate control = (VestDate) getControl(FILTER_MUL_DEF_VALUE);

        if (HRStringUtils.isEmpty(quickScopeScope)){
            Map<String, Object> map = new HashMap<>(16);
            map.put("datascope", null);
            map.put("mustInput",false);
            map.put("color", "");
            map.put("title", "");
            map.put("type", "set");
            map.put("timestr", System.currentTimeMillis());
            control.setControlValue(map);
        } else {
            if (quickScopeScope.contains("quickscope")){
                this.getView().setVisible(Boolean.TRUE, new String[] {QUICK_SCOPE_AP});
            }else {
                this.getView().setVisible(Boolean.FALSE, new String[] {QUICK_SCOPE_AP});
                this.getModel().setValue("quickscope", null);
            }
            String[] split = quickScopeScope.split(",");
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
            Map<String, Object> map = new HashMap<>(16);
            // A scope such as ",," splits into no parts and sends a null scope; any other scope is
            // sent as it stands.
            if (hashSet.size() == 0) {
                map.put("datascope", null);
            }
            else {
                map.put("datascope", quickScopeScope);
                String quickScope = (String) this.getModel().getValue("quickscope");
                // When a quick scope is set, its text is appended to the scope with no separator,
                // matching handleQuickScope.
                if (quickScope != null){
                    String[] quickScopes = quickScope.split(",");
                    HashSet<String> quickScopeSet = new HashSet<>(Arrays.asList(quickScopes));
                    if (quickScopeSet.size()>0){
                        map.put("datascope", quickScopeScope + quickScope);
                    }
                }
            }
            map.put("mustInput",false);
            map.put("color", "");
            map.put("title", "");
            map.put("type", "set");
            map.put("timestr", System.currentTimeMillis());
            control.setControlValue(map);
        }

    }

    /**
     * Switches to the single-date layout: the group-date panel follows the same virtual-field rule
     * as showModel, the date pickers are shown again when groupdate is "1", and the scope and
     * quick-scope panels are hidden with datescope no longer mandatory.
     */
    private void handleSingleDay() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String controlType = (String) formShowParameter.getCustomParam("controlType");
        try {
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(controlType, FilterDataBo.class);
            FilterBo bo = cast.getData();
            if (bo == null){
                return;
            }
            Object date = getView().getModel().getValue("groupdate");
            if (date != null) {
                if (HRStringUtils.equals("1", (String) date)) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {END_DATE_AP});
                }
            }
            if (bo.getVirtualEntityField() && !bo.getHisDateQuery()) {
                this.getView().setVisible(Boolean.FALSE, "groupdatepanel");
            } else {
                this.getView().setVisible(Boolean.TRUE, "groupdatepanel");
            }
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelapdatescope"});
            this.getView().setVisible(Boolean.FALSE, new String[] {QUICK_SCOPE_AP});
            ComboEdit control1 = (ComboEdit) getControl("datescope");
            control1.setMustInput(Boolean.FALSE);
            this.getView().setVisible(Boolean.TRUE, new String[] {"filterdefvalueapap"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"filtermuldefvalueapap"});
        }
        catch (Exception exception) {
            // Any exception, not only a JSON parse failure, is logged, and the layout keeps the
            // changes made before it.
            LOGGER.error(exception);
        }
    }

    /**
     * Keeps the defaults inside a newly chosen scope. A cleared scope clears both defaults;
     * otherwise the current default, multi or single by basedataismul, is cleared when any of its
     * values lies outside the scope. Enum values are comma strings compared as sets, base data is
     * compared by id.
     */
    private void updateDefValue(PropertyChangedArgs evt, String value) {
        Object newValue = evt.getChangeSet()[0].getNewValue();
        if (Objects.isNull(newValue)) {
            //默认清理默认值即可
            this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
            this.getModel().setValue(FILTER_DEF_VALUE, null);
        } else if (HRStringUtils.equals((String)this.getModel().getValue("basedataismul"), "1")) {
            Object defValue = this.getModel().getValue(FILTER_MUL_DEF_VALUE);
            if (!Objects.isNull(defValue)) {
                if (HRStringUtils.equals(FilterType.ENUM.getValue(), value)) {
                    //字符串，用逗号做切割
                    String str = (String) newValue ;
                    String[] split = str.split(",");
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                    String defStr = (String)defValue ;
                    String[] defStrSplit = defStr.split(",");
                    HashSet<String> defHashSet = new HashSet<>(Arrays.asList(defStrSplit));
                    // Scope "A,B" with default "A" keeps the default; scope "B" with default "A,B"
                    // clears both defaults.
                    if (!hashSet.containsAll(defHashSet)){
                        //默认清理默认值即可
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        this.getModel().setValue(FILTER_DEF_VALUE, null);
                    }

                } else {
                    //非枚举类型的基础数据
                    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) newValue;
                    DynamicObjectCollection defValues = (DynamicObjectCollection) defValue;
                    List<Object> ids = dynamicObjects.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    List<Object> defIds = defValues.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    // Both collections are link rows, so they are compared on "fbasedataid_id"; a
                    // default id missing from the scope ids clears both defaults.
                    if (!ids.containsAll(defIds)) {
                        //默认清理默认值即可
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        this.getModel().setValue(FILTER_DEF_VALUE, null);
                    }

                }
            }
        } else {
            //单选的基础资料类型
            Object defValue = this.getModel().getValue(FILTER_DEF_VALUE);
            if (!Objects.isNull(defValue)) {
                if (HRStringUtils.equals(FilterType.ENUM.getValue(), value)) {
                    //字符串，用逗号做切割
                    String str = (String) newValue;
                    String[] split = str.split(",");
                    HashSet<String> hashSet = new HashSet<>(Arrays.asList(split));
                    String defStr = (String)defValue ;
                    if (!hashSet.contains(defStr)){
                        //默认清理默认值即可
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        this.getModel().setValue(FILTER_DEF_VALUE, null);
                    }
                } else {
                    //非枚举类型的基础数据
                    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) newValue;
                    List<Object> ids = dynamicObjects.stream().map(data -> data.get("fbasedataid_id")).collect(Collectors.toList());
                    DynamicObject dyn = (DynamicObject) defValue;
                    // The single default is a base-data object, so its "id" is looked up among the
                    // scope's link ids.
                    if (!ids.contains(dyn.get("id"))) {
                        //默认清理默认值即可
                        this.getModel().setValue(FILTER_MUL_DEF_VALUE, null);
                        this.getModel().setValue(FILTER_DEF_VALUE, null);
                    }

                }
            }
        }
        // For enums the combo items are rebuilt from the new scope even when the defaults were
        // kept.
        if (HRStringUtils.equals(FilterType.ENUM.getValue(), value)){
            handleEnum(newValue);
        }
    }

    /**
     * Rebuilds the item lists of both default combos for the given scope string. The field is
     * taken from the first "filterBo" entry, which for enum filters is the scope entry copied from
     * the caller's FilterBo. Unlike handleCombo, a "!" path is tested before the group-field flag.
     */
    private void handleEnum(Object newValue) {
        String str = (String) newValue;
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("filterBo");
        if (data == null){
            return;
        }
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(data, FilterBo.class);
        FilterBo filterBo = filterBoList.get(0);
        String fieldPath = filterBo.getFieldPath();
        List<ComboItem> list = new ArrayList<>(10);
        if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
            addListBySplitDate(str, fieldPath, list);
        }else if (filterBo.getGroupField()){
            addListByGroup(str, filterBo, list);
        }
        else {
            addListByAnObj(str, filterBo, list);
        }
        ComboEdit comboEdit1 = (ComboEdit) getControl(FILTER_MUL_DEF_VALUE);
        comboEdit1.setComboItems(list);
        ComboEdit comboEdit2 = (ComboEdit) getControl(FILTER_DEF_VALUE);
        comboEdit2.setComboItems(list);
    }

    /**
     * Lists group-field enums, keeping those whose number occurs as a substring of the scope
     * string, or all of them when the scope is empty.
     */
    private void addListByGroup(String str, FilterBo filterBo, List<ComboItem> list) {
        List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
        if (HRStringUtils.isNotEmpty(str)) {
            String[] split = str.split(",");
            if (split.length > 0){
                for (int i = 0; i < groupFieldEnums.size(); i++) {
                    String number = (String) groupFieldEnums.get(i).get("number");
                    if (str.contains(number)) {
                        list.add(new ComboItem(((LocaleString) groupFieldEnums.get(i).get("name")), (String) groupFieldEnums.get(i).get("number")));
                    }
                }
            }
            else {
                for (int i = 0; i < groupFieldEnums.size(); i++) {
                    list.add(new ComboItem(((LocaleString) groupFieldEnums.get(i).get("name")), (String) groupFieldEnums.get(i).get("number")));
                }
            }
        }
        else {
            for (int i = 0; i < groupFieldEnums.size(); i++) {
                list.add(new ComboItem(((LocaleString) groupFieldEnums.get(i).get("name")), (String) groupFieldEnums.get(i).get("number")));
            }
        }
    }

    /**
     * Reads the AnObjDetailInfo that the parent view cached under "anObjDetailInfo" and asks
     * AnObjEnumFieldHandler for the field's enum items. With an empty scope every item is listed;
     * otherwise only items whose value equals one of the comma parts, in the handler's order.
     */
    private void addListByAnObj(String str, FilterBo filterBo, List<ComboItem> list) {
        String anObjDetailInfoStr = getView().getParentView().getPageCache().get("anObjDetailInfo");
        AnObjDetailInfo anObjDetailInfo = (AnObjDetailInfo) SerializationUtils.fromJsonString(anObjDetailInfoStr, AnObjDetailInfo.class);
        AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(Long.parseLong(anObjDetailInfo.getAnObj().getId()), new MainEntityTypeUtil());
        List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
        for (AnObjEnumFieldHandler.AnObjEnumItem enumItem : enumItems) {
            if (HRStringUtils.isNotEmpty(str)) {
                String[] split = str.split(",");
                for (String st : split) {
                    if (HRStringUtils.equals(st, enumItem.getValue())) {
                        list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
                        break;
                    }
                }
            }
            else {
                list.add(new ComboItem(enumItem.getName(), enumItem.getValue()));
            }
        }
    }

    /**
     * Lists the split-date items for the field path, all of them for an empty scope, otherwise
     * only those whose value equals one of the comma parts.
     */
    private void addListBySplitDate(String str, String fieldPath, List<ComboItem> list){
        List<ComboItem> allList = SplitDateUtil.getInstance().getComboItemsByFieldPath(fieldPath);
        for (ComboItem comboItem : allList) {
            if (HRStringUtils.isNotEmpty(str)) {
                String[] split = str.split(",");
                for (String st : split) {
                    if (HRStringUtils.equals(st, comboItem.getValue())) {
                        list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            }
            else {
                list.add(new ComboItem(comboItem.getCaption(), comboItem.getValue()));
            }
        }
    }

    /**
     * F7基础资料（人力基础数据、行政组织）下拉选择时的事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // 获取传入的参数
        String type = (String) this.getView().getFormShowParameter().getCustomParam("controlType");
        try {
            FilterDataBo cast = (FilterDataBo) HRJSONUtils.cast(type, FilterDataBo.class);
            String entityNumber = cast.getData().getEntityNumber();
            FilterBo filterBo = cast.getData();
            // The parent view must have cached "anObjDetailInfo"; the begin and end date branch
            // reads the AnObj id and virtual-entity flag from it.
            String cache = this.getView().getParentView().getPageCache().get("anObjDetailInfo");
            AnObjDetailInfo anObjDetailInfo = (AnObjDetailInfo) SerializationUtils.fromJsonString(cache, AnObjDetailInfo.class);
            // Begin and end pickers list only hrptmc_anobjqueryfield rows of this AnObj and entity
            // with value type datetime; for non-virtual entities the base-data, admin-org and
            // his-base-data complex types are excluded too.
            if (HRStringUtils.equals(fieldKey, BEGIN_DATE) || HRStringUtils.equals(fieldKey, END_DATE)) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
                QFilter qFilter = new QFilter("anobj", "=", Long.valueOf(anObjDetailInfo.getAnObj().getId()));
                qFilter.and(new QFilter("entitynumber", "=", entityNumber));
                if (!anObjDetailInfo.getVirtualEntity()) {
                    qFilter.and(new QFilter("complextype", "not in",
                            Stream.of("basedata", "adminorg", "hisbasedata").collect(Collectors.toList())));
                }
                qFilter.and(new QFilter("valuetype", "=", "datetime"));
                DynamicObjectCollection dataCol = helper.queryOriginalCollection("id, fieldpath, entitynumber", new QFilter[] {qFilter});
                if (!anObjDetailInfo.getVirtualEntity()) {
                    // Non-virtual entities also drop nested fields: a path starting with the
                    // entity number plus "." may have at most two dot parts, and any other path
                    // none. For entity "emp", "emp.hiredate" and "hiredate" stay, while
                    // "emp.dept.date" and "dept.date" go.
                    dataCol.removeIf(data -> {
                        String fieldPath = data.getString("fieldpath");
                        String fieldEntityNumber = data.getString("entitynumber");
                        if (fieldPath.startsWith(fieldEntityNumber + ".")){
                            return fieldPath.split("\\.").length > 2;
                        } else {
                            return fieldPath.contains(".");
                        }
                    });
                }
                List<Long> queryIds = dataCol.stream().map(data -> data.getLong("id")).collect(Collectors.toList());
                ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                // The remaining ids become the list filter, and "filterSetting" is passed to the
                // F7 list as "true".
                showParameter.getCustomParams().put("filterSetting", "true");
                qFilter = new QFilter("id", "in", queryIds);
                showParameter.getListFilterParameter().setFilter(qFilter);
            } else if (HRStringUtils.equals(fieldKey, FILTER_DEF_VALUE_SCOPE) || HRStringUtils.equals(fieldKey, FILTER_MUL_DEF_VALUE)) {
                selectBasedata(beforeF7SelectEvent, filterBo);
            }
            // For bos_org-based fields outside virtual entities, the org property's function and
            // view-scheme number are passed to the F7. An alias ending in "name" or "number" is
            // cut at its last dot first, so "org.name" looks up "org".
            if (HRStringUtils.equals(filterBo.getBaseDataNum(), "bos_org") && !filterBo.getVirtualEntityField()) {
                ListShowParameter fsp = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                if (HRStringUtils.isEmpty(filterBo.getBaseDataNum())) {
                    return;
                }
                MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(filterBo.getBaseDataNum());
                String str = filterBo.getFieldAlias();
                if(filterBo.getFieldAlias().endsWith("name") || filterBo.getFieldAlias().endsWith("number")) {
                    str = filterBo.getFieldAlias().substring(0,filterBo.getFieldAlias().lastIndexOf("."));
                }
                DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(str);
                if (prop instanceof OrgProp){
                    OrgProp orgProp = (OrgProp) prop;
                    String orgFunId = orgProp.getOrgFunc();
                    OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
                    String orgViewSchemeNumber = orgViewScheme == null ? null : orgViewScheme.getNumber();
                    fsp.setCustomParam("orgFuncId", orgFunId);
                    fsp.setCustomParam("orgViewSchemeNumber", orgViewSchemeNumber);
                }

            }
        } catch (IOException ioException) {
            LOGGER.error(ioException);
        }
        // Default pickers are limited to the ids chosen in the scope; an empty scope leaves the
        // list unfiltered.
        if (HRStringUtils.equals(fieldKey, FILTER_DEF_VALUE) || HRStringUtils.equals(fieldKey, FILTER_MUL_DEF_VALUE)) {
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) this.getModel().getValue(FILTER_DEF_VALUE_SCOPE);
            List<Object> ids = dynamicObjectCollection.stream().map(it -> it.get("fbasedataid_id")).collect(Collectors.toList());
            if (ids.size() > 0){
                QFilter filter = new QFilter("id", "in", ids);
                showParameter.getListFilterParameter().setFilter(filter);
            }
        }
    }

    /**
     * For historical base data the F7 selects "bd" when hisscope is "0", otherwise "bdversion"
     * with "effDate" for hisdate "0" and "effDateRange" for any other value. For admin org it
     * selects "bd", turns on F7 click-by-filter, stores the alias up to its last dot as
     * "custom_parent_f7_prop" and then caches the show parameter.
     */
    private void selectBasedata(BeforeF7SelectEvent beforeF7SelectEvent, FilterBo filterBo) {
        if (HRStringUtils.equals(filterBo.getFilterType(), "hisbasedata")) {
            MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
            String hisScope = (String) getModel().getValue("hisscope");
            if (HRStringUtils.equals(hisScope, "0")) {
                edit.setSelData("bd");
            }
            else {
                edit.setSelData("bdversion");
                String value = (String) getModel().getValue("hisdate");
                if (HRStringUtils.equals(value, "0")) {
                    edit.setEffDateFieldType("effDate");
                }
                else {
                    edit.setEffDateFieldType("effDateRange");
                }
            }
        }
        else if (HRStringUtils.equals(filterBo.getFilterType(), "adminorg")) {
            MulHisModelBasedataEdit edit = (MulHisModelBasedataEdit) beforeF7SelectEvent.getSource();
            edit.setSelData("bd");
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.setF7ClickByFilter(true);
            String fieldAlias = filterBo.getFieldAlias();
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", fieldAlias.substring(0, fieldAlias.lastIndexOf(".")));
            getView().cacheFormShowParameter();
        }
    }
}

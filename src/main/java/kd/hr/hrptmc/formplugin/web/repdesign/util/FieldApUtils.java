/*
 * Builds form-metadata controls for report filter inputs that are added at runtime, one set per
 * FilterBo: a FieldAp wrapper holding a concrete Field definition. customTypeAp is the main entry
 * point. It creates a base wrapper through getFieldAp, applies a margin, and picks the inner field
 * from the filter type and the multi-select flag; fixed-date filters instead return a VestDateAp
 * driven by an arguments map. Enum options come from one of these sources: the FilterBo itself, a
 * fixed quarter/month/day list chosen by the suffix after "!" in the field path, or the
 * group-field or analysis-object enum services, optionally narrowed by a comma-separated value
 * range. Number filters are assembled by getNumberAp as an operator combo, the main number input,
 * and a flex panel with begin and end inputs. getFilterAp fills preview date arguments through
 * handDateFilter and calls customTypeAp with a fixed background color; every method is static and
 * no state is shared between calls.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.metadata.field.HisModelBasedataField;
import kd.bos.ext.hr.metadata.field.MulHisModelBasedataField;
import kd.bos.ext.hr.report.field.VestDateAp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.MulComboField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.business.publish.ReportCenterPublishService;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.common.model.repdesign.queryscheme.enums.EnumOperatorEnum;

/**
 * 统计分析动态FieldAp创建工具类
 *
 */
public class FieldApUtils {

    /**
     * 依据过滤器类型，生成对应的ap
     *
     * @param filterBo
     * @param color
     * @param value
     * @param openFrom
     * @return
     */
    public static FieldAp customTypeAp(FilterBo filterBo, String color, Map<String, Object> value, String openFrom) {
        // The wrapper already carries id, key, current-language caption and the update event, and
        // a background color only if color is non-empty; it has no style yet, so the style set
        // next is the first one.
        FieldAp fieldAp = getFieldAp(filterBo, color);
        // Every control built here gets a 22px bottom and 30px right margin; getNumberAp and
        // getNumberAp2 later replace this style with getStyle's zero margins.
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("22px");
        margin.setRight("30px");
        style.setMargin(margin);
        fieldAp.setStyle(style);
        // The same multi-select flag decides between multi and single controls for base data, enum
        // and history base data filters alike.
        boolean baseDataMul = filterBo.getBaseDataMul();
        String filterType = filterBo.getFilterType();
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
        // A filter type not matched by any case below leaves the wrapper without an inner field,
        // and it is returned as is.
        switch (filterTypeByValue) {
            case BASE_DATA:
                if (baseDataMul) {
                    fieldAp.setField(customMuleBaseDataControlAp(filterBo));
                } else {
                    fieldAp.setField(customBaseDataControlAp(filterBo));
                }
                // Quick add is switched off on the wrapper for both the single and the
                // multi-select base data picker.
                fieldAp.setQuickAddNew(false);
                break;
            case BASE_DATA_ENUM:
                // This branch returns the control built by ReportCenterPublishService directly, so
                // the margin, id and background color set on fieldAp above are discarded for
                // enum-style base data filters.
                return ReportCenterPublishService.getFieldApBySelectF7Ap(filterBo);
            case STRING:
                fieldAp.setField(customTextControlAp(filterBo));
                break;
            case DATE:
                // Date type "0" is the fixed-date case, the same one handDateFilter fills
                // arguments for, and it gets the custom date picker; any other date type falls
                // through to the plain DateField further down.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")) {
                    VestDateAp vestDateAp = new VestDateAp();
                    // Id and key use the field alias like the other controls, while the name is
                    // the full multi-language alias rather than the current-language text.
                    vestDateAp.setId(filterBo.getFieldAlias());
                    vestDateAp.setKey(filterBo.getFieldAlias());
                    vestDateAp.setName(filterBo.getFilterAlias());
                    // 日期参数
                    Map<String, Object> map = new HashMap(16);
                    // With a quick scope present, the two values are joined by string
                    // concatenation; for example a date scope "x" and a quick scope "y" give
                    // datascope "xy".
                    if (HRStringUtils.isNotEmpty(filterBo.getQuickScope())) {
                        map.put("datascope", filterBo.getDateScope() + filterBo.getQuickScope());
                    } else {
                        map.put("datascope", filterBo.getDateScope());
                    }
                    map.put("mustInput", filterBo.getMustInput());
                    map.put("color", color);

                    // Picker values are copied only when the caller passes a non-empty map:
                    // getNumberAp passes null and adds nothing here, while getFilterAp always
                    // passes type "preview". Only datePickerType, datePickerContent and type are
                    // read from the map.
                    if (value != null && value.size() > 0) {
                        map.put("datePickerType", value.get("datePickerType"));
                        map.put("datePickerContent", value.get("datePickerContent"));
                        map.put("type", value.get("type"));
                        String type = (String) value.get("type");
                        // A type of "set" clears the title; any other type, including "preview",
                        // uses the current-language alias as title.
                        if (HRStringUtils.equals(type,"set") ){
                            map.put("title","");
                        }else{
                            map.put("title", getNameByAlias(filterBo));
                        }
                    }
                    // The time zone is added only when the filter carries time zone info with a
                    // non-empty zone; the user date format below is added in every case.
                    if (filterBo.getTimeZoneInfo() != null && HRStringUtils.isNotEmpty(filterBo.getTimeZoneInfo().getTimeZone())) {
                        map.put("userTimeZone", filterBo.getTimeZoneInfo().getTimeZone());
                    }
                    map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
                    vestDateAp.setFireUpdEvt(true);
                    vestDateAp.setArgsJson(map);
                    // Returning here skips fieldAp entirely, so the background color reaches the
                    // picker only through the "color" entry of the map.
                    return vestDateAp;
                }
                // Reached only for date types other than "0".
                fieldAp.setField(customDateControlAp(filterBo));
                break;
            case ENUM:
                // The multi-select flag also applies to enum filters, choosing a multi-select
                // combo over a single one.
                if (baseDataMul) {
                    fieldAp.setField(customMulComboControlAp(filterBo));
                } else {
                    fieldAp.setField(customComboControlAp(filterBo));
                }
                break;
            case ADMIN_DIVISION:
                fieldAp.setField(customAdminDivisionControlAp(filterBo));
                break;
            // History base data and admin-org filters share the history-model controls, and quick
            // add is disabled for them too.
            case HIS_BASE_DATA:
            case ADMIN_ORG:
                if (baseDataMul) {
                    fieldAp.setField(customMulHisBaseDataControlAp(filterBo));
                } else {
                    fieldAp.setField(customHisBaseDataControlAp(filterBo));
                }
                fieldAp.setQuickAddNew(false);
                break;
            case NUMBER:
                fieldAp.setField(customNumberControlAp(filterBo));
                break;
            case BOOLEAN:
                fieldAp.setField(customBooleanControlAp(filterBo));
                break;
        }
        return fieldAp;
    }


    /**
     * 日期（历史）基础资料ap
     *
     * @param filterBo
     * @return
     */
    public static Field customHisBaseDataControlAp(FilterBo filterBo) {
        // Points the picker at the entity number from getBaseDataNum and shows and searches by the
        // "name" property. Unlike the multi-select variant it enables detail view and allows null.
        HisModelBasedataField hisModelBasedataField = new HisModelBasedataField();
        hisModelBasedataField.setBaseEntityId(filterBo.getBaseDataNum());
        String nameByAlias = getNameByAlias(filterBo);
        hisModelBasedataField.setName(new LocaleString(nameByAlias));
        hisModelBasedataField.setId(filterBo.getFieldAlias());
        hisModelBasedataField.setKey(filterBo.getFieldAlias());
        hisModelBasedataField.setDisplayProp("name");
        hisModelBasedataField.setEditSearchProp("name");
        hisModelBasedataField.setMustInput(filterBo.getMustInput());
        hisModelBasedataField.setViewDetail(true);
        hisModelBasedataField.setEnableNull(true);
        return hisModelBasedataField;
    }

    /**
     * 日期（历史）多选基础资料ap
     *
     * @param filterBo
     * @return
     */
    public static Field customMulHisBaseDataControlAp(FilterBo filterBo) {
        // Multi-select counterpart of the history picker: null is not allowed, and detail view is
        // left at whatever the field's default is, because it is not set here.
        MulHisModelBasedataField mulHisModelBasedataField = new MulHisModelBasedataField();
        mulHisModelBasedataField.setBaseEntityId(filterBo.getBaseDataNum());
        String nameByAlias = getNameByAlias(filterBo);
        mulHisModelBasedataField.setName(new LocaleString(nameByAlias));
        mulHisModelBasedataField.setId(filterBo.getFieldAlias());
        mulHisModelBasedataField.setKey(filterBo.getFieldAlias());
        mulHisModelBasedataField.setDisplayProp("name");
        mulHisModelBasedataField.setEditSearchProp("name");
        mulHisModelBasedataField.setMustInput(filterBo.getMustInput());
        mulHisModelBasedataField.setEnableNull(false);
        return mulHisModelBasedataField;
    }

    /**
     * 基础资料ap
     *
     * @param filterBo
     * @return
     */
    public static Field customBaseDataControlAp(FilterBo filterBo) {
        // Plain base data picker with "name" as display and search property; detail view is turned
        // off only for the alias "userdispscm" and on for every other alias. Null is not allowed.
        BasedataField basedataField = new BasedataField();
        basedataField.setBaseEntityId(filterBo.getBaseDataNum());
        String nameByAlias = getNameByAlias(filterBo);
        basedataField.setName(new LocaleString(nameByAlias));
        basedataField.setId(filterBo.getFieldAlias());
        basedataField.setKey(filterBo.getFieldAlias());
        basedataField.setDisplayProp("name");
        basedataField.setEditSearchProp("name");
        basedataField.setMustInput(filterBo.getMustInput());
        if ("userdispscm".equals(filterBo.getFieldAlias())) {
            basedataField.setViewDetail(false);
        } else {
            basedataField.setViewDetail(true);
        }
        basedataField.setEnableNull(false);
        return basedataField;
    }

    /**
     * 数字ap
     *
     * @param filterBo
     * @return
     */
    public static Field customNumberControlAp(FilterBo filterBo) {
        // Uses getLocaleValue of the alias as caption, whereas getNameByAlias looks the text up by
        // the request language.
        return customNumberControlAp(filterBo.getFieldAlias(), filterBo.getFilterAlias().getLocaleValue(), filterBo.getMustInput());
    }

    /**
     * 数字ap
     *
     * @param fieldAlias
     * @param filterAlias
     * @param mustInput
     * @return
     */
    public static Field customNumberControlAp(String fieldAlias, String filterAlias, boolean mustInput) {
        // Decimal input with two fraction digits that shows zero, allows null and has no default
        // value. Only the key is set, not the id, unlike the base data builders; the same builder
        // is reused for the begin and end inputs of the number range.
        DecimalField decimalField = new DecimalField();
        decimalField.setKey(fieldAlias);
        decimalField.setName(new LocaleString(filterAlias));
        decimalField.setMustInput(mustInput);
        decimalField.setScale(2);
        decimalField.setZeroShow(true);
        decimalField.setEnableNull(true);
        decimalField.setDefValue(null);
        return decimalField;
    }

    /**
     * 是否ap
     *
     * @param filterBo
     * @return
     */
    public static Field customBooleanControlAp(FilterBo filterBo) {
        // The caption is the full alias LocaleString, and the display style comes straight from
        // the filter.
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setKey(filterBo.getFieldAlias());
        checkBoxField.setName(filterBo.getFilterAlias());
        checkBoxField.setMustInput(filterBo.getMustInput());
        checkBoxField.setShowStyle(filterBo.getShowStyle());
        return checkBoxField;
    }

    /**
     * Reads the alias text for the current request's language enum name; a null alias on the
     * filter makes this throw NullPointerException, and RequestContext must be available on the
     * calling thread.
     */
    private static String getNameByAlias(FilterBo filterBo) {
        LocaleString filterAlias = filterBo.getFilterAlias();
        String name = filterAlias.get(RequestContext.get().getLang().name());
        return name;
    }

    /**
     * 获取主实体上的字段
     *
     * @param filterBo
     * @return
     */
    public static IDataEntityProperty getDataEntityProperty(FilterBo filterBo) {
        // Resolves the metadata property a filter points to. For filter types other than base
        // data, history base data and admin-org that carry a base data number, the lookup entity
        // switches from the filter's entity to that base data entity.
        String entityNumber = filterBo.getEntityNumber();
        String baseDataNum = filterBo.getBaseDataNum();
        if (HRStringUtils.isNotEmpty(baseDataNum) && !HRStringUtils.equals(filterBo.getFilterType(), FilterType.BASE_DATA.getValue())
                && !HRStringUtils.equals(filterBo.getFilterType(),FilterType.HIS_BASE_DATA.getValue())
                && !HRStringUtils.equals(filterBo.getFilterType(),FilterType.ADMIN_ORG.getValue())) {
            entityNumber = baseDataNum;
        }
        String fieldPath = filterBo.getFieldPath();
        MainEntityType dataEntityType = null;
        // Virtual entity fields take their entity from the field path before the first "."; the
        // path must therefore contain a dot, or substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        if (filterBo.getVirtualEntityField()) {
            int indexOf = fieldPath.indexOf(".");
            dataEntityType = MetadataServiceHelper.getDataEntityType(fieldPath.substring(0, indexOf));
        } else {
            dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        }
        String fieldAlias = null;
        if (filterBo.getVirtualEntityField()) {
            // For a virtual field the remaining path after the first dot is used, for example
            // "ent.a.b" gives entity "ent" and alias "a.b".
            fieldAlias = fieldPath;
            int indexOf = fieldAlias.indexOf(".");
            fieldAlias = fieldAlias.substring(indexOf + 1);
        } else {
            // Non-virtual fields use the field number with every "entity." prefix removed; for
            // example "emp.dept.name" with entity "emp" becomes "dept.name".
            fieldAlias = filterBo.getFieldNumber();
            if (fieldAlias.contains(filterBo.getEntityNumber() + ".")) {
                fieldAlias = fieldAlias.replaceAll(filterBo.getEntityNumber() + ".", "");
            }
        }
        String field = null;
        // Base-data-like filters end in a display property such as name, so the last segment is
        // cut off; other types drop the first segment instead.
        if (HRStringUtils.equals(filterBo.getFilterType(), FilterType.BASE_DATA.getValue())
                || HRStringUtils.equals(filterBo.getFilterType(),FilterType.HIS_BASE_DATA.getValue())
                || HRStringUtils.equals(filterBo.getFilterType(),FilterType.ADMIN_ORG.getValue())) {
            // 因为有些字段是名称，获得name前的一个字段
            int lastIndexOf = fieldAlias.lastIndexOf(".");
            // For example "dept.name" becomes "dept"; an alias without any dot would make
            // lastIndexOf return -1 and substring throw.
            field = fieldAlias.substring(0, lastIndexOf);
        } else {
            // For example "emp.gender" becomes "gender"; without a dot indexOf returns -1,
            // substring(0) keeps the whole alias.
            field = fieldAlias.substring(fieldAlias.indexOf(".") + 1);
        }
        // A two-segment field is resolved through a reference: the first segment must be a
        // BasedataProp on the entity (the cast fails otherwise), its base entity is loaded, and
        // the second segment is found there. For example "dept.org" finds "org" on the entity
        // referenced by "dept"; segments after the second are ignored.
        if (field.contains(".")) {
            String[] split = field.split("\\.");
            IDataEntityProperty iDataEntityProperty = (IDataEntityProperty) dataEntityType.getProperties().get(split[0]);
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(((BasedataProp) iDataEntityProperty).getBaseEntityId());
            return mainEntityType.findProperty(split[1]);
        } else {
            // A single segment is looked up directly on the chosen entity type.
            return dataEntityType.findProperty(field);
        }
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static FieldAp getFieldAp(FilterBo filterBo, String color) {
        // Wrapper used by every filter builder: id and key are both the field alias, the caption
        // is the current-language alias text, and the update event is on. The background color is
        // applied only when non-empty; getFilterAp passes "#FAFAFA", the one-argument getNumberAp
        // passes null.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(filterBo.getFieldAlias());
        fieldAp.setKey(filterBo.getFieldAlias());
        fieldAp.setName(new LocaleString(getNameByAlias(filterBo)));
        fieldAp.setFireUpdEvt(true);
        if (HRStringUtils.isNotEmpty(color)) {
            fieldAp.setBackColor(color);
        }
        return fieldAp;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param fieldAlias
     * @param filterAlias
     * @return
     */
    public static FieldAp getFieldAp(String fieldAlias, String filterAlias, String color) {
        // Same wrapper built from an explicit alias and caption; customNumberControlAp2 uses it
        // for the begin and end number inputs, whose aliases have no FilterBo of their own.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(fieldAlias);
        fieldAp.setKey(fieldAlias);
        fieldAp.setName(new LocaleString(filterAlias));
        fieldAp.setFireUpdEvt(true);
        if (HRStringUtils.isNotEmpty(color)) {
            fieldAp.setBackColor(color);
        }
        return fieldAp;
    }

    /**
     * 查询区域初始化动态多选基础资料
     *
     * @param filterBo
     * @return
     */
    public static Field customMuleBaseDataControlAp(FilterBo filterBo) {
        // Multi-select base data picker: the caption is the full alias LocaleString, lookup lists
        // are cached, the label is not a hyperlink, and a new empty EntityMetadata is attached.
        // The field name and org funcs are both set to the field alias.
        MulBasedataField baseDataField = new MulBasedataField();
        baseDataField.setBaseEntityId(filterBo.getBaseDataNum());
        baseDataField.setName(filterBo.getFilterAlias());
        baseDataField.setId(filterBo.getFieldAlias());
        baseDataField.setKey(filterBo.getFieldAlias());
        baseDataField.setAllowAutoList(true);
        baseDataField.setFieldName(filterBo.getFieldAlias());
        baseDataField.setCacheLookUpList(true);
        baseDataField.setLableHyperlink(false);
        baseDataField.setMustInput(filterBo.getMustInput());
        baseDataField.setAllowAutoList(true);
        baseDataField.setEntityMetadata(new EntityMetadata());
        baseDataField.setOrgFuncs(filterBo.getFieldAlias());
        return baseDataField;
    }


    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customTextControlAp(FilterBo filterBo) {
        // Text input capped at 255 characters, keyed by the field alias with the full alias as
        // caption.
        TextField textField = new TextField();
        textField.setKey(filterBo.getFieldAlias());
        textField.setMustInput(filterBo.getMustInput());
        textField.setName(filterBo.getFilterAlias());
        textField.setMaxLength(255);
        return textField;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customDateControlAp(FilterBo filterBo) {
        // Plain date input, used when the date type is anything other than "0".
        DateField dateField = new DateField();
        dateField.setKey(filterBo.getFieldAlias());
        dateField.setName(filterBo.getFilterAlias());
        dateField.setMustInput(filterBo.getMustInput());
        return dateField;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customComboControlAp(FilterBo filterBo) {
        // Passing null makes the two-argument version take the must-input flag from the filter.
        return customComboControlAp(filterBo, null);
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customComboControlAp(FilterBo filterBo, Boolean isMustInput) {
        // Custom filters, such as the operator filter from getOptAp, bring their own items; all
        // others have them built by getComboItems.
        ComboField comboField = new ComboField();
        // 当高级过滤器里面有枚举字段类型的，生成枚举字段下拉框信息
        if (filterBo.getCustomBo()) {
            comboField.setItems(filterBo.getItems());
        } else {
            List<ComboItem> list = getComboItems(filterBo);
            comboField.setItems(list);
        }
        comboField.setName(filterBo.getFilterAlias());
        comboField.setKey(filterBo.getFieldAlias());
        // An explicit must-input value overrides the filter's own flag; null falls back to it.
        comboField.setMustInput(isMustInput != null ? isMustInput : filterBo.getMustInput());
        return comboField;
    }

    /**
     * 引用枚举字段的ue
     *
     * @param filterBo
     * @return
     */
    @ExcludeFromJacocoGeneratedReport
    private static List<ComboItem> getComboItems(FilterBo filterBo) {
        // Builds the enum options from one of three sources and optionally narrows them to the
        // values listed in the filter's text range. Every branch returns a list, possibly empty.
        List<ComboItem> list = new ArrayList(10);
        String textFilterRange = filterBo.getTextFilterRange();
        List<String> textRange = new ArrayList<>(10);
        // The range is a comma-separated value list with empty parts dropped, for example "a,,b"
        // gives ["a", "b"]; an empty range means no narrowing.
        if (HRStringUtils.isNotEmpty(textFilterRange)) {
            String[] split = textFilterRange.split(",");
            for (String s : split) {
                if (HRStringUtils.isNotEmpty(s)) {
                    textRange.add(s);
                }
            }
        }
        if (filterBo.getGroupField()) {
            // Group fields fetch their options by group field id, which must parse as a long or
            // Long.parseLong throws NumberFormatException.
            List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(filterBo.getGroupFieldId()));
            // With no range, or with select-all set, every option is kept and its index is its
            // position in the source list.
            if (textRange.size() <= 0 || filterBo.getSelectedAll()) {
                for (int i = 0; i < groupFieldEnums.size(); i++) {
                    list.add(new ComboItem(i, (LocaleString) groupFieldEnums.get(i).get("name"),
                            groupFieldEnums.get(i).get("number")));
                }
            } else {
                // Narrowed options keep their source index, so indices can have gaps: numbers [x,
                // y, z] with range "z" give one item with index 2.
                for (int i = 0; i < groupFieldEnums.size(); i++) {
                    String number = (String) groupFieldEnums.get(i).get("number");
                    if (textRange.contains(number)) {
                        list.add(new ComboItem(i, (LocaleString) groupFieldEnums.get(i).get("name"), number));
                    }
                }
            }
        } else {
            //校验是否有特殊枚举字段需要special处理
            String fieldPath = filterBo.getFieldPath();
            // A "!" in the field path marks a date-split field whose options come from the fixed
            // lists in setComboItems.
            if (HRStringUtils.isNotEmpty(fieldPath) && fieldPath.contains("!")) {
                List<ComboItem> comboItems = setComboItems(fieldPath);
                list = getComboItems(filterBo, list, textRange, comboItems);
            } else {
                // Otherwise the analysis object is found from the field id, which must parse as a
                // long, and its enum handler supplies the items for this field number and entity.
                Long anObjId = AnalyseObjectService.getInstance().getAnObjId(Long.parseLong(filterBo.getFieldId()));
                AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(filterBo.getFieldNumber(), filterBo.getEntityNumber());
                if (textRange.size() <= 0 || filterBo.getSelectedAll()) {
                    if (enumItems != null && !enumItems.isEmpty()) {
                        for (int i = 0; i < enumItems.size(); i++) {
                            list.add(new ComboItem(i, enumItems.get(i).getName(), enumItems.get(i).getValue()));
                        }
                    } else {
                        // When the handler yields no items, the filter's own items are used; if
                        // those are null too, the list stays empty.
                        List<ComboItem> items = filterBo.getItems();
                        if (items != null) {
                            list.addAll(items);
                        }
                    }
                } else {
                    // Narrowing keeps the handler's order and source index, not the range order;
                    // the break stops after the first matching range value, so a value repeated in
                    // the range adds the item only once.
                    for (int i = 0; enumItems != null && i < enumItems.size(); i++) {
                        for (String range : textRange) {
                            if (HRStringUtils.equals(range, enumItems.get(i).getValue())) {
                                list.add(new ComboItem(i, enumItems.get(i).getName(), enumItems.get(i).getValue()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    private static List<ComboItem> getComboItems(FilterBo filterBo, List<ComboItem> list, List<String> textRange,
            List<ComboItem> comboItems) {
        // Unnarrowed, the fixed list itself replaces the empty list passed in. Narrowed, the
        // output follows the range order and the index is the range position, for example range
        // [v3, v1] gives v3 at 0 and v1 at 1. Range values with no match are skipped and leave a
        // gap in the indices.
        if (textRange.size() <= 0 || filterBo.getSelectedAll()) {
            list = comboItems;
        } else {
            for (int i = 0; i < textRange.size(); i++) {
                for (ComboItem comboItem : comboItems) {
                    if (HRStringUtils.equals(comboItem.getValue(), textRange.get(i))) {
                        list.add(new ComboItem(i, comboItem.getCaption(), comboItem.getValue()));
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 初始化特殊的枚举
     *
     * @param fieldPath
     * @return
     */
    public static List<ComboItem> setComboItems(String fieldPath) {
        List<ComboItem> list = new ArrayList(10);
        // The suffix after the first "!" is compared with the date-split keys; a suffix matching
        // none of them returns an empty list.
        String substring = fieldPath.substring(fieldPath.indexOf("!") + 1);
        // SN variants use the enum value as both caption and value: four quarters indexed 0 to 3.
        if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_QUARTER.getKey())) {
            list.add(new ComboItem(0, new LocaleString(QuarterTypeEnum.Q1.getValue()), QuarterTypeEnum.Q1.getValue()));
            list.add(new ComboItem(1, new LocaleString(QuarterTypeEnum.Q2.getValue()), QuarterTypeEnum.Q2.getValue()));
            list.add(new ComboItem(2, new LocaleString(QuarterTypeEnum.Q3.getValue()), QuarterTypeEnum.Q3.getValue()));
            list.add(new ComboItem(3, new LocaleString(QuarterTypeEnum.Q4.getValue()), QuarterTypeEnum.Q4.getValue()));
        } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_QUARTER.getKey())) {
            // FN variants keep the same values but show the enum name as caption.
            list.add(new ComboItem(0, new LocaleString(QuarterTypeEnum.Q1.getName()), QuarterTypeEnum.Q1.getValue()));
            list.add(new ComboItem(1, new LocaleString(QuarterTypeEnum.Q2.getName()), QuarterTypeEnum.Q2.getValue()));
            list.add(new ComboItem(2, new LocaleString(QuarterTypeEnum.Q3.getName()), QuarterTypeEnum.Q3.getValue()));
            list.add(new ComboItem(3, new LocaleString(QuarterTypeEnum.Q4.getName()), QuarterTypeEnum.Q4.getValue()));
        } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_MONTH.getKey())) {
            // Twelve months in calendar order, indexed 0 to 11, with the value as caption.
            list.add(new ComboItem(0, new LocaleString(MonthTypeEnum.M01.getValue()), MonthTypeEnum.M01.getValue()));
            list.add(new ComboItem(1, new LocaleString(MonthTypeEnum.M02.getValue()), MonthTypeEnum.M02.getValue()));
            list.add(new ComboItem(2, new LocaleString(MonthTypeEnum.M03.getValue()), MonthTypeEnum.M03.getValue()));
            list.add(new ComboItem(3, new LocaleString(MonthTypeEnum.M04.getValue()), MonthTypeEnum.M04.getValue()));
            list.add(new ComboItem(4, new LocaleString(MonthTypeEnum.M05.getValue()), MonthTypeEnum.M05.getValue()));
            list.add(new ComboItem(5, new LocaleString(MonthTypeEnum.M06.getValue()), MonthTypeEnum.M06.getValue()));
            list.add(new ComboItem(6, new LocaleString(MonthTypeEnum.M07.getValue()), MonthTypeEnum.M07.getValue()));
            list.add(new ComboItem(7, new LocaleString(MonthTypeEnum.M08.getValue()), MonthTypeEnum.M08.getValue()));
            list.add(new ComboItem(8, new LocaleString(MonthTypeEnum.M09.getValue()), MonthTypeEnum.M09.getValue()));
            list.add(new ComboItem(9, new LocaleString(MonthTypeEnum.M10.getValue()), MonthTypeEnum.M10.getValue()));
            list.add(new ComboItem(10, new LocaleString(MonthTypeEnum.M11.getValue()), MonthTypeEnum.M11.getValue()));
            list.add(new ComboItem(11, new LocaleString(MonthTypeEnum.M12.getValue()), MonthTypeEnum.M12.getValue()));
        } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_MONTH.getKey())) {
            // Same twelve month values with the enum names as captions.
            list.add(new ComboItem(0, new LocaleString(MonthTypeEnum.M01.getName()), MonthTypeEnum.M01.getValue()));
            list.add(new ComboItem(1, new LocaleString(MonthTypeEnum.M02.getName()), MonthTypeEnum.M02.getValue()));
            list.add(new ComboItem(2, new LocaleString(MonthTypeEnum.M03.getName()), MonthTypeEnum.M03.getValue()));
            list.add(new ComboItem(3, new LocaleString(MonthTypeEnum.M04.getName()), MonthTypeEnum.M04.getValue()));
            list.add(new ComboItem(4, new LocaleString(MonthTypeEnum.M05.getName()), MonthTypeEnum.M05.getValue()));
            list.add(new ComboItem(5, new LocaleString(MonthTypeEnum.M06.getName()), MonthTypeEnum.M06.getValue()));
            list.add(new ComboItem(6, new LocaleString(MonthTypeEnum.M07.getName()), MonthTypeEnum.M07.getValue()));
            list.add(new ComboItem(7, new LocaleString(MonthTypeEnum.M08.getName()), MonthTypeEnum.M08.getValue()));
            list.add(new ComboItem(8, new LocaleString(MonthTypeEnum.M09.getName()), MonthTypeEnum.M09.getValue()));
            list.add(new ComboItem(9, new LocaleString(MonthTypeEnum.M10.getName()), MonthTypeEnum.M10.getValue()));
            list.add(new ComboItem(10, new LocaleString(MonthTypeEnum.M11.getName()), MonthTypeEnum.M11.getValue()));
            list.add(new ComboItem(11, new LocaleString(MonthTypeEnum.M12.getName()), MonthTypeEnum.M12.getValue()));
        } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_DAY.getKey())) {
            // Thirty-one day values indexed 0 to 30, the value doubling as caption.
            list.add(new ComboItem(0, new LocaleString(DayTypeEnum.D01.getValue()), DayTypeEnum.D01.getValue()));
            list.add(new ComboItem(1, new LocaleString(DayTypeEnum.D02.getValue()), DayTypeEnum.D02.getValue()));
            list.add(new ComboItem(2, new LocaleString(DayTypeEnum.D03.getValue()), DayTypeEnum.D03.getValue()));
            list.add(new ComboItem(3, new LocaleString(DayTypeEnum.D04.getValue()), DayTypeEnum.D04.getValue()));
            list.add(new ComboItem(4, new LocaleString(DayTypeEnum.D05.getValue()), DayTypeEnum.D05.getValue()));
            list.add(new ComboItem(5, new LocaleString(DayTypeEnum.D06.getValue()), DayTypeEnum.D06.getValue()));
            list.add(new ComboItem(6, new LocaleString(DayTypeEnum.D07.getValue()), DayTypeEnum.D07.getValue()));
            list.add(new ComboItem(7, new LocaleString(DayTypeEnum.D08.getValue()), DayTypeEnum.D08.getValue()));
            list.add(new ComboItem(8, new LocaleString(DayTypeEnum.D09.getValue()), DayTypeEnum.D09.getValue()));
            list.add(new ComboItem(9, new LocaleString(DayTypeEnum.D10.getValue()), DayTypeEnum.D10.getValue()));
            list.add(new ComboItem(10, new LocaleString(DayTypeEnum.D11.getValue()), DayTypeEnum.D11.getValue()));
            list.add(new ComboItem(11, new LocaleString(DayTypeEnum.D12.getValue()), DayTypeEnum.D12.getValue()));
            list.add(new ComboItem(12, new LocaleString(DayTypeEnum.D13.getValue()), DayTypeEnum.D13.getValue()));
            list.add(new ComboItem(13, new LocaleString(DayTypeEnum.D14.getValue()), DayTypeEnum.D14.getValue()));
            list.add(new ComboItem(14, new LocaleString(DayTypeEnum.D15.getValue()), DayTypeEnum.D15.getValue()));
            list.add(new ComboItem(15, new LocaleString(DayTypeEnum.D16.getValue()), DayTypeEnum.D16.getValue()));
            list.add(new ComboItem(16, new LocaleString(DayTypeEnum.D17.getValue()), DayTypeEnum.D17.getValue()));
            list.add(new ComboItem(17, new LocaleString(DayTypeEnum.D18.getValue()), DayTypeEnum.D18.getValue()));
            list.add(new ComboItem(18, new LocaleString(DayTypeEnum.D19.getValue()), DayTypeEnum.D19.getValue()));
            list.add(new ComboItem(19, new LocaleString(DayTypeEnum.D20.getValue()), DayTypeEnum.D20.getValue()));
            list.add(new ComboItem(20, new LocaleString(DayTypeEnum.D21.getValue()), DayTypeEnum.D21.getValue()));
            list.add(new ComboItem(21, new LocaleString(DayTypeEnum.D22.getValue()), DayTypeEnum.D22.getValue()));
            list.add(new ComboItem(22, new LocaleString(DayTypeEnum.D23.getValue()), DayTypeEnum.D23.getValue()));
            list.add(new ComboItem(23, new LocaleString(DayTypeEnum.D24.getValue()), DayTypeEnum.D24.getValue()));
            list.add(new ComboItem(24, new LocaleString(DayTypeEnum.D25.getValue()), DayTypeEnum.D25.getValue()));
            list.add(new ComboItem(25, new LocaleString(DayTypeEnum.D26.getValue()), DayTypeEnum.D26.getValue()));
            list.add(new ComboItem(26, new LocaleString(DayTypeEnum.D27.getValue()), DayTypeEnum.D27.getValue()));
            list.add(new ComboItem(27, new LocaleString(DayTypeEnum.D28.getValue()), DayTypeEnum.D28.getValue()));
            list.add(new ComboItem(28, new LocaleString(DayTypeEnum.D29.getValue()), DayTypeEnum.D29.getValue()));
            list.add(new ComboItem(29, new LocaleString(DayTypeEnum.D30.getValue()), DayTypeEnum.D30.getValue()));
            list.add(new ComboItem(30, new LocaleString(DayTypeEnum.D31.getValue()), DayTypeEnum.D31.getValue()));
        } else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_DAY.getKey())) {
            // Same thirty-one day values with the enum names as captions.
            list.add(new ComboItem(0, new LocaleString(DayTypeEnum.D01.getName()), DayTypeEnum.D01.getValue()));
            list.add(new ComboItem(1, new LocaleString(DayTypeEnum.D02.getName()), DayTypeEnum.D02.getValue()));
            list.add(new ComboItem(2, new LocaleString(DayTypeEnum.D03.getName()), DayTypeEnum.D03.getValue()));
            list.add(new ComboItem(3, new LocaleString(DayTypeEnum.D04.getName()), DayTypeEnum.D04.getValue()));
            list.add(new ComboItem(4, new LocaleString(DayTypeEnum.D05.getName()), DayTypeEnum.D05.getValue()));
            list.add(new ComboItem(5, new LocaleString(DayTypeEnum.D06.getName()), DayTypeEnum.D06.getValue()));
            list.add(new ComboItem(6, new LocaleString(DayTypeEnum.D07.getName()), DayTypeEnum.D07.getValue()));
            list.add(new ComboItem(7, new LocaleString(DayTypeEnum.D08.getName()), DayTypeEnum.D08.getValue()));
            list.add(new ComboItem(8, new LocaleString(DayTypeEnum.D09.getName()), DayTypeEnum.D09.getValue()));
            list.add(new ComboItem(9, new LocaleString(DayTypeEnum.D10.getName()), DayTypeEnum.D10.getValue()));
            list.add(new ComboItem(10, new LocaleString(DayTypeEnum.D11.getName()), DayTypeEnum.D11.getValue()));
            list.add(new ComboItem(11, new LocaleString(DayTypeEnum.D12.getName()), DayTypeEnum.D12.getValue()));
            list.add(new ComboItem(12, new LocaleString(DayTypeEnum.D13.getName()), DayTypeEnum.D13.getValue()));
            list.add(new ComboItem(13, new LocaleString(DayTypeEnum.D14.getName()), DayTypeEnum.D14.getValue()));
            list.add(new ComboItem(14, new LocaleString(DayTypeEnum.D15.getName()), DayTypeEnum.D15.getValue()));
            list.add(new ComboItem(15, new LocaleString(DayTypeEnum.D16.getName()), DayTypeEnum.D16.getValue()));
            list.add(new ComboItem(16, new LocaleString(DayTypeEnum.D17.getName()), DayTypeEnum.D17.getValue()));
            list.add(new ComboItem(17, new LocaleString(DayTypeEnum.D18.getName()), DayTypeEnum.D18.getValue()));
            list.add(new ComboItem(18, new LocaleString(DayTypeEnum.D19.getName()), DayTypeEnum.D19.getValue()));
            list.add(new ComboItem(19, new LocaleString(DayTypeEnum.D20.getName()), DayTypeEnum.D20.getValue()));
            list.add(new ComboItem(20, new LocaleString(DayTypeEnum.D21.getName()), DayTypeEnum.D21.getValue()));
            list.add(new ComboItem(21, new LocaleString(DayTypeEnum.D22.getName()), DayTypeEnum.D22.getValue()));
            list.add(new ComboItem(22, new LocaleString(DayTypeEnum.D23.getName()), DayTypeEnum.D23.getValue()));
            list.add(new ComboItem(23, new LocaleString(DayTypeEnum.D24.getName()), DayTypeEnum.D24.getValue()));
            list.add(new ComboItem(24, new LocaleString(DayTypeEnum.D25.getName()), DayTypeEnum.D25.getValue()));
            list.add(new ComboItem(25, new LocaleString(DayTypeEnum.D26.getName()), DayTypeEnum.D26.getValue()));
            list.add(new ComboItem(26, new LocaleString(DayTypeEnum.D27.getName()), DayTypeEnum.D27.getValue()));
            list.add(new ComboItem(27, new LocaleString(DayTypeEnum.D28.getName()), DayTypeEnum.D28.getValue()));
            list.add(new ComboItem(28, new LocaleString(DayTypeEnum.D29.getName()), DayTypeEnum.D29.getValue()));
            list.add(new ComboItem(29, new LocaleString(DayTypeEnum.D30.getName()), DayTypeEnum.D30.getValue()));
            list.add(new ComboItem(30, new LocaleString(DayTypeEnum.D31.getName()), DayTypeEnum.D31.getValue()));
        }
        // The list is empty when no key matched.
        return list;
    }

    /**
     * 获得表达式的选项值
     *
     * @return
     */
    public static List<ComboItem> getOptComboItem() {
        // Seven comparison operators indexed 0 to 6 in this fixed order; getOptAp uses them as the
        // items of the operator combo.
        List<ComboItem> list = new ArrayList(10);
        list.add(new ComboItem(0, new LocaleString(EnumOperatorEnum.EQUAL.getName()), EnumOperatorEnum.EQUAL.getValue()));
        list.add(new ComboItem(1, new LocaleString(EnumOperatorEnum.NOT_EQUAL.getName()), EnumOperatorEnum.NOT_EQUAL.getValue()));
        list.add(new ComboItem(2, new LocaleString(EnumOperatorEnum.GREATER_THAN.getName()), EnumOperatorEnum.GREATER_THAN.getValue()));
        list.add(new ComboItem(3, new LocaleString(EnumOperatorEnum.GREATER_OR_EQUAL.getName()), EnumOperatorEnum.GREATER_OR_EQUAL.getValue()));
        list.add(new ComboItem(4, new LocaleString(EnumOperatorEnum.LESS_THAN.getName()), EnumOperatorEnum.LESS_THAN.getValue()));
        list.add(new ComboItem(5, new LocaleString(EnumOperatorEnum.LESS_OR_EQUAL.getName()), EnumOperatorEnum.LESS_OR_EQUAL.getValue()));
        list.add(new ComboItem(6, new LocaleString(EnumOperatorEnum.BETWEEN.getName()), EnumOperatorEnum.BETWEEN.getValue()));
        return list;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customAdminDivisionControlAp(FilterBo filterBo) {
        // Administrative division input keyed by alias, with the full alias LocaleString as
        // caption.
        AdminDivisionField adminDivisionField = new AdminDivisionField();
        adminDivisionField.setKey(filterBo.getFieldAlias());
        adminDivisionField.setMustInput(filterBo.getMustInput());
        adminDivisionField.setName(filterBo.getFilterAlias());
        return adminDivisionField;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customOrgControlAp(FilterBo filterBo) {
        // Organization input keyed by alias with the current-language caption; customTypeAp sends
        // admin-org filters to the history base data controls instead.
        OrgField orgField = new OrgField();
        orgField.setKey(filterBo.getFieldAlias());
        orgField.setMustInput(filterBo.getMustInput());
        orgField.setName(new LocaleString(getNameByAlias(filterBo)));
        return orgField;
    }

    /**
     * 多选的枚举
     *
     * @param filterBo
     * @return
     */
    public static Field customMulComboControlAp(FilterBo filterBo) {
        // Takes its options from the same sources as the single combo, but its caption is the
        // current-language text rather than the full LocaleString.
        MulComboField mulComboField = new MulComboField();
        if (filterBo.getCustomBo()) {
            mulComboField.setItems(filterBo.getItems());
        } else {
            List<ComboItem> list = getComboItems(filterBo);
            mulComboField.setItems(list);
        }
        mulComboField.setKey(filterBo.getFieldAlias());
        mulComboField.setName(new LocaleString(getNameByAlias(filterBo)));
        mulComboField.setMustInput(filterBo.getMustInput());
        return mulComboField;
    }

    /**
     * 查询区域初始化动态添加的字段
     *
     * @param filterBo
     * @return
     */
    public static Field customUserControlAp(FilterBo filterBo) {
        // User picker with key and current-language caption only; the must-input flag is not set.
        UserField userField = new UserField();
        userField.setKey(filterBo.getFieldAlias());
        userField.setName(new LocaleString(getNameByAlias(filterBo)));
        return userField;
    }

    /**
     * 获取字段相应得表达式ap
     *
     * @param filterBo
     * @param color
     * @return
     */
    private static FieldAp getOptAp(FilterBo filterBo, String color) {
        // The operator combo is a separate ENUM filter keyed alias + "_opt", for example "salary"
        // gives "salary_opt". It copies the original caption and is marked custom, so
        // customComboControlAp uses the operator items directly.
        FilterBo optBo = FilterBoUtils.getFilterBo(FilterType.ENUM.getValue(), filterBo.getFieldAlias() + "_opt", filterBo.getFieldAlias() + "_opt");
        optBo.setFilterAlias(filterBo.getFilterAlias());
        optBo.setCustomBo(true);
        optBo.setItems(getOptComboItem());
        FieldAp optAp = getFieldAp(optBo, color);
        // Must-input is forced on when no color is given and otherwise follows the filter: a null
        // color gives true, while "#FAFAFA" with a filter that is not must-input gives false.
        optAp.setField(customComboControlAp(optBo, !StringUtils.isNotEmpty(color) || filterBo.getMustInput()));
        return optAp;
    }

    /**
     * 设置界面相关参数，主要设置其边距和大小
     *
     * @param fieldAp
     * @param height
     * @param width
     */
    public static void handlerStyle(FieldAp fieldAp, String height, String width) {
        // Replaces any earlier style, including customTypeAp's 22px/30px margin, with zero bottom
        // margin and padding. The height is always set, the width only when non-empty, and the
        // caption is hidden.
        fieldAp.setStyle(getStyle());
        fieldAp.setHeight(new LocaleString(height));
        if (StringUtils.isNotEmpty(width)) {
            fieldAp.setWidth(new LocaleString(width));
        }
        fieldAp.setShowTitle(false);
    }


    /**
     * 获取数字类型的字段控件。主要是数字，表达式和标题
     *
     * @param filterBo
     * @return
     */
    public static List<ControlAp<?>> getNumberAp(FilterBo filterBo) {
        // Delegates without a color, so the operator combo is must-input and the range panel is
        // laid out in its non-preview form.
        return getNumberAp(filterBo, null);
    }

    public static List<ControlAp<?>> getNumberAp(FilterBo filterBo, String color) {
        // Returns exactly three controls in this order: the operator combo at 85px, the main
        // number control at 145px, and the begin/end range panel, all 30px high.
        List<ControlAp<?>> fieldApList = new ArrayList(3);
        FieldAp optAp = getOptAp(filterBo, color);
        handlerStyle(optAp, "30px", "85px");
        fieldApList.add(optAp);
        // No value map is passed, so no date arguments apply; for a NUMBER filter customTypeAp
        // builds the decimal input.
        FieldAp numberAp = customTypeAp(filterBo, color, null, null);
        handlerStyle(numberAp, "30px", "145px");
        fieldApList.add(numberAp);
        fieldApList.add(customNumberControlAp2(filterBo, color));
        return fieldApList;
    }

    /**
     * Variant of getNumberAp that sets widths but no heights and leaves the operator caption
     * visible.
     */
    public static List<ControlAp<?>> getNumberAp2(FilterBo filterBo, String color) {
        List<ControlAp<?>> fieldApList = new ArrayList(3);
        FieldAp optAp = getOptAp(filterBo, color);
        optAp.setStyle(getStyle());
        optAp.setWidth(new LocaleString("85px"));
        fieldApList.add(optAp);
        FieldAp numberAp = customTypeAp(filterBo, color, null, null);
        numberAp.setStyle(getStyle());
        // getStyle returns a new Style on each call, so adding a 30px right margin here changes
        // only this control.
        numberAp.getStyle().getMargin().setRight("30px");
        numberAp.setShowTitle(false);
        numberAp.setWidth(new LocaleString("145px"));
        fieldApList.add(numberAp);
        fieldApList.add(customNumberControlAp2(filterBo, color));
        return fieldApList;
    }

    /**
     * 组装数字两个input的key
     *
     * @param filterBo
     * @param color
     * @return
     */
    public static FlexPanelAp customNumberControlAp2(FilterBo filterBo, String color) {
        // A non-empty color means preview mode and switches the panel to its preview layout below.
        boolean isPreview = StringUtils.isNotEmpty(color);
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("filternumberdefvalueap");
        List<ControlAp<?>> fieldApList = new ArrayList<>();
        // Keys are derived from the alias and captions get a digit appended, for example alias
        // "age" with caption "Age" gives "age_beginnumber"/"Age1" and "age_endnumber"/"Age2".
        String beginFieldAlias = filterBo.getFieldAlias() + "_" + "beginnumber";
        String beginCaption = filterBo.getFilterAlias().getLocaleValue() + 1;
        String endFieldAlias = filterBo.getFieldAlias() + "_" + "endnumber";
        String endCaption = filterBo.getFilterAlias().getLocaleValue() + 2;
        boolean mustInput = filterBo.getMustInput();
        FieldAp beginNumberAp = getFieldAp(beginFieldAlias, beginCaption, color);
        handlerStyle(beginNumberAp, "30px", "68px");
        beginNumberAp.setField(customNumberControlAp(beginFieldAlias, beginCaption, mustInput));
        fieldApList.add(beginNumberAp);
        // A "~" label 9px wide with 10px top padding sits between the two inputs.
        LabelAp labelAp = new LabelAp();
        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("10px");
        style.setPadding(padding);
        labelAp.setStyle(style);
        labelAp.setKey("numbersplit");
        labelAp.setName(new LocaleString("~"));
        labelAp.setWidth(new LocaleString("9px"));
        labelAp.setTextAlign("center");
        fieldApList.add(labelAp);
        FieldAp endNumberAp = getFieldAp(endFieldAlias, endCaption, color);
        handlerStyle(endNumberAp, "30px", "68px");
        endNumberAp.setField(customNumberControlAp(endFieldAlias, endCaption, mustInput));
        fieldApList.add(endNumberAp);
        // In preview the panel key is prefixed with the alias, so panels of filters with different
        // aliases get distinct keys. Both input heights are cleared, the label aligns to the
        // bottom with a 6px bottom padding replacing the 10px top padding, and the panel is 145px
        // wide with a 30px right margin and no grow.
        if (isPreview) {
            headPanelAp.setKey(filterBo.getFieldAlias() + "_" + "filternumberdefvalueap");
            beginNumberAp.setHeight(null);
            labelAp.setAlignSelf("flex-end");
            Padding padding3 = new Padding();
            padding3.setBottom("6px");
            labelAp.getStyle().setPadding(padding3);
            endNumberAp.setHeight(null);
            Style style2 = new Style();
            Margin margin = new Margin();
            margin.setRight("30px");
            style2.setMargin(margin);
            headPanelAp.setStyle(style2);
            headPanelAp.setWidth(new LocaleString("145px"));
            headPanelAp.setGrow(0);

        }
        // Children are added only after the preview adjustments, in the order begin input, label,
        // end input.
        headPanelAp.getItems().addAll(fieldApList);
        return headPanelAp;
    }

    /**
     * 默认边距
     *
     * @return
     */
    private static Style getStyle() {
        // Zero bottom padding and zero bottom and right margin, built new on each call so callers
        // can change it freely.
        Style style = new Style();
        Padding padding = new Padding();
        padding.setBottom("0px");
        Margin margin = new Margin();
        margin.setBottom("0px");
        margin.setRight("0px");
        style.setPadding(padding);
        style.setMargin(margin);
        return style;
    }

    /**
     * 获取“向下展示层级”控件
     *
     * @param key
     * @return
     */
    public static FieldAp getLastLevelAp(String key) {
        // Combo for the "show levels below" option, with no items set here, a fixed light gray
        // background, and the 22px/30px margin.
        FieldAp comboAp = new FieldAp();
        comboAp.setStyle(styleMB22R30());
        comboAp.setId(key);
        comboAp.setKey(key);
        // The caption comes from the resource bundle with a Chinese fallback text.
        comboAp.setName(new LocaleString(ResManager.loadKDString("向下展示层级", "ReportPreViewPlugin_2", "hrmp-hrptmc-formplugin", new Object[0])));
        comboAp.setFireUpdEvt(true);
        ComboField comboField = new ComboField();
        comboField.setKey(key);
        comboAp.setBackColor("rgb(250, 250, 250)");
        comboAp.setField(comboField);
        return comboAp;
    }

    /**
     * margin-bottom,22px;margin-right,30px
     *
     * @return
     */
    private static Style styleMB22R30() {
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("22px");
        margin.setRight("30px");
        style.setMargin(margin);
        return style;
    }

    /**
     * 获取“统计包含下级”控件
     *
     * @param key
     * @return
     */
    public static FieldAp getContainSubAp(String key) {
        // Check box for the "count subordinates" option, with the 22px/30px margin and no
        // background color.
        FieldAp checkBox = new FieldAp();
        checkBox.setId(key);
        checkBox.setKey(key);
        checkBox.setName(new LocaleString(ResManager.loadKDString("统计包含下级", "ReportPreViewPlugin_1", "hrmp-hrptmc-formplugin", new Object[0])));
        checkBox.setFireUpdEvt(true);
        CheckBoxField checkBoxField = new CheckBoxField();
        checkBox.setStyle(styleMB22R30());
        checkBox.setField(checkBoxField);
        return checkBox;
    }

    /**
     * 获取预览界面查询条件
     *
     * @param filterBo
     * @param openFrom
     * @return
     */
    public static FieldAp getFilterAp(FilterBo filterBo, String openFrom) {
        // Preview filter: date arguments are filled first, then type "preview" makes customTypeAp
        // set the date picker title from the alias, and the fixed "#FAFAFA" color is passed as
        // background.
        Map<String, Object> map = new HashMap<>(16);
        handDateFilter(filterBo, map);
        map.put("type", "preview");

        return customTypeAp(filterBo, "#FAFAFA", map, openFrom);
    }

    /**
     * 日期过滤器处理
     *
     * @param filterBo
     * @param map
     */
    public static void handDateFilter(FilterBo filterBo, Map<String, Object> map) {
        // Fills picker arguments only for fixed-date filters, the same filterType "date" and
        // dateType "0" condition that makes customTypeAp build the date picker. For other filters
        // the map is left unchanged.
        if (HRStringUtils.equals(filterBo.getFilterType(), "date")
                && HRStringUtils.equals("0", filterBo.getDateType())) {// 固定日期
            String dateFilterText = filterBo.getDateFilterText();
            String dateFilterType = filterBo.getDateFilterType();
            String filterStartDateStr = filterBo.getFilterStartDateStr();
            String filterEndDateStr = filterBo.getFilterEndDateStr();
            // Year, month and quarter pickers take the stored text as their content.
            if (HRStringUtils.equals(dateFilterType, "year") || HRStringUtils.equals(dateFilterType, "month")
                    || HRStringUtils.equals(dateFilterType, "quarter")) {
                map.put("datePickerType", dateFilterType);
                map.put("datePickerContent", dateFilterText);
            } else if (HRStringUtils.isNotEmpty(dateFilterType) && dateFilterType.startsWith("timescope")) {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(filterStartDateStr);
                arrayList.add(filterEndDateStr);
                map.put("datePickerType", dateFilterType);
                map.put("datePickerContent", arrayList);
            }
            // customTypeAp copies only the picker type, content and type from this map and sets
            // the time zone and date format itself, so these two entries are not read on that
            // path.
            if (filterBo.getTimeZoneInfo() != null &&
                    HRStringUtils.isNotEmpty(filterBo.getTimeZoneInfo().getTimeZone())) {
                map.put("userTimeZone", filterBo.getTimeZoneInfo().getTimeZone());
            }
            map.put("userDateFormat", DateTimeFieldTimeZoneUtil.getUserDateFormat());
        }
    }
}

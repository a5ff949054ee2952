/*
 * Builds the runtime properties behind a report's dynamic filter fields and registers them on a
 * MainEntityType. getProp reads one FilterBo's filter type, field alias and localized caption,
 * then either calls the small factory methods here or builds base-data properties inline. Each
 * factory creates one property whose name is the given apKey, with the display name wrapped in a
 * LocaleString and dbIgnore set. Single-select base data also gets a foreign-key property named
 * alias plus "_id", and multi-select base data gets a three-property item type. The property names
 * must equal the control keys that FieldUtils assigns, because the form binds a control to its
 * property by that key.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.ext.hr.report.control.SelectF7;
import kd.bos.ext.hr.report.control.VestDate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

/**
 * 运行时报表，动态字段，属性工具类
 */
public class FieldPropUtils {
    /**
     * The factory methods below share one pattern: the apKey becomes the property name the control
     * is bound by, the display name is used as-is for the caption, and dbIgnore is set because
     * these properties exist only on the runtime form.
     */
    public static OrgProp getOrgProp(String apKey, String displayName){
        OrgProp orgProp = new OrgProp();
        orgProp.setName(apKey);
        orgProp.setDisplayName(new LocaleString(displayName));
        orgProp.setDbIgnore(true);
        return orgProp;
    }
    public static UserProp getUserProp(String apKey, String displayName){
        UserProp userProp = new UserProp();
        userProp.setName(apKey);
        userProp.setDisplayName(new LocaleString(displayName));
        userProp.setDbIgnore(true);
        return userProp;
    }
    /**
     * getProp uses this for the ADMIN_DIVISION filter type.
     */
    public static AdminDivisionProp getAdminDivisionProp(String apKey, String displayName){
        AdminDivisionProp adminDivisionProp = new AdminDivisionProp();
        adminDivisionProp.setName(apKey);
        adminDivisionProp.setDisplayName(new LocaleString(displayName));
        adminDivisionProp.setDbIgnore(true);
        return adminDivisionProp;
    }
    /**
     * Unlike the other simple factories, this one also sets an empty alias.
     */
    public static MuliLangTextProp getMulLangTextProp(String apKey, String displayName){
        MuliLangTextProp muliLangTextProp = new MuliLangTextProp();
        muliLangTextProp.setName(apKey);
        muliLangTextProp.setAlias("");
        muliLangTextProp.setDisplayName(new LocaleString(displayName));
        muliLangTextProp.setDbIgnore(true);
        return muliLangTextProp;
    }

    // 数字的属性
    public static IntegerProp getIntegerProp(String apKey, String displayName){
        // Follows the same name, caption and dbIgnore steps as the other simple factories.
        IntegerProp integerProp = new IntegerProp();
        integerProp.setName(apKey);
        integerProp.setDisplayName(new LocaleString(displayName));
        integerProp.setDbIgnore(true);
        return integerProp;
    }
    /**
     * getProp uses this both for single-select ENUM filters and for the NUMBER comparison operator
     * field named alias plus "_opt".
     */
    public static ComboProp getComboProp(String apKey, String displayName){
        ComboProp comboProp = new ComboProp();
        comboProp.setName(apKey);
        comboProp.setDisplayName(new LocaleString(displayName));
        comboProp.setDbIgnore(true);
        return comboProp;
    }
    /**
     * getProp uses this for ENUM filters whose getBaseDataMul flag is true.
     */
    public static MulComboProp getMulComboProp(String apKey, String displayName){
        MulComboProp mulComboProp = new MulComboProp();
        mulComboProp.setName(apKey);
        mulComboProp.setDisplayName(new LocaleString(displayName));
        mulComboProp.setDbIgnore(true);
        return mulComboProp;
    }

    /**
     * getProp uses this for BOOLEAN filters.
     */
    public static BooleanProp getBooleanProp(String apKey, String displayName){
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(apKey);
        booleanProp.setDisplayName(new LocaleString(displayName));
        booleanProp.setDbIgnore(true);
        return booleanProp;
    }
    /**
     * getProp uses this for DATE filters whose date type is not "0".
     */
    public static DateProp getDateProp(String apKey, String displayName){
        DateProp dateProp = new DateProp();
        dateProp.setName(apKey);
        dateProp.setDisplayName(new LocaleString(displayName));
        dateProp.setDbIgnore(true);
        return dateProp;
    }
    public static BigIntProp getBigIntProp(String apKey, String displayName){
        BigIntProp bigIntProp = new BigIntProp();
        bigIntProp.setName(apKey);
        bigIntProp.setDisplayName(new LocaleString(displayName));
        bigIntProp.setDbIgnore(true);
        return bigIntProp;
    }
    public static LongProp getLongProp(String apKey, String displayName){
        LongProp longProp = new LongProp();
        longProp.setName(apKey);
        longProp.setDisplayName(new LocaleString(displayName));
        longProp.setDbIgnore(true);
        return longProp;
    }
    /**
     * getProp uses this for STRING filters.
     */
    public static TextProp getTextProp(String apKey, String displayName){
        TextProp textProp = new TextProp();
        textProp.setName(apKey);
        textProp.setDisplayName(new LocaleString(displayName));
        textProp.setDbIgnore(true);
        return textProp;
    }
    /**
     * Called three times per NUMBER filter: for the value field and for the begin and end range
     * fields.
     */
    public static DecimalProp getDecimalProp(String apKey, String displayName){
        // 数字的小数
        DecimalProp decimalProp = new DecimalProp();
        decimalProp.setName(apKey);
        decimalProp.setDisplayName(new LocaleString(displayName));
        decimalProp.setDbIgnore(true);
        // 数字精度为2
        decimalProp.setScale(2);
        // Leaves the number field with no default value.
        decimalProp.setDefaultValue(null);
        return decimalProp;
    }

    /**
     * Builds a single-select base-data property for the entity numbered filterBo.getBaseDataNum().
     * That entity's metadata becomes the complex type, the field alias becomes the name, and
     * "name" serves as both the display and the edit-search property. The caller must still create
     * and register the foreign-key property, as getProp does.
     */
    public static BasedataProp getBaseDataProp(FilterBo filterBo, String displayName){
        // 获取对应基础资料实体
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum());
        // 基础资料单选
        BasedataProp basedataProp = new BasedataProp();
        // 字段的apKey
        basedataProp.setName(filterBo.getFieldAlias());
        basedataProp.setComplexType(dataEntityType);
        // 基础资料实体设置
        basedataProp.setBaseEntityId(filterBo.getBaseDataNum());
        basedataProp.setDisplayName(new LocaleString(displayName));
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum()));
        basedataProp.setDbIgnore(true);
        basedataProp.setDisplayProp("name");
        basedataProp.setEditSearchProp("name");
        basedataProp.setAlias("");
        return basedataProp;
    }

    /**
     * Builds a multi-select base-data property whose items follow a small dynamic type named after
     * the field alias. That type has three properties: "pkid", a "fbasedataid" base-data property
     * pointing at the referenced entity, and "fbasedataid_id". Unlike the single-select version,
     * the caller only has to register the returned collection property.
     */
    public static MulBasedataProp getMulBaseDataProp(FilterBo filterBo, String displayName){
        // 多选基础资料
        MulBasedataProp mulBasedataProp = new MulBasedataProp();
        mulBasedataProp.setDbIgnore(true);
        mulBasedataProp.setBaseEntityId(filterBo.getBaseDataNum());
        // 字段的apKey
        mulBasedataProp.setName(filterBo.getFieldAlias());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum());
        // 基础资料单选
        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setComplexType(dataEntityType);
        basedataProp.setDisplayProp("name");
        basedataProp.setEditSearchProp("name");
        basedataProp.setName("fbasedataid");
        PKFieldProp fbasedataIdProp;
        PKFieldProp pkidProp;
        // Both key properties follow the referenced entity's primary-key type. A LongProp primary
        // key gives two LongProps, and any other key type gives two VarcharProps.
        if (dataEntityType.getPrimaryKey() instanceof LongProp) {
            fbasedataIdProp = new LongProp();
            pkidProp = new LongProp();
        } else {
            fbasedataIdProp = new VarcharProp();
            pkidProp = new VarcharProp();
        }
        fbasedataIdProp.setName("fbasedataid_id");
        pkidProp.setName("pkid");
        // The item type is named after the field alias, so a filter aliased "dept" gets a "dept"
        // item type.
        DynamicObjectType dynamicObjectType = new DynamicObjectType(filterBo.getFieldAlias());
        dynamicObjectType.addProperty(pkidProp);
        dynamicObjectType.addProperty(basedataProp);
        dynamicObjectType.addProperty(fbasedataIdProp);
        mulBasedataProp.setItemType(dynamicObjectType);
        mulBasedataProp.setDisplayName(new LocaleString(displayName));
        return mulBasedataProp;
    }
    /**
     * Registers on newMainType every property one filter needs, choosing them by filter type.
     * Types the switch does not list register nothing.
     */
    public static void getProp(FilterBo filterBo, MainEntityType newMainType){
        LocaleString filterAlias = filterBo.getFilterAlias();
        // 表头描述
        String name = (String) filterAlias.get(RequestContext.get().getLang().name());
        String filterType = filterBo.getFilterType();
        FilterType filterTypeByValue = FilterType.getFilterTypeByValue(filterType);
        switch (filterTypeByValue){
            // 多选基础资料 单选基础资料
            case ADMIN_ORG:
            case HIS_BASE_DATA:
            case BASE_DATA:
                boolean baseDataMul = filterBo.getBaseDataMul();
                // The custom branch builds the properties inline with the same structure as the
                // helper methods. It does not set "name" as the display or edit-search property.
                if (filterBo.getCustomBo()) {
                    // 引用基础资料对应的实体类元数据
                    MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum());
                    // Multi-select base data is registered as a collection property, while the
                    // single-select branch registers a complex property plus a separate
                    // foreign-key property.
                    if (baseDataMul){
                        // 多选基础资料
                        MulBasedataProp mulBasedataProp = new MulBasedataProp();
                        mulBasedataProp.setDbIgnore(true);
                        mulBasedataProp.setBaseEntityId(filterBo.getBaseDataNum());
                        // 字段的apKey
                        mulBasedataProp.setName(filterBo.getFieldAlias());
                        // 基础资料单选
                        BasedataProp basedataProp = new BasedataProp();
                        basedataProp.setComplexType(dataEntityType);
                        basedataProp.setName("fbasedataid");
                        // 多选基础资料的主键和外键
                        PKFieldProp fbasedataIdProp_1;
                        PKFieldProp pkidProp_1;
                        // Key properties follow the referenced entity's primary-key type, as in
                        // getMulBaseDataProp.
                        if (dataEntityType.getPrimaryKey() instanceof LongProp) {
                            fbasedataIdProp_1 = new LongProp();
                            pkidProp_1 = new LongProp();
                        } else {
                            fbasedataIdProp_1 = new VarcharProp();
                            pkidProp_1 = new VarcharProp();
                        }
                        fbasedataIdProp_1.setName("fbasedataid_id");
                        pkidProp_1.setName("pkid");
                        DynamicObjectType dynamicObjectType = new DynamicObjectType(filterBo.getFieldAlias());
                        dynamicObjectType.addProperty(pkidProp_1);
                        dynamicObjectType.addProperty(basedataProp);
                        dynamicObjectType.addProperty(fbasedataIdProp_1);
                        mulBasedataProp.setItemType(dynamicObjectType);
                        mulBasedataProp.setDisplayName(new LocaleString(name));
                        newMainType.registerCollectionProperty(mulBasedataProp);
                    } else{
                        BasedataProp basedataProp = new BasedataProp();
                        basedataProp.setName(filterBo.getFieldAlias());
                        basedataProp.setComplexType(dataEntityType);
                        // 基础资料实体设置
                        basedataProp.setBaseEntityId(filterBo.getBaseDataNum());
                        basedataProp.setDisplayName(new LocaleString(name));
                        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(filterBo.getBaseDataNum()));
                        basedataProp.setDbIgnore(true);
                        basedataProp.setAlias("");
                        // The foreign-key property is created from the base-data property and
                        // renamed to alias plus "_id". It is attached to the base-data property by
                        // both object and name, so the two stay in step.
                        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
                        // For example, a field alias "org" gives the key property "org_id".
                        String keyRef = filterBo.getFieldAlias() + "_id";
                        refIdProp.setName(keyRef);
                        refIdProp.setDbIgnore(true);
                        basedataProp.setRefIdProp(refIdProp);
                        // 使用自定义的字段名
                        basedataProp.setRefIdPropName(keyRef);
                        newMainType.registerComplexProperty(basedataProp);
                        // The key property is also added to the main type on its own, so "org_id"
                        // exists as its own field next to the complex "org" property.
                        newMainType.addProperty(refIdProp);
                    }
                }else {
                    if (baseDataMul){
                        // Non-custom filters reuse the helper factories, which also set "name" as
                        // the display and edit-search property.
                        MulBasedataProp mulBaseDataProp = getMulBaseDataProp(filterBo, name);
                        newMainType.registerCollectionProperty(mulBaseDataProp);
                    } else{
                        BasedataProp baseDataProp = getBaseDataProp(filterBo, name);
                        // 单选基础资料需注册其外键属性
                        DynamicSimpleProperty refIdProp = baseDataProp.createRefIDProp();
                        // 使用自定义的字段名
                        String keyRef = filterBo.getFieldAlias() + "_id";
                        refIdProp.setName(keyRef);
                        // 忽略数据库字段
                        refIdProp.setDbIgnore(true);
                        baseDataProp.setRefIdProp(refIdProp);
                        // The name is set as well as the object, matching the custom branch.
                        baseDataProp.setRefIdPropName(keyRef);
                        newMainType.registerComplexProperty(baseDataProp);
                        newMainType.addProperty(refIdProp);
                    }
                }
                break;
            case STRING:
                // 文本字段
                TextProp textProp = getTextProp(filterBo.getFieldAlias(), name);
                newMainType.registerSimpleProperty(textProp);
                break;
            case NUMBER:
                // 数字对应比较符、值以及起止范围四个字段
                ComboProp optProp = getComboProp(filterBo.getFieldAlias() + "_" + "opt", name);
                newMainType.registerSimpleProperty(optProp);
                DecimalProp decimalProp = getDecimalProp(filterBo.getFieldAlias(), name);
                newMainType.registerSimpleProperty(decimalProp);
                DecimalProp beginNumberProp = getDecimalProp(filterBo.getFieldAlias() + "_" + "beginnumber", name + "1");
                newMainType.registerSimpleProperty(beginNumberProp);
                DecimalProp endNumberProp = getDecimalProp(filterBo.getFieldAlias() + "_" + "endnumber", name + "2");
                newMainType.registerSimpleProperty(endNumberProp);
                break;
            case DATE:
                // Date type "0" registers a property typed by the VestDate control class instead
                // of a DateProp. This matches the VestDate control that FieldUtils.getEdit returns
                // for the same date type.
                if (HRStringUtils.equals(filterBo.getDateType(), "0")){
                    // 日期类型为0时, 使用自定义的VestDate控件
                    VestDate vestDate = new VestDate();
                    // Only the control's class is needed for registration, so the VestDate
                    // instance serves just to obtain it.
                    newMainType.registerProperty(filterBo.getFieldAlias(), vestDate.getClass(), null, false);
                } else{
                    DateProp dateProp = getDateProp(filterBo.getFieldAlias(), name);
                    newMainType.registerSimpleProperty(dateProp);
                }
                break;
            case ENUM:
                // ENUM filters reuse getBaseDataMul as their multi-select flag.
                if (filterBo.getBaseDataMul()){
                    // 多选下拉
                    MulComboProp mulComboProp = getMulComboProp(filterBo.getFieldAlias(), name);
                    newMainType.registerSimpleProperty(mulComboProp);
                }else{
                    // 单选下拉
                    ComboProp comboProp = getComboProp(filterBo.getFieldAlias(), name);
                    newMainType.registerSimpleProperty(comboProp);
                }
                break;
            case ADMIN_DIVISION:
                // 行政区域
                AdminDivisionProp adminDivisionProp = getAdminDivisionProp(filterBo.getFieldAlias(), name);
                newMainType.registerSimpleProperty(adminDivisionProp);
                break;
            case BOOLEAN:
                // 布尔值
                BooleanProp booleanProp = getBooleanProp(filterBo.getFieldAlias(), name);
                newMainType.registerSimpleProperty(booleanProp);
                break;
            case BASE_DATA_ENUM:
                // 基础资料+自定义枚举, 使用自定义的SelectF7控件
                SelectF7 selectF7 = new SelectF7();
                // BASE_DATA_ENUM registers a property typed by the SelectF7 control class.
                // FieldUtils.getEdit creates the matching SelectF7 control under the same alias.
                newMainType.registerProperty(filterBo.getFieldAlias(), selectF7.getClass(), null, false);
                break;
            default:
        }

    }


}

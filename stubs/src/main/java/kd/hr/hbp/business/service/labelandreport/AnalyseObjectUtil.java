// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil.
package kd.hr.hbp.business.service.labelandreport;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;

/**
 * Helpers of the HR base layer's analysis objects. A field alias is the joined entity's alias,
 * then the property path, dot separated ("e1.org.name").
 */
public final class AnalyseObjectUtil {
    private static final String ADMIN_ORG_ENTITY = "haos_adminorghr";

    private AnalyseObjectUtil() {
    }

    /**
     * A multi-language field's value as a LocaleString with every language; null stays null.
     */
    public static LocaleString getLocaleString(OrmLocaleValue value) {
        return value == null ? null : LocaleString.fromMap(value);
    }

    /**
     * The complex type of a field that refers to that base data entity.
     */
    public static String getBaseDataType(String baseDataNum) {
        return ADMIN_ORG_ENTITY.equals(baseDataNum) ? FieldComplexType.ADMIN_ORG.getValue()
                : FieldComplexType.BASE_DATA.getValue();
    }

    public static boolean isBaseDataType(String complexType) {
        return FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.ADMIN_ORG.getValue().equals(complexType);
    }

    public static boolean isEnumType(String controlType) {
        return FieldControlType.COMBO.getValue().equals(controlType)
                || FieldControlType.MUL_COMBO.getValue().equals(controlType);
    }

    /**
     * The property a field alias ends at, following base data references; null when the path
     * leaves the entity.
     */
    public static DynamicProperty parseFieldAliasGetProperty(String entityNumber, String fieldAlias,
            MainEntityTypeUtil entityTypeUtil) {
        String[] path = fieldAlias.split("\\.");
        DynamicObjectType type = entityTypeUtil.getMainEntityType(entityNumber);
        DynamicProperty property = null;
        for (int i = 1; i < path.length; i++) {
            if (type == null) {
                return null;
            }
            property = type.getProperty(path[i]);
            type = property instanceof BasedataProp
                    ? entityTypeUtil.getMainEntityType(((BasedataProp) property).getBaseEntityId()) : null;
        }
        return property;
    }

    /**
     * The base data entity the field alias goes through last ("e1.org.name" gives org's entity);
     * null when it goes through none.
     */
    public static String parseFieldAliasGetBaseDataNum(String entityNumber, String fieldAlias,
            MainEntityTypeUtil entityTypeUtil) {
        String[] path = fieldAlias.split("\\.");
        DynamicObjectType type = entityTypeUtil.getMainEntityType(entityNumber);
        String baseDataNum = null;
        for (int i = 1; i < path.length && type != null; i++) {
            DynamicProperty property = type.getProperty(path[i]);
            type = null;
            if (property instanceof BasedataProp) {
                baseDataNum = ((BasedataProp) property).getBaseEntityId();
                type = entityTypeUtil.getMainEntityType(baseDataNum);
            }
        }
        return baseDataNum;
    }

    /**
     * Sets each field's control type from the property its alias ends at.
     */
    public static void setFieldControlType(List<QueryFieldCommonBo> queryFields) {
        MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
        for (QueryFieldCommonBo queryField : queryFields) {
            if (queryField.isVirtualEntityField()) {
                continue;
            }
            DynamicProperty property = parseFieldAliasGetProperty(queryField.getEntityNumber(),
                    queryField.getFieldAlias(), entityTypeUtil);
            if (property != null) {
                queryField.setControlType(controlType(property));
            }
        }
    }

    /**
     * The value type of a property's values.
     */
    public static String valueType(DynamicProperty property) {
        if (property instanceof IntegerProp) {
            return "integer";
        } else if (property instanceof LongProp || property instanceof BasedataProp) {
            return "long";
        } else if (property instanceof DecimalProp) {
            return "bigdecimal";
        } else if (property instanceof DateProp) {
            return "datetime";
        } else if (property instanceof BooleanProp) {
            return "boolean";
        }
        return "string";
    }

    /**
     * The control a property is edited with.
     */
    public static String controlType(DynamicProperty property) {
        FieldControlType type = FieldControlType.TEXT;
        if (property instanceof MuliLangTextProp) {
            type = FieldControlType.MUL_LANG_TEXT;
        } else if (property instanceof IntegerProp || property instanceof LongProp) {
            type = FieldControlType.INTEGER;
        } else if (property instanceof DecimalProp) {
            type = FieldControlType.DECIMAL;
        } else if (property instanceof DateTimeProp) {
            type = FieldControlType.DATE_TIME;
        } else if (property instanceof DateProp) {
            type = FieldControlType.DATE;
        } else if (property instanceof BooleanProp) {
            type = FieldControlType.CHECKBOX;
        } else if (property instanceof ComboProp) {
            type = FieldControlType.COMBO;
        } else if (property instanceof BasedataProp) {
            type = FieldControlType.BASE_DATA;
        }
        return type.getValue();
    }

    /**
     * The analysis object field alias a report field's alias was made from: the part before "δ",
     * which marks a field placed more than once.
     */
    public static String getOriginFieldAlias(String fieldAlias) {
        int index = fieldAlias.indexOf('δ');
        return index < 0 ? fieldAlias : fieldAlias.substring(0, index);
    }
}

// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil.
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

/**
 * Helpers of the HR base layer's analysis objects.
 */
public final class AnalyseObjectUtil {
    private AnalyseObjectUtil() {
    }

    /**
     * A multi-language field's value as a LocaleString with every language; null stays null.
     */
    public static LocaleString getLocaleString(OrmLocaleValue value) {
        return value == null ? null : LocaleString.fromMap(value);
    }

    /**
     * The analysis object field alias a report field's alias was made from: the part before "δ",
     * which marks a field placed more than once.
     */
    public static String getOriginFieldAlias(String fieldAlias) {
        int index = fieldAlias.indexOf('δ');
        return index < 0 ? fieldAlias : fieldAlias.substring(0, index);
    }

    /**
     * Whether a field of that control type picks from an enumeration: a combo or multi-select
     * combo.
     */
    public static boolean isEnumType(String controlType) {
        return "combo".equals(controlType) || "mulcombo".equals(controlType);
    }

    /**
     * Whether a field of that complex type refers to base data.
     */
    public static boolean isBaseDataType(String complexType) {
        return "basedata".equals(complexType) || "hisbasedata".equals(complexType) || "adminorg".equals(complexType);
    }
}

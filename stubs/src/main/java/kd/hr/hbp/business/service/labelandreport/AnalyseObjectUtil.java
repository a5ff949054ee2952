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
}

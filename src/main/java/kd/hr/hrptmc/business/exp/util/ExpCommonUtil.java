package kd.hr.hrptmc.business.exp.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

/**
 * Names of exported files.
 */
public final class ExpCommonUtil {

    private static final String SUFFIX = ".xlsx";

    private ExpCommonUtil() {
    }

    /**
     * The workbook's file name: the name asked for, else a default, ending in ".xlsx".
     */
    public static String getTempFilename(String name) {
        String fileName = StringUtils.isBlank(name)
                ? ResManager.loadKDString("报表配置", "ExpCommonUtil_0", "hrmp-hrptmc-business") : name.trim();
        // The check is case-sensitive, so "a.XLSX" becomes "a.XLSX.xlsx".
        return fileName.endsWith(SUFFIX) ? fileName : fileName + SUFFIX;
    }
}

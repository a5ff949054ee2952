package kd.hr.hrptmc.business.imp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.expimp.HREXPImpEnum;

/**
 * What the steps of a configuration import share: the cache keys of the base-data confirmation,
 * the sheets a workbook names and the rules each row must meet.
 */
public final class HReportImportUtil {

    /**
     * The application cache the import and its confirmation page talk through.
     */
    public static final String APP_CACHE = "HRPTMC";

    private HReportImportUtil() {
    }

    /**
     * The cache key of the current user's import.
     */
    public static String getImportCacheKeySuffix(String key) {
        // The cache is shared by the whole application, so the user id keeps concurrent imports
        // apart. For example, key "HR_REPORT_IMP_BaseDataId" for user 42 becomes
        // "HR_REPORT_IMP_BaseDataId_42".
        return key + "_" + RequestContext.get().getCurrUserId();
    }

    /**
     * Forgets the current user's base-data confirmation.
     */
    public static void clearCache() {
        // Both keys are removed for the current user only. Another user's confirmation stays in
        // the cache.
        IAppCache appCache = AppCache.get(APP_CACHE);
        appCache.remove(getImportCacheKeySuffix("HR_REPORT_IMP_BaseDataId"));
        appCache.remove(getImportCacheKeySuffix("HR_REPORT_IMP_baseDataIdResult"));
    }

    /**
     * The entity a sheet named "#" and its number holds, or null.
     */
    public static HREXPImpEnum getSheetEnum(String sheetName) {
        // A sheet whose name does not start with "#" gets null without the enum being consulted.
        // Both sheet handlers then skip all of its rows.
        return sheetName != null && sheetName.startsWith("#") ? HREXPImpEnum.of(sheetName.substring(1)) : null;
    }

    /**
     * The row's cells keyed by the title row's column keys.
     */
    public static JSONObject toRow(Map<Integer, String> title, Map<Integer, String> cells) {
        // The ordered fastjson object keeps the keys in the order the title columns are visited.
        JSONObject row = new JSONObject(true);
        // Only columns that have a title are kept. A cell beyond the title is dropped, and a
        // missing cell becomes "". Two columns with the same key leave the value of whichever is
        // visited last.
        title.forEach((index, key) -> row.put(key, cells.getOrDefault(index, "")));
        return row;
    }

    /**
     * What is wrong with the row: every record needs a whole-number id, a head record its number
     * and name, a child record the id of its parent.
     */
    public static List<String> validate(HREXPImpEnum sheetEnum, JSONObject row) {
        List<String> errors = new ArrayList<>();
        // A row without an id column reads as null and fails here like any bad id.
        if (!isId(row.getString("id"))) {
            errors.add(String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”须为整数。", "HReportImportUtil_0",
                    "hrmp-hrptmc-business"), "id"));
        }
        // An entity with no parent field is a head record. Any other entity must point at its
        // parent's id.
        if (sheetEnum.getParentField() == null) {
            for (String key : new String[]{"number", "name"}) {
                if (HRStringUtils.isEmpty(row.getString(key))) {
                    errors.add(String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”不能为空。", "HReportImportUtil_1",
                            "hrmp-hrptmc-business"), key));
                }
            }
        } else if (!isId(row.getString(sheetEnum.getParentField()))) {
            errors.add(String.format(Locale.ROOT, ResManager.loadKDString("“%1$s”须为整数。", "HReportImportUtil_0",
                    "hrmp-hrptmc-business"), sheetEnum.getParentField()));
        }
        return errors;
    }

    /**
     * Whether the text is a record id: a positive whole number.
     */
    public static boolean isId(String text) {
        // The 18-digit cap keeps Long.parseLong from overflowing, since 999999999999999999 is
        // below Long.MAX_VALUE. Leading zeros pass ("007" is 7). "0", signs, spaces and decimals
        // fail.
        return text != null && text.matches("\\d{1,18}") && Long.parseLong(text) > 0L;
    }
}

package kd.hr.hrptmc.formplugin.web.preindex.util;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;

/**
 * Reads and updates the dimension maps of a report's work sheets: the stored maps of a work sheet,
 * and the maps of the work sheet a report page shows, which its page cache holds under
 * "workRptInfo" (the page's work sheets, the shown one flagged "show").
 */
public final class PreIndexPageUtil {

    private static final String WORK_RPT_INFO = "workRptInfo";

    private static final String DIM_MAPS = "dimMaps";

    private PreIndexPageUtil() {
    }

    /**
     * The stored dimension maps of a work sheet.
     *
     * @param workRptId the work sheet's id
     */
    public static List<DimMapBo> getDimMapsByReportId(long workRptId) {
        // Selects exactly the fields transferToDimMapBo reads; a work sheet with no map bills
        // gives an empty list.
        DynamicObject[] dimMapDys = new HRBaseServiceHelper("hrptmc_dimmap").query(
                "id,report,workrpt,preindex,preindexnumber,entryentity", new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        List<DimMapBo> dimMaps = new ArrayList<>(dimMapDys.length);
        for (DynamicObject dimMapDy : dimMapDys) {
            dimMaps.add(transferToDimMapBo(dimMapDy));
        }
        return dimMaps;
    }

    /**
     * The dimension maps of the work sheet the report page shows; an empty list, which the caller
     * may fill, when it shows none or the sheet has no maps.
     */
    public static List<DimMapBo> getCurrentWorkSheetDimMaps(IFormView reportView) {
        JSONObject workSheet = currentWorkSheet(workSheets(reportView));
        if (workSheet == null || workSheet.getJSONArray(DIM_MAPS) == null) {
            // A new list on every call, so filling it changes nothing in the cache until
            // updateCurrentWorkSheetDimMaps stores it.
            return new ArrayList<>(16);
        }
        // Parsed from a copy of the cached text, so edits to the returned maps never reach the
        // cache by themselves.
        return JSON.parseArray(workSheet.getJSONArray(DIM_MAPS).toJSONString(), DimMapBo.class);
    }

    /**
     * Replaces the dimension maps of the work sheet the report page shows; does nothing when it
     * shows none.
     */
    public static void updateCurrentWorkSheetDimMaps(IFormView reportView, List<DimMapBo> dimMaps) {
        JSONArray workSheets = workSheets(reportView);
        JSONObject workSheet = currentWorkSheet(workSheets);
        if (workSheet == null) {
            return;
        }
        // The shown sheet is an element of workSheets. Writing the whole array back stores the
        // change and leaves the other sheets as they were; the cache holds only text, so parsing
        // alone keeps nothing.
        workSheet.put(DIM_MAPS, JSON.parseArray(SerializationUtils.toJsonString(dimMaps)));
        reportView.getPageCache().put(WORK_RPT_INFO, workSheets.toJSONString());
    }

    /**
     * A dimension map bill (hrptmc_dimmap) as a dimension map.
     */
    public static DimMapBo transferToDimMapBo(DynamicObject dimMapDy) {
        DimMapBo dimMapBo = new DimMapBo();
        DynamicObject preIndexDy = dimMapDy.getDynamicObject("preindex");
        if (preIndexDy != null) {
            // Without a preindex the map's preindex id and name stay unset.
            dimMapBo.setPreIndexId(preIndexDy.getLong("id"));
            dimMapBo.setPreIndexName(preIndexDy.getString("name"));
        }
        dimMapBo.setPreIndexNumber(dimMapDy.getString("preindexnumber"));
        DynamicObject reportDy = dimMapDy.getDynamicObject("report");
        // A map bill without a report gives a null report id.
        dimMapBo.setReportId(reportDy == null ? null : reportDy.getLong("id"));
        dimMapBo.setDimMapEntryBos(transferToDimMapEntry(dimMapDy.getDynamicObjectCollection("entryentity")));
        return dimMapBo;
    }

    /**
     * The entry rows of a dimension map bill as dimension map entries.
     */
    public static List<DimMapEntryBo> transferToDimMapEntry(DynamicObjectCollection entryRows) {
        List<DimMapEntryBo> entries = new ArrayList<>(entryRows.size());
        for (DynamicObject row : entryRows) {
            DimMapEntryBo entry = new DimMapEntryBo();
            entry.setDimNumber(row.getString("dimnumber"));
            // The cast expects the dim field to hold multi-language text.
            entry.setDim(LocaleString.fromMap((LocaleString) row.get("dim")));
            entry.setDimType(row.getString("dimtype"));
            entry.setDimFrom(row.getString("dimfrom"));
            entry.setDimRealFrom(row.getString("dimrealfrom"));
            entry.setParamRule(row.getString("paramrule"));
            entry.setPreIndexParam(row.getString("preindexparam"));
            entries.add(entry);
        }
        return entries;
    }

    private static JSONArray workSheets(IFormView reportView) {
        String text = reportView.getPageCache().get(WORK_RPT_INFO);
        // Missing or empty cache text reads as no sheets, so callers then find no shown sheet.
        return text == null || text.isEmpty() ? new JSONArray() : JSON.parseArray(text);
    }

    private static JSONObject currentWorkSheet(JSONArray workSheets) {
        for (int i = 0; i < workSheets.size(); i++) {
            JSONObject workSheet = workSheets.getJSONObject(i);
            // The first sheet flagged show wins; getBooleanValue reads a missing flag as false.
            if (workSheet.getBooleanValue("show")) {
                return workSheet;
            }
        }
        return null;
    }
}

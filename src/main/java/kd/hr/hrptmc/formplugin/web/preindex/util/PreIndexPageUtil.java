package kd.hr.hrptmc.formplugin.web.preindex.util;

import java.util.List;

import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * The preset index dimension maps of report pages.
 */
public class PreIndexPageUtil {
    public static List<DimMapBo> getDimMapsByReportId(long reportId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: dimension maps of a report");
    }
}

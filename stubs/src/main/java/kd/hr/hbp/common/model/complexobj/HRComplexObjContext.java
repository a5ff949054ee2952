// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.HRComplexObjContext.
package kd.hr.hbp.common.model.complexobj;

import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;

/**
 * What a query of an analysis object runs with.
 */
public class HRComplexObjContext {

    private boolean virtualEntity;

    private VirtualEntityQueryParamInfo virtualEntityQueryParamInfo;

    private String virtualEntityQueryService;

    public boolean isVirtualEntity() {
        return virtualEntity;
    }

    public void setVirtualEntity(boolean virtualEntity) {
        this.virtualEntity = virtualEntity;
    }

    public VirtualEntityQueryParamInfo getVirtualEntityQueryParamInfo() {
        return virtualEntityQueryParamInfo;
    }

    public void setVirtualEntityQueryParamInfo(VirtualEntityQueryParamInfo virtualEntityQueryParamInfo) {
        this.virtualEntityQueryParamInfo = virtualEntityQueryParamInfo;
    }

    public String getVirtualEntityQueryService() {
        return virtualEntityQueryService;
    }

    public void setVirtualEntityQueryService(String virtualEntityQueryService) {
        this.virtualEntityQueryService = virtualEntityQueryService;
    }
}

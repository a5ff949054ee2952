// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.HRComplexObjContext: what a complex-object query reads.
package kd.hr.hbp.common.model.complexobj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;

/**
 * A complex object: its entities (the first is the main one, the others join it on their
 * relations), its fields by alias, the filters its rows meet and the order of its rows and of its
 * column values; plus the paging state a query leaves behind. A virtual entity's object is read by
 * the service the context names.
 */
public class HRComplexObjContext {
    private List<JoinEntityCommonBo> joinEntityList = new ArrayList<>();
    private List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>();
    private List<HRComplexObjFieldInfo> groupFieldList = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private List<SortFieldInfo> columnSortFieldInfoList = new ArrayList<>();
    private List<SortFieldInfo> rowSortFieldInfoList = new ArrayList<>();
    private String queryMode;
    private Map<Integer, Map<String, Object>> afterKeyMap;
    private Map<Integer, Object[]> objSortValueMap;
    private boolean virtualEntity;
    private VirtualEntityQueryParamInfo virtualEntityQueryParamInfo;
    private String virtualEntityQueryService;

    public List<JoinEntityCommonBo> getJoinEntityList() {
        return joinEntityList;
    }

    public void setJoinEntityList(List<JoinEntityCommonBo> joinEntityList) {
        this.joinEntityList = joinEntityList;
    }

    public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() {
        return complexObjFieldInfoList;
    }

    public void setComplexObjFieldInfoList(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        this.complexObjFieldInfoList = complexObjFieldInfoList;
    }

    public List<HRComplexObjFieldInfo> getGroupFieldList() {
        return groupFieldList;
    }

    public void setGroupFieldList(List<HRComplexObjFieldInfo> groupFieldList) {
        this.groupFieldList = groupFieldList;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<SortFieldInfo> getColumnSortFieldInfoList() {
        return columnSortFieldInfoList;
    }

    public void setColumnSortFieldInfoList(List<SortFieldInfo> columnSortFieldInfoList) {
        this.columnSortFieldInfoList = columnSortFieldInfoList;
    }

    public List<SortFieldInfo> getRowSortFieldInfoList() {
        return rowSortFieldInfoList;
    }

    public void setRowSortFieldInfoList(List<SortFieldInfo> rowSortFieldInfoList) {
        this.rowSortFieldInfoList = rowSortFieldInfoList;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public Map<Integer, Map<String, Object>> getAfterKeyMap() {
        return afterKeyMap;
    }

    public void setAfterKeyMap(Map<Integer, Map<String, Object>> afterKeyMap) {
        this.afterKeyMap = afterKeyMap;
    }

    public Map<Integer, Object[]> getObjSortValueMap() {
        return objSortValueMap;
    }

    public void setObjSortValueMap(Map<Integer, Object[]> objSortValueMap) {
        this.objSortValueMap = objSortValueMap;
    }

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

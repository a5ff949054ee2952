// Stand-in for the host's kd.bos.metadata.entity.businessfield.MulBasedataField: a multi-choice base-data field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field {
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;
    private boolean enableNull;
    private boolean viewDetail;
    private String fieldName;
    private String orgFuncs;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public boolean getEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public boolean getViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }
    private boolean allowAutoList;
    private boolean cacheLookUpList;
    private boolean lableHyperlink;
    private EntityMetadata entityMetadata;

    public boolean getAllowAutoList() {
        return allowAutoList;
    }

    public void setAllowAutoList(boolean allowAutoList) {
        this.allowAutoList = allowAutoList;
    }

    public boolean getCacheLookUpList() {
        return cacheLookUpList;
    }

    public void setCacheLookUpList(boolean cacheLookUpList) {
        this.cacheLookUpList = cacheLookUpList;
    }

    public boolean getLableHyperlink() {
        return lableHyperlink;
    }

    public void setLableHyperlink(boolean lableHyperlink) {
        this.lableHyperlink = lableHyperlink;
    }

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}

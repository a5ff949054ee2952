// Stand-in for the host's kd.bos.metadata.entity.businessfield.MulBasedataField: a multi-choice base-data field.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityMetadata;

public class MulBasedataField extends BasedataField {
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

// Stand-in for the host's kd.bos.attachment.DisposableUrlParam: what a download link grants.
package kd.bos.attachment;

/**
 * The file path, the entity and record it belongs to, and the permission item a download needs.
 */
public class DisposableUrlParam {
    private String entityNum;
    private String path;
    private String permItem;
    private long pkId;

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPermItem() {
        return permItem;
    }

    public void setPermItem(String permItem) {
        this.permItem = permItem;
    }

    public long getPkId() {
        return pkId;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }
}

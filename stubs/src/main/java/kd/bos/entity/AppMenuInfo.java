// Stand-in for the host's kd.bos.entity.AppMenuInfo: a menu as the running app has it.
package kd.bos.entity;

/**
 * A runtime menu: its id and parent.
 */
public class AppMenuInfo {
    private final String id;
    private final String parentId;

    public AppMenuInfo(String id, String parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }
}

// Stand-in for the host's kd.bos.entity.PermissionControlType: how an entity's permissions are controlled.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps an entity's permissions are published to.
 */
public class PermissionControlType {
    private final List<String> publishApps = new ArrayList<>();

    public List<String> getPublishApps() {
        return publishApps;
    }
}

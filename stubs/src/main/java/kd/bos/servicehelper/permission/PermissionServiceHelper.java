// Stand-in for the host's kd.bos.servicehelper.permission.PermissionServiceHelper.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * Users' permissions, from the host's user records.
 */
public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    /**
     * Whether the user's record marks a super user.
     */
    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.get().find("bos_user", userId);
        return user != null && user.getBoolean("superuser");
    }
}

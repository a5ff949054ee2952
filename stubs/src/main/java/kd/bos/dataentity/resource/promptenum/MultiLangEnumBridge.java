// Stand-in for the host's kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge.
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

/**
 * A text of an enum in the user's language.
 */
public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}

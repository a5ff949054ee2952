// Stand-in for the host's kd.bos.log.api.OpLogAppInfo: one line of the operation log.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * The app and object an operation was done on, its name and its description.
 */
public class OpLogAppInfo {
    private String bizAppID;
    private String bizObjID;
    private String opKey;
    private String opName;
    private String opDescription;

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    /**
     * The operation's key and its name in the user's language.
     */
    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opKey = opKey;
        this.opName = opName.getDescription();
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    /**
     * The description: the bridge's text in the user's language with the values put in.
     */
    public void setOpDesc(MultiLangEnumBridge opDesc, String... values) {
        this.opDescription = String.format(opDesc.getDescription(), (Object[]) values);
    }
}

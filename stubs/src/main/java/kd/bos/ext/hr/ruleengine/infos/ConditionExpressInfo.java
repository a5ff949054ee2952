// Stand-in for the host's kd.bos.ext.hr.ruleengine.infos.ConditionExpressInfo.
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {

    private String logical;

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}

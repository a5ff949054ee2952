// Stand-in for the host's kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.List;

/**
 * The conditions of a rule and how they combine.
 */
public class RuleConditionInfo {

    private List<ConditionExpressInfo> conditionExpressList;

    private List<ConditionInfo> conditionList;

    private String conditionExpress;

    public List<ConditionInfo> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionInfo> conditionList) {
        this.conditionList = conditionList;
    }

    public String getConditionExpress() {
        return conditionExpress;
    }

    public void setConditionExpress(String conditionExpress) {
        this.conditionExpress = conditionExpress;
    }

    public List<ConditionExpressInfo> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<ConditionExpressInfo> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }
}

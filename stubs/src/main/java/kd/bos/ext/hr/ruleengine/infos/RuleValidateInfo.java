// Stand-in for the host's kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo.
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of checking a condition: success, or the messages of what is wrong.
 */
public class RuleValidateInfo {
    private final List<String> msgList = new ArrayList<>();

    public boolean isSuccess() {
        return msgList.isEmpty();
    }

    public List<String> getMsgList() {
        return msgList;
    }
}

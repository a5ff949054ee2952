// Stand-in for the host's kd.bos.form.operate.AbstractOperate: an operation of a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

/**
 * An operation a form runs: its key and its kind (donothing, save, delete, close).
 */
public abstract class AbstractOperate {
    private final String operateKey;
    private final String type;
    private OperateOption option = OperateOption.create();

    protected AbstractOperate(String operateKey, String type) {
        this.operateKey = operateKey;
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    /**
     * The variables the operation was invoked with.
     */
    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}

// Stand-in for the host's kd.bos.form.operate.AbstractOperate: an operation of a form.
package kd.bos.form.operate;

/**
 * An operation a form runs: its key and its kind (donothing, save, delete, close).
 */
public abstract class AbstractOperate {
    private final String operateKey;
    private final String type;
    private kd.bos.dataentity.OperateOption option = kd.bos.dataentity.OperateOption.create();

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
    public kd.bos.dataentity.OperateOption getOption() {
        return option;
    }

    public void setOption(kd.bos.dataentity.OperateOption option) {
        this.option = option;
    }
}

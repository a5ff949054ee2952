// Stand-in for the host's kd.bos.entity.operate.Donothing: an operation that only carries options.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;

/**
 * An operation with no work of its own; its options reach whoever runs it.
 */
public class Donothing {
    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}

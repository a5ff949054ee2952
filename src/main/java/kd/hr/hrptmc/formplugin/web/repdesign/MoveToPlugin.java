/*
 * Lets the user choose a target position. The dialog starts on the position after the passed-in
 * sequence, and once the enter operation succeeds it returns the entered index to the opener and
 * closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class MoveToPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // selectSeq must be present, because unboxing a missing value throws. A selectSeq of 0
        // shows position 1.
        int selectSeq = (Integer) getView().getFormShowParameter().getCustomParam("selectSeq");
        getModel().setValue("index", selectSeq + 1);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if ("enter".equals(operateKey) && args.getOperationResult().isSuccess()) {
            Integer index = (Integer) getModel().getValue("index");
            getView().returnDataToParent(index);
            getView().close();
        }
    }
}

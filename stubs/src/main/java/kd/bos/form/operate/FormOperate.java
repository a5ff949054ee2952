// Stand-in for the host's kd.bos.form.operate.FormOperate.
package kd.bos.form.operate;

/**
 * An operation of a form, as the form's definition declares it.
 */
public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, String type) {
        super(operateKey, type);
    }
}

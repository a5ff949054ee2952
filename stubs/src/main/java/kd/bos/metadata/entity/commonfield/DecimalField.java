// Stand-in for the host's kd.bos.metadata.entity.commonfield.DecimalField: a decimal field.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
    private int scale;
    private boolean zeroShow;
    private boolean enableNull;

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean getZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean getEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }
}

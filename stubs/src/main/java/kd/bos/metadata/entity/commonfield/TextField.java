// Stand-in for the host's kd.bos.metadata.entity.commonfield.TextField: a text field.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}

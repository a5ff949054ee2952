// Stand-in for the host's kd.bos.metadata.entity.commonfield.ComboItem: one choice of a drop-down field's design.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem extends kd.bos.form.field.ComboItem {
    public ComboItem() {
    }

    public ComboItem(int seq, LocaleString caption, String value) {
        setSeq(seq);
        setCaption(caption);
        setValue(value);
    }

    public ComboItem(int seq, LocaleString caption, Object value) {
        this(seq, caption, value == null ? null : value.toString());
    }

    private int seq;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}

package kd.hr.hrptmc.business.repdesign.opt;

/**
 * A lookup the designer opens for a parameter: the entity, the row index and whether several rows may be picked.
 */
public class OpenF7Info {
    private String entityNumber;
    /**
     * The row index is kept as text, like the index of OpenF7CallBackInfo.
     */
    private String index;
    /**
     * multi stays false, which allows a single pick, until it is set.
     */
    private boolean multi;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}

package kd.hr.hrptmc.business.repdesign.info;

/**
 * A cell of a report body: its id, key, value and style key.
 */
public class ReportBodyCellInfo {

    /**
     * All four start null; a cell from the no-arg constructor has no id until one is set.
     */
    private String id;
    private String k;
    /**
     * Any object type is accepted, null included; nothing here converts or checks it.
     */
    private Object v;
    private String s;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public Object getV() {
        return v;
    }

    public void setV(Object v) {
        this.v = v;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }
}

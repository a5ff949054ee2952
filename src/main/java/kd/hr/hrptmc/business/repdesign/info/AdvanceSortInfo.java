package kd.hr.hrptmc.business.repdesign.info;

/**
 * One entry of a report's advanced sort: the field, how it sorts and the sort's data (JSON).
 */
public class AdvanceSortInfo {

    public AdvanceSortInfo() {
    }

    /**
     * Leaves data null; set it separately when the sort needs it.
     */
    public AdvanceSortInfo(String field, String sort) {
        this.field = field;
        this.sort = sort;
    }


    private String field;
    private String sort;
    /**
     * Kept as raw JSON text; this class never parses it.
     */
    private String data;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

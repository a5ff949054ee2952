package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

/**
 * A field the rows are ordered by: its output key, the direction or custom value order, and
 * whether an ordering field that is not itself shown is dropped from the output after sorting.
 */
public class OrderField {
    private final String fieldKey;
    private final boolean desc;
    private final java.util.List<String> customValues;
    /**
     * True by default, so an ordering field is dropped after sorting unless a caller clears this.
     */
    private boolean outputRemove = true;
    private boolean queryOrder;

    public OrderField(String fieldKey, boolean desc, java.util.List<String> customValues) {
        this.fieldKey = fieldKey;
        this.desc = desc;
        // The custom values are held as given, and are null for asc, desc and field sorts.
        this.customValues = customValues;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public boolean isDesc() {
        return desc;
    }

    public java.util.List<String> getCustomValues() {
        return customValues;
    }

    public boolean isOutputRemove() {
        return outputRemove;
    }

    public void setOutputRemove(boolean outputRemove) {
        this.outputRemove = outputRemove;
    }

    /**
     * Whether the field's values keep the order in which the computed rows first hold them (the
     * order of the field it is sorted by), rather than an order of their own.
     */
    public boolean isQueryOrder() {
        return queryOrder;
    }

    public void setQueryOrder(boolean queryOrder) {
        this.queryOrder = queryOrder;
    }
}

package kd.hr.hrptmc.business.repdesign.field;

/**
 * An index field read from an entity property and aggregated by its function.
 */
public class EntityPrimitiveIndexField extends EntityPropField {

    /**
     * The aggregate function applied to the property's values; stored as given and not checked
     * here.
     */
    private String calcFunction;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }
}

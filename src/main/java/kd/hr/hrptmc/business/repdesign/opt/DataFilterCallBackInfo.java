package kd.hr.hrptmc.business.repdesign.opt;

/**
 * Tells the designer that the data filter was set.
 */
public class DataFilterCallBackInfo {
    /**
     * The handler name is fixed; with no setter, every instance carries it.
     */
    private final String method = "setDataFilter";

    /**
     * The client handler that draws this data.
     */
    public String getMethod() {
        return method;
    }
}

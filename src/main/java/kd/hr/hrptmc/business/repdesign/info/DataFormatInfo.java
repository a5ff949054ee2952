package kd.hr.hrptmc.business.repdesign.info;

/**
 * Display format of a report field value: display mode, rule for empty values, decimal digits and rounding method.
 */
public class DataFormatInfo {

    private String displayMode;

    /**
     * How empty values are shown; null until set.
     */
    private String nullRule;

    /**
     * A primitive int, so an unset format has zero decimal digits rather than none.
     */
    private int decimalDigits;

    /**
     * Stored as a string and not checked against the digits.
     */
    private String roundMethod;

    /**
     * Creates an empty data format.
     */
    public DataFormatInfo() {
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getNullRule() {
        return nullRule;
    }

    public void setNullRule(String nullRule) {
        this.nullRule = nullRule;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String getRoundMethod() {
        return roundMethod;
    }

    public void setRoundMethod(String roundMethod) {
        this.roundMethod = roundMethod;
    }
}

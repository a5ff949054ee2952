package kd.hr.hrptmc.common.model.preindex;

import kd.bos.dataentity.entity.LocaleString;

/**
 * One dimension of a dimension map and the preset index parameter it maps to.
 */
public class DimMapEntryBo {

    /**
     * The dimension field's alias; a date split adds "!" and the split type.
     */
    private String dimNumber;

    /**
     * The dimension's name as the report shows it.
     */
    private LocaleString dim;

    /**
     * The dimension field's own name, used where dim is not set.
     */
    private LocaleString originalDim;

    /**
     * The dimension's value type, such as string or datetime.
     */
    private String dimType;

    /**
     * Where the dimension is in the report: 10 rows or columns, 20 filters.
     */
    private String dimFrom;

    /**
     * Where the dimension really is: 10 rows, 20 columns, 30 filters.
     */
    private String dimRealFrom;

    /**
     * How a datetime dimension gives the parameter its value; "-" for other types.
     */
    private String paramRule;

    /**
     * The number of the preset index parameter the dimension maps to.
     */
    private String preIndexParam;

    /**
     * All fields start null. getDim does not fall back to originalDim, so a caller wanting the
     * shown name must check both.
     */
    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }

    public LocaleString getDim() {
        return dim;
    }

    public void setDim(LocaleString dim) {
        this.dim = dim;
    }

    public LocaleString getOriginalDim() {
        return originalDim;
    }

    public void setOriginalDim(LocaleString originalDim) {
        this.originalDim = originalDim;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    /**
     * dimFrom and dimRealFrom hold their codes as Strings, so compare them as text: "10", not the
     * number 10.
     */
    public String getDimFrom() {
        return dimFrom;
    }

    public void setDimFrom(String dimFrom) {
        this.dimFrom = dimFrom;
    }

    /**
     * This can differ from dimFrom for the same entry. A column dimension has dimFrom "10" but
     * dimRealFrom "20".
     */
    public String getDimRealFrom() {
        return dimRealFrom;
    }

    public void setDimRealFrom(String dimRealFrom) {
        this.dimRealFrom = dimRealFrom;
    }

    public String getParamRule() {
        return paramRule;
    }

    public void setParamRule(String paramRule) {
        this.paramRule = paramRule;
    }

    public String getPreIndexParam() {
        return preIndexParam;
    }

    public void setPreIndexParam(String preIndexParam) {
        this.preIndexParam = preIndexParam;
    }
}

/*
 * Holds one condition of a query scheme as a mutable bean: the field it applies to, a compare
 * string, the entered value as text, an optional base-data id, the mul and containSub flags, and a
 * selectLevel. A QuerySchemeBo keeps a list of these.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

/**
 * One condition of a query scheme: the field, the comparison and the value.
 */
public class QuerySchemeValueBo {
    private QuerySchemeFieldBo querySchemeFieldBo;
    /**
     * Stored as plain text, and nothing here limits it to EnumOperatorEnum's values.
     * EnumOperatorEnum.getName returns null for any other string.
     */
    private String compare;
    /**
     * A single string whatever the comparison, and no splitting or parsing happens here.
     */
    private String value;
    private String baseDataId;
    private boolean mul;
    /**
     * A boolean here but a String in QuerySchemeFieldBo.
     */
    private boolean containSub;
    private int selectLevel;

    public QuerySchemeFieldBo getQuerySchemeFieldBo() {
        return querySchemeFieldBo;
    }

    public void setQuerySchemeFieldBo(QuerySchemeFieldBo querySchemeFieldBo) {
        this.querySchemeFieldBo = querySchemeFieldBo;
    }

    public String getCompare() {
        return compare;
    }

    public void setCompare(String compare) {
        this.compare = compare;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public boolean getMul() {
        return mul;
    }

    public void setMul(boolean mul) {
        this.mul = mul;
    }

    public boolean getContainSub() {
        return containSub;
    }

    public void setContainSub(boolean containSub) {
        this.containSub = containSub;
    }

    public int getSelectLevel() {
        return selectLevel;
    }

    public void setSelectLevel(int selectLevel) {
        this.selectLevel = selectLevel;
    }
}

package kd.hr.hrptmc.common.model.preindex;

/**
 * A preset index as a report uses it.
 */
public class PresetIndexBo {

    /**
     * The preset index's id.
     */
    private long id;

    /**
     * The preset index's number.
     */
    private String number;

    /**
     * The preset index's name.
     */
    private String name;

    /**
     * The name the report gives the index, if any.
     */
    private String aliaName;

    /**
     * A primitive long, so an unset id reads 0 and can never be null, unlike the boxed preIndexId
     * of DimMapBo.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the report gives no name of its own. The getter does not fall back to name.
     */
    public String getAliaName() {
        return aliaName;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }
}

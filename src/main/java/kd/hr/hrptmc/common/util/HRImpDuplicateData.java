/*
 * Records one duplicate found during an import as a mutable bean: the imported record's id, number
 * and name, a description, and the dist fields for the record it collides with. The three-argument
 * constructor fills only the imported side, so desc and the dist fields stay null until their
 * setters run.
 */
package kd.hr.hrptmc.common.util;

/**
 * An imported record (id, number, name) and the stored record (dist*) it collides with, with a
 * description of the collision.
 */
public class HRImpDuplicateData {

    private String id;

    private String number;

    private String name;

    /**
     * Free text that nothing here composes from the other fields.
     */
    private String desc;

    /**
     * The three dist fields are set apart from the imported ones, and nothing checks that the two
     * sides share a number.
     */
    private String distId;

    private String distNumber;

    private String distName;

    public HRImpDuplicateData() {
    }

    public HRImpDuplicateData(String id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDistId() {
        return distId;
    }

    public void setDistId(String distId) {
        this.distId = distId;
    }

    public String getDistNumber() {
        return distNumber;
    }

    public void setDistNumber(String distNumber) {
        this.distNumber = distNumber;
    }

    public String getDistName() {
        return distName;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }
}

/*
 * Holds an analysis object's identity as three plain strings, set together by the three-argument
 * constructor or one at a time through setters, with no check on any value.
 */
package kd.hr.hrptmc.business.repdesign.info;

/**
 * An analysis object's id, name and number.
 */
public class AnObjInfo {

    /**
     * Leaves id, name and number null until a setter fills them.
     */
    public AnObjInfo() {
    }

    public AnObjInfo(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }


    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

// Stand-in for the host's kd.bos.entity.property.org.OrgViewSchemeProp: the org view scheme an org field uses.
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}

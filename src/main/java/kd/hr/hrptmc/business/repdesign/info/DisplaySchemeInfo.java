package kd.hr.hrptmc.business.repdesign.info;

/**
 * A report's display scheme.
 */
public class DisplaySchemeInfo {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceAppBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

/**
 * An application of the data-source tree with the entities it offers (number and name).
 */
public class DataSourceAppBo {

    private String id;

    private String number;

    private LocaleString name;

    private List<Map<String, Object>> entities;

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

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public List<Map<String, Object>> getEntities() {
        return entities;
    }

    public void setEntities(List<Map<String, Object>> entities) {
        this.entities = entities;
    }
}

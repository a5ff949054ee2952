// Stand-in for the HR base layer's kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceCloudBo.
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.util.List;
import kd.bos.dataentity.entity.LocaleString;

/**
 * A cloud of the data-source tree with its applications.
 */
public class DataSourceCloudBo {

    private String id;

    private String number;

    private LocaleString name;

    private List<DataSourceAppBo> apps;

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

    public List<DataSourceAppBo> getApps() {
        return apps;
    }

    public void setApps(List<DataSourceAppBo> apps) {
        this.apps = apps;
    }
}

// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.org.structproject.imp.AdminOrgSpProcessor.
package kd.hr.hbp.formplugin.web.org.structproject.imp;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;

/**
 * The structure-project side of an admin-org tree lookup: which structure projects it offers, and
 * what a change of the chosen one resets.
 */
public class AdminOrgSpProcessor {
    private AbstractFormPlugin plugin;

    /**
     * The lookup plug-in this works for.
     */
    public void setPlugin(AbstractFormPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The structure projects the lookup offers: those the opener names as "struct_project_ids",
     * or all when it names none.
     */
    public QFilter getStructProjectFilterFromConfigFilter() {
        String ids = plugin.getView().getFormShowParameter().getCustomParam("struct_project_ids");
        List<Long> structIds = ids == null ? List.of() : SerializationUtils.fromJsonStringToList(ids, Long.class);
        return structIds.isEmpty() ? null : new QFilter("id", "in", structIds);
    }

    /**
     * Another structure project: the org the user clicked in the old tree no longer filters.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        if ("structproject".equals(e.getProperty().getName())) {
            plugin.getPageCache().remove(TreeTemplateHelper.FOCUS_ORG);
        }
    }
}

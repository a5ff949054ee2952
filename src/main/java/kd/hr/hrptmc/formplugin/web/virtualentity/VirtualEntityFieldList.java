/*
 * List plugin for virtual entity fields. It supplies its rows through VirtualListDataProvider and,
 * when the list closes, returns the selected fields to the caller. On close it instantiates the
 * class named in the classpath custom parameter; if that class is an IVirtualEntityService, it
 * returns those of the service's field objects whose fieldnumber matches a selected row number.
 * Searches in the filter container also store their fast filter values in the page cache.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.virtulentity.IVirtualEntityService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 虚拟实体字段列表
 */
public class VirtualEntityFieldList extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default list data source with one built on this view.
        args.setListDataProvider(new VirtualListDataProvider(this.getView()));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // With an empty classpath, nothing is returned to the parent.
        String classpath = (String)this.getView().getFormShowParameter().getCustomParams().get("classpath");
        ListView source = (ListView) e.getSource();
        ListSelectedRowCollection selectedRows = source.getSelectedRows();
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        if (!HRStringUtils.isEmpty(classpath)) {
            // Any exception thrown while loading or creating the class, or inside the service,
            // ends the method without returning data.
            try {
                Class<?> clz = Class.forName(classpath);
                // The class needs an accessible no-argument constructor. An instance that is not
                // an IVirtualEntityService returns nothing.
                Object cl = clz.newInstance();
                if(cl instanceof IVirtualEntityService){
                    IVirtualEntityService service = (IVirtualEntityService) cl;
                    DynamicObjectCollection allVirtualFieldCollection = service.getAllVirtualFieldCollection();
                    // Results follow the service's order, not the order of selection. The break
                    // adds each field at most once even when several selected rows share its
                    // number.
                    for(DynamicObject dynamicObject:allVirtualFieldCollection){
                        String fieldNumber = dynamicObject.getString("fieldnumber");
                        for(ListSelectedRow selectedRow:selectedRows){
                            String number = selectedRow.getNumber();
                            if(HRStringUtils.equals(fieldNumber,number)){
                                dynamicObjectCollection.add(dynamicObject);
                                break;
                            }
                        }
                    }
                    // The collection is returned even when nothing matched, so the parent can
                    // receive an empty result.
                    this.getView().returnDataToParent(dynamicObjectCollection);
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        SearchClickEvent searchClickEvent = args.getSearchClickEvent();
        List<Map<String, List<Object>>> fastFilterValues = searchClickEvent.getFastFilterValues();
        // The fast filter values are stored as JSON under searchList, and each search overwrites
        // the previous entry.
        getPageCache().put("searchList", SerializationUtils.toJsonString(fastFilterValues));
    }
}

/*
 * List plugin for an analysis-object field picker that, before each page is shown, replaces each
 * row's entity number with the entity's name, found in one batched query on bos_entityobject.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class AnObjFieldF7ListPlugin extends HRDataBaseList{


    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        // 需要将实体标识转换为实体名称
        List<String> entityNums = event.getPageData().stream()
                .map(data->data.getString("entitynumber"))
                .collect(Collectors.toList());
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("bos_entityobject");
        // One "in" query covers every entity number on the page rather than one query per row.
        DynamicObjectCollection entityDys= entityHelper.queryOriginalCollection("number, name", new QFilter[]{
                new QFilter("number", "in", entityNums)
        });
        // 实体标识-实体名称
        Map<String, String> entityNumMap = entityDys.stream()
                .collect(Collectors.toMap(dy->dy.getString("number"), dy->dy.getString("name")));

        for (DynamicObject pageDatum : event.getPageData()) {
            String entityNumber = pageDatum.getString("entitynumber");
            String entityName = entityNumMap.get(entityNumber);
            // Rows whose number has no match or an empty name keep the raw entity number.
            if(HRStringUtils.isNotEmpty(entityName)){
                pageDatum.set("entitynumber", entityNumMap.get(entityNumber));
            }
        }
    }
}

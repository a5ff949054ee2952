package kd.hr.hrptmc.business.center.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.center.EsF7QueryParam;
import kd.hr.hrptmc.common.model.center.EsF7QueryResult;

/**
 * The values a lookup filter of a published report offers. With no search server here, the values
 * are the records of the field's base data, read from the store under the permission filter.
 */
public class EsF7QueryService {

    /**
     * The records of the parameter's base data that pass its filter and search text, each as the
     * id and name of a value of the parameter's field.
     */
    public List<EsF7QueryResult> queryF7ResultByGroup(EsF7QueryParam param) {
        List<QFilter> filters = new ArrayList<>(2);
        // With no filter and no search text, every record of the base data is read.
        if (param.getQFilter() != null) {
            filters.add(param.getQFilter());
        }
        if (HRStringUtils.isNotEmpty(param.getSearchText())) {
            // The text is matched anywhere in the name. A '%' or '_' in the text acts as a
            // wildcard.
            filters.add(new QFilter("name", "like", "%" + param.getSearchText() + "%"));
        }
        DynamicObject[] records = new HRBaseServiceHelper(param.getBaseDataNum()).query("id,name",
                filters.toArray(new QFilter[0]));
        List<EsF7QueryResult> results = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            EsF7QueryResult result = new EsF7QueryResult();
            result.setId(String.valueOf(record.getPkValue()));
            // The name is read as a plain string and then wrapped as a LocaleString.
            result.setName(new LocaleString(record.getString("name")));
            result.setFieldAlias(param.getFieldAlias());
            results.add(result);
        }
        return results;
    }
}

/*
 * Supplies list rows of virtual entity fields, loaded from a service class named by the form's
 * custom parameter "classpath", filtered by fast-filter values kept in the page cache and paged in
 * memory. getData loads every field, builds one match set per filter entry, intersects those sets,
 * then slices out a page and records the counts on the query result. Each filter entry's values
 * are joined with commas and split again in addDyns, so a row matches an entry when its field
 * number or name contains any one of those values.
 */
package kd.hr.hrptmc.formplugin.web.virtualentity;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.virtulentity.IVirtualEntityService;
import kd.hr.hbp.common.util.HRStringUtils;

public class VirtualListDataProvider extends ListDataProvider {

    /**
     * The form view whose show parameters and page cache drive both loading and filtering.
     */
    private final IFormView formView;

    public VirtualListDataProvider(IFormView formView) {
        this.formView = formView;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrptmc_virtentfields");
        // An empty hrptmc_virtentfields object is made only for its type, so every collection
        // built below carries that row type.
        DynamicObject virField = hrBaseServiceHelper.generateEmptyDynamicObject();
        DynamicObjectCollection allVirtualFieldCollection = new DynamicObjectCollection();
        // 从自定义参数中获取虚拟字段加载服务的类路径
        String classpath = (String) formView.getFormShowParameter().getCustomParams().get("classpath");
        if (HRStringUtils.isEmpty(classpath)) {
            return allVirtualFieldCollection;
        }
        try {
            // The class is loaded by name and built with its no-argument constructor; an instance
            // that is not an IVirtualEntityService leaves the empty collection in place.
            Class<?> clz = Class.forName(classpath);
            Object cl = clz.newInstance();
            if (cl instanceof IVirtualEntityService) {
                IVirtualEntityService service = (IVirtualEntityService) cl;
                allVirtualFieldCollection = service.getAllVirtualFieldCollection();
            }
        } catch (Exception ignored) {
        }
        // A null result from the service yields an empty collection of the field row type.
        if (allVirtualFieldCollection == null){
            return new DynamicObjectCollection(virField.getDynamicObjectType(),null);
        }

        DynamicObjectCollection returnData = new DynamicObjectCollection(virField.getDynamicObjectType(),null);
        String searchList = formView.getPageCache().get("searchList");
        List<String> values = Lists.newArrayListWithCapacity(allVirtualFieldCollection.size());
        if (HRStringUtils.isNotEmpty(searchList)){
            // searchList holds a JSON list of filter entries, each a map whose "Value" list is
            // joined into one comma-separated string; for example, entries with values [a, b] and
            // [c] give "a,b" and "c".
            List<Map<String, List<Object>>> fastFilterValues = (List<Map<String, List<Object>>>)SerializationUtils.fromJsonString(searchList,Object.class);
            for (Map<String, List<Object>> fastFilterValue : fastFilterValues) {
                List<Object> valueList = fastFilterValue.get("Value");
                List<String> valueStrList = Lists.newArrayListWithCapacity(valueList.size());
                for (Object o : valueList) {
                    valueStrList.add((String) o);
                }
                String join = String.join(",", valueStrList);
                values.add(join);
            }
        }

        // 将所有搜索的字段结果存入到列表里面
        List<DynamicObjectCollection> list = Lists.newArrayListWithCapacity(values.size());
        // 遍历每一个过滤字段
        for (String value : values) {
            // One match set per filter string, holding the rows of the full collection that
            // addDyns accepts.
            DynamicObjectCollection allVirtualFieldCollectionSearch = new DynamicObjectCollection(virField.getDynamicObjectType(), null);
            for (DynamicObject dynamicObject : allVirtualFieldCollection) {
                String fieldNumber = dynamicObject.getString("fieldnumber");
                String fieldName = dynamicObject.getString("fieldname");

                addDyns(value, allVirtualFieldCollectionSearch, dynamicObject, fieldNumber, fieldName);
            }
            list.add(allVirtualFieldCollectionSearch);
        }
        // 将list里面的合集全部去重，分别取交集和并集
        // 并集
        DynamicObjectCollection allVirtualFieldSearchResult = new DynamicObjectCollection(virField.getDynamicObjectType(), null);
        // 如果list.size()==0，表明没有搜索字段，应该取全部
        if (list.size()> 0 ){
            for (DynamicObjectCollection dynamicObjectCollection : list) {
                allVirtualFieldSearchResult.addAll(dynamicObjectCollection);
            }
            // 去重
            List<DynamicObject> collect = allVirtualFieldSearchResult.stream().distinct().collect(Collectors.toList());
            allVirtualFieldSearchResult.clear();
            for (DynamicObject dynamicObject : collect) {
                allVirtualFieldSearchResult.add(dynamicObject);
            }
            // 取交集
            for (DynamicObjectCollection dynamicObjectCollection : list) {
                // retainAll with each set keeps only the rows present in every set, so separate
                // filters combine as AND while the values within one filter combine as OR; with
                // "a,b" and "c", a row stays only if its number or name contains a or b and also
                // contains c.
                allVirtualFieldSearchResult.retainAll(dynamicObjectCollection);
            }
        }else {
            // 如果list.size()==0，表明没有搜索字段，应该取全部,allVirtualFieldCollection里面的值
            allVirtualFieldSearchResult.addAll(allVirtualFieldCollection);
        }

        // When fewer rows than one page match, the whole result is returned and start is not
        // applied. The data count is the total number of matches.
        if (allVirtualFieldSearchResult.size() < limit){
            getQueryResult().setDataCount(allVirtualFieldSearchResult.size());
            getQueryResult().setBillDataCount(allVirtualFieldSearchResult.size());
            getQueryResult().setCollection(allVirtualFieldSearchResult);
            return allVirtualFieldSearchResult;
        }
        // Otherwise the page runs from start to start + limit, cut off at the result size; with 25
        // matches, start 20 and limit 10, rows 20 to 24 are returned while the counts still report
        // 25.
        int num = allVirtualFieldSearchResult.size() < start + limit ? allVirtualFieldSearchResult.size() : start + limit;
        for (int i = start; i < num; i++) {
            returnData.add(allVirtualFieldSearchResult.get(i));
        }
        getQueryResult().setDataCount(allVirtualFieldSearchResult.size());
        getQueryResult().setBillDataCount(allVirtualFieldSearchResult.size());
        getQueryResult().setCollection(returnData);
        return returnData;
    }

    /**
     * Adds the row to the match set when its number or name contains the value, or any
     * comma-separated part of it; the break keeps a row that matches several parts from being
     * added more than once.
     */
    private void addDyns(String value, DynamicObjectCollection allVirtualFieldCollectionSearch, DynamicObject dynamicObject, String fieldNumber, String fieldName) {
        if (value.contains(",")){
            List<String> parts = Arrays.asList(value.split(","));
            for (String str : parts) {
                if (fieldNumber.contains(str) || fieldName.contains(str)){
                    allVirtualFieldCollectionSearch.add(dynamicObject);
                    break;
                }
            }
        }else {
            if (fieldNumber.contains(value) || fieldName.contains(value)){
                allVirtualFieldCollectionSearch.add(dynamicObject);
            }
        }
    }

}

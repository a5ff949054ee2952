// Stand-in for the host's kd.bos.mvc.list.ListDataProvider: gives a list its rows.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Metadata;
import standin.Store;

/**
 * Gives a page of a list's rows: by default the stored records of the listed entity that meet
 * the list's filters.
 */
public class ListDataProvider {
    private final QueryResult queryResult = new QueryResult();
    private String entityId;
    private QFilter[] filters;

    /**
     * The entity the list shows and its filters, set by the list before it asks for rows.
     */
    public void setQuery(String entityId, QFilter[] filters) {
        this.entityId = entityId;
        this.filters = filters;
    }

    /**
     * The rows from start, at most limit of them.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> records = Store.get().query(entityId, filters);
        List<DynamicObject> page = records.subList(Math.min(start, records.size()), Math.min(start + limit, records.size()));
        queryResult.setDataCount(records.size());
        return new DynamicObjectCollection(Metadata.entityType(entityId), null, page);
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }
}

package kd.hr.hrptmc.business.anobj;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * The permission rules of analysis objects' data.
 */
public class AnObjPermRuleService {
    private static final AnObjPermRuleService INSTANCE = new AnObjPermRuleService();

    public static AnObjPermRuleService getInstance() {
        return INSTANCE;
    }

    public List<QFilter> getPermQFiltersForReportConfig(long anObjId) {
        throw new UnsupportedOperationException("NOT-YET-JOINED: permission filters of an analysis object");
    }
}

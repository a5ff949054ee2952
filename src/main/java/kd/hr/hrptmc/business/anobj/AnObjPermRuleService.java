package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hrptmc.common.model.anobj.AnObjPermDataBo;

/**
 * The permission-data rules of analysis objects: a field of the analysis object is checked against
 * a permission field of a permission object (an entity whose data permission is controlled).
 */
public class AnObjPermRuleService {

    private static final AnObjPermRuleService INSTANCE = new AnObjPermRuleService();

    private static final String ENTITY_PERM_RULE = "hrptmc_anobjpermrule";

    private AnObjPermRuleService() {
    }

    public static AnObjPermRuleService getInstance() {
        return INSTANCE;
    }

    /**
     * The rules of an analysis object, in the order they were saved.
     */
    public List<AnObjPermDataBo> getPermRules(Long anObjId) {
        DynamicObject[] ruleDys = new HRBaseServiceHelper(ENTITY_PERM_RULE).query("id,field,permobj,permfield",
                new QFilter[]{new QFilter("anobj", "=", anObjId)});
        List<AnObjPermDataBo> rules = new ArrayList<>(ruleDys.length);
        for (DynamicObject ruleDy : ruleDys) {
            AnObjPermDataBo rule = new AnObjPermDataBo();
            rule.setId((Long) ruleDy.getPkValue());
            rule.setAnObjField(ruleDy.getDynamicObject("field"));
            rule.setPermObj(ruleDy.getDynamicObject("permobj"));
            rule.setPermField(ruleDy.getString("permfield"));
            rules.add(rule);
        }
        return rules;
    }

    /**
     * Saves the rows of the rule entry as the analysis object's rules, in place of those saved
     * before.
     */
    public void savePermRules(Long anObjId, DynamicObjectCollection entryEntity) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_PERM_RULE);
        // Every saved rule of the object is deleted first, so the entry's rows fully replace them.
        // An empty entry leaves the object with no rules, and each rule gets a new id.
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        for (DynamicObject row : entryEntity) {
            DynamicObject ruleDy = helper.generateEmptyDynamicObject();
            ruleDy.set("anobj", anObjId);
            ruleDy.set("field", row.getDynamicObject("field"));
            ruleDy.set("permobj", row.getDynamicObject("permobj"));
            ruleDy.set("permfield", row.getString("permfield"));
            helper.saveOne(ruleDy);
        }
    }

    /**
     * The aliases of the analysis object's fields that its rules use, each with the permission
     * field it is checked against.
     */
    public Map<String, String> getPermRuleRefAnObjFieldAliasList(Long anObjId) {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (AnObjPermDataBo rule : getPermRules(anObjId)) {
            // The aliases keep the rules' order. When two rules use the same field, the later
            // rule's permission field replaces the earlier one, and the alias keeps its first
            // position.
            aliases.put(rule.getAnObjField().getString("fieldalias"), rule.getPermField());
        }
        return aliases;
    }

    /**
     * The fields of an entity that its data permission control is configured on.
     */
    public List<String> getPermConfigFields(String entityNumber) {
        List<String> fields = new ArrayList<>();
        // Every control record of the entity adds all its entry rows' property keys, so a key on
        // two records appears twice.
        DynamicObject[] ctrlDys = new HRBaseServiceHelper("hrcs_entityctrl").query("entryentity.propkey",
                new QFilter[]{new QFilter("entitytype.number", "=", entityNumber)});
        for (DynamicObject ctrlDy : ctrlDys) {
            ctrlDy.getDynamicObjectCollection("entryentity").forEach(row -> fields.add(row.getString("propkey")));
        }
        return fields;
    }

    /**
     * The filters a report's query on the analysis object takes from its rules: each rule's field
     * keeps the values of the admin orgs the HR permission service grants the current user on the
     * permission object's field; a rule whose user may see every org adds none.
     */
    public List<QFilter> getPermQFiltersForReportConfig(long anObjId) {
        List<QFilter> filters = new ArrayList<>();
        for (AnObjPermDataBo rule : getPermRules(anObjId)) {
            // The permission service is asked once per rule for the current user, with the
            // permission object's number and the rule's permission field.
            AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                    "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[]{
                        RequestContext.get().getCurrUserId(), "hrptmc", rule.getPermObj().getString("number"), null,
                        rule.getPermField()});
            // A user who may see every org gets no filter for that rule. Otherwise the field must
            // hold one of the granted orgs, and each restricted rule adds its own filter.
            if (!result.isHasAllOrgPerm()) {
                filters.add(new QFilter(rule.getAnObjField().getString("fieldalias"), "in", result.getHasPermOrgs()));
            }
        }
        return filters;
    }
}

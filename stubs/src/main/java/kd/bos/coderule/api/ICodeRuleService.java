// Stand-in for the host's kd.bos.coderule.api.ICodeRuleService: numbers for new bills.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Gives a new bill of an entity its number.
 */
public interface ICodeRuleService {
    String getNumber(String entityNumber, DynamicObject bill, String orgId);
}

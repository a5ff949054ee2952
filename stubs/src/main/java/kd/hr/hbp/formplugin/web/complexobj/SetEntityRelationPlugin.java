// Stand-in for the host's plug-in of the hbp_setentityrelation dialog.
package kd.hr.hbp.formplugin.web.complexobj;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinConditionBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Sets how a joined entity joins the entity on its left: the join type and one condition, a field
 * of the left entity equal to a field of the joined one. "ok" returns the relation as JSON.
 */
public class SetEntityRelationPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        EntityRelationCommonBo relation = relation();
        if (!"none".equals(relation.getJoinType())) {
            getModel().setValue("jointype", relation.getJoinType());
        }
        if (relation.getConditions() != null && !relation.getConditions().isEmpty()) {
            getModel().setValue("leftfield", relation.getConditions().get(0).getLeftField());
            getModel().setValue("rightfield", relation.getConditions().get(0).getRightField());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (!"ok".equals(((AbstractOperate) args.getSource()).getOperateKey())) {
            return;
        }
        String joinType = (String) getModel().getValue("jointype");
        String leftField = (String) getModel().getValue("leftfield");
        String rightField = (String) getModel().getValue("rightfield");
        if (HRStringUtils.isEmpty(joinType) || HRStringUtils.isEmpty(leftField) || HRStringUtils.isEmpty(rightField)) {
            getView().showTipNotification("请设置关联方式和关联条件。");
            args.setCancel(true);
            return;
        }
        EntityRelationCommonBo relation = relation();
        relation.setJoinType(joinType);
        JoinConditionBo condition = new JoinConditionBo();
        condition.setLeftField(leftField);
        condition.setCompareType("=");
        condition.setRightField(rightField);
        List<JoinConditionBo> conditions = new ArrayList<>();
        conditions.add(condition);
        relation.setConditions(conditions);
        getView().returnDataToParent(SerializationUtils.toJsonString(relation));
        getView().close();
    }

    private EntityRelationCommonBo relation() {
        String relation = getView().getFormShowParameter().getCustomParam("relation");
        return SerializationUtils.fromJsonString(relation, EntityRelationCommonBo.class);
    }
}

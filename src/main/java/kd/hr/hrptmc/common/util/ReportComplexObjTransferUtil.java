package kd.hr.hrptmc.common.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

/**
 * Turns the analysis object's beans into the HR base layer's and back, property by property.
 */
public final class ReportComplexObjTransferUtil {

    private ReportComplexObjTransferUtil() {
    }

    public static List<QueryFieldCommonBo> transferQueryFieldBos(List<QueryFieldBo> queryFields) {
        return JSON.parseArray(JSON.toJSONString(queryFields), QueryFieldCommonBo.class);
    }

    public static List<JoinEntityCommonBo> transferJoinEntityBos(List<JoinEntityBo> joinEntities) {
        return JSON.parseArray(JSON.toJSONString(joinEntities), JoinEntityCommonBo.class);
    }

    public static List<EntityRelationBo> reverseEntityRelationBos(List<EntityRelationCommonBo> relations) {
        return JSON.parseArray(JSON.toJSONString(relations), EntityRelationBo.class);
    }
}

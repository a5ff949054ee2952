package kd.hr.hrptmc.common.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.EntityRelationCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.JoinEntityBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;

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

    /**
     * The complex object an analysis object's designer settings make: the joined entities (the
     * main one first), each with the relation that joins it; the query fields by alias, read at
     * their path with the entity's number taken for its alias; the calculated fields that have an
     * expression; and the filters.
     */
    public static HRComplexObjContext transferToComplexObjContext(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields,
            List<EntityRelationBo> relations, List<CalculateFieldBo> calculateFields, List<QFilter> qFilters) {
        HRComplexObjContext context = new HRComplexObjContext();
        List<JoinEntityCommonBo> entities = transferJoinEntityBos(joinEntities);
        List<EntityRelationCommonBo> relationBos = JSON.parseArray(JSON.toJSONString(relations), EntityRelationCommonBo.class);
        Map<String, String> aliasByNumber = new HashMap<>();
        for (JoinEntityCommonBo entity : entities) {
            relationBos.stream().filter(relation -> entity.getEntityAlias().equals(relation.getJoinEntityAlias()))
                    .findFirst().ifPresent(entity::setEntityRelation);
            aliasByNumber.putIfAbsent(entity.getEntityNumber(), entity.getEntityAlias());
        }
        entities.sort(Comparator.comparing(entity -> "main".equals(entity.getType()) ? 0 : 1));
        context.setJoinEntityList(entities);
        for (QueryFieldBo queryField : queryFields) {
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(queryField.getFieldAlias());
            String path = queryField.getFieldPath() == null ? queryField.getFieldAlias() : queryField.getFieldPath();
            int dot = path.indexOf('.');
            String alias = dot < 0 ? null : aliasByNumber.get(path.substring(0, dot));
            fieldInfo.setFieldPath(alias == null ? path : alias + path.substring(dot));
            fieldInfo.setValueType(queryField.getValueType());
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        for (CalculateFieldBo calculateField : calculateFields) {
            if (calculateField.getExpr() == null) {
                continue;
            }
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(calculateField.getFieldNumber());
            fieldInfo.setCalculateExpr(calculateField.getExpr());
            fieldInfo.setValueType(calculateField.getValueType());
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        context.setQFilters(qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters));
        return context;
    }
}

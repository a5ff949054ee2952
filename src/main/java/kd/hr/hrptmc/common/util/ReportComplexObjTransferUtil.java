package kd.hr.hrptmc.common.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.labelandreport.HRFilterUtil;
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

    /** A field's mark in a calculated field's expression as the calculated field page writes it. */
    private static final Pattern FIELD_MARK = Pattern.compile("\\$([^$]+)\\$");

    private ReportComplexObjTransferUtil() {
    }

    /**
     * A calculated field's expression as the complex-object query evaluates it: each field mark
     * of the calculated field page ($e1.salary$) becomes the field's alias, which the query reads
     * from the row; the page's functions (CONCAT, IF, ROUND...) are the query's own and stay.
     */
    public static String toQueryExpr(String expr) {
        // "$e1.salary$*12" becomes "e1.salary*12". A lone '$' without a closing one is left as it
        // is.
        Matcher mark = FIELD_MARK.matcher(expr);
        StringBuilder queryExpr = new StringBuilder();
        while (mark.find()) {
            // quoteReplacement keeps a backslash in the alias literal instead of letting
            // appendReplacement read it as an escape.
            mark.appendReplacement(queryExpr, Matcher.quoteReplacement(mark.group(1)));
        }
        mark.appendTail(queryExpr);
        return queryExpr.toString();
    }

    /**
     * The complex object of the designer's settings whose rows also meet the analysis object's
     * data filter (the rule condition its filter tab saves; none when empty).
     */
    public static HRComplexObjContext transferToComplexObjContext(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields,
            List<EntityRelationBo> relations, List<CalculateFieldBo> calculateFields, List<QFilter> qFilters, String dataFilter) {
        HRComplexObjContext context = transferToComplexObjContext(joinEntities, queryFields, relations, calculateFields, qFilters);
        // A null or empty filter adds nothing, and so does a condition that converts to no filter.
        if (dataFilter != null && !dataFilter.isEmpty()) {
            QFilter filter = HRFilterUtil.condition2QFilter4HRReport(dataFilter, JSON.toJSONString(queryFields));
            if (filter != null) {
                // Added to the context's own list, which is a copy, so the caller's qFilters list
                // does not change.
                context.getQFilters().add(filter);
            }
        }
        return context;
    }

    public static List<QueryFieldCommonBo> transferQueryFieldBos(List<QueryFieldBo> queryFields) {
        // The copy goes by property name through JSON. A property the target bean lacks is
        // dropped.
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
     * their path with the entity's number taken for the alias the field's own alias starts with
     * (two copies of one entity keep apart), else for the entity's first alias; the calculated
     * fields that have an expression, in their calculation order, their expressions as the query
     * evaluates them; and the filters.
     */
    public static HRComplexObjContext transferToComplexObjContext(List<JoinEntityBo> joinEntities, List<QueryFieldBo> queryFields,
            List<EntityRelationBo> relations, List<CalculateFieldBo> calculateFields, List<QFilter> qFilters) {
        HRComplexObjContext context = new HRComplexObjContext();
        List<JoinEntityCommonBo> entities = transferJoinEntityBos(joinEntities);
        List<EntityRelationCommonBo> relationBos = JSON.parseArray(JSON.toJSONString(relations), EntityRelationCommonBo.class);
        Map<String, String> aliasByNumber = new HashMap<>();
        List<String> aliases = new ArrayList<>();
        for (JoinEntityCommonBo entity : entities) {
            // Takes the first relation whose join alias is this entity's alias. An entity that no
            // relation joins, such as the main one, keeps none. An entity without an alias throws.
            relationBos.stream().filter(relation -> entity.getEntityAlias().equals(relation.getJoinEntityAlias()))
                    .findFirst().ifPresent(entity::setEntityRelation);
            // The first entity of a number wins. With two copies aliased e1 and e2, the number
            // maps to e1.
            aliasByNumber.putIfAbsent(entity.getEntityNumber(), entity.getEntityAlias());
            aliases.add(entity.getEntityAlias());
        }
        // The sort is stable, so the main entity moves first and the others keep their order.
        // Relations were matched before this, so the order does not affect them.
        entities.sort(Comparator.comparing(entity -> "main".equals(entity.getType()) ? 0 : 1));
        context.setJoinEntityList(entities);
        for (QueryFieldBo queryField : queryFields) {
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(queryField.getFieldAlias());
            // A field without a path is read at its alias.
            String path = queryField.getFieldPath() == null || queryField.getFieldPath().isEmpty() ? queryField.getFieldAlias()
                    : queryField.getFieldPath();
            int dot = path.indexOf('.');
            String fieldAlias = queryField.getFieldAlias();
            // Only the text before the first dot counts: "e2.name" gives "e2", and "name" gives
            // null.
            String ownAlias = fieldAlias == null || fieldAlias.indexOf('.') < 0 ? null : fieldAlias.substring(0, fieldAlias.indexOf('.'));
            // For a path "hrpi_person.name", an alias "e2.name" whose "e2" is an entity alias
            // gives "e2.name". An alias "name" gives the number's first alias, for example
            // "e1.name". An unknown number, or a path without a dot, leaves the path as it is.
            String alias = dot < 0 ? null : aliases.contains(ownAlias) ? ownAlias : aliasByNumber.get(path.substring(0, dot));
            fieldInfo.setFieldPath(alias == null ? path : alias + path.substring(dot));
            fieldInfo.setValueType(queryField.getValueType());
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        // Sorts a copy, so the caller's list keeps its order.
        List<CalculateFieldBo> ordered = new ArrayList<>(calculateFields);
        ordered.sort(Comparator.comparingInt(CalculateFieldBo::getOrder));
        for (CalculateFieldBo calculateField : ordered) {
            // Only a null expression is skipped. An empty one still becomes a field.
            if (calculateField.getExpr() == null) {
                continue;
            }
            HRComplexObjFieldInfo fieldInfo = new HRComplexObjFieldInfo();
            fieldInfo.setAlias(calculateField.getFieldNumber());
            fieldInfo.setCalculateExpr(toQueryExpr(calculateField.getExpr()));
            fieldInfo.setValueType(calculateField.getValueType());
            context.getComplexObjFieldInfoList().add(fieldInfo);
        }
        // A fresh list, so filters added to the context later never reach the caller's list.
        context.setQFilters(qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters));
        return context;
    }
}

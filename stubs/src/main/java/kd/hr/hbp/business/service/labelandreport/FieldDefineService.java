// Stand-in for the HR base layer's kd.hr.hbp.business.service.labelandreport.FieldDefineService.
package kd.hr.hbp.business.service.labelandreport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceAppBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.DataSourceCloudBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.JoinEntityCommonBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import standin.Metadata;
import standin.Store;

/**
 * The data sources (clouds, apps, their entities) an analysis object can join, and the field
 * trees of the entities it joins, read from the entities' metadata.
 */
public class FieldDefineService {
    private boolean setComplexType = true;

    /**
     * Whether the field nodes carry their complex type.
     */
    public void setSetComplexType(boolean setComplexType) {
        this.setComplexType = setComplexType;
    }

    /**
     * The HR clouds (hbss_cloud), each with its apps and the entities of each app.
     */
    public List<DataSourceCloudBo> getDataSourceTree() {
        List<DataSourceCloudBo> clouds = new ArrayList<>();
        for (DynamicObject hrCloudDy : Store.get().query("hbss_cloud", new QFilter[0])) {
            DynamicObject cloudDy = hrCloudDy.getDynamicObject("cloud");
            DataSourceCloudBo cloud = new DataSourceCloudBo();
            cloud.setId(String.valueOf(cloudDy.getPkValue()));
            cloud.setNumber(cloudDy.getString("number"));
            cloud.setName(new LocaleString(cloudDy.getString("name")));
            List<DataSourceAppBo> apps = new ArrayList<>();
            for (DynamicObject appDy : Store.get().query("bos_devportal_bizapp",
                    new QFilter[]{new QFilter("bizcloud", "=", cloudDy.getPkValue())})) {
                DataSourceAppBo app = new DataSourceAppBo();
                app.setId(String.valueOf(appDy.getPkValue()));
                app.setNumber(appDy.getString("number"));
                app.setName(new LocaleString(appDy.getString("name")));
                List<Map<String, Object>> entities = new ArrayList<>();
                for (DynamicObject entityDy : Store.get().query("bos_entityobject",
                        new QFilter[]{new QFilter("bizappid", "=", appDy.getPkValue())})) {
                    Map<String, Object> entity = new LinkedHashMap<>();
                    entity.put("number", entityDy.getString("number"));
                    entity.put("name", entityDy.getString("name"));
                    entities.add(entity);
                }
                app.setEntities(entities);
                apps.add(app);
            }
            cloud.setApps(apps);
            clouds.add(cloud);
        }
        return clouds;
    }

    /**
     * Every entity of the clouds' apps.
     */
    public List<Map<String, Object>> getAllEntities(List<DataSourceCloudBo> clouds) {
        List<DataSourceAppBo> apps = new ArrayList<>();
        clouds.forEach(cloud -> apps.addAll(cloud.getApps()));
        return getAllEntitiesForVirtual(apps);
    }

    /**
     * Every entity of the apps.
     */
    public List<Map<String, Object>> getAllEntitiesForVirtual(List<DataSourceAppBo> apps) {
        List<Map<String, Object>> entities = new ArrayList<>();
        apps.forEach(app -> entities.addAll(app.getEntities()));
        return entities;
    }

    /**
     * The field tree of a joined entity: its fields, and for each base data field the id, number
     * and name of the record it refers to. Entries are left out.
     */
    public FieldTreeNode getEntityFiledBo(String entityNumber, String entityAlias, boolean isMainEntity,
            Set<String> refFieldAlias) {
        MainEntityType type = Metadata.entityType(entityNumber);
        FieldTreeNode root = node(entityAlias, type.getDisplayName(), entityNumber, type.getDisplayName());
        root.setField(Boolean.FALSE);
        List<FieldTreeNode> children = new ArrayList<>();
        for (DynamicProperty property : type.getProperties()) {
            if ("id".equals(property.getName()) || property instanceof EntryProp) {
                continue;
            }
            String alias = entityAlias + "." + property.getName();
            String path = entityNumber + "." + property.getName();
            if (property instanceof BasedataProp) {
                String baseDataNum = ((BasedataProp) property).getBaseEntityId();
                FieldTreeNode group = node(alias, property.getDisplayName(), entityNumber, type.getDisplayName());
                group.setField(Boolean.FALSE);
                List<FieldTreeNode> baseFields = new ArrayList<>();
                MainEntityType baseType = Metadata.entityType(baseDataNum);
                for (String baseField : new String[]{"id", "number", "name"}) {
                    DynamicProperty baseProperty = baseType.getProperty(baseField);
                    if (baseProperty == null) {
                        continue;
                    }
                    LocaleString name = new LocaleString(property.getDisplayName().getLocaleValue() + "."
                            + baseProperty.getDisplayName().getLocaleValue());
                    FieldTreeNode field = field(alias + "." + baseField, path + "." + baseField, name,
                            entityNumber, type.getDisplayName(), baseProperty);
                    field.setBaseDataNum(baseDataNum);
                    field.setBaseDataIdType("long");
                    if (setComplexType) {
                        field.setComplexType(AnalyseObjectUtil.getBaseDataType(baseDataNum));
                    }
                    baseFields.add(field);
                }
                group.setChildren(baseFields);
                children.add(group);
            } else {
                FieldTreeNode field = field(alias, path, property.getDisplayName(), entityNumber,
                        type.getDisplayName(), property);
                if (property instanceof ComboProp) {
                    field.setEnumEntityNum(entityNumber);
                }
                if (setComplexType) {
                    field.setComplexType(FieldComplexType.NORMAL.getValue());
                }
                children.add(field);
            }
        }
        root.setChildren(children);
        return root;
    }

    /**
     * The field trees of the joined entities, the query fields selected under their saved names
     * and the fields a report refers to disabled.
     */
    public List<FieldTreeNode> getEntityAllFields(List<JoinEntityCommonBo> joinEntities,
            List<QueryFieldCommonBo> queryFields, Set<String> refFieldAlias) {
        Map<String, QueryFieldCommonBo> queryFieldMap = queryFields.stream()
                .collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias, Function.identity(), (a, b) -> a));
        List<FieldTreeNode> trees = new ArrayList<>();
        for (JoinEntityCommonBo joinEntity : joinEntities) {
            FieldTreeNode tree = getEntityFiledBo(joinEntity.getEntityNumber(), joinEntity.getEntityAlias(),
                    "main".equals(joinEntity.getType()), refFieldAlias);
            mark(tree, queryFieldMap, refFieldAlias);
            trees.add(tree);
        }
        return trees;
    }

    private void mark(FieldTreeNode node, Map<String, QueryFieldCommonBo> queryFieldMap, Set<String> refFieldAlias) {
        QueryFieldCommonBo queryField = queryFieldMap.get(node.getFieldAlias());
        if (Boolean.TRUE.equals(node.getField()) && queryField != null) {
            node.setSelected(Boolean.TRUE);
            if (queryField.getFieldName() != null) {
                node.setName(queryField.getFieldName());
            }
            node.setDisabled(refFieldAlias != null && refFieldAlias.contains(node.getFieldAlias()));
        }
        if (node.getChildren() != null) {
            node.getChildren().forEach(child -> mark(child, queryFieldMap, refFieldAlias));
        }
    }

    private static FieldTreeNode node(String alias, LocaleString name, String entityNumber, LocaleString entityName) {
        FieldTreeNode node = new FieldTreeNode();
        node.setId(alias);
        node.setName(LocaleString.fromMap(name));
        node.setFieldAlias(alias);
        node.setEntityNumber(entityNumber);
        node.setEntityName(LocaleString.fromMap(entityName));
        node.setSelected(Boolean.FALSE);
        node.setDisabled(Boolean.FALSE);
        return node;
    }

    private static FieldTreeNode field(String alias, String path, LocaleString name, String entityNumber,
            LocaleString entityName, DynamicProperty property) {
        FieldTreeNode field = node(alias, name, entityNumber, entityName);
        field.setField(Boolean.TRUE);
        field.setFieldPath(path);
        field.setValueType(AnalyseObjectUtil.valueType(property));
        field.setControlType(AnalyseObjectUtil.controlType(property));
        return field;
    }
}

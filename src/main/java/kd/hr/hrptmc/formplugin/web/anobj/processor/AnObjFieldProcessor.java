/*
 * Keeps the page-cache entries "queryFields" (selected fields) and "allFieldTreeNodes" (field
 * tree) in step as fields are renamed, typed and supplemented. Each method reads a cached JSON
 * string, parses it into beans, changes them in memory and writes the whole list back under the
 * same key, so later readers of the cache see the change. setBaseDataIdFields picks fields by the
 * complex type that setFieldComplexType fills in, and addDateTimeRelateOrgFields picks fields by
 * the control type that setFieldControlType fills in. The rename flow opens a modal dialog whose
 * close callback returns to the plugin, which hands the dialog's result to setFieldNewName.
 */
package kd.hr.hrptmc.formplugin.web.anobj.processor;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.model.complexobj.labelandreport.FieldTreeNode;
import kd.hr.hbp.common.model.complexobj.labelandreport.ModifyFieldNameBo;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.common.DateTimeFieldTimeZoneUtil;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.anobj.AnalyseObjectCommonEdit;

public class AnObjFieldProcessor extends AnObjCommonProcessor {

	public AnObjFieldProcessor(AnalyseObjectCommonEdit plugin) {
		super(plugin);
	}

	/**
	 * 打开修改字段名称的编辑页面
	 *
	 * @param args 弹出弹窗需要的原字段数据
	 */
	public void openModifyFieldPage(CustomEventArgs args) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("hbp_modifyfieldname");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		// The event arguments are passed to the dialog unchanged. The calculated-field names are
		// added only when the cache holds a non-empty list, so otherwise the dialog gets no
		// "calFieldNames" parameter at all.
		parameter.setCustomParam("modifyFieldNameParams", args.getEventArgs());
		String allCalFieldStr = getView().getPageCache().get("calculateFields");
		if (HRStringUtils.isNotEmpty(allCalFieldStr)) {
			final List<CalculateFieldBo> calculateFieldBos =
					JSON.parseArray(allCalFieldStr, CalculateFieldBo.class);
			final List<LocaleString> calFieldNames = calculateFieldBos.stream()
					.map(CalculateFieldBo::getFieldName).collect(Collectors.toList());
			parameter.setCustomParam("calFieldNames",
					SerializationUtils.toJsonString(calFieldNames));
		}
		// The callback key equals the dialog's form id, so the plugin's close handler can tell
		// this dialog's result from others.
		parameter.setCloseCallBack(new CloseCallBack(getPlugin(), "hbp_modifyfieldname"));
		getView().showForm(parameter);
	}

	/**
	 * 给字树及字段列表赋值新字段名称
	 *
	 * @param returnData 新字段名称对象
	 */
	public void setFieldNewName(Object returnData) {
		// The rename is first pushed to the front-end control as a "modifyFieldName" command; the
		// two caches are then updated so a later reload shows the same name.
		CustomControl customcontrol =
				(CustomControl) getView().getControl("customcontrolap");
		Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
		dataMap.put("method", "modifyFieldName");
		dataMap.put("data", returnData);
		customcontrol.setData(dataMap);

		// 将新的名称写到缓存
		final ModifyFieldNameBo bo = (ModifyFieldNameBo) returnData;
		// 字段树
		String treeNodeStr = getView().getPageCache().get("allFieldTreeNodes");
		if (HRStringUtils.isNotEmpty(treeNodeStr)) {
			List<FieldTreeNode> fieldTreeNodes =
					JSON.parseArray(treeNodeStr, FieldTreeNode.class);
			// The tree node is matched by alias and only one match is renamed; if no node matches,
			// the list is written back unchanged.
			fieldTreeNodes.stream()
					.filter(node -> HRStringUtils.equals(bo.getFieldAlias(),
							node.getFieldAlias()))
					.findAny()
					.ifPresent(node -> node.setName(bo.getName()));
			getView().getPageCache().put("allFieldTreeNodes",
					SerializationUtils.toJsonString(fieldTreeNodes));
		}
		// 字段列表
		String queryFieldStr = getView().getPageCache().get("queryFields");
		if (HRStringUtils.isNotEmpty(queryFieldStr)) {
			List<QueryFieldBo> queryFieldBoList =
					JSON.parseArray(queryFieldStr, QueryFieldBo.class);
			// The same alias match is applied to the selected-field list, renaming at most one
			// entry there as well.
			queryFieldBoList.stream()
					.filter(fieldBo -> HRStringUtils.equals(bo.getFieldAlias(),
							fieldBo.getFieldAlias()))
					.findAny()
					.ifPresent(fieldBo -> fieldBo.setFieldName(bo.getName()));
			getView().getPageCache().put("queryFields",
					SerializationUtils.toJsonString(queryFieldBoList));
		}
	}

	/**
	 * 设置添加字段复杂类型
	 */
	public void setFieldComplexType() {
		String queryFieldsStr = getView().getPageCache().get("queryFields");
		if (HRStringUtils.isEmpty(queryFieldsStr)) {
			return;
		}
		List<QueryFieldBo> queryFieldBoList =
				JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
		for (QueryFieldBo queryField : queryFieldBoList) {
			// Only fields without a complex type are filled in here: an empty base-data number
			// means a normal field, otherwise the type is looked up from the base-data number.
			if (queryField.getComplexType() == null) {
				String baseDataNum = queryField.getBaseDataNum();
				if (HRStringUtils.isEmpty(baseDataNum)) {
					// 基础资料编号为空，则是普通字段
					queryField.setComplexType(FieldComplexType.NORMAL.getValue());
				} else {
					// 否则是基础资料
					String baseDataType =
							AnalyseObjectUtil.getBaseDataType(baseDataNum);
					// 设置复杂字段类型
					queryField.setComplexType(baseDataType);
				}
			}
			// This catches fields that arrived already typed as normal: a field such as "dept.id"
			// that carries a base-data number is retyped as base data. Fields typed at step 124
			// cannot match, since they have no base-data number.
			if (queryField.getFieldAlias().endsWith(".id")
					&& HRStringUtils.equals(queryField.getComplexType(),
					FieldComplexType.NORMAL.getValue())
					&& HRStringUtils.isNotEmpty(queryField.getBaseDataNum())) {
				// 基础资料的id字段被标为普通字段时，按基础资料重新设置其复杂类型
				String baseDataType =
						AnalyseObjectUtil.getBaseDataType(queryField.getBaseDataNum());
				queryField.setComplexType(baseDataType);
			}
		}
		// The list is written back even when no field changed.
		getView().getPageCache()
				.put("queryFields", SerializationUtils.toJsonString(queryFieldBoList));
	}

	/**
	 * 设置字段控件类型
	 */
	public void setFieldControlType() {
		String queryFieldsStr = getView().getPageCache().get("queryFields");
		if (HRStringUtils.isEmpty(queryFieldsStr)) {
			return;
		}
		// The JSON is parsed twice. The utility sets control types in place on the
		// QueryFieldCommonBo copies, while the QueryFieldBo copies are what is written back, so
		// the subtype's extra properties survive reserialization.
		List<QueryFieldCommonBo> queryFieldCommonBoList =
				JSON.parseArray(queryFieldsStr, QueryFieldCommonBo.class);
		// 给字段赋值字段控件类型类型
		AnalyseObjectUtil.setFieldControlType(queryFieldCommonBoList);

		// 将上述方法已经设置的字段控件类型赋值上去
		List<QueryFieldBo> queryFieldBoList =
				JSON.parseArray(queryFieldsStr, QueryFieldBo.class);
		for (QueryFieldBo queryFieldBo : queryFieldBoList) {
			// A control type that is already set is kept; otherwise the first utility result with
			// the same alias supplies it.
			if (HRStringUtils.isNotEmpty(queryFieldBo.getControlType())) {
				continue;
			}
			queryFieldCommonBoList.stream()
					.filter(field -> HRStringUtils.equals(field.getFieldAlias(),
							queryFieldBo.getFieldAlias()))
					.findAny()
					.ifPresent(field -> queryFieldBo.setControlType(field.getControlType()));
		}
		getView().getPageCache().put("queryFields",
				SerializationUtils.toJsonString(queryFieldBoList));
	}

	/**
	 * 添加基础资料id字段
	 */
	public void setBaseDataIdFields(boolean virtualEntity) {
		// 获取当前页面所选字段
		final List<QueryFieldBo> queryFieldBos = getCacheQueryFields(false);
		// 获取解析对象初始加载的所有字段
		final List<QueryFieldBo> originalQueryFields = getOriginalQueryFields();
		// Collectors.toMap throws IllegalStateException on a duplicate key, so the original
		// fields, the cached fields and the tree nodes must each have unique aliases.
		Map<String, QueryFieldBo> originalFieldMap = originalQueryFields
				.stream().collect(Collectors.toMap(
						QueryFieldCommonBo::getFieldAlias, Function.identity()));
		String fieldTreeNodeStr = getView().getPageCache().get("allFieldTreeNodes");
		if (HRStringUtils.isEmpty(fieldTreeNodeStr)) {
			return;
		}
		List<FieldTreeNode> fieldTreeNodes =
				JSON.parseArray(fieldTreeNodeStr, FieldTreeNode.class);
		Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBos.stream()
				.collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias,
						field -> field));
		Map<String, FieldTreeNode> treeNodeMap = fieldTreeNodes.stream()
				.collect(Collectors.toMap(FieldTreeNode::getFieldAlias,
						treeNode -> treeNode));
		List<QueryFieldBo> newQueryFieldBoList =
				Lists.newArrayListWithCapacity(10);
		// Several selected sub-fields of one base-data field map to the same id alias; this set
		// lets that alias be added only once. For example, "dept.name" and "dept.number" both
		// yield "dept.id".
		Set<String> addAlias = Sets.newHashSetWithExpectedSize(16);
		for (QueryFieldBo queryFieldBo : queryFieldBos) {
			if (AnalyseObjectUtil.isBaseDataType(queryFieldBo.getComplexType())) {
				String fieldAlias = queryFieldBo.getFieldAlias();
				// The id alias replaces the text after the last dot with "id", so the alias must
				// contain a dot. Example: "dept.name" becomes "dept.id".
				fieldAlias = fieldAlias.substring(0, fieldAlias.lastIndexOf("."))
						+ ".id";
				QueryFieldBo originQueryField = originalFieldMap.get(fieldAlias);
				if (!queryFieldBoMap.containsKey(fieldAlias)
						&& addAlias.add(fieldAlias)) {
					// A definition from the originally parsed fields is reused as-is; a new one is
					// built only when that lookup fails.
					if (originQueryField != null) {
						newQueryFieldBoList.add(originQueryField);
					} else {
						FieldTreeNode fieldTreeNode = treeNodeMap.get(fieldAlias);
						// In the virtual-entity case the new field copies entity, path and
						// base-data data from the selected sub-field, taking its name from the
						// tree node when present and from the alias otherwise. The other branch
						// builds purely from the tree node, so that node must exist there.
						if (virtualEntity) {
							// 虚拟实体场景，组成QueryFieldBO数据
							QueryFieldBo newQueryFieldBo = new QueryFieldBo();
							if (fieldTreeNode != null) {
								newQueryFieldBo.setFieldName(fieldTreeNode.getName());
							}else {
								newQueryFieldBo.setFieldName(new LocaleString(fieldAlias));
							}
							newQueryFieldBo.setFieldNumber(fieldAlias);
							newQueryFieldBo.setEntityNumber(queryFieldBo.getEntityNumber());
							newQueryFieldBo.setEntityName(queryFieldBo.getEntityName());
							newQueryFieldBo.setFieldAlias(fieldAlias);
							// The path is derived the same way as the alias, for example
							// "x.dept.name" becomes "x.dept.id".
							newQueryFieldBo.setFieldPath(queryFieldBo.getFieldPath()
									.substring(0, queryFieldBo.getFieldPath().lastIndexOf("."))
									+ ".id");
							newQueryFieldBo.setBaseDataNum(queryFieldBo.getBaseDataNum());
							newQueryFieldBo.setBaseDataIdType(queryFieldBo.getBaseDataIdType());
							newQueryFieldBo.setVirtualEntityField(true);
							newQueryFieldBo.setComplexType(queryFieldBo.getComplexType());
							newQueryFieldBoList.add(newQueryFieldBo);
						} else {
							// 获取到id字段，并组成字段数据
							QueryFieldBo newQueryFieldBo = new QueryFieldBo();
							newQueryFieldBo.setFieldName(fieldTreeNode.getName());
							newQueryFieldBo.setFieldNumber(fieldTreeNode.getFieldAlias());
							newQueryFieldBo.setEntityNumber(fieldTreeNode.getEntityNumber());
							newQueryFieldBo.setEntityName(fieldTreeNode.getEntityName());
							newQueryFieldBo.setFieldAlias(fieldTreeNode.getFieldAlias());
							newQueryFieldBo.setFieldPath(fieldTreeNode.getFieldPath());
							newQueryFieldBo.setValueType(fieldTreeNode.getValueType());
							newQueryFieldBo.setBaseDataNum(fieldTreeNode.getBaseDataNum());
							newQueryFieldBo.setBaseDataIdType(fieldTreeNode.getBaseDataIdType());
							newQueryFieldBo.setComplexType(queryFieldBo.getComplexType());
							newQueryFieldBo.setVirtualEntityField(false);
							newQueryFieldBoList.add(newQueryFieldBo);
						}
					}
				}
			}
		}
		// The cache is rewritten only when something was added, and new fields are appended after
		// the existing selection.
		if (newQueryFieldBoList.isEmpty()) {
			return;
		}
		queryFieldBos.addAll(newQueryFieldBoList);
		getView().getPageCache().put("queryFields",
				SerializationUtils.toJsonString(queryFieldBos));
	}

	/**
	 * 设置日期时间字段的时区信息
	 */
	public void setZoneInfoIntoQueryField() {
		// The utility fills time-zone details into the loaded fields in place, using the entity
		// metadata helper, and the updated list replaces the cache entry.
		List<QueryFieldBo> queryFieldBos = getCacheQueryFields(false);
		MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
		DateTimeFieldTimeZoneUtil.buildTimeZoneInfoIntoQueryField(queryFieldBos, entityTypeUtil);
		getView().getPageCache().put("queryFields",
				SerializationUtils.toJsonString(queryFieldBos));
	}

	/**
	 * 自动添加日期时间类型字段时区转化关联的主业务组织字段
	 */
	public void addDateTimeRelateOrgFields() {
		// 获取当前页面所选字段
		final List<QueryFieldBo> queryFieldBos = getCacheQueryFields(false);
		// 获取解析对象初始加载的所有字段
		final List<QueryFieldBo> originalQueryFields = getOriginalQueryFields();
		// As in setBaseDataIdFields, aliases must be unique here or toMap throws.
		Map<String, QueryFieldBo> originalFieldMap = originalQueryFields
				.stream().collect(Collectors.toMap(
						QueryFieldCommonBo::getFieldAlias, Function.identity()));
		String fieldTreeNodeStr = getView().getPageCache().get("allFieldTreeNodes");
		if (HRStringUtils.isEmpty(fieldTreeNodeStr)) {
			return;
		}
		List<FieldTreeNode> fieldTreeNodes =
				JSON.parseArray(fieldTreeNodeStr, FieldTreeNode.class);
		Map<String, QueryFieldBo> queryFieldBoMap = queryFieldBos.stream()
				.collect(Collectors.toMap(QueryFieldCommonBo::getFieldAlias,
						field -> field));
		List<QueryFieldBo> newQueryFieldBoList =
				Lists.newArrayListWithCapacity(10);
		Set<String> addAlias = Sets.newHashSetWithExpectedSize(16);
		MainEntityTypeUtil entityTypeUtil = new MainEntityTypeUtil();
		for (QueryFieldBo queryField : queryFieldBos) {
			// 只有日期时间类型才做处理
			if (!HRStringUtils.equals(queryField.getControlType(),
					FieldControlType.DATE_TIME.getValue())) {
				continue;
			}
			// The property found for a date-time field's alias is expected to be a DateTimeProp;
			// any other property type would fail this cast.
			DateTimeProp dateTimeProp =
					(DateTimeProp) AnalyseObjectUtil.parseFieldAliasGetProperty(queryField.getEntityNumber(),
					queryField.getFieldAlias(), entityTypeUtil);
			if (dateTimeProp.getTimeZoneTransType() != 2) {
				continue;
			}
			// relateOrg is the property name of the organization field linked to this date-time
			// field; candidate org fields are tree nodes of the same entity whose alias ends with
			// "." plus that name.
			String relateOrg = dateTimeProp.getRelateOrg();
			// 分录字段只匹配同一分录下的关联组织字段，主表字段匹配同一实体下的关联组织字段
			boolean isSubEntityField = queryField.getFieldAlias().startsWith(queryField.getEntityNumber());
			// A field whose alias starts with its entity number counts as an entry field, and the
			// text before the first dot becomes the prefix that candidates must also start with. A
			// main-table field gets an empty prefix and is matched on entity and suffix only.
			String fieldPrefix = isSubEntityField ? queryField.getFieldAlias().substring(0,queryField.getFieldAlias().indexOf(".")):"";
			Optional<FieldTreeNode> orgFieldTreeNode = fieldTreeNodes.stream()
									.filter(field -> {
										boolean isRelateOrgField = HRStringUtils.equals(field.getEntityNumber(), queryField.getEntityNumber())
												&& field.getFieldAlias().endsWith("." + relateOrg);
										if(isSubEntityField){
											return isRelateOrgField && field.getFieldAlias().startsWith(fieldPrefix);
										}
										return isRelateOrgField;
									})
                                    .findAny();
			// Date-time fields without a matching org field are skipped; otherwise only one match
			// is used.
			if (!orgFieldTreeNode.isPresent()) {
				continue;
			}
			String orgFieldAlias = orgFieldTreeNode.get().getFieldAlias();
			QueryFieldBo originQueryField = originalFieldMap.get(orgFieldAlias);
			// The org field is added only if it is not already selected and was not added for an
			// earlier date-time field.
			if (!queryFieldBoMap.containsKey(orgFieldAlias)
					&& addAlias.add(orgFieldAlias)) {
				if (originQueryField != null) {
					newQueryFieldBoList.add(originQueryField);
				} else {
					// A field built from the tree node carries the node's metadata; unlike the id
					// fields in setBaseDataIdFields, no complex type is set on it.
					QueryFieldBo newQueryFieldBo = new QueryFieldBo();
					newQueryFieldBo.setFieldName(orgFieldTreeNode.get().getName());
					newQueryFieldBo.setFieldNumber(orgFieldTreeNode.get().getFieldAlias());
					newQueryFieldBo.setEntityNumber(orgFieldTreeNode.get().getEntityNumber());
					newQueryFieldBo.setEntityName(orgFieldTreeNode.get().getEntityName());
					newQueryFieldBo.setFieldAlias(orgFieldTreeNode.get().getFieldAlias());
					newQueryFieldBo.setFieldPath(orgFieldTreeNode.get().getFieldPath());
					newQueryFieldBo.setValueType(orgFieldTreeNode.get().getValueType());
					newQueryFieldBo.setBaseDataNum(orgFieldTreeNode.get().getBaseDataNum());
					newQueryFieldBo.setBaseDataIdType(orgFieldTreeNode.get().getBaseDataIdType());
					newQueryFieldBo.setVirtualEntityField(false);
					newQueryFieldBoList.add(newQueryFieldBo);
				}
			}
		}
		// As above, the cache is written only when at least one org field was added.
		if (newQueryFieldBoList.isEmpty()) {
			return;
		}
		queryFieldBos.addAll(newQueryFieldBoList);
		getView().getPageCache().put("queryFields",
				SerializationUtils.toJsonString(queryFieldBos));
	}
}

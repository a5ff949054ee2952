/*
 * Checks one report's saved design against the fields its analysis object still offers and, when
 * asked, strips out whatever refers to a missing field. checkReport first asks
 * AnObjDataMonitorService which object fields are broken, then gathers the object's query,
 * calculated and pivot-index field codes into anObjAllFields. Sheet by sheet, it prunes row and
 * column dimensions and records each dropped report alias in notExistReportFields. The later steps
 * for that sheet, and the report-level data filter, filters and calculated fields, test against
 * these sets, so row and column handling must come first. Most findings are appended to the
 * caller's errorMsg, and database writes happen only when repair is true; notExistReportFields
 * lives on the instance and is never cleared, so it carries over if the same instance checks
 * another report.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.datamonitor;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjDataMonitorService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.model.anobj.PivotIndexFieldBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;

public class ReportDataMonitorService implements ReportManageConstants {
	// entity或Object字段数据异常的字段编码集合
	private Set<String> notExistFieldAliasSet = Sets.newHashSetWithExpectedSize(16);
	// 相关对象的所有字段的编码集合
	private Set<String> anObjAllFields = Sets.newHashSetWithExpectedSize(16);
	// 需要删除的报表字段集合
	private final Set<String> notExistReportFields = Sets.newHashSetWithExpectedSize(16);
	
	/**
	 * Helpers bound to the row-field, column-field, report-config and work-report entities; the
	 * row and column helpers also serve the final deletion of dropped dimension records, and the
	 * row helper serves the subtotal lookup.
	 */
	private final HRBaseServiceHelper rowFieldHelper = new HRBaseServiceHelper("hrptmc_rowfield");
	private final HRBaseServiceHelper colFieldHelper = new HRBaseServiceHelper("hrptmc_colfield");
	private final HRBaseServiceHelper rptConfigHelper = new HRBaseServiceHelper("hrptmc_reportconfig");
	private final HRBaseServiceHelper workRptHelper = new HRBaseServiceHelper("hrptmc_workreport");

	/**
	 * 检查报表,用于数据修复
	 *
	 * @param reportId 报表id
	 * @param repair   是否修复数据
	 * @param errorMsg 错误消息
	 * @return boolean true-正常，false-异常
	 */
	public boolean checkReport(long reportId, boolean repair, StringBuilder errorMsg) {
		// 相关对象数据监控
		AnObjDataMonitorService anObjDataMonitorService = new AnObjDataMonitorService();
		StringBuilder anObjErrorMsg = new StringBuilder();

		HRBaseServiceHelper reportHelper = new HRBaseServiceHelper("hrptmc_reportmanage");
		DynamicObject reportDy = reportHelper.loadSingle(reportId);

		long anObjId = reportDy.getDynamicObject("anobjid").getLong("id");
		// 解析相关对象
		anObjDataMonitorService.checkAnObj(anObjId, false, anObjErrorMsg);
		// checkAnObj runs with repair false, so the analysis object is only inspected here; its
		// broken field aliases replace notExistFieldAliasSet.
		notExistFieldAliasSet = anObjDataMonitorService.getNotExistFieldAliasSet();

		// 收集相关对象的所有字段
		List<QueryFieldBo> queryFields = AnalyseObjectService.getInstance().queryAndAssembleQueryFields(anObjId);
		List<CalculateFieldBo> anObjCalFields = CalculateFieldService.getInstance().loadCalFieldsByAnObjIdForBo(anObjId, true);
		// Pivot indexes are derived from the query and calculated fields just loaded; all three
		// lists feed anObjAllFields below, and the broken aliases are then removed, so an alias
		// that is both offered and broken counts as missing.
		List<PivotIndexFieldBo> analysePivotIndexes = AnalyseObjectService.getInstance().getAnalysePivotIndexes(anObjId, queryFields, anObjCalFields, true);
		// 查询相关对象的所有字段
		anObjAllFields = queryFields.stream().map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet());
		// 添加计算字段
		anObjAllFields.addAll(anObjCalFields.stream().map(CalculateFieldBo::getFieldNumber).collect(Collectors.toSet()));
		// 添加透视备选指标字段
		anObjAllFields.addAll(analysePivotIndexes.stream().map(QueryFieldCommonBo::getFieldAlias).collect(Collectors.toSet()));
		// 移除数据异常的字段
		anObjAllFields.removeAll(notExistFieldAliasSet);

		// Sheets are handled in array order; index i becomes the 1-based sheet number in messages,
		// and sheet 0 supplies the report's own row and column layout.
		DynamicObject[] workRptDys = ReportManageService.loadWorkRpt(reportId);
		for (int i = 0; i < workRptDys.length; i++) {
			DynamicObject workRptDy = workRptDys[i];
			// Rows and columns go before every other step for this sheet, because those later
			// steps read notExistReportFields, which also still holds aliases dropped on earlier
			// sheets.
			long workRptId = workRptDy.getLong("id");
			// 校验工作表的行维度字段是否存在
			String rowStr = handleRowFields(i, workRptDy.getString("row"), errorMsg);
			workRptDy.set("row", rowStr);
			// 校验工作表的列维度字段是否存在
			String colStr = handleColFields(i, workRptDy.getString("column"), errorMsg);
			workRptDy.set("column", colStr);
			if (i == 0) {
				// 默认取第一张工作表的配置
				reportDy.set("row", rowStr);
				reportDy.set("column", colStr);
			}

			// 校验预置指标维度映射情况
			handlePresetIndexDimMap(i, workRptId, repair, errorMsg);

			// 校验工作表配置
			DynamicObject reportConfigDy = ReportManageService.getRptConfig(workRptId);
			// Sheets without a config record skip the subtotal, transposition, header-merge and
			// total-column checks; handleTotalCol saves its own record, while the other three only
			// change reportConfigDy, which is persisted below.
			if (reportConfigDy != null) {
				handleTotalRow(i, reportConfigDy, errorMsg);
				handlePivot(reportConfigDy);
				handleHeaderMerge(reportConfigDy);
				handleTotalCol(reportConfigDy.getLong("id"), repair);
			}

			// 跳转规则
			handleJumpConfig(workRptId, repair);

			// Under repair the cleaned config and sheet are saved per sheet; without repair the
			// in-memory changes are discarded.
			if (repair) {
				if (reportConfigDy != null) {
					rptConfigHelper.saveOne(reportConfigDy);
				}
				workRptHelper.saveOne(workRptDy);
			}

		}
		// 数据过滤
		handleDataFilter(reportDy, errorMsg);

		// The report is saved after handleDataFilter, so a cleared data filter is persisted
		// together with the first sheet's layout.
		if (repair) {
			reportHelper.saveOne(reportDy);
			// 删除不存的行、列维度字段
			if (!notExistReportFields.isEmpty()) {
				// Row and column field records are deleted only after all sheets are done, so
				// handleTotalRow could still look them up; the filter matches numberalias across
				// the whole report, so an alias dropped on one sheet deletes its records on every
				// sheet.
				rowFieldHelper.deleteByFilter(new QFilter[] {
						new QFilter("rptmanage", "=", reportId),
						new QFilter("numberalias", "in", notExistReportFields), });
				colFieldHelper.deleteByFilter(new QFilter[] {
						new QFilter("rptmanage", "=", reportId),
						new QFilter("numberalias", "in", notExistReportFields), });
			}
		}

		// 筛选器
		handleFilter(reportId, repair, errorMsg);
		// 校验报表的计算字段
		handleCalculateIndexes(reportId, repair, errorMsg);
		// The result looks at errorMsg as a whole, so text already in the caller's builder also
		// yields false.
		return errorMsg.length() == 0;
	}

	/**
	 * Parses the column JSON, removes every column whose field number is missing and returns the
	 * list re-serialized; null or empty input is returned untouched.
	 */
	private String handleColFields(int i, String colStr, StringBuilder errorMsg) {
		if (HRStringUtils.isEmpty(colStr)) {
			return colStr;
		}
		List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(colStr, FieldInfo.class);

		StringBuilder notExistFieldNameSb = new StringBuilder();
		columns.removeIf(col -> {
			// validateRowOrColFieldExist already records the alias and the display name, so the
			// add below only repeats it in the set.
			if (validateRowOrColFieldExist(col, notExistFieldNameSb)) {
				// 字段不存在,加入待删集合
				notExistReportFields.add(col.getNumberAlias());
				return true;
			}
			return false;
		});

		// Names were collected as "A,B,"; dropping the last character gives "A,B", and i + 1 turns
		// sheet index 0 into 1.
		if (notExistFieldNameSb.length() > 0) {
			errorMsg.append(
					String.format(
							Locale.ROOT,
							ResManager.loadKDString(
									"第%1s张工作表列上的字段“%2s”不存在。",
									"ReportDataMonitorService_2", "hrmp-hrptmc-formplugin"),
							(i + 1), notExistFieldNameSb.substring(0, notExistFieldNameSb.length() - 1)));
			errorMsg.append("\r\n");
		}

		return SerializationUtils.toJsonString(columns);
	}

	/**
	 * Row entries take one of three shapes chosen by mergeType: "1" holds child and original field
	 * lists, "2" holds a group field plus children, and anything else is a plain field in
	 * groupName; each branch drops the entry once nothing usable remains.
	 */
	private String handleRowFields(int i, String rowStr, StringBuilder errorMsg) {
		if (HRStringUtils.isEmpty(rowStr)) {
			return rowStr;
		}
		List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowStr, RowFieldInfo.class);

		StringBuilder notExistFieldNameSb = new StringBuilder();
		Iterator<RowFieldInfo> iterator = rows.iterator();
		while (iterator.hasNext()) {
			RowFieldInfo row = iterator.next();
			// The recursive walk flags every missing sub-field and records its name; the pruning
			// below compares against the whole notExistReportFields set, so aliases flagged
			// earlier, on other sheets too, are removed as well.
			if (HRStringUtils.equals(row.getMergeType(), "1")) {
				// 主表字段合并,校验主表字段和子表字段情况
				FieldInfoUtil.recursive(row._getChildFields(), subField -> {
					if (validateRowOrColFieldExist(subField, notExistFieldNameSb)) {
						notExistReportFields.add(subField.getNumberAlias());
					}
				});
				// A null child list leaves the entry as it is, original fields included.
				if (row._getChildFields() == null) {
					continue;
				}
				row._getChildFields().removeIf(field -> notExistReportFields.contains(field.getNumberAlias()));
				row._getOriFields().removeIf(field -> notExistReportFields.contains(field.getNumberAlias()));
				// An entry is dropped only when both lists end up empty.
				if (row._getChildFields().isEmpty() && row._getOriFields().isEmpty()) {
					iterator.remove();
				}
			} else if (HRStringUtils.equals(row.getMergeType(), "2")) {
				// 明细表字段合并,校验明细表字段和主表字段情况
				FieldInfo dimField = row.getGroupName();
				// A missing group field drops the whole entry without checking its children, so
				// their names do not appear in the message.
				if (validateRowOrColFieldExist(dimField, notExistFieldNameSb)) {
					// 字段不存在,加入待删集合
					notExistReportFields.add(row.getGroupName().getNumberAlias());
					iterator.remove();
				} else {
					if (row._getChildFields() == null) {
						continue;
					}
					row._getChildFields().removeIf(subField -> {
						if (validateRowOrColFieldExist(subField, notExistFieldNameSb)) {
							// 字段不存在,加入待删集合
							notExistReportFields.add(subField.getNumberAlias());
							return true;
						}
						return false;
					});
					// If every child was missing, the entry goes too, even though its group field
					// exists.
					if (row._getChildFields().isEmpty()) {
						iterator.remove();
					}
				}
			} else {
				// 普通字段 判断是否存在
				if (validateRowOrColFieldExist(row.getGroupName(), notExistFieldNameSb)) {
					// Plain fields need no extra add, because validateRowOrColFieldExist records
					// the alias itself.
					iterator.remove();
				}
			}
		}

		if (notExistFieldNameSb.length() > 0) {
			errorMsg.append(
					String.format(
							Locale.ROOT,
							ResManager.loadKDString(
									"第%1s张工作表行上的字段“%2s”不存在。",
									"ReportDataMonitorService_1", "hrmp-hrptmc-formplugin"),
							(i + 1), notExistFieldNameSb.substring(0, notExistFieldNameSb.length() - 1)));
			errorMsg.append("\r\n");
		}

		return SerializationUtils.toJsonString(rows);
	}

	/**
	 * 校验行、列维度字段是否存在
	 *
	 * @param fieldInfo            行、列维度字段信息
	 * @param notExistFieldNameSb 不存在的字段名
	 * @return {@link boolean}   true-表示字段不存在,false-表示字段存在
	 */
	private boolean validateRowOrColFieldExist(FieldInfo fieldInfo, StringBuilder notExistFieldNameSb) {
		// Existence is judged by getNumber against the object's fields, but the alias recorded for
		// later pruning is getNumberAlias, which the report-side checks compare with.
		if (fieldNotExist(fieldInfo.getNumber())) {
			// 字段不存在,加入待删集合
			notExistReportFields.add(fieldInfo.getNumberAlias());
			// Each name is followed by a comma; the callers trim the final one.
			notExistFieldNameSb.append(fieldInfo.getDisplayName().getLocaleValue()).append(",");
			return true;
		}
		return false;
	}

	private boolean fieldNotExist(String fieldAlias) {
		// Only the part before the first "!" is looked up, e.g. "a!b" is checked as "a"; a null
		// alias skips the split and counts as missing unless null was collected into
		// anObjAllFields.
		if (fieldAlias != null && fieldAlias.contains("!")) {
			fieldAlias = fieldAlias.split("!")[0];
		}
		return notExistFieldAliasSet.contains(fieldAlias) || !anObjAllFields.contains(fieldAlias);
	}

	/**
	 * Report-side check that is true only for aliases already dropped in this run, so its answer
	 * depends on which handlers ran before it.
	 */
	private boolean fieldNotExistForReportField(String fieldNumberAlias) {
		return notExistReportFields.contains(fieldNumberAlias);
	}

	private boolean fieldNotExistForReportCalField(String reportFieldAlias) {
		String fieldAlias = reportFieldAlias;
		if (reportFieldAlias != null && reportFieldAlias.contains("!")) {
			fieldAlias = reportFieldAlias.split("!")[0];
		}
		// The full alias is compared with dropped report fields, but only its prefix before "!" is
		// compared with the object's fields; e.g. "a!b" fails if "a!b" was dropped or if "a" is
		// not offered.
		return notExistReportFields.contains(reportFieldAlias) || !anObjAllFields.contains(fieldAlias);
	}

	private void handleDataFilter(DynamicObject reportDy, StringBuilder errorMsg) {
		String dataFilter = reportDy.getString("datafilter");
		if (HRStringUtils.isEmpty(dataFilter)) {
			return;
		}
		RuleConditionInfo conditionInfo = SerializationUtils.fromJsonString(dataFilter, RuleConditionInfo.class);
		List<String> paramList = conditionInfo.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toList());
		// Each condition's param goes through the same prefix rule as the dimensions.
		List<String> notExistFields = paramList.stream().filter(this::fieldNotExist).collect(Collectors.toList());
		if (notExistFields.size() > 0) {
			errorMsg.append(
					String.format(
							ResManager.loadKDString("报表数据过滤中引用的字段%s不存在。",
									"ReportDataMonitorService_3", "hrmp-hrptmc-formplugin",
									String.join(",", notExistFields))));
			errorMsg.append("\r\n");
			// One missing param clears the whole data filter, valid conditions included; the
			// change reaches the database only through the report save under repair.
			reportDy.set("datafilter", null);
		}
	}

	private void handleFilter(long reportId, boolean repair, StringBuilder errorMsg) {
		// Works in two passes: filters without an analysis-object field are marked for deletion at
		// once, and the rest have their field ids gathered so that all aliases are read in a
		// single query.
		HRBaseServiceHelper filterHelper = new HRBaseServiceHelper("hrptmc_filter");
		DynamicObject[] filterDys = filterHelper.query("anobjfield,name",
				new QFilter[] { new QFilter("rptmanage", "=", reportId), });
		List<Long> deleteFilterIds = Lists.newArrayListWithCapacity(10);
		List<Long> anObjFieldIds = Lists.newArrayListWithCapacity(10);
		StringBuilder filterNameSb = new StringBuilder();
		for (DynamicObject filterDy : filterDys) {
			DynamicObject anObjFieldDy = filterDy.getDynamicObject("anobjfield");
			if (anObjFieldDy == null) {
				deleteFilterIds.add(filterDy.getLong("id"));
				filterNameSb.append(filterDy.getLocaleString("name").getLocaleValue()).append(",");
			} else {
				anObjFieldIds.add(anObjFieldDy.getLong("id"));
			}
		}

		HRBaseServiceHelper anObjFieldHelper = new HRBaseServiceHelper("hrptmc_anobjqueryfield");
		DynamicObjectCollection anObjFieldDys = anObjFieldHelper.queryOriginalCollection(
				"id,fieldalias", new QFilter[] { new QFilter("id", "in", anObjFieldIds), });
		// Maps query-field id to alias; a filter whose field record is not returned gets null from
		// this map and is then judged by fieldNotExist.
		Map<Long, String> anObjFieldMap = anObjFieldDys.stream().collect(Collectors.toMap(field -> field.getLong("id"), field -> field.getString("fieldalias")));
		for (DynamicObject filterDy : filterDys) {
			DynamicObject anObjFieldDy = filterDy.getDynamicObject("anobjfield");
			if (anObjFieldDy == null) {
				continue;
			}
			long anObjFieldId = anObjFieldDy.getLong("id");
			String fieldAlias = anObjFieldMap.get(anObjFieldId);
			if (fieldNotExist(fieldAlias)) {
				deleteFilterIds.add(filterDy.getLong("id"));
				filterNameSb.append(filterDy.getLocaleString("name").getLocaleValue()).append(",");
			}
		}

		if (filterNameSb.length() > 0) {
			errorMsg.append(
					String.format(
							ResManager.loadKDString("筛选器中引用的字段%s不存在。",
									"ReportDataMonitorService_4", "hrmp-hrptmc-formplugin",
									filterNameSb.substring(0, filterNameSb.length() - 1))));
			errorMsg.append("\r\n");
		}
		if (repair) {
			// Under repair the marked filters are deleted by id in one call.
			filterHelper.deleteByFilter(new QFilter[] { new QFilter("id", "in", deleteFilterIds) });
		}
	}

	private void handleCalculateIndexes(long reportId, boolean repair, StringBuilder errorMsg) {
		DynamicObject[] calculateFields = CalculateFieldService.getInstance().loadCalFieldByReportId(reportId);
		List<DynamicObject> notExistCalculateFields = Lists.newArrayListWithCapacity(10);
		// Sorting by index means a field flagged earlier puts its number into
		// notExistReportFields, so a later field that references it through "calfield" is flagged
		// too; a reference to a higher-index field is checked before that field could be flagged.
		List<DynamicObject> calculateFieldList = Arrays.stream(calculateFields)
				.sorted(Comparator.comparing(field -> field.getInt("index")))
				.collect(Collectors.toList());
		StringBuilder notExistCalFieldSb = new StringBuilder();
		for (DynamicObject calculateField : calculateFieldList) {
			String calculateName = calculateField.getLocaleString("name").getLocaleValue();
			String calculateNumber = calculateField.getString("number");
			DynamicObjectCollection refFieldEntry = calculateField.getDynamicObjectCollection("reffieldentry");
			// Only "entityfield" and "calfield" references set refNum; the first missing reference
			// flags the calculated field, and break stops further checks, so each field is listed
			// once.
			for (DynamicObject refFieldDy : refFieldEntry) {
				String refType = refFieldDy.getString("reftype");
				String refNum = "";
				if (HRStringUtils.equals(refType, "entityfield")) {
					refNum = refFieldDy.getString("reffieldalias");
				} else if (HRStringUtils.equals(refType, "calfield")) {
					refNum = refFieldDy.getDynamicObject("refcalfield").getString("number");
				}
				if (fieldNotExistForReportCalField(refNum)) {
					notExistCalculateFields.add(calculateField);
					notExistReportFields.add(calculateNumber);
					// Entries are separated by a full-width comma, and the substring below trims
					// the last one.
					notExistCalFieldSb.append(calculateName).append("(").append(calculateNumber).append(")").append("，");
					break;
				}
			}
		}
		if (notExistCalFieldSb.length() > 0) {
			errorMsg.append(
					String.format(
							Locale.ROOT,
							ResManager.loadKDString("报表中的计算字段%s数据异常。",
									"ReportDataMonitorService_6", "hrmp-hrptmc-formplugin"),
							notExistCalFieldSb.substring(0, notExistCalFieldSb.length() - 1)));
			errorMsg.append("\r\n");
			// Deletion is by the ids of the flagged fields and runs only when something was
			// flagged.
			if (repair) {
				HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_calculatefield");
				List<Long> ids = notExistCalculateFields.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
				helper.deleteByFilter(new QFilter[] { new QFilter("id", "in", ids) });
			}
		}
	}

	// 预置指标维度映射
	private void handlePresetIndexDimMap(int i, long workRptId, boolean repair, StringBuilder errorMsg) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hrptmc_dimmap");
		// Loads every dimension map of the sheet; an entry is stale when its dimnumber was dropped
		// from the report or is broken in the analysis object.
		DynamicObject[] dimMapDys = helper.loadDynamicObjectArray(new QFilter[] { new QFilter("workrpt", "=", workRptId), });
		StringBuilder notExistDimSb = new StringBuilder();
		Set<String> notExistDimSet = Sets.newHashSetWithExpectedSize(16);
		for (DynamicObject dimMapDy : dimMapDys) {
			// 维度映射
			DynamicObjectCollection dimMapEntryCol = dimMapDy.getDynamicObjectCollection("entryentity");
			for (DynamicObject dimMapEntryDy : dimMapEntryCol) {
				String dimNum = dimMapEntryDy.getString("dimnumber");
				if (notExistReportFields.contains(dimNum) || notExistFieldAliasSet.contains(dimNum)) {
					String dimName = dimMapEntryDy.getLocaleString("dim").getLocaleValue();
					notExistDimSb.append(dimName).append("(").append(dimNum).append(")").append("，");
					notExistDimSet.add(dimNum);
				}
			}
			// notExistDimSet grows across maps, so each map is pruned with all numbers found so
			// far; all maps are saved together only when something was found and repair is on.
			dimMapEntryCol.removeIf(dim -> notExistDimSet.contains(dim.getString("dimnumber")));
		}
		if (notExistDimSb.length() > 0) {
			errorMsg.append(
					String.format(
							Locale.ROOT,
							ResManager.loadKDString("第%1s张工作表的预置指标维度映射中引用的字段“%2s”不存在。",
									"ReportDataMonitorService_7", "hrmp-hrptmc-formplugin"),
							(i + 1), notExistDimSb.substring(0, notExistDimSb.length() - 1)));
			errorMsg.append("\r\n");
			if (repair) {
				helper.save(dimMapDys);
			}
		}
	}

	// 校验行小计
	private void handleTotalRow(int i, DynamicObject reportConfigDy, StringBuilder errorMsg) {
		DynamicObjectCollection rowSubTotalFields = reportConfigDy.getDynamicObjectCollection("subtotalfield");
		// Subtotal entries hold only row-field ids, so the row-field records are looked up to get
		// their aliases and names.
		Set<Long> rowFieldIds = rowSubTotalFields.stream().map(field -> field.getLong("fbasedataid.id")).collect(Collectors.toSet());
		DynamicObject[] rowFieldCol = rowFieldHelper.query(
				"id,numberalias,displayname", new QFilter[] { new QFilter("id", "in", rowFieldIds), });
		// 清空原数据表数据, 后面重新添加
		rowSubTotalFields.clear();
		StringBuilder fieldNameSb = new StringBuilder();
		for (DynamicObject rowFieldDy : rowFieldCol) {
			String fieldNumberAlias = rowFieldDy.getString("numberalias");
			if (fieldNotExistForReportField(fieldNumberAlias)) {
				fieldNameSb.append(rowFieldDy.getLocaleString("displayname").getLocaleValue()).append(",");
			} else {
				// 重新构建dy
				DynamicObject newRowFieldDy = new DynamicObject(rowSubTotalFields.getDynamicObjectType());
				newRowFieldDy.set("fbasedataid", rowFieldDy);
				rowSubTotalFields.add(newRowFieldDy);
			}
		}

		reportConfigDy.set("subtotalfield", rowSubTotalFields);

		// 结果集指标
		DynamicObjectCollection indexAlgorithmEntry = reportConfigDy.getDynamicObjectCollection("entryentity1");
		// Result-set index rows are pruned by alias without adding a message.
		indexAlgorithmEntry.removeIf(entryBo -> fieldNotExistForReportField(entryBo.getString("numberalias")));
		reportConfigDy.set("entryentity1", indexAlgorithmEntry);

		if (fieldNameSb.length() > 0) {
			errorMsg.append(String.format(
					ResManager.loadKDString("第%1s张报表汇总行小计维度字段“%2s”不存在。",
							"ReportDataMonitorService_5", "hrmp-hrptmc-formplugin",
							(i + 1), fieldNameSb.substring(0, fieldNameSb.length() - 1))));
			errorMsg.append("\r\n");
		}
	}

	// 处理汇总列
	private void handleTotalCol(long reportCfgId, boolean repair) {
		HRBaseServiceHelper totalColHelper = new HRBaseServiceHelper("hrptmc_algorithmcol");
		// Works on the single total-column record tied to this config and saves it itself under
		// repair.
		DynamicObject totalDy = totalColHelper.loadDynamicObject(new QFilter[] { new QFilter("rptconfig.id", "=", reportCfgId), });
		if (totalDy == null) {
			return;
		}
		String dimFieldStr = totalDy.getString("dimfield");
		if (HRStringUtils.isNotEmpty(dimFieldStr)) {
			// E.g. "a,b,c" with "b" dropped becomes "a,c"; if all are dropped, the value becomes
			// an empty string.
			String[] split = dimFieldStr.split(",");
			List<String> dimFields = Arrays.stream(split)
					.filter(dimField -> !fieldNotExistForReportField(dimField))
					.collect(Collectors.toList());
			dimFieldStr = String.join(",", dimFields);
			totalDy.set("dimfield", dimFieldStr);
		}
		DynamicObjectCollection algorithmTypeEntry = totalDy.getDynamicObjectCollection("entryentity");
		algorithmTypeEntry.removeIf(algoType -> fieldNotExistForReportField(algoType.getString("numberalias")));
		if (repair) {
			totalColHelper.saveOne(totalDy);
		}
	}

	// 行列转置
	private void handlePivot(DynamicObject reportConfigDy) {
		String pivotStr = reportConfigDy.getString("rowcoltransposition");
		if (HRStringUtils.isEmpty(pivotStr)) {
			return;
		}
		MergeInfo rowColTranspositionInfo = SerializationUtils.fromJsonString(pivotStr, MergeInfo.class);
		// A header loses its dropped sub-headers and is removed when its own group field was
		// dropped.
		rowColTranspositionInfo.getHeaders().removeIf(head -> {
			head._getChildFields().removeIf(subHead -> fieldNotExistForReportField(subHead.getNumberAlias()));
			return fieldNotExistForReportField(head.getGroupName().getNumberAlias());
		});
		rowColTranspositionInfo.getRefFields().removeIf(head -> fieldNotExistForReportField(head.getGroupName().getNumberAlias()));
		// With no reference fields left, the transposition setting is cleared entirely; otherwise
		// the pruned structure is written back.
		if (rowColTranspositionInfo.getRefFields().isEmpty()) {
			reportConfigDy.set("rowcoltransposition", null);
		} else {
			reportConfigDy.set("rowcoltransposition", SerializationUtils.toJsonString(rowColTranspositionInfo));
		}
	}

	// 表头合并
	private void handleHeaderMerge(DynamicObject reportConfigDy) {
		String headerMergeStr = reportConfigDy.getString("headermerge");
		if (HRStringUtils.isEmpty(headerMergeStr)) {
			return;
		}
		MergeInfo headerMergeInfo = SerializationUtils.fromJsonString(headerMergeStr, MergeInfo.class);
		headerMergeInfo.getHeaders().removeIf(head -> {
			// Headers without a child list are kept as they are, whatever their group field.
			if (head._getChildFields() == null) {
				return false;
			}
			head._getChildFields().removeIf(subHead -> fieldNotExistForReportField(subHead.getNumberAlias()));
			return fieldNotExistForReportField(head.getGroupName().getNumberAlias());
		});
		List<RowFieldInfo> refFields = headerMergeInfo.getRefFields();
		if (refFields != null && !refFields.isEmpty()) {
			headerMergeInfo.getRefFields().removeIf(head -> fieldNotExistForReportField(head.getGroupName().getNumberAlias()));
		}
		// Always re-serialized, even when nothing was removed.
		reportConfigDy.set("headermerge", SerializationUtils.toJsonString(headerMergeInfo));
	}

	// 跳转配置
	private void handleJumpConfig(long workRptId, boolean repair) {
		HRBaseServiceHelper jumpConfigHelper = new HRBaseServiceHelper("hrptmc_reportjump");
		DynamicObject[] jumpConfigDys = jumpConfigHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("workrpt", "=", workRptId) });
		for (DynamicObject jumpConfigDy : jumpConfigDys) {
			String ruleGroup = jumpConfigDy.getString("rulegroup");
			if (HRStringUtils.isNotEmpty(ruleGroup)) {
				// Same comma-list filtering as the total-column dimfield, e.g. "a,b" with "a"
				// dropped becomes "b".
				String[] split = ruleGroup.split(",");
				List<String> dimFields = Arrays.stream(split)
						.filter(dimField -> !fieldNotExistForReportField(dimField))
						.collect(Collectors.toList());
				ruleGroup = String.join(",", dimFields);
				jumpConfigDy.set("rulegroup", ruleGroup);
			}
			DynamicObjectCollection jumpRuleCol = jumpConfigDy.getDynamicObjectCollection("jumpruleentry");
			// Only rules of type "field" are checked, by their source field; other rule types are
			// kept.
			jumpRuleCol.removeIf(jumpRuleDy -> {
				String type = jumpRuleDy.getString("type");
				if (HRStringUtils.equals(type, "field")) {
					String sourceField = jumpRuleDy.getString("sourcefield");
					return fieldNotExistForReportField(sourceField);
				}
				return false;
			});

		}
		// Under repair every jump config of the sheet is saved, changed or not.
		if (repair) {
			jumpConfigHelper.save(jumpConfigDys);
		}
	}

}

/*
 * Keeps a report's total and subtotal algorithm settings in step with its current row and column
 * fields, and converts those settings between ReportConfigInfo and the ReportTotalRowConfigBo and
 * ReportTotalColConfigBo models. Each algorithm list is a list of two-key maps, "indexField" to
 * "algorithm", whether loaded from stored DynamicObjects or built here. updateSummaryCol and
 * updateSummaryRow change the passed config in place after a row or column edit, and both use
 * getNewIndexAlgorithmList to rebuild the list in current row order. The two conversion methods
 * are rough inverses: dimField is a comma-joined alias string on one side and a FieldInfo list on
 * the other.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.SubtotalInfo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalRowConfigBo;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;

/**
 * @description 全量算法修改 工具类
 */
public class SummaryAlgorithmUtil {

	/**
	 * 更新全量列算法信息
	 */
	public static void updateSummaryCol(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
		// Works in place on the config; with no column algorithm configured there is nothing to
		// align, so the method returns without changes.
		ReportTotalColConfigBo reportTotalColConfigBo = reportConfigInfo.getAlgorithmCol();
		if (null == reportTotalColConfigBo) {
			return;
		}
		// 判断行里有无指标
		List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
		if (!FieldInfoUtil.hasIndexField(rows)) {
			// 行里无指标，删除列算法配置
			reportConfigInfo.setAlgorithmCol(null);
			return;
		}
		List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
		if (CollectionUtils.isEmpty(columns)) {
			// 列里没有配置，删除列算法配置
			reportConfigInfo.setAlgorithmCol(null);
			return;
		}

		// Keeps the current column aliases that were already dimension fields, in current column
		// order; for example, columns a,b,c with old dimField "c,a" give "a,c", and if none match,
		// dimField becomes the empty string.
		List<String> numberAliasList = columns.stream().map(FieldInfo::getNumberAlias).collect(Collectors.toList());
		// 旧的维度字段集合
		List<String> dimFieldList = new ArrayList<>(Arrays.asList(reportTotalColConfigBo.getDimField().split(
				",")));
		// 筛选保留维度字段
		numberAliasList.removeIf(numberAlias -> !dimFieldList.contains(numberAlias));
		reportTotalColConfigBo.setDimField(Joiner.on(",").join(numberAliasList));

		// 更新指标字段和算法
		List<Map<String, String>> indexAlgorithmList = reportConfigInfo.getAlgorithmCol().getIndexAlgorithmList();
		// Index algorithms are rebuilt from the current rows, so the column setting tracks the
		// same index fields as the row setting.
		List<Map<String, String>> newIndexAlgorithmList = getNewIndexAlgorithmList(rows, indexAlgorithmList);
		reportConfigInfo.getAlgorithmCol().setIndexAlgorithmList(newIndexAlgorithmList);
	}

	/**
	 * 更新行小计总计算法信息
	 */
	public static void updateSummaryRow(ReportConfigInfo reportConfigInfo, ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
		// 判断行里有无指标和维度
		List<RowFieldInfo> rowFieldInfos = rowAndColCfgInfo.getRows();
		// Totals and subtotals need both a dimension and an index in the rows; if either is
		// missing, the total is switched off, its name cleared, and the subtotal replaced by a new
		// SubtotalInfo.
		if (!FieldInfoUtil.hasDimField(rowFieldInfos) || !FieldInfoUtil.hasIndexField(rowFieldInfos)) {
			// 行里无指标或无维度，总计不显示，总计名称和小计不显示，小计名称
			reportConfigInfo.setTotal(false);
			reportConfigInfo.setTotalName(null);
			reportConfigInfo.setSubtotal(new SubtotalInfo());
			return;
		}

		// 更新总计算法
		if (ReportSubTotalHandler.getIsSubTotal(reportConfigInfo) || reportConfigInfo.getTotal()) {
			// 旧总计，行小计都需要更新
			List<Map<String, String>> newIndexAlgorithmList = getNewIndexAlgorithmList(rowFieldInfos,
					reportConfigInfo.getIndexAlgorithmList());
			reportConfigInfo.setIndexAlgorithmList(newIndexAlgorithmList);
		}

		if (ReportSubTotalHandler.getIsSubTotal(reportConfigInfo)) {
			SubtotalInfo subtotal = reportConfigInfo.getSubtotal();
			List<FieldInfo> newFields = new ArrayList<>(10);// 新字段集合
			// 检查是否可用小计
			String errMsg = ReportSubTotalHandler.checkRowFieldInfoCanSub(rowFieldInfos, newFields);
			if (errMsg == null) {
				ReportSubTotalHandler.handleSubTotal(subtotal, newFields);
			} else {
				// 小计不成立,关闭小计
				subtotal.setSubtotal(false);
				subtotal.setFields(new ArrayList<>(10));
			}
			reportConfigInfo.setSubtotal(subtotal);
		}
	}

	/**
	 * 筛选保留行指标字段，获取新的algorithmList
	 *
	 * @param rowFieldInfos 新行
	 * @param algorithmList 旧algorithmList
	 * @return 行指标新字段集合
	 */
	private static List<Map<String, String>> getNewIndexAlgorithmList(List<RowFieldInfo> rowFieldInfos, List<Map<String,
			String>> algorithmList) {
		// 所有行指标获取新algorithmList
		List<String> allRowIndexFieldList = FieldInfoUtil.getAllRowIndexFieldList(rowFieldInfos);
		// With no earlier list, the map is empty and every current index field receives "auto".
		Map<String, String> fieldAlgorithmMap = indexAlgorithmList2Map(algorithmList);
		if (null == fieldAlgorithmMap) {
			fieldAlgorithmMap = new HashMap<>(16);
		}
		// The result has one entry per current row index field, in row order, whatever the old
		// size; for example, old {x:sum, y:avg} with row indexes [y,z] gives [{y,avg},{z,auto}],
		// so x is dropped.
		List<Map<String, String>> newIndexAlgorithmList = new ArrayList<>(fieldAlgorithmMap.size());
		for (String numberAlias : allRowIndexFieldList) {
			Map<String, String> map = new HashMap<>(2);
			map.put("indexField", numberAlias);
			// 无算法的补auto
			map.put("algorithm", fieldAlgorithmMap.getOrDefault(numberAlias,
					"auto"));
			newIndexAlgorithmList.add(map);
		}
		return newIndexAlgorithmList;
	}

	/**
	 * 行总计小计算法更新ReportConfigInfo
	 *
	 * @param reportTotalRowConfig 行总计小计算法配置
	 * @param reportConfigInfo     报表实体
	 * @param rows                 行字段
	 */
	public static void reportTotalRowConfig2ReportConfigInfo(ReportTotalRowConfigBo reportTotalRowConfig,
															 ReportConfigInfo reportConfigInfo, List<RowFieldInfo> rows) {
		// Both branches set a name: the configured one when the total row is shown, otherwise a
		// localized default label.
		reportConfigInfo.setTotal(reportTotalRowConfig.isShowTotalRow());
		if (reportTotalRowConfig.isShowTotalRow()) {
			reportConfigInfo.setTotalName(reportTotalRowConfig.getTotalRowName());
		} else {
			reportConfigInfo.setTotalName(new LocaleString(ResManager.loadKDString("总计", "AlgorithmTransformUtil_0",
					"hrmp-hrptmc-formplugin")));
		}
		SubtotalInfo subtotalInfo = new SubtotalInfo();
		subtotalInfo.setSubtotal(reportTotalRowConfig.isShowSubTotalRow());
		if (reportTotalRowConfig.isShowSubTotalRow()) {
			subtotalInfo.setName(reportTotalRowConfig.getSubTotalRowName());
			// Subtotal dimensions arrive as comma-separated aliases and are resolved against the
			// rows; fields whose sort is NONE are set to ASC on the returned FieldInfo objects,
			// and other sorts stay as they are.
			List<String> numberAlias = Arrays.stream(reportTotalRowConfig.getDimField().split(",")).collect(
					Collectors.toList());
			//默认排序为 无排序转升序，否则保持原排序
			List<FieldInfo> fields = FieldInfoUtil.getFieldInfos(numberAlias, rows);
			fields.stream().filter(e -> SortEnum.NONE.getValue().equals(e.getSort())).forEach(p -> p.setSort(SortEnum.ASC.getValue()));
			subtotalInfo.setFields(fields);
		} else {
			// With subtotals off, the name falls back to a localized default and the field list
			// becomes null.
			subtotalInfo.setName(new LocaleString(ResManager.loadKDString("小计", "AlgorithmTransformUtil_1",
					"hrmp-hrptmc-formplugin")));
			subtotalInfo.setFields(null);
		}
		reportConfigInfo.setSubtotal(subtotalInfo);
		// The index list is copied as given, not filtered against the rows.
		reportConfigInfo.setIndexAlgorithmList(reportTotalRowConfig.getIndexAlgorithmList());
	}


	/**
	 * 行总计小计算法指标算法 转map
	 *
	 * @param indexAlgorithmList 行总计小计算法指标算法
	 * @return map
	 */
	public static Map<String, String> indexAlgorithmList2Map(List<Map<String, String>> indexAlgorithmList) {
		if (null == indexAlgorithmList) {
			return null;
		}
		// Collectors.toMap throws IllegalStateException when two entries share an indexField and
		// NullPointerException when an algorithm value is null.
		return indexAlgorithmList.stream()
				.collect(Collectors.toMap(m -> m.get("indexField"),
						m -> m.get("algorithm")));
	}


	/**
	 * 行总计小计算法指标算法 转map
	 * "auto" 取行字段本身的算法，维度字段过滤掉；
	 * 手工修改的算法直接保留
	 * @param rowFieldInfos      新字段
	 * @param indexAlgorithmList 行总计小计算法指标算法
	 * @return map
	 */
	public static Map<String, String> indexAlgorithmList2Map(List<RowFieldInfo> rowFieldInfos,
															 List<Map<String, String>> indexAlgorithmList) {
		Map<String, FieldInfo> rowFieldMap = FieldInfoUtil.getAllRowFieldMap(rowFieldInfos);

		// Only "auto" entries are resolved against the rows: one whose field is not in the rows,
		// or whose field source is "2", is dropped, and any other takes the row field's own
		// algorithm; an explicit entry is kept even when its field is no longer in the rows. For
		// example, [{a,auto},{b,sum},{c,auto}] with a in the rows using avg and c absent gives
		// {a:avg, b:sum}.
		return indexAlgorithmList.stream().collect(HashMap::new, (map, item) -> {
			if ("auto".equals(item.get("algorithm"))) {
				FieldInfo fieldInfo = rowFieldMap.get(item.get("indexField"));
				if (null != fieldInfo) {
					String fieldSrc = fieldInfo.getFieldSrc();
					if ("2".equals(fieldSrc)){
						//如果是维度字段，遵循获取字段的显示类型的方式，直接过滤掉
						return;
					}
					map.put(item.get("indexField"), fieldInfo.getAlgorithm());
				}
			} else {
				map.put(item.get("indexField"), item.get("algorithm"));
			}
		}, HashMap::putAll);

	}

	/**
	 * ReportConfigInfo  更新行总计小计算法
	 *
	 * @param reportConfigInfo 报表实体
	 * @return 行总计小计算法
	 */
	public static ReportTotalRowConfigBo reportConfigInfo2ReportTotalRowConfig(ReportConfigInfo reportConfigInfo) {
		// Names are copied only when the matching row is shown; the subtotal must not be null,
		// because its flag is read without a check.
		ReportTotalRowConfigBo reportTotalRowConfig = new ReportTotalRowConfigBo();
		reportTotalRowConfig.setShowTotalRow(reportConfigInfo.getTotal());
		if (reportConfigInfo.getTotal()) {
			reportTotalRowConfig.setTotalRowName(reportConfigInfo.getTotalName());
		}

		SubtotalInfo subtotalInfo = reportConfigInfo.getSubtotal();
		reportTotalRowConfig.setShowSubTotalRow(subtotalInfo.getSubtotal());
		if (subtotalInfo.getSubtotal()) {
			reportTotalRowConfig.setSubTotalRowName(subtotalInfo.getName());
			List<String> numberAlias = subtotalInfo.getFields().stream()
					.map(FieldInfo::getNumberAlias).collect(Collectors.toList());
			// Joins subtotal field aliases with commas, the format
			// reportTotalRowConfig2ReportConfigInfo splits.
			reportTotalRowConfig.setDimField(Joiner.on(",").join(numberAlias));
		}
		reportTotalRowConfig.setIndexAlgorithmList(reportConfigInfo.getIndexAlgorithmList());
		return reportTotalRowConfig;
	}


	/**
	 * 是否小计
	 *
	 * @param separator 行维度数字别名分隔符
	 */
	public static boolean isSubTotal(String separator) {
		// Compares the separator with one fixed character; a null separator gives false.
		return "\u03b7".equals(separator);
	}

	/**
	 * 是否总计
	 *
	 * @param separator 行维度数字别名分隔符
	 */
	public static boolean isTotal(String separator) {
		// Uses a different fixed character from isSubTotal, so no separator can match both.
		return "\u03b8".equals(separator);
	}

	/**
	 * 获取列算法
	 *
	 * @param rptConfigId 报表配置id
	 */
	public static ReportTotalColConfigBo getAlgorithmCol(long rptConfigId) {
		// Returns null when no column algorithm is stored for the report config id.
		DynamicObject algorithmColDy = ReportManageService.getAlgorithmCol(rptConfigId);
		if (algorithmColDy == null) {
			return null;
		}
		ReportTotalColConfigBo reportTotalColConfigBo = new ReportTotalColConfigBo();
		reportTotalColConfigBo.setShowLocation(algorithmColDy.getString("showlocation"));
		reportTotalColConfigBo.setShowTotalCol(algorithmColDy.getBoolean("total"));
		reportTotalColConfigBo.setTotalColName(LocaleStringUtils.getLocaleString(algorithmColDy
				.getLocaleString("totalname")));
		reportTotalColConfigBo.setShowSubTotalCol(algorithmColDy.getBoolean("subtotal"));
		reportTotalColConfigBo.setSubTotalColName(LocaleStringUtils.getLocaleString(algorithmColDy
				.getLocaleString("subtotalname")));
		reportTotalColConfigBo.setDimField(algorithmColDy.getString("dimfield"));
		// Entry rows become indexField and algorithm maps in stored order, in the same shape used
		// by the row algorithm list.
		DynamicObjectCollection colAlgorithmTypeColl = algorithmColDy.getDynamicObjectCollection("entryentity");
		List<Map<String, String>> indexAlgorithmList = new ArrayList<>(colAlgorithmTypeColl.size());
		for (DynamicObject colAlgorithmTypeDy : colAlgorithmTypeColl) {
			Map<String, String> indexAlgorithmMap = new HashMap<>(2);
			indexAlgorithmMap.put("indexField", colAlgorithmTypeDy.getString("numberalias"));
			indexAlgorithmMap.put("algorithm", colAlgorithmTypeDy.getString("algorithm"));
			indexAlgorithmList.add(indexAlgorithmMap);
		}
		reportTotalColConfigBo.setIndexAlgorithmList(indexAlgorithmList);
		return reportTotalColConfigBo;
	}

	/**
	 * 获取行算法
	 */
	public static List<Map<String, String>> getIndexAlgorithmList(DynamicObjectCollection rowAlgorithmColl) {
		// An empty collection gives null, not an empty list, and the single-argument
		// indexAlgorithmList2Map passes that null on.
		return rowAlgorithmColl.size() == 0 ? null :
				rowAlgorithmColl.stream().map(dy -> {
							Map<String, String> map = new HashMap<>(2);
							map.put("indexField", dy.getString("numberalias"));
							map.put("algorithm", dy.getString("algorithm"));
							return map;
						}).collect(Collectors.toList());
	}


}

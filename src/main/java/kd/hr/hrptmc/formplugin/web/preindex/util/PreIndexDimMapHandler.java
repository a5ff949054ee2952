/*
 * Keeps the cached dimension mappings of preset indexes consistent with the report's row, column
 * and filter fields, and builds the data for the dimension-mapping popup. The mappings are stored
 * on the WorkRptInfo whose show flag is set, and they are read and written only through
 * getCurrentWorkSheetDimMaps and updateCurrentWorkSheetDimMaps. updateDimMapCacheForRemovePreIndex
 * prunes the mappings after a field is removed. setDimMap prunes them against the current layout,
 * turns them into PresetIndexDimMapBo objects, adds an include-sub-org entry where the filters
 * call for one, and opens the popup. Throughout, fieldSrc "2" marks preset-index fields and type
 * "1" marks dimension fields.
 */
package kd.hr.hrptmc.formplugin.web.preindex.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;
import kd.hr.hrptmc.formplugin.web.repdesign.service.IReportService;
import kd.hr.hrptmc.formplugin.web.repdesign.service.ReportCacheService;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;

/**
 * 预置指标维度映射处理
 */
public class PreIndexDimMapHandler implements IReportService {

	private final AbstractFormPlugin plugin;
	private final ReportCacheService rptCacheService;
	private final PresetIndexDimMapBoBuilder presetIndexDimMapBoBuilder;

	/**
	 * The cache service is keyed by the id of the report currently being edited in the plugin's
	 * model.
	 */
	public PreIndexDimMapHandler(AbstractFormPlugin plugin) {
		this.plugin = plugin;
		Long rptManageId = (Long) plugin.getView().getModel().getDataEntity().getLong("id");
		this.rptCacheService = new ReportCacheService(rptManageId, plugin);
		this.presetIndexDimMapBoBuilder = new PresetIndexDimMapBoBuilder(plugin);
	}

	/**
	 * Takes the first worksheet whose show flag is set. If there is none, or it has no mappings, a
	 * fresh empty list is returned that is not attached to the cache, so changes to it persist
	 * only through updateCurrentWorkSheetDimMaps.
	 */
	public List<DimMapBo> getCurrentWorkSheetDimMaps() {
		List<WorkRptInfo> workRptInfoList = (List<WorkRptInfo>) getPageCache("workRptInfo", WorkRptInfo.class);
		Optional<WorkRptInfo> curWorkInfo = workRptInfoList.stream().filter(WorkRptInfo::getShow).findFirst();
		if (curWorkInfo.isPresent() && curWorkInfo.get().getDimMaps() != null) {
			return curWorkInfo.get().getDimMaps();
		}

		return Lists.newArrayListWithCapacity(16);
	}

	/**
	 * The whole worksheet list is written back even when no worksheet is shown, in which case it
	 * is rewritten unchanged.
	 */
	public void updateCurrentWorkSheetDimMaps(List<DimMapBo> dimMapBos) {
		List<WorkRptInfo> workRptInfoList = (List<WorkRptInfo>) getPageCache("workRptInfo", WorkRptInfo.class);
		Optional<WorkRptInfo> curWorkInfo = workRptInfoList.stream().filter(WorkRptInfo::getShow).findFirst();
		if (curWorkInfo.isPresent()) {
			WorkRptInfo workRptInfo = curWorkInfo.get();
			workRptInfo.setDimMaps(dimMapBos);
		}

		putPageCache("workRptInfo", workRptInfoList);
	}

	/**
	 * 移除字段后，同步清理缓存中维度映射里不再使用的预置指标和维度
	 *
	 * @param fieldAlias 字段标识
	 */
	@ExcludeFromJacocoGeneratedReport
	public void updateDimMapCacheForRemovePreIndex(String fieldAlias) {
		// Only the text before the first δ is used when matching row groups, columns and filters;
		// for example "salaryδ2" is matched as "salary". The full alias is still used for the
		// preset-index check and for removing dimension entries.
		String opFieldAlias = fieldAlias.contains("\u03b4")
				? fieldAlias.split("\u03b4")[0]
				: fieldAlias;

		// 1、先处理行字段里的预置指标
		ReportHeadRowAndColCfgInfo rowAndColCfgInfo = (rptCacheService.getPageCache("rowAndColumnCfgInfo",
				ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo()));
		List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
		Set<String> preIndexNumberAliasSet = getPreIndexesFromRow(rows);
		List<DimMapBo> dimMaps = getCurrentWorkSheetDimMaps();
		// With no cached mappings there is nothing to prune.
		if (CollectionUtils.isEmpty(dimMaps)) {
			return;
		}

		// 2、维度映射中含有行字段以外的预置指标需要删除
		if (preIndexNumberAliasSet.size() > 0) {
			dimMaps.removeIf(dimMapBo -> !preIndexNumberAliasSet.contains(dimMapBo.getPreIndexNumber()));
			updateCurrentWorkSheetDimMaps(dimMaps);
		}

		// 3、若行字段里有此预置指标，则不用删了
		if (preIndexNumberAliasSet.contains(fieldAlias)) {
			return;
		}

		// 4、若行分组字段（来源不为"1"）里有此字段，则不用删了
		boolean isNeedUpdate = true;
		// Row groups with fieldSrc "1" are ignored here, so a match there does not keep the
		// dimension.
		for (RowFieldInfo rowFieldInfo : rows) {
			String number = rowFieldInfo.getGroupName().getNumber();
			String fieldSrc = rowFieldInfo.getGroupName().getFieldSrc();
			if ("1".equals(fieldSrc)) {
				continue;
			}

			if (StringUtils.equals(opFieldAlias, number)) {
				isNeedUpdate = false;
				break;
			}
		}
		if (!isNeedUpdate) {
			return;
		}

		// 5、若列字段里有此字段，则不用删了
		List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
		for (FieldInfo fieldInfo : columns) {
			String number = fieldInfo.getNumber();
			if (StringUtils.equals(opFieldAlias, number)) {
				isNeedUpdate = false;
				break;
			}
		}
		if (!isNeedUpdate) {
			return;
		}

		// 6、若过滤条件里有此字段，则不用删了
		ReportManageConfigInfo rptManageConfigInfo = (rptCacheService.getPageCache("reportManageConfigInfo",
				ReportManageConfigInfo.class, new ReportManageConfigInfo()));
		List<FilterBo> filterBoList = rptManageConfigInfo.getFilter();
		for (FilterBo filterBo : filterBoList) {
			String fieldNumber = filterBo.getFieldNumber();
			if (StringUtils.equals(opFieldAlias, fieldNumber)) {
				isNeedUpdate = false;
				break;
			}
		}
		if (!isNeedUpdate) {
			return;
		}

		// 7、行、列、过滤条件都没有此字段，则从维度映射中删除此维度
		for (DimMapBo dimMap : dimMaps) {
			// The dimension entry is removed from every mapping on the worksheet, matched against
			// the full alias.
			List<DimMapEntryBo> dimMapEntryBos = dimMap.getDimMapEntryBos();
			dimMapEntryBos.removeIf(entryBo -> StringUtils.equals(fieldAlias, entryBo.getDimNumber()));
		}
		updateCurrentWorkSheetDimMaps(dimMaps);
	}

	public void setDimMap(RowOrColClickOptInfo operateInfo) {
		// 1、取行列字段配置，用于核对维度映射是否与行、列、过滤条件匹配
		ReportHeadRowAndColCfgInfo rowAndColCfgInfo = (ReportHeadRowAndColCfgInfo) getPageCache("rowAndColumnCfgInfo",
				ReportHeadRowAndColCfgInfo.class);
		List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();

		// 据过滤条件、行、列里的字段进行收集
		Set<String> preIndexNumberSet = Sets.newHashSetWithExpectedSize(16);
		List<String> dimNumberAliasList = Lists.newArrayListWithCapacity(10);
		collectRowColFilterFields(preIndexNumberSet, dimNumberAliasList, rowAndColCfgInfo);

		// 2、清理缓存中不再匹配的维度映射，并生成维度映射bo
		String curPreIndexFieldAlias = operateInfo.getFieldAlias();
		List<PresetIndexDimMapBo> dimMapBos = Lists.newArrayListWithCapacity(10);

		List<DimMapBo> dimMaps = getCurrentWorkSheetDimMaps();
		if (!CollectionUtils.isEmpty(dimMaps)) {
			boolean updateCache = false;
			// A mapping whose preset index is no longer in the layout is removed outright. A
			// mapping that stays loses every entry whose dimension is no longer a row, column or
			// filter field, except the isIncludeSubOrg entry, and is then converted for the popup.
			for (Iterator<DimMapBo> iterator = dimMaps.iterator(); iterator.hasNext(); ) {
				DimMapBo dimMap = iterator.next();
				String preIndexNumber = dimMap.getPreIndexNumber();
				if (!preIndexNumberSet.contains(preIndexNumber)) {
					updateCache = true;
					iterator.remove();
				} else {
					dimMap.getDimMapEntryBos().removeIf(
							entryBo -> !dimNumberAliasList.contains(entryBo.getDimNumber())
							&& !StringUtils.equals(entryBo.getDimNumber(), "isIncludeSubOrg"));
					
					dimMapBos.add(presetIndexDimMapBoBuilder.buildDimMapBoByCacheInfo(dimMap));
				}
			}

			// The cache is rewritten only when a whole mapping was removed.
			if (updateCache) {
				updateCurrentWorkSheetDimMaps(dimMaps);
			}
		}

		// 3、若当前预置指标不在bo中，则添加
		if (!CollectionUtils.isEmpty(dimMapBos)) {
			// The current preset index is appended only if no existing object has its number. For
			// example, with objects for A and B and current alias C, the check at i = 1 (the last
			// index) appends C and stops. The break is needed because the add grows the list.
			for (int i = 0; i < dimMapBos.size(); i++) {
				PresetIndexDimMapBo presetIndexDimMapBo = dimMapBos.get(i);
				PresetIndexBo presetIndexBo = presetIndexDimMapBo.getPresetIndexBo();
				String number = presetIndexBo.getNumber();
				if (StringUtils.equals(curPreIndexFieldAlias, number)) {
					break;
				}

				if (i == dimMapBos.size() - 1) {
					dimMapBos.add(presetIndexDimMapBoBuilder.buildDimMapBoByPageInfo(curPreIndexFieldAlias,
							plugin.getView()));
					break;
				}
			}
		} else { // 否则遍历行字段，为预置指标字段生成维度映射
			// With no usable cached mappings, one object is built for each row group that is a
			// preset index. The current alias is not added separately in this branch.
			for (RowFieldInfo rowFieldInfo : rows) {
				FieldInfo groupName = rowFieldInfo.getGroupName();
				if ("2".equals(groupName.getFieldSrc())) {
					dimMapBos.add(presetIndexDimMapBoBuilder.buildDimMapBoByPageInfo(groupName.getNumberAlias(), plugin.getView()));
				}
			}
		}

		// 4、是否是包含下级组织
		buildIncludeSubOrgDimMap(dimMapBos);

		// 5、弹出预置指标的维度映射界面
		ReportManagePopUtil.openPreIndexDimMap(plugin, curPreIndexFieldAlias, dimMapBos);
	}

	/**
	 * 将预置指标、过滤条件、行和列中的字段进行分类收集
	 *
	 * @param preIndexNumberSet 预置指标集合
	 * @param dimNumberAliasList 维度字段集合
	 * @param rowAndColCfgInfo  行和列的字段信息
	 */
	private void collectRowColFilterFields(Set<String> preIndexNumberSet, List<String> dimNumberAliasList,
			ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
		// A row with children is classified according to its merge type. Merge type "2" adds the
		// group as a dimension and its direct preset-index children. Merge type "1" walks all
		// children recursively, sorting them into dimensions (type "1") or preset indexes
		// (fieldSrc "2"). Any other row, or a row without children, classifies its group field
		// alone.
		for (RowFieldInfo row : rowAndColCfgInfo.getRows()) {
			if (row._getChildFields() != null && !row._getChildFields().isEmpty()) {
				if (HRStringUtils.equals(row.getMergeType(), "2")) {
					dimNumberAliasList.add(row.getGroupName().getNumberAlias());

					row._getChildFields().stream().filter(field -> ("2".equals(field.getFieldSrc())))
							.forEach((field -> preIndexNumberSet.add(field.getNumberAlias())));
					continue;
				} else if (HRStringUtils.equals(row.getMergeType(), "1")) {
					FieldInfoUtil.recursive(row._getChildFields(), field -> {
						if (HRStringUtils.equals(field.getType(), "1")) {
							dimNumberAliasList.add(field.getNumberAlias());
						} else if ("2".equals(field.getFieldSrc())) {
							preIndexNumberSet.add(field.getNumberAlias());
						}
					});
					continue;
				}
			}

			if (HRStringUtils.equals(row.getGroupName().getType(), "1")) {
				dimNumberAliasList.add(row.getGroupName().getNumberAlias());
			} else if ("2".equals(row.getGroupName().getFieldSrc())) {
				preIndexNumberSet.add(row.getGroupName().getNumberAlias());
			}
		}

		// Every column counts as a dimension.
		for (FieldInfo fieldInfo : rowAndColCfgInfo.getColumns()) {
			dimNumberAliasList.add(fieldInfo.getNumberAlias());
		}

		ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache(
				"reportManageConfigInfo", ReportManageConfigInfo.class);
		List<FilterBo> filterBoList = reportManageConfigInfo.getFilter();
		for (FilterBo filterBo : filterBoList) {
			String filterType = filterBo.getFilterType();
			// Filters of number type are not treated as dimensions; every other filter adds its
			// alias.
			if (!HRStringUtils.equals(filterType, FilterType.NUMBER.getValue())) {
				dimNumberAliasList.add(filterBo.getFieldAlias());
			}
		}
	}

	@ExcludeFromJacocoGeneratedReport
	private void buildIncludeSubOrgDimMap(List<PresetIndexDimMapBo> dimMapBos) {
		ReportManageConfigInfo reportManageConfigInfo = (ReportManageConfigInfo) getPageCache("reportManageConfigInfo", ReportManageConfigInfo.class);
		List<FilterBo> lists = reportManageConfigInfo.getFilter();

		boolean handleFlag = false;
		for (FilterBo list : lists) {
			String complexType = list.getComplexType();
			boolean baseDataMul = list.getBaseDataMul();
			String containSub = list.getContainSub();

			if (FieldComplexType.ADMIN_ORG.compareTo(FieldComplexType.getEnum(complexType)) == 0 && !baseDataMul
					&& "0".equals(containSub)) {
				handleFlag = true;
				break;
			}
		}

		if (!handleFlag) {
			return;
		}

		for (PresetIndexDimMapBo presetIndexDimMapBo : dimMapBos) {
			DimMapBo dimMapBo = presetIndexDimMapBo.getDimMapBo();
			List<DimMapEntryBo> dimMapEntryBos = dimMapBo.getDimMapEntryBos();
			for (int j = 0; j < dimMapEntryBos.size(); j++) {
				DimMapEntryBo dimMapEntryBo = dimMapEntryBos.get(j);
				String dimNumber = dimMapEntryBo.getDimNumber();
				if (StringUtils.equals(dimNumber, "isIncludeSubOrg")) {
					break;
				}

				// The entry is appended only after the last existing entry has been checked
				// without finding isIncludeSubOrg.
				if (j == dimMapEntryBos.size() - 1) {
					DimMapEntryBo newDimMapEntryBo = new DimMapEntryBo();
					newDimMapEntryBo.setDimNumber("isIncludeSubOrg");
					newDimMapEntryBo.setOriginalDim(
							new LocaleString(ResManager.loadKDString("统计是否包含下级行政组织", "ReportManageEditPlugin_8",
									"hrmp-hrptmc-formplugin", new Object[0])));
					newDimMapEntryBo.setDim(
							new LocaleString(ResManager.loadKDString("统计是否包含下级行政组织", "ReportManageEditPlugin_8",
									"hrmp-hrptmc-formplugin", new Object[0])));
					newDimMapEntryBo.setDimType("boolean");
					newDimMapEntryBo.setDimFrom("20");
					newDimMapEntryBo.setDimRealFrom("30");
					dimMapEntryBos.add(newDimMapEntryBo);

					break;
				}
			}
		}
	}

	/**
	 * Walks the rows the same way as collectRowColFilterFields but collects only preset-index
	 * aliases and ignores columns and filters.
	 */
	public Set<String> getPreIndexesFromRow(List<RowFieldInfo> rows) {
		Set<String> preIndexNumberSet = Sets.newHashSetWithExpectedSize(16);
		for (RowFieldInfo row : rows) {
			if (row._getChildFields() != null && !row._getChildFields().isEmpty()) {
				if (HRStringUtils.equals(row.getMergeType(), "2")) {
					row._getChildFields().stream().filter(field -> ("2".equals(field.getFieldSrc())))
							.forEach((field -> preIndexNumberSet.add(field.getNumberAlias())));
					continue;
				} else if (HRStringUtils.equals(row.getMergeType(), "1")) {
					FieldInfoUtil.recursive(row._getChildFields(), field -> {
						if ("2".equals(field.getFieldSrc())) {
							preIndexNumberSet.add(field.getNumberAlias());
						}
					});
					continue;
				}
			}

			if ("2".equals(row.getGroupName().getFieldSrc())) {
				preIndexNumberSet.add(row.getGroupName().getNumberAlias());
			}
		}

		return preIndexNumberSet;
	}

	@Override
	public AbstractFormPlugin getPlugin() {
		return plugin;
	}

	@Override
	public ReportCacheService getRptCacheService() {
		return rptCacheService;
	}
}

/*
 * Applies a menu action that the report designer's front end sends for one row, column or legend
 * field to the report state held in the page cache. Each public entry point parses the front-end
 * JSON, reads the cached configurations under "rowAndColumnCfgInfo", "reportConfigInfo" and
 * "anObjDetailInfo", changes them, and writes each changed object back under the same key. Most
 * actions then call invokeControl with a callback object so the control redraws. Some handlers
 * re-read a key that an earlier step has just written, so the order of reads and writes across
 * these methods matters. The remaining handlers either open a popup through ReportManagePopUtil or
 * pass the work to the pre-index handler.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.service;

import com.google.common.collect.Lists;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.enums.RowOrColOperateEnum;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.MergeInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.jump.ReportJumpConfigService;
import kd.hr.hrptmc.business.repdesign.opt.DimCountCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.MergeOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptCfgCallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.RptFieldCallBackInfo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexReportPageHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.subtotal.ReportSubTotalHandler;
import kd.hr.hrptmc.formplugin.web.repdesign.util.AdvanceSortUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.ReportManagePopUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.SummaryAlgorithmUtil;
import kd.hr.hrptmc.formplugin.web.repdesign.util.TransformUtil;

/**
 * 报表字段操作
 *
 */
public class ReportFieldService extends ReportService {

    /**
     * Used only by clickMenuItem, which logs any exception from a menu action here and does not
     * rethrow it.
     */
    private static final Log LOGGER = LogFactory.getLog(ReportFieldService.class);

    /**
     * Built from the same plugin as this service, so pre-index and dimension-map changes act on
     * the same view and page cache.
     */
    private final PreIndexReportPageHandler preIndexHandler;

    /**
     * The parent keeps the plugin and the cache service. This service and the pre-index handler
     * then share them.
     */
    public ReportFieldService(AbstractFormPlugin plugin, ReportCacheService rptCacheService) {
        super(plugin, rptCacheService);
        this.preIndexHandler = new PreIndexReportPageHandler(plugin);
    }

    /**
     * Entry point for every row, column or legend menu click. param is the JSON of a
     * RowOrColClickOptInfo. Its operate type picks the branch, and each branch reads its own cache
     * keys. Any exception, including a JSON parse failure, is caught and logged. The user then
     * gets no message, and any cache writes made before the failure stay in place.
     */
    public void clickMenuItem(String param) {
        try {
            RowOrColClickOptInfo operateInfo = SerializationUtils.fromJsonString(param,
                RowOrColClickOptInfo.class);

            // If the operate type maps to no enum value, requireNonNull throws a
            // NullPointerException. The catch block below logs it, and no branch runs.
            switch (Objects.requireNonNull(RowOrColOperateEnum.of(operateInfo.getOperateType()))) {
                case SETDISPLAYNAME:
                    ReportManagePopUtil.openSetDisplayNamePop(plugin, operateInfo,
                        getPageCache("rowAndColumnCfgInfo",
                            ReportHeadRowAndColCfgInfo.class));
                    break;
                case SETDISPLAYMODE:
                    ReportManagePopUtil.openSetDisplayModePop(plugin, operateInfo,
                        getPageCache("reportManageConfigInfo",
                            ReportManageConfigInfo.class));
                    break;
                case SETDATAFORMAT:
                    ReportManagePopUtil.openSetDataFormatPop(plugin, operateInfo,
                        getPageCache("rowAndColumnCfgInfo",
                            ReportHeadRowAndColCfgInfo.class));
                    break;
                case AGGREGATION:
                    aggregationField(operateInfo);
                    break;
                case SETSORT:
                    setSort(operateInfo);
                    break;
                case SHOWEMPTYCOL:
                    showEmptyCol(operateInfo);
                    break;
                case DELETEFIELD:
                    deleteField(operateInfo);
                    // 同步更新维度映射缓存
                    preIndexHandler.getDimMapHandler().updateDimMapCacheForRemovePreIndex(operateInfo.getFieldAlias());
                    // This read comes after deleteField has written its updated config, so the
                    // jump-config cleanup works on the configuration that already lacks the field.
                    // The result is then written back under the same key.
                    ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                            ReportConfigInfo.class);
                    // 字段删除之后，清理该字段的跳转配置信息
                    ReportJumpConfigService.getInstance().updateJumpConfigCache(operateInfo.getFieldAlias(), reportConfigInfo);
                    putPageCache("reportConfigInfo", reportConfigInfo);
                    break;
                case DELETEPREIDX:
                    // 删除预置指标
                    preIndexHandler.deletePreIdx(operateInfo);
                    break;
                case SPLITMERGEFIELD:
                    splitMergeField(operateInfo);
                    break;
                // Both calls below run. The drag handler gets the raw JSON param first, and then
                // the parsed operateInfo sets the dimension mapping.
                case SETDIMMAP:
                    // 拖拽预置指标
                    preIndexHandler.dragNewPreIndexHandle(param);
                    // 设置维度映射
                    preIndexHandler.getDimMapHandler().setDimMap(operateInfo);
                    break;
                case CONVERTIDX:
                    dimCount(operateInfo);
                    break;
                case SETROWALIGN:
                    setRowAlign(operateInfo);
                    break;
                case ADVANCESORT:
                    advanceSort(operateInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    /**
     * Sets the aggregation method on every matching field in the chosen area. In the row area, a
     * row matches when its group name has type "2" and the alias given. Any other area is treated
     * as columns, and the same type and alias test is applied to each column. Fields that do not
     * match are left unchanged. If nothing matches, the config is still written back unchanged.
     */
    private void aggregationField(RowOrColClickOptInfo operateInfo) {
        // 获取前端数据
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();
        // 获取行列配置信息缓存
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        //设置行列聚合方式
        if ("row".equals(operateInfo.getOperateArea())) {
            // 获取行字段集合
            rowAndColCfgInfo.getRows().stream().filter(
                        rowFieldInfo -> HRStringUtils.equals(rowFieldInfo.getGroupName().getType(),
                            "2") && HRStringUtils
                            .equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias))
                    .forEach(rowFieldInfo -> rowFieldInfo.getGroupName().setAlgorithm(method));
        } else {
            // 获取列字段集合
            rowAndColCfgInfo.getColumns().stream().filter(fieldInfo -> HRStringUtils
                            .equals(fieldInfo.getType(), "2") && HRStringUtils
                            .equals(fieldInfo.getNumberAlias(), fieldAlias))
                    .forEach(fieldInfo -> fieldInfo.setAlgorithm(method));
        }
        // 更新行列配置信息缓存
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 设置排序
     */
    private void setSort(RowOrColClickOptInfo operateInfo, FieldInfo fieldInfo, String fieldInfoStr, Object cacheObj) {
        // 获取前端数据
        String method = operateInfo.getMethod();
        // fieldInfo can be null when no field matches. Each branch checks for that before it
        // changes the field. cacheObj is the object that holds fieldInfo: the report config for
        // the legend, or the row/column config otherwise. It is written back only in the last
        // branch.
        String fieldAlias = operateInfo.getFieldAlias();
        String data = operateInfo.getData();
        // 自定义排序
        if (SortEnum.CUSTOM.getValue().equals(method)) {
            // Legend fields do not take part in advanced sort, so the flag is recorded only for
            // row and column fields. The pre-sort field JSON is cached in both cases, for the
            // popup's later callback.
            if (!"legend".equals(operateInfo.getOperateArea())) {
                // 记录高级排序标识到缓存
                putPageCache("isAdvanceSort", data);
            }
            // 保存被操作行/列字段信息到预处理缓存
            putPageCache("fieldInfoBeforeSort", fieldInfoStr);
            // Custom sort and field sort cancel each other. Choosing custom clears the field-sort
            // info here, and the field-sort branch below clears the custom sort.
            if (fieldInfo != null) {
                // 清除该字段的按字段排序信息
                fieldInfo.setFieldSortInfo(null);
            }
            // 打开自定义排序页面
            ReportManagePopUtil.openCustomSortPop(plugin, operateInfo, fieldInfoStr);
        } else if (SortEnum.FIELD.getValue().equals(method)) {
            // 按字段排序
            if (!"legend".equals(operateInfo.getOperateArea())) {
                // 记录高级排序标识到缓存
                putPageCache("isAdvanceSort", data);
            }
            // 保存被操作行/列字段信息到预处理缓存
            putPageCache("fieldInfoBeforeSort", fieldInfoStr);
            if (fieldInfo != null) {
                // 删除缓存中该字段的自定义排序信息
                fieldInfo.setCustomSort(null);
            }

            // 获取字段标识
            String number = FieldInfoUtil.getNumber(fieldAlias);
            // 打开按字段排序页面
            ReportManagePopUtil.openFieldSortPop(plugin, operateInfo, fieldInfoStr, getFieldSortList(number));
        } else {
            // 不排序等其他情况
            // (1)行分组字段，选择不排序，并且该行字段作为小计规则字段 ==》小计给到控制端校验不通过
            if ("row".equals(operateInfo.getOperateArea())) {
                // For example, choosing "no sort" on a row that is a subtotal field returns here
                // before anything is changed or cached. validateSort has already told the user and
                // sent the control a SETSORT callback.
                if (!validateSort(operateInfo)) {
                    return;
                }
            }
            if (fieldInfo != null) {
                // 设置字段的排序方式,并删除缓存中该字段的自定义排序信息、字段排序方式信息
                fieldInfo.setCustomSort(null);
                fieldInfo.setFieldSortInfo(null);
                fieldInfo.setSort(method);
            }
            // The container is written back before reportConfigInfo is read below. For a legend
            // field the container is the report config itself, so the legend change is already
            // stored.
            if ("legend".equals(operateInfo.getOperateArea())) {
                // 维度字段
                putPageCache("reportConfigInfo", cacheObj);
            } else {
                // 行列字段
                putPageCache("rowAndColumnCfgInfo", cacheObj);
            }
            if (!"legend".equals(operateInfo.getOperateArea())) {
                // 同步高级排序缓存
                ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                    ReportConfigInfo.class,
                    new ReportConfigInfo());
                // The write and the callback happen only when updateAdvanceSort returns false.
                // When it returns true, nothing further is cached or sent from here.
                if (!AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, fieldInfo, operateInfo.getOperateArea(), method)) {
                    putPageCache("reportConfigInfo", reportConfigInfo);
                    invokeControl(new RptCfgCallBackInfo(
                            getPageCache("reportConfigInfo", ReportConfigInfo.class)));
                }
            }
        }
    }

    /**
     * Finds the field to sort and its JSON, then delegates to the overload above. For the legend,
     * the field is the first legend entry and the report config is its container. For rows and
     * columns, FieldInfoUtil and ReportManagePopUtil find the field in the row/column config,
     * which is then the container.
     */
    private void setSort(RowOrColClickOptInfo operateInfo) {

        if ("legend".equals(operateInfo.getOperateArea())) {
            // 获取报表方案缓存
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                    ReportConfigInfo.class);
            // get(0) assumes the legend list is not empty. An empty list throws an exception here,
            // and clickMenuItem catches and logs it.
            FieldInfo fieldInfo = reportConfigInfo.getLegend().get(0);
            String fieldInfoStr = SerializationUtils.toJsonString(fieldInfo);
            setSort(operateInfo, fieldInfo, fieldInfoStr, reportConfigInfo);
        } else {
            // 获取行列配置信息缓存
            ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache(
                "rowAndColumnCfgInfo", ReportHeadRowAndColCfgInfo.class);
            FieldInfo fieldInfo = FieldInfoUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
            String fieldInfoStr = ReportManagePopUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
            setSort(operateInfo, fieldInfo, fieldInfoStr, rowAndColCfgInfo);
        }
    }

    /**
     * 行分组字段，选择不排序，并且该行字段作为小计规则字段 ==》小计给到控制端校验不通过
     */
    private boolean validateSort(RowOrColClickOptInfo operateInfo) {
        // Returns false only when all of these hold: the method is the NONE sort value, subtotals
        // exist and are switched on, and the field's alias is one of the subtotal fields. In every
        // other case it returns true, including when a sort method other than NONE is chosen.
        if (SortEnum.NONE.getValue().equals(operateInfo.getMethod())) {
            ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
            if (null != reportConfigInfo.getSubtotal()
                && reportConfigInfo.getSubtotal().getSubtotal()) {
                List<String> numberAliass = reportConfigInfo.getSubtotal().getFields().stream()
                    .map(FieldInfo::getNumberAlias).collect(Collectors.toList());
                if (numberAliass.contains(operateInfo.getFieldAlias())) {
                    plugin.getView().showTipNotification(
                        ResManager.loadKDString("当前维度已开启小计行，不支持“不排序”逻辑。", "ReportManageEditPlugin_19",
                            "hrmp-hrptmc-formplugin"));
                    // 下发报表设置指令
                    ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache(
                        "rowAndColumnCfgInfo",
                        ReportHeadRowAndColCfgInfo.class);
                    String fieldInfoStr = ReportManagePopUtil.getFieldInfo(operateInfo, rowAndColCfgInfo);
                    // The callback carries the field's current JSON and the flag false, so the
                    // control can restore the row's previous sort choice.
                    invokeControl(new RowOrColClickOptCallBackInfo(RowOrColOperateEnum.SETSORT.getOperate(),
                        fieldInfoStr, "row", false));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取字段排序
     * 
     * @param fieldAlias 需排除的字段标识
     * @return 可选的排序字段
     */
    private List<ComboItem> getFieldSortList(String fieldAlias) {
        // 获取报表方案缓存
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
        // Any report type other than "1" counts as a summary. A type of "1" keeps index fields in
        // the list.
        boolean isSummary = !"1".equals(reportConfigInfo.getType());
        // 获取对象分析缓存
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo",
                AnObjDetailInfo.class, new AnObjDetailInfo());
        // 定义按字段排序集合
        List<ComboItem> items = new ArrayList<>(16);
        for (QueryFieldBo queryFieldBo : anObjDetailInfo.getQueryFields()) {
            // && binds tighter than ||. A query field is skipped when it is an index in a summary
            // report, or when its alias equals the excluded value. For example, with type "2" an
            // index field is skipped whatever its alias. With type "1" the only field skipped is
            // the one whose alias equals fieldAlias.
            boolean flag =
                    isSummary && TransformUtil.isIndex(queryFieldBo.getValueType()) || fieldAlias.equals(queryFieldBo.getFieldAlias());
            if (flag) {
                continue;
            }
            // 设置该字段的名称、字段标识、字段类型
            ComboItem fieldItem = new ComboItem();
            fieldItem.setCaption(queryFieldBo.getFieldName());
            fieldItem.setValue(queryFieldBo.getFieldAlias());
            fieldItem.setImageKey(queryFieldBo.getValueType());
            items.add(fieldItem);
        }
        return items;
    }

    /**
     * 设置行/列字段在无数据时是否展示为空列
     */
    private void showEmptyCol(RowOrColClickOptInfo operateInfo) {
        // Boolean.parseBoolean returns true only for "true", in any case. Any other text, or null,
        // sets the flag to false.
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();

        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        // Rows are matched on the group name's alias only. Unlike aggregationField, there is no
        // type test, so every row or column with the alias gets the flag.
        if ("row".equals(operateInfo.getOperateArea())) {
            rowAndColCfgInfo.getRows().stream()
                .filter(rowFieldInfo -> HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias))
                .forEach(rowFieldInfo -> rowFieldInfo.getGroupName().setShowEmptyCol(Boolean.parseBoolean(method)));
        } else {
            rowAndColCfgInfo.getColumns().stream()
                .filter(fieldInfo -> HRStringUtils.equals(fieldInfo.getNumberAlias(), fieldAlias))
                .forEach(fieldInfo -> fieldInfo.setShowEmptyCol(Boolean.parseBoolean(method)));
        }
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    /**
     * 删除行/列字段，并同步展示方案、汇总规则和高级排序
     */
    private void deleteField(RowOrColClickOptInfo operateInfo) {
        // Removes every field with the given alias from rows or columns, and from the matching
        // display-scheme selections. Summary and advanced-sort settings are then updated from the
        // reduced config. Both caches are written before the control callback, and the callback
        // re-reads the report config from the cache.
        String fieldAlias = operateInfo.getFieldAlias();
        // 获取行列配置信息缓存
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
                ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // 获取报表方案缓存
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());
        if ("row".equals(operateInfo.getOperateArea())) {
            // 获取行列配置中的行字段集合
            List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
            // 从后往前遍历，对字段进行删除
            removeRow(rows, fieldAlias, reportConfigInfo);

            // The display scheme is optional. When it is present, the alias is removed from both
            // the row and index selections, because a row field may be listed in either.
            if (null != reportConfigInfo.getDisplaySchemeInfo()) {
                // 展示方案-行字段
                reportConfigInfo.getDisplaySchemeInfo().getSelectedRowField().remove(fieldAlias);

                // 展示方案-指标
                reportConfigInfo.getDisplaySchemeInfo().getSelectedIdxField().remove(fieldAlias);
            }
            // 同步汇总规则
            SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
            // 同步高级排序
            AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        } else {
            // 获取行列配置中的列字段集合
            List<FieldInfo> columns = rowAndColCfgInfo.getColumns();
            // 从后往前遍历，对字段进行删除
            for (int i = columns.size() - 1; i >= 0; i--) {
                // 直接删除被删除字段
                if (fieldAlias.equals(columns.get(i).getNumberAlias())) {
                    // The loop runs from the end, so removing index i does not shift the columns
                    // it has not yet checked. This means duplicate aliases are all removed.
                    columns.remove(i);
                }
            }
            if (null != reportConfigInfo.getDisplaySchemeInfo()) {
                // 展示方案-列字段
                reportConfigInfo.getDisplaySchemeInfo().getSelectedColField().remove(fieldAlias);
            }
            // 同步高级排序
            AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        }

        // 行列均会影响汇总规则
        SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);

        // 更新缓存中的报表方案信息
        putPageCache("reportConfigInfo", reportConfigInfo);
        // 更新缓存中的 列配置信息、行配置信息
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        // 下发报表设置指令
        invokeControl(new RptCfgCallBackInfo(
                getPageCache("reportConfigInfo", ReportConfigInfo.class)));
    }

    /**
     * Walks the rows from the end, so removals do not shift the indexes still to visit. When a
     * removed row is a merge parent, its entry in the merge header list is also removed, so the
     * two lists stay matched.
     */
    private void removeRow(List<RowFieldInfo> rows, String fieldAlias, ReportConfigInfo reportConfigInfo) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            // 获取该行字段
            RowFieldInfo rowFieldInfo = rows.get(i);

            if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                // 若为合并字段/对换字段的父级，需要删除其在合并字段集合/对换字段集合中对应的子元素
                if (rowFieldInfo._isMerge()) {
                    // A merge type of "1" selects the header-merge list. Any other merge type
                    // selects the row/column transposition list. Only the first header with the
                    // matching alias is removed.
                    MergeInfo mergeInfo = "1".equals(rowFieldInfo.getMergeType())
                        ? reportConfigInfo.getHeaderMerge()
                        : reportConfigInfo.getRowColTransposition();
                    for (int j = 0; j < mergeInfo.getHeaders().size(); j++) {
                        RowFieldInfo header = mergeInfo.getHeaders().get(j);
                        // 在合并字段/对换字段集合中找到被删字段，删除即可
                        if (fieldAlias.equals(header.getGroupName().getNumberAlias())) {
                            mergeInfo.getHeaders().remove(j);
                            break;
                        }
                    }
                }
                // 直接删除被删除字段
                rows.remove(i);
            }
        }
    }

    /**
     * Replaces one merged row with its child fields at the same position, then removes its header
     * entry from the report config. For example, rows [A, M, B] where M has children X and Y
     * become [A, X, Y, B]. M is removed at index 1, X is inserted at 1, and Y at 2. Only the first
     * row with the alias is split, because of the break below.
     */
    private void splitMergeField(RowOrColClickOptInfo operateInfo) {
        // 获取行列信息缓存
        ReportHeadRowAndColCfgInfo reportHeadRowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
                ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        List<RowFieldInfo> splitFields = Lists.newArrayListWithCapacity(10);
        // 1.操作行列信息缓存
        List<RowFieldInfo> rows = reportHeadRowAndColCfgInfo.getRows();
        for (int i = 0; i < rows.size(); i++) {
            // getNumberAlias() is called on the row's value. A row whose group name has no alias
            // makes this throw an exception, which is logged by clickMenuItem.
            if (rows.get(i).getGroupName().getNumberAlias().equals(operateInfo.getFieldAlias())) {
                // 根据被分列字段构成字段数据
                RowFieldInfo rowFieldInfo = rows.get(i);
                // 删除该分列字段
                rows.remove(i);
                if ("2".equals(rowFieldInfo.getMergeType())) {
                    // 获取拆分合并字段对应的拆分字段
                    for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                        // 获取拆分合并字段对应的拆分字段的字段数据行
                        RowFieldInfo rowFieldInfo1 = getRowFieldInfo(fieldInfo);
                        // i++ moves the insert point after each child, so the children keep their
                        // order and sit where the removed row was.
                        rows.add(i++, rowFieldInfo1);
                        splitFields.add(rowFieldInfo1);
                    }
                }
                // 获取拆分嵌套字段对应的拆分字段
                List<FieldInfo> childrenFields =
                        "1".equals(rowFieldInfo.getMergeType()) ? rowFieldInfo.getGroupName().getFields() : rowFieldInfo.getFields();
                // For merge type "1", the children come from the group name's own field list. For
                // any other type they come from the row's field list. For merge type "2", the rows
                // from _getAllGns are inserted before these.
                for (FieldInfo childFieldInfo : childrenFields) {
                    // 获取拆分嵌套字段对应的拆分字段的字段数据行
                    RowFieldInfo rowFieldInfo1 = getRowFieldInfo(childFieldInfo);
                    rows.add(i++, rowFieldInfo1);
                    splitFields.add(rowFieldInfo1);
                }
                break;
            }
        }
        // 2.操作报表方案缓存
        putPageCache("rowAndColumnCfgInfo", reportHeadRowAndColCfgInfo);
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class, new ReportConfigInfo());

        List<RowFieldInfo> headers;
        // The menu method, not the row's merge type, decides which header list to search. "1"
        // means header merge, and anything else means transposition.
        if ("1".equals(operateInfo.getMethod())) {
            headers = reportConfigInfo.getHeaderMerge().getHeaders();
        } else {
            headers = reportConfigInfo.getRowColTransposition().getHeaders();
        }
        Iterator<RowFieldInfo> iterator = headers.iterator();
        while (iterator.hasNext()) {
            RowFieldInfo rowFieldInfo = iterator.next();
            if (!rowFieldInfo.getGroupName().getNumberAlias().equals(operateInfo.getFieldAlias())) {
                continue;
            }
            iterator.remove();
            // 如果是行列拆分对换，(1)需要进行拆分的对换字段(2)同时作为对换字段原列或者是父级需要将其恢复为普通字段
            if ("2".equals(operateInfo.getMethod())) {
                // After a transposition split, any reference field with the same alias as a newly
                // split row is set back to type "0" and merge type "0". splitFields is complete by
                // this point, because it is filled in the loop above.
                List<RowFieldInfo> refFields = reportConfigInfo.getRowColTransposition().getRefFields();
                for (RowFieldInfo refRowFieldInfo : refFields) {
                    for (RowFieldInfo splitField : splitFields) {
                        if (refRowFieldInfo.getGroupName().getNumberAlias()
                                .equals(splitField.getGroupName().getNumberAlias())) {
                            // 修改为普通字段
                            refRowFieldInfo.setType("0");
                            refRowFieldInfo.setMergeType("0");
                        }
                    }
                }
            }
            break;
        }
        putPageCache("reportConfigInfo", reportConfigInfo);
        // The callback sends both the updated report config and the new row list, so the control
        // can redraw the merge state and the rows together.
        invokeControl(new MergeOptCallBackInfo(reportConfigInfo, reportHeadRowAndColCfgInfo.getRows()));
    }

    /**
     * 获取行字段
     *
     * @param childFieldInfo 子字段信息
     * @return {@link RowFieldInfo} 行字段
     */
    private RowFieldInfo getRowFieldInfo(FieldInfo childFieldInfo) {
        // Clears the merge-reference flag on the child, then wraps it as a row. A child that has
        // its own sub-fields is marked with type and merge type "1", which keeps its nesting as a
        // merged row.
        childFieldInfo.setMergeRef(false);
        RowFieldInfo rowFieldInfo = new RowFieldInfo(childFieldInfo);
        if (!CollectionUtils.isEmpty(childFieldInfo.getFields())) {
            rowFieldInfo.setMergeType("1");
            rowFieldInfo.setType("1");
        }
        return rowFieldInfo;
    }

    /**
     * Turns a dimension into a count index. When an operate area is given, a matching type "1" row
     * is changed in place into a type "2" count field. With no area, only an object field from the
     * analysis object is used. In both cases a count calculated field is added once per count
     * alias, and the analysis object is cached. The control then gets the rows and the index list,
     * and a success message is shown.
     */
    private void dimCount(RowOrColClickOptInfo operateInfo) {
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();
        String operateArea = operateInfo.getOperateArea();
        // 获取对象分析缓存
        AnObjDetailInfo anObjDetailInfo = getPageCache("anObjDetailInfo",
                AnObjDetailInfo.class, new AnObjDetailInfo());
        // 获取行列配置信息缓存
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
                ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        CalculateFieldService service = CalculateFieldService.getInstance();
        // A non-empty area, whatever its value, takes the row path. If no row matches, nothing is
        // changed, but the caches are still written and the success message still shows.
        if (!StringUtils.isEmpty(operateArea)) {
            // 获取行字段集合
            List<RowFieldInfo> rows = rowAndColCfgInfo.getRows();
            for (Iterator<RowFieldInfo> iterator = rows.iterator(); iterator.hasNext();) {
                RowFieldInfo rowFieldInfo = iterator.next();
                if (HRStringUtils.equals(rowFieldInfo.getGroupName().getType(), "1")
                        && HRStringUtils.equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias)) {
                    // Rows whose field source is "1" are rejected before any change is made, so
                    // neither cache is written in that case.
                    if ("1".equals(rowFieldInfo.getGroupName().getFieldSrc())) {
                        plugin.getView()
                                .showTipNotification(ResManager.loadKDString("该维度通过计算字段功能生成，无法转换为指标。", "ReportManageEditPlugin_20",
                                        "hrmp-hrptmc-formplugin"));
                        return;
                    }
                    // The display name and both aliases are read before the group name is
                    // overwritten below. The calculated field must be built from the dimension's
                    // original number, not from the count alias.
                    LocaleString displayName = getCountDisplayName(rowFieldInfo.getGroupName().getDisplayName());
                    String calculateFieldAlias = rowFieldInfo.getGroupName().getNumber();
                    String dimCountFieldAlias = service.getDimCountFieldAlias(rowFieldInfo.getGroupName().getNumber());
                    rowFieldInfo.getGroupName().setAlgorithm(method);
                    // 设置计算字段配置
                    rowFieldInfo.getGroupName().setType("2");
                    rowFieldInfo.getGroupName().setFieldSrc("1");
                    rowFieldInfo.getGroupName().setDisplayName(displayName);
                    rowFieldInfo.getGroupName().setName(displayName);
                    rowFieldInfo.getGroupName().setValueType(DataTypeEnum.INTEGER.getDataTypeKey());
                    rowFieldInfo.getGroupName().setControlType(FieldControlType.INTEGER.getValue());
                    // 清空复杂类型字段属性
                    rowFieldInfo.getGroupName().setEntityNumber(null);
                    rowFieldInfo.getGroupName().setBaseDataNum(null);
                    rowFieldInfo.getGroupName().setComplexType(FieldComplexType.NORMAL.getValue());
                    rowFieldInfo.getGroupName().setCalculateField("true");
                    rowFieldInfo.getGroupName().setFieldPath(null);
                    // 清空排序属性
                    rowFieldInfo.getGroupName().setSort(null);
                    rowFieldInfo.getGroupName().setCustomSort(null);

                    rowFieldInfo.getGroupName().setNumber(dimCountFieldAlias);
                    // A random int is appended, which can be negative, so the row's alias differs
                    // from the shared count number. The same dimension converted twice then gives
                    // two rows with different aliases.
                    rowFieldInfo.getGroupName().setNumberAlias(dimCountFieldAlias + new SecureRandom().nextInt());
                    // 存在列字段时，将转换后的字段移到首个指标行之前，无指标行时放到末尾
                    if (!CollectionUtils.isEmpty(rowAndColCfgInfo.getColumns())) {
                        // The row is removed before the search because its type is already "2", so
                        // it would otherwise match itself. Changing the list through rows.add is
                        // safe for this loop only because of the break below, since the iterator
                        // is not used again.
                        iterator.remove();
                        boolean moved = false;
                        for (int i = 0; i < rows.size(); i++) {
                            if ("2".equals(rows.get(i).getGroupName().getType())) {
                                rows.add(i, rowFieldInfo);
                                moved = true;
                                break;
                            }
                        }
                        if (!moved) {
                            rows.add(rowFieldInfo);
                        }
                    }
                    // 不存在时，才生成计算字段
                    if (anObjDetailInfo.getReportCalFields().stream().noneMatch(
                            field -> HRStringUtils.equals(field.getFieldNumber(), dimCountFieldAlias))) {
                        // 生成计数计算字段
                        CalculateFieldBo calculateFieldBo =
                                CalculateFieldService.getInstance().generateCalculateFieldForCount(
                                        calculateFieldAlias, displayName, anObjDetailInfo.getReportCalFields().size());
                        // 设置计数/去重计算字段
                        anObjDetailInfo.getReportCalFields().add(calculateFieldBo);
                        anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
                    }
                    // Summary rows and columns are rebuilt from the row config that already holds
                    // the changed row, and the report config is written at once.
                    ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                            ReportConfigInfo.class);
                    // 同步汇总配置
                    SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
                    SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);
                    putPageCache("reportConfigInfo", reportConfigInfo);
                    // Leaves the iterator loop after the first match. That loop must stop here,
                    // because rows may have been changed through add.
                    break;
                }
            }
            // 更新缓存中的 列配置信息、行配置信息
            putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        } else {
            // 对象字段
            QueryFieldBo queryFieldBo = anObjDetailInfo.getQueryFields().stream()
                    .filter(bo -> bo.getFieldAlias().equals(fieldAlias)).findAny().orElse(null);
            // An alias that is not among the analysis object's query fields is rejected with the
            // same message as a calculated dimension, and nothing is cached.
            if (queryFieldBo == null) {
                plugin.getView()
                        .showTipNotification(ResManager.loadKDString("该维度通过计算字段功能生成，无法转换为指标。", "ReportManageEditPlugin_20",
                                "hrmp-hrptmc-formplugin"));
                return;
            }
            // No row is added on this path. Only the count calculated field and its index are
            // added, and only if no calculated field has that number yet.
            String dimCountFieldAlias = service.getDimCountFieldAlias(fieldAlias);
            if (anObjDetailInfo.getReportCalFields().stream().noneMatch(
                    field -> HRStringUtils.equals(field.getFieldNumber(), dimCountFieldAlias))) {
                LocaleString displayName = getCountDisplayName(queryFieldBo.getFieldName());
                CalculateFieldBo calculateFieldBo =
                        CalculateFieldService.getInstance().generateCalculateFieldForCount(fieldAlias, displayName,
                                anObjDetailInfo.getReportCalFields().size());
                // 设置计数/去重计算字段
                anObjDetailInfo.getReportCalFields().add(calculateFieldBo);
                anObjDetailInfo.addIndex(TransformUtil.calculateFieldBo2IndexFieldInfo(calculateFieldBo));
            }
        }
        // 更新缓存中的指标集合
        putPageCache("anObjDetailInfo", anObjDetailInfo);
        // The row config sent here is the one read at the start of this method. On the row path it
        // was already written back above.
        invokeControl(new DimCountCallBackInfo(rowAndColCfgInfo.getRows(), anObjDetailInfo.getIndexList()));
        plugin.getView().showSuccessNotification(
                ResManager.loadKDString("操作成功", "ReportManageEditPlugin_25", "hrmp-hrptmc-formplugin"));
    }

    /**
     * 维度转指标-字段名称后拼接"(计数)"字段名称: eg:(工号（计数）)
     */
    private LocaleString getCountDisplayName(LocaleString displayName) {
        // Builds a new LocaleString by appending the localized count suffix to the name in each of
        // three locales: simplified Chinese, traditional Chinese and English. Other locales in
        // displayName are not copied to the result.
        LocaleString countLocalString = ResManager.getLocaleString("（计数）", "ReportManageEditPlugin_17",
                "hrmp-hrptmc-formplugin");
        LocaleString countDisplayName = new LocaleString();
        countDisplayName.setLocaleValue_zh_CN(
                displayName.getLocaleValue_zh_CN() + countLocalString.getLocaleValue_zh_CN());
        countDisplayName.setLocaleValue_zh_TW(
                displayName.getLocaleValue_zh_TW() + countLocalString.getLocaleValue_zh_TW());
        countDisplayName.setLocaleValue_en(displayName.getLocaleValue_en() + countLocalString.getLocaleValue_en());
        return countDisplayName;
    }

    /**
     * Sets the alignment text on every row whose group name has the given alias. Columns are never
     * changed here. The row config is written back even when nothing matches.
     */
    private void setRowAlign(RowOrColClickOptInfo operateInfo) {
        // 获取前端数据
        String method = operateInfo.getMethod();
        String fieldAlias = operateInfo.getFieldAlias();
        // 获取行列配置信息缓存
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());

        for (RowFieldInfo rowFieldInfo : rowAndColCfgInfo.getRows()) {
            if (HRStringUtils
                .equals(rowFieldInfo.getGroupName().getNumberAlias(), fieldAlias)) {
                rowFieldInfo.getGroupName().setAlign(method);
            }
        }
        // 更新缓存中的 列配置信息、行配置信息
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
    }

    private void advanceSort(RowOrColClickOptInfo operateInfo) {
        // 获取行列配置信息缓存
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = getPageCache("rowAndColumnCfgInfo",
                ReportHeadRowAndColCfgInfo.class);

        // 获取报表方案缓存
        ReportConfigInfo reportConfigInfo =
                getPageCache("reportConfigInfo", ReportConfigInfo.class);

        // AdvanceSortUtil changes both configs from the operate info. Both are written back, and
        // the control is sent the row/column config only.
        AdvanceSortUtil.advanceSort(operateInfo, reportConfigInfo, rowAndColCfgInfo);
        putPageCache("rowAndColumnCfgInfo", rowAndColCfgInfo);
        putPageCache("reportConfigInfo", reportConfigInfo);
        invokeControl(new RptFieldCallBackInfo(rowAndColCfgInfo));
    }

    /**
     * param is the whole new row/column config after a drag. Field ids are carried over from the
     * cached config before it is replaced. Summary rows, then summary columns, then advanced sort
     * are rebuilt. Each step reads the report config again, so it sees what the step before wrote.
     * Last, any jump configs are dropped for report types "2", "3" and "4", and the result is sent
     * to the control.
     */
    public void dragField(String param) {
        // 获取原行列配置信息缓存
        ReportHeadRowAndColCfgInfo oldHeadInfo = getPageCache("rowAndColumnCfgInfo",
            ReportHeadRowAndColCfgInfo.class, new ReportHeadRowAndColCfgInfo());
        // 解析新行列配置信息
        ReportHeadRowAndColCfgInfo newHeadInfo = SerializationUtils.fromJsonString(param,
            ReportHeadRowAndColCfgInfo.class);
        // 更新字段id
        FieldInfoUtil.updateFieldId(newHeadInfo, oldHeadInfo);

        // 更新行列配置缓存
        putPageCache("rowAndColumnCfgInfo", newHeadInfo);

        // 更新汇总缓存
        updateSummaryRow(param);
        // Each summary helper parses param again instead of reusing newHeadInfo. The row and
        // column updates are therefore computed on separate parsed copies of the same JSON.
        updateSummaryCol(param);
        // 更新高级排序缓存中的优先级内容
        updateAdvanceSort(newHeadInfo);
        // 拖拽字段后,若原来格式不是明细列表格式,则清空跳转规则配置
        ReportConfigInfo reportConfigInfo =
                getPageCache("reportConfigInfo", ReportConfigInfo.class);
        List<ReportJumpConfigBo> reportJumpConfigList = reportConfigInfo.getReportJumpConfigList();
        if (!CollectionUtils.isEmpty(reportJumpConfigList)) {
            // Jump configs are cleared in place and cached only when the list is non-empty and the
            // type is one of the three listed. Any other type keeps its jump rules after a drag.
            if ("2".equals(reportConfigInfo.getType()) || "3".equals(reportConfigInfo.getType())
                    || "4".equals(reportConfigInfo.getType())) {
                reportJumpConfigList.clear();
                putPageCache("reportConfigInfo", reportConfigInfo);
            }
        }
        // 下发报表设置指令
        invokeControl(new RptCfgCallBackInfo(
                getPageCache("reportConfigInfo", ReportConfigInfo.class)));

    }

    /**
     * 更新汇总缓存信息
     */
    private void updateSummaryRow(String rowAndColCfgInfoStr) {

        // Rebuilds the summary rows against the dragged config. The result is cached only when
        // subtotals or the grand total are on. Otherwise the rebuilt object is dropped, and the
        // cache keeps its earlier value.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
            ReportConfigInfo.class, new ReportConfigInfo());

        // 解析新行列配置信息
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = SerializationUtils.fromJsonString(rowAndColCfgInfoStr,
            ReportHeadRowAndColCfgInfo.class);

        SummaryAlgorithmUtil.updateSummaryRow(reportConfigInfo, rowAndColCfgInfo);
        // 根据情况是否更新缓存
        if (ReportSubTotalHandler.getIsSubTotal(reportConfigInfo) || reportConfigInfo.getTotal()) {
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
    }

    /**
     * 更新汇总缓存信息
     */
    private void updateSummaryCol(String rowAndColCfgInfoStr) {

        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
            ReportConfigInfo.class, new ReportConfigInfo());

        // 解析新行列配置信息
        ReportHeadRowAndColCfgInfo rowAndColCfgInfo = SerializationUtils.fromJsonString(rowAndColCfgInfoStr,
            ReportHeadRowAndColCfgInfo.class);

        // The summary-column result is cached only when a column algorithm exists after the
        // update. A null algorithm leaves the cached report config as it was.
        SummaryAlgorithmUtil.updateSummaryCol(reportConfigInfo, rowAndColCfgInfo);
        // 根据情况是否更新缓存
        if (null != reportConfigInfo.getAlgorithmCol()) {
            putPageCache("reportConfigInfo", reportConfigInfo);
        }
    }

    /**
     * 更新高级排序缓存信息
     */
    private void updateAdvanceSort(ReportHeadRowAndColCfgInfo rowAndColCfgInfo) {
        // Unlike the summary helpers, this writes the report config back every time, after
        // advanced sort has been updated against the new row/column config.
        ReportConfigInfo reportConfigInfo = getPageCache("reportConfigInfo",
                ReportConfigInfo.class);
        AdvanceSortUtil.updateAdvanceSort(reportConfigInfo, rowAndColCfgInfo);
        putPageCache("reportConfigInfo", reportConfigInfo);
    }
}

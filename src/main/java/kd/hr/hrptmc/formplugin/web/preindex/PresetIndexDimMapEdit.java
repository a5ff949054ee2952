/*
 * Hosts one dimension-mapping sub-form per preset index inside a tab control, then checks the
 * report's mappings when the user confirms. On new data it reads the "presetIndexDimMapBos" custom
 * parameter, adds a tab page for each index, and opens an "hrptmc_dimmap" form inside that tab
 * with the index's DimMapBo. On the "ok" operation it reads the current worksheet mappings from
 * the parent view through PreIndexPageUtil. It checks completeness, type match, duplicate
 * parameters and required parameters, and it cancels the operation and shows a warning on the
 * failing tab. The per-index "paramNumberAndType" and "requiredParamMap" caches are read here but
 * never written. Any close without a recorded "ok" puts back the mappings cached under
 * "preindex_dimmap_temp".
 */
package kd.hr.hrptmc.formplugin.web.preindex;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.common.constant.preindex.PresetIndexConstants;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;
import kd.hr.hrptmc.common.model.preindex.DimMapEntryBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexBo;
import kd.hr.hrptmc.common.model.preindex.PresetIndexDimMapBo;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;

/**
 * 预置指标表达式维度映射页面插件
 * 
 */
public class PresetIndexDimMapEdit extends HRDataBaseEdit implements PresetIndexConstants {

    private static final Log LOGGER = LogFactory.getLog(PresetIndexDimMapEdit.class);

    private final String FLEX_TIP = "flextip";

    /**
     * Key of the warning panel. beforeBindData hides it, and showWarnAndCancelOp shows it while
     * hiding the tip panel.
     */
    private final String FLEX_WARN = "flewarn";

    private final String BTN_OK = "btnok";

    private final String BTN_CLOSE = "btnclose";

    /**
     * Compared against the operation key, and also the value stored as "fromOp" so that
     * beforeClosed can recognise a confirmed close.
     */
    private final String OK = "ok";

    private final String CLOSE = "close";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addClickListeners(BTN_OK);
        this.addClickListeners(BTN_CLOSE);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // 构造预置指标维度映射标签
        addTabPage(this.getView());
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Every bind starts with the tip showing and the warning hidden, until a failed validation
        // swaps them.
        this.getView().setVisible(true, FLEX_TIP);
        this.getView().setVisible(false, FLEX_WARN);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        // 确定
        if (OK.equals(operateKey)) {
            // 校验所有预置指标是否都完成了维度映射，再校验是否都选择了必填参数
            // 若为否，则弹出校验提示，完成维度映射才可完成此操作
            if (!allDimMapIsNormal()) {
                // Cancelling keeps the page open with the failing index's tab active. The warning
                // has already been shown by the validator.
                args.setCancel(true);
            } else {
                // Marks this close as confirmed, so beforeClosed skips restoring the pre-edit
                // mappings.
                getPageCache().put("fromOp", "ok");
            }
            // 关闭
        } else if (CLOSE.equals(operateKey)) {
            // 关闭维度设置页面
            this.getView().close();
        }

    }

    /**
     * 关闭前事件
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        String fromOp = this.getView().getPageCache().get("fromOp");
        // The "close" operation, and any other close not preceded by a successful "ok", has no
        // "ok" marker here, so the report's mappings are rolled back.
        if (!HRStringUtils.equals(fromOp, OK)) {
            closePage();
        }
    }

    /**
     * 未确定关闭时，将报表界面的维度映射还原为编辑前的数据
     */
    private void closePage() {

        // 获取报表界面的标识，用于获取报表界面视图对象
        String reportPageId = (String) this.getView().getFormShowParameter().getCustomParam("reportPageId");
        // The report view is found by the page id passed in the "reportPageId" custom parameter,
        // not through the parent view.
        IFormView reportManageView = this.getView().getView(reportPageId);
        // 获取缓存中维度映射编辑前的数据
        String tempCacheStr = this.getView().getPageCache().get("preindex_dimmap_temp");
        List<DimMapBo> originalDimMaps = JSON.parseArray(tempCacheStr, DimMapBo.class);
        // 还原当前报表页签维度映射为编辑前的数据
        if (CollectionUtils.isEmpty(originalDimMaps)) {
            // With no cached pre-edit list, the report keeps whatever mappings it currently has.
            return;
        } else {
            PreIndexPageUtil.updateCurrentWorkSheetDimMaps(reportManageView, originalDimMaps);
        }
    }

    /**
     * 构造预置指标维度映射标签
     * 
     */
    private void addTabPage(IFormView view) {

        // 获取预置指标表达式集合
        String paramStr = (String) view.getFormShowParameter().getCustomParam("presetIndexDimMapBos");
        // 当前选择的预置指标编号
        String currTabKey = (String) view.getFormShowParameter().getCustomParam("currIndexNumber");
        // Each element pairs a preset index with its mapping. The loop below creates one tab and
        // one embedded page per element, in list order.
        List<PresetIndexDimMapBo> presetIndexDimMapBos = SerializationUtils.fromJsonStringToList(paramStr,
                PresetIndexDimMapBo.class);
        Tab tab = view.getControl("tabap");
        String pageIdSuffix = "ReportPresetIndexDimMap_";
        // 构造预置指标维度映射标签
        for (PresetIndexDimMapBo presetIndexDimMapBo : presetIndexDimMapBos) {

            PresetIndexBo presetIndexBo = presetIndexDimMapBo.getPresetIndexBo();
            DimMapBo dimMapBo = presetIndexDimMapBo.getDimMapBo();

            String preIndexNumber = presetIndexBo.getNumber();
            TabPageAp tabPageAp = new TabPageAp();
            // Id and key are both the index number. That lets activeTab(currTabKey),
            // showWarnAndCancelOp and the sub-form's target key all address the tab by number.
            tabPageAp.setId(preIndexNumber);
            tabPageAp.setKey(preIndexNumber);
            // tab页为报表指标别名，若无，则取预置指标名称
            if (StringUtils.isNotEmpty(presetIndexBo.getAliaName())) {
                tabPageAp.setName(new LocaleString(presetIndexBo.getAliaName()));
            } else {
            tabPageAp.setName(new LocaleString(presetIndexBo.getName()));
            }
            tab.addControls(Lists.newArrayList(tabPageAp.createControl()));

            // 加载维度设置页面
            Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
            param.put("formId", "hrptmc_dimmap");
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);
            // 标签持有id为pageIdSuffix + preIndexNumber的子页面
            String pageId = pageIdSuffix + preIndexNumber;
            showParameter.setPageId(pageId);
            showParameter.setCustomParam("dimMapBo", SerializationUtils.toJsonString(dimMapBo));
            // Showing InContainer with the tab page key as target renders the dimmap form inside
            // that index's tab.
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(preIndexNumber);
            view.showForm(showParameter);
        }
        // 激活当前标签
        tab.activeTab(currTabKey);
        // Pushes the newly added tab pages and the active tab to the client.
        view.updateView();
    }

    /**
     * 所有预置指标表达式的维度映射是否都配置正常
     * 
     * @return 都正常返回true
     */
    private boolean allDimMapIsNormal() {
        IFormView reportView = this.getView().getParentView();
        List<DimMapBo> dimMaps = PreIndexPageUtil.getCurrentWorkSheetDimMaps(reportView);

        // An empty mapping list passes at once, so the required-parameter check is skipped as
        // well.
        if (dimMaps.isEmpty()) {
            return true;
        }

        if (CollectionUtils.isEmpty(dimMaps)) {
            return true;
        } else {
            // 是否未设置完全的维度映射
            boolean noSettingDimMap = false;
            // 维度字段类型是否与参数字段类型相同
            boolean allParamTypeEquals = true;
            // 维度映射是否重复设置了参数字段
            boolean repetitiveParam = false;
            // After the loop this holds the number of the mapping where the loop broke, or the
            // last mapping when every one passed. Warnings use it to select the tab.
            String currPreIndexNumber = "";
            // Accumulates the dimension names of incomplete rows for the mapping being checked.
            String warnContent = "";
            // 遍历维度映射集合，记录当前校验的预置指标编号
            for (DimMapBo dimMap : dimMaps) {
                currPreIndexNumber = dimMap.getPreIndexNumber();
                // 获取该预置指标编号下的所有参数字段编码和参数字段类型的映射缓存
                Map<String, String> paramNumberAndType = getParamNumberAndType(currPreIndexNumber);
                // 是否设置了所有的维度映射
                List<DimMapEntryBo> dimMapEntryBos = dimMap.getDimMapEntryBos();
                // Parameters already used within this one mapping. A parameter reused by a
                // different index is not a duplicate.
                Set<String> usedParams = new HashSet<>(dimMapEntryBos.size());
                for (int i = 0; i < dimMapEntryBos.size(); i++) {
                    DimMapEntryBo entryRow = dimMapEntryBos.get(i);
                    String currPreIndexParam = entryRow.getPreIndexParam();
                    String paramRule = entryRow.getParamRule();
                    // A row is incomplete when either its parameter or its rule is empty. For
                    // example, two such rows for dimensions Dept and Post give "{Dept}、{Post}",
                    // with the separator loaded as a localised string.
                    if (StringUtils.isEmpty(currPreIndexParam) || StringUtils.isEmpty(paramRule)) {
                        noSettingDimMap = true;
                        // 维度名称
                        String dimName = entryRow.getDim().getLocaleValue();
                        if (StringUtils.isEmpty(warnContent)) {
                            warnContent = "{" + dimName + "}";
                        } else {
                            warnContent = warnContent + getMulLangStr("、", "PresetIndexDimMapEdit_0") + "{" + dimName + "}";
                        }
                    }
                    // 校验维度字段类型与参数字段类型是否相同
                    String dimType = entryRow.getDimType();
                    // The parameter's type comes from this index's cached code-to-type map. The
                    // check needs exact string equality with the row's dimension type.
                    String preIndexParamType = paramNumberAndType.get(entryRow.getPreIndexParam());
                    if (!StringUtils.equals(dimType, preIndexParamType)) {
                        allParamTypeEquals = false;
                    }
                    // 参数字段是否与之前的行重复被关联
                    if (!usedParams.add(currPreIndexParam)) {
                        repetitiveParam = true;
                    }
                }
                // 一旦遍历找到了未完全设置、参数字段类型不相同或参数重复关联的维度映射，直接跳出不往下遍历
                if (noSettingDimMap || !allParamTypeEquals || repetitiveParam) {
                    // The break happens only after the whole mapping has been scanned, so the
                    // warning lists every bad row of that first failing index.
                    break;
                }
            }
            // 有未设置完全的维度映射，弹出提示
            if (noSettingDimMap) {
                // Inserts the collected dimension names into the localised message template.
                warnContent = String.format(ResManager.loadKDString("请按要求设置%s字段的映射关系。", "PresetIndexDimMapEdit_1",
                        "hrmp-hrptmc-formplugin", new Object[] {}), warnContent);
                showWarnAndCancelOp(warnContent, currPreIndexNumber);
                return false;
            }
            // 有字段参数类型不对应
            if (!allParamTypeEquals) {
                warnContent = ResManager.loadKDString("维度字段类型须与参数字段类型相同，请修改后重试。", "PresetIndexDimMapEdit_3",
                        "hrmp-hrptmc-formplugin", new Object[] {});
                showWarnAndCancelOp(warnContent, currPreIndexNumber);
                return false;
            }
            // 参数字段重复关联
            if (repetitiveParam) {
                warnContent = ResManager.loadKDString("参数字段不可重复关联，请修改后操作重试", "PresetIndexDimMapEdit_6",
                        "hrmp-hrptmc-formplugin", new Object[] {});
                showWarnAndCancelOp(warnContent, currPreIndexNumber);
                return false;
            }
            // 校验有无必选参数未选择
            return isSelectAllRequireParam(dimMaps);
        }
    }

    /**
     * 是否选择了所有必选参数
     * 
     * @return 有必选参数未选择返回false
     */
    private boolean isSelectAllRequireParam(List<DimMapBo> dimMaps) {

        boolean noSelectRequiredParam = false;
        String requiredTipContent = "";
        String currPreIndexNumber = "";
        for (DimMapBo dimMap : dimMaps) {
            // The break is checked before currPreIndexNumber is reassigned, so after a failure it
            // still names the failing index. The tip lists all of that index's missing required
            // parameters.
            if (noSelectRequiredParam) {
                break;
            }
            currPreIndexNumber = dimMap.getPreIndexNumber();
            // 映射 参数编码--参数名称 缓存key
            String cacheStr = this.getView().getPageCache().get("requiredParamMap" + currPreIndexNumber);
            @SuppressWarnings("unchecked")
            Map<String, String> requiredParamMap = SerializationUtils.fromJsonString(cacheStr, Map.class);
            Set<Map.Entry<String, String>> entrySet = requiredParamMap.entrySet();

            Iterator<Map.Entry<String, String>> requiredParamIterator = entrySet.iterator();
            // key=参数编码，value=参数名称
            List<DimMapEntryBo> dimMapEntryBos = dimMap.getDimMapEntryBos();
            Set<String> currDimPreIdxParamSet = new HashSet<>(dimMapEntryBos.size());
            // The parameters actually referenced by this mapping's rows, with duplicates
            // collapsed.
            dimMapEntryBos.forEach(entry -> currDimPreIdxParamSet.add(entry.getPreIndexParam()));
            while (requiredParamIterator.hasNext()) {
                Map.Entry<String, String> next = requiredParamIterator.next();
                String requiredParam = next.getKey();
                String requiredParamName = next.getValue();
                // 必填参数未被当前预置指标的维度映射关联时，记录到提示内容中
                if (currDimPreIdxParamSet.contains(requiredParam)) {
                    continue;
                } else {
                    noSelectRequiredParam = true;

                    // The stored name is wrapped in a LocaleString so the current language's value
                    // is shown.
                    String showParamName = new LocaleString(requiredParamName).getLocaleValue();
                    if (StringUtils.isEmpty(requiredTipContent)) {
                        requiredTipContent = "{" + showParamName + "}";
                    } else {
                        requiredTipContent = requiredTipContent + getMulLangStr("、", "PresetIndexDimMapEdit_0") + "{"
                                + showParamName + "}";
                    }
                }
            }
        }
        if (noSelectRequiredParam) {
            requiredTipContent = String.format(ResManager.loadKDString("必填参数%s未设置关联关系，请设置后操作重试。",
                    "PresetIndexDimMapEdit_4", "hrmp-hrptmc-formplugin", new Object[] {}), requiredTipContent);
            // Shows the tip on the first index that has a missing required parameter.
            showWarnAndCancelOp(requiredTipContent, currPreIndexNumber);
            return false;
        }
        return true;
    }

    /**
     * 映射关系有误，显示错误信息并切换到出错的预置指标标签
     * 
     * @param warnContent 错误信息
     * @param currPreIndexNumber 出错的预置指标编号
     */
    private void showWarnAndCancelOp(String warnContent, String currPreIndexNumber) {

        // Only displays the message and switches tabs. Cancellation comes from the caller
        // returning false to beforeDoOperation.
        Label label = this.getControl("warncontent");
        label.setText(warnContent);
        this.getView().updateView("warncontent");
        this.getView().setVisible(true, FLEX_WARN);
        this.getView().setVisible(false, FLEX_TIP);
        Tab tab = getView().getControl("tabap");
        // Switches to the tab whose key is the failing index number, as set in addTabPage.
        tab.activeTab(currPreIndexNumber);
    }

    private String getMulLangStr(String text, String key) {
        // Returns the localised text for the key from the hrmp-hrptmc-formplugin resource project,
        // falling back to the given text.
        return ResManager.loadKDString(text, key, "hrmp-hrptmc-formplugin", new Object[] {});
    }

    /**
     * 获取所选预置指标的所有参数编号及其参数类型的映射
     * 
     * @param currPreIndexNumber 当前选择的预置指标编号
     * @return key=参数字段编码，value=参数字段类型
     */
    private Map<String, String> getParamNumberAndType(String currPreIndexNumber) {

        // 获取当前页面缓存中 参数编码--参数类型 映射
        IPageCache parentPageCache = this.getView().getPageCache();
        // Reads this view's page cache under the prefix plus the index number, for example
        // "paramNumberAndType" + "PI01".
        String paramTypeMapCacheStr = parentPageCache.get("paramNumberAndType" + currPreIndexNumber);
        // key=参数字段编码，value=参数字段类型
        @SuppressWarnings("unchecked")
        Map<String, String> paramNumberAndType = SerializationUtils.fromJsonString(paramTypeMapCacheStr, Map.class);
        return paramNumberAndType;
    }
    
}

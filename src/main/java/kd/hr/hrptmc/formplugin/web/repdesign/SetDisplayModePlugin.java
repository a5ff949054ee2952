/*
 * Runs a dialog where the user picks how a report row group is displayed and, for tree display,
 * which date supplies the organization version. beforeBindData reads the row field JSON and the
 * filter list from the show parameters. It fills the mode and date fields, builds the date combo
 * from the date filters, and stores the starting values in the page cache. On the "enter"
 * operation, beforeDoOperation blocks tree mode when report settings conflict with it.
 * afterDoOperation then compares the model with the cached values and either just closes or
 * returns the updated row field JSON to the parent.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.ReportConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.filter.FilterType;
import kd.hr.hrptmc.common.model.repdesign.filter.FilterBo;

public class SetDisplayModePlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(ReportManageEditPlugin.class);

    /**
     * Shows the orgversiondate field only while displaymode is "tree", so the date choice is
     * offered just for tree display; only the first entry of the change set is read.
     */
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String key = evt.getProperty().getName();
        if (HRStringUtils.equals("displaymode", key)) {
            String displayMode = (String) evt.getChangeSet()[0].getNewValue();
            getView().setVisible("tree".equals(displayMode), new String[]{"orgversiondate"});
        }
    }

    /**
     * Returns true at the first filter of type "adminorg" that is marked must-input. An empty or
     * unparsable list, or one with only optional "adminorg" filters, gives false.
     */
    private boolean isOrgMust() {
        String filterBoListStr = (String) getView().getFormShowParameter().getCustomParam("filterBoList");
        List<FilterBo> filterBoList = SerializationUtils.fromJsonStringToList(filterBoListStr, FilterBo.class);
        if (!CollectionUtils.isEmpty(filterBoList)) {
            for (FilterBo filterBo : filterBoList) {
                if ("adminorg".equals(filterBo.getFilterType()) && filterBo.getMustInput()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * The caller must pass mulWorkRpt as a Boolean, because the cast unboxes it directly to a
     * primitive.
     */
    private boolean isMulWorkRpt() {
        return (Boolean) getView().getFormShowParameter().getCustomParam("mulWorkRpt");
    }

    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String fieldInfoStr = (String) getView().getFormShowParameter().getCustomParam("fieldInfo");
        RowFieldInfo rowFieldInfo = (RowFieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
        String displayMode = rowFieldInfo.getGroupName().getDisplayMode();
        // A saved mode is cached only when non-empty; with none, the cache lacks "displaymode" and
        // afterDoOperation will always return data rather than just close.
        if (StringUtils.isNotEmpty(displayMode)) {
            getPageCache().put("displaymode", displayMode);
            getModel().setValue("displaymode", displayMode);
        }

        // Visibility follows the saved mode, so an empty mode hides the date field until the user
        // picks "tree".
        getView().setVisible("tree".equals(displayMode), new String[]{"orgversiondate"});
        String filterBoListStr = (String) getView().getFormShowParameter().getCustomParam("filterBoList");
        List<FilterBo> tempList = SerializationUtils.fromJsonStringToList(filterBoListStr, FilterBo.class);
        // Only date-type filters can supply an organization version date; every other filter type
        // is dropped before the combo is built.
        List<FilterBo> filterBoList = tempList.stream().filter((item) -> {
            return item.getFilterType().equals(FilterType.DATE.getValue());
        }).collect(Collectors.toList());
        List<ComboItem> items = new ArrayList();
        // "curdate" is always the first option, so the combo is never empty even when the report
        // has no date filters.
        ComboItem curDateItem = new ComboItem();
        curDateItem.setCaption(new LocaleString(ResManager.loadKDString("当前日期", "SetDisplayModePlugin_1", "hrmp-hrptmc-formplugin", new Object[0])));
        curDateItem.setValue("curdate");
        items.add(curDateItem);
        Iterator<FilterBo> filterIterator = filterBoList.iterator();

        while (filterIterator.hasNext()) {
            FilterBo filterBo = filterIterator.next();
            ComboItem filterItem;
            // date type "0" offers both the start and the end of the range
            if ("0".equals(filterBo.getDateType())) {
                filterItem = new ComboItem();
                // For example, a range filter with alias "hiredate" yields the values
                // "hiredate_start" and "hiredate_end"; captions use the field name in the current
                // language.
                filterItem.setCaption(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("%s.开始", "SetDisplayModePlugin_2", "hrmp-hrptmc-formplugin", new Object[0]), filterBo.getFieldName().get(Lang.get().toString()))));
                filterItem.setValue(filterBo.getFieldAlias() + "_start");
                items.add(filterItem);
                filterItem = new ComboItem();
                filterItem.setCaption(new LocaleString(String.format(Locale.ROOT, ResManager.loadKDString("%s.结束", "SetDisplayModePlugin_3", "hrmp-hrptmc-formplugin", new Object[0]), filterBo.getFieldName().get(Lang.get().toString()))));
                filterItem.setValue(filterBo.getFieldAlias() + "_end");
                items.add(filterItem);
            } else {
                // Any other date type is a single date, so one option is added whose value is the
                // bare alias.
                filterItem = new ComboItem();
                filterItem.setCaption(new LocaleString((String) filterBo.getFieldName().get(Lang.get().toString())));
                filterItem.setValue(filterBo.getFieldAlias());
                items.add(filterItem);
            }
        }

        ComboEdit versionDateControl = (ComboEdit) getView().getControl("orgversiondate");
        versionDateControl.setComboItems(items);
        String orgVersionDate = rowFieldInfo.getGroupName().getOrgVersionDate();
        // Like the mode, the saved date is cached and applied only when non-empty, and it is
        // applied after the combo items are in place.
        if (StringUtils.isNotEmpty(orgVersionDate)) {
            getPageCache().put("orgversiondate", orgVersionDate);
            getModel().setValue("orgversiondate", orgVersionDate);
        }

    }

    /**
     * Checks run only for "enter" with mode "tree" and a passed reportConfigInfo. Each conflicting
     * setting adds its own message, so the user sees every reason at once.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String displayMode = this.getModel().getValue("displaymode").toString();
            if ("tree".equals(displayMode)) {
                String reportConfigInfoStr = (String) getView().getFormShowParameter().getCustomParam("reportConfigInfo");
                if (StringUtils.isNotEmpty(reportConfigInfoStr)) {
                    ReportConfigInfo reportConfig = (ReportConfigInfo) SerializationUtils.fromJsonString(reportConfigInfoStr, ReportConfigInfo.class);
                    List<String> finalMsg = Lists.newArrayListWithCapacity(10);
                    if (reportConfig.getTotal()) {
                        finalMsg.add(ResManager.loadKDString("开启总计行时无法设置显示方式，请关闭总计行后重试。", "SetDisplayModePlugin_4", "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    if (reportConfig.getPage()) {
                        finalMsg.add(ResManager.loadKDString("开启表格分页时无法设置显示方式，请关闭表格分页后重试。", "SetDisplayModePlugin_5", "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    if (reportConfig.getShowSeq()) {
                        finalMsg.add(ResManager.loadKDString("开启显示行序号时无法设置显示方式，请关闭显示行序号后重试。", "SetDisplayModePlugin_6", "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    if (reportConfig.getMergeCell()) {
                        finalMsg.add(ResManager.loadKDString("开启合并同类单元格时无法设置显示方式，请关闭合并同类单元格后重试。", "SetDisplayModePlugin_7", "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    // Tree display needs a mandatory administrative organization filter, so a
                    // missing or optional one blocks it.
                    if (!this.isOrgMust()) {
                        finalMsg.add(ResManager.loadKDString("筛选器内未配置行政组织筛选器或行政组织筛选器非必选，请配置组织筛选器后重试。", "SetDisplayModePlugin_8", "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    // Tree display is refused when the report has several worksheets, which the
                    // caller signals through mulWorkRpt.
                    if (this.isMulWorkRpt()) {
                    finalMsg.add(ResManager.loadKDString("多工作表场景下无法开启行政组织树形展示", "SetDisplayModePlugin_10",
                            "hrmp-hrptmc-formplugin", new Object[0]));
                    }

                    // A single message is shown as a tip; several are joined with CRLF under one
                    // heading in a confirm box. In both cases the enter operation is cancelled.
                    if (!CollectionUtils.isEmpty(finalMsg)) {
                        if (finalMsg.size() == 1) {
                            getView().showTipNotification(finalMsg.get(0));
                        } else {
                            String msg = ResManager.loadKDString("无法切换显示方式。请修改后重试。", "SetDisplayModePlugin_9", "hrmp-hrptmc-formplugin", new Object[0]);
                            getView().showConfirm(msg, String.join("\r\n", finalMsg), MessageBoxOptions.OK, ConfirmTypes.Save,
                                    null, null);
                        }

                        args.setCancel(true);
                    }
                }
            }
        }

    }

    /**
     * Decides whether anything changed: unchanged values just close the dialog, while changed ones
     * are written into a fresh copy of the row field and sent to the parent.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("enter".equals(operateKey)) {
            String displayMode = this.getModel().getValue("displaymode").toString();
            // The form's default "curdate" keeps an org version date set when none is chosen,
            // including the non-tree case where the field is hidden.
            String orgVersionDate = this.getModel().getValue("orgversiondate").toString();
            // For example, cached "tree"/"curdate" with the same model values closes without
            // returning data; if nothing was cached, get returns null, the comparison fails and
            // data is returned.
            if (displayMode.equals(getPageCache().get("displaymode")) && orgVersionDate.equals(getPageCache().get("orgversiondate"))) {
                getView().close();
            } else {
                // The original parameter JSON is parsed again, so every other property of the row
                // field keeps its incoming value and only the mode and date are replaced.
                String fieldInfoStr = (String) this.getView().getFormShowParameter().getCustomParam("fieldInfo");
                RowFieldInfo rowFieldInfo = (RowFieldInfo) SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
                rowFieldInfo.getGroupName().setDisplayMode(displayMode);
                rowFieldInfo.getGroupName().setOrgVersionDate(orgVersionDate);
                String newField = SerializationUtils.toJsonString(rowFieldInfo);
                this.getView().returnDataToParent(newField);
                this.getView().close();
            }
        }

    }
}

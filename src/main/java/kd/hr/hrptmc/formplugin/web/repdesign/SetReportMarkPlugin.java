/*
 * Edits a report annotation per language: the dialog holds a display flag and a rich-text body,
 * with one text per language code. beforeBindData fills the language combo, then loads texts
 * either from a JSON ReportMarkInfo passed by the caller or from stored rows for the current
 * record id. The page-cache entry markcontent holds the JSON map from language to text.
 * propertyChanged saves the editor text into it when the language switches, and the enter
 * operation merges the last edited text, returns a new ReportMarkInfo as JSON to the parent and
 * closes.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.lang.Lang;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.ReportMarkInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * 设置报表批注
 *
 */
public class SetReportMarkPlugin extends HRBaseDataCommonEdit implements ReportManageConstants {

    /**
     * Custom-parameter key under which the caller passes an existing annotation as JSON; when
     * present it is used instead of the stored rows.
     */
    public static String REPORT_MARK = "reportMarkInfo";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Combo items must exist before a locale value is set, so languages load first; this also
        // selects the current language, which initContent then reads to choose the text to show.
        initLocale();
        ReportMarkInfo reportMarkInfo = getReportMarkInfo();
        if (null != reportMarkInfo) {
            this.getModel().setValue("show", reportMarkInfo.getIsShow());
            RichTextEditor edit = (RichTextEditor) this.getView().getControl("markcontent");
            // Shows the text for the current UI language, or null if the map has no entry for it;
            // the whole map is then cached so other languages survive switching.
            edit.setText(reportMarkInfo.getLocaleContent().get(Lang.get().name()));
            this.getPageCache().put("markcontent", SerializationUtils.toJsonString(reportMarkInfo.getLocaleContent()));
        } else {
            initContent();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        BaseShowParameter parameter = (BaseShowParameter) this.getView().getFormShowParameter();
        String reportStatus = (String) parameter.getCustomParam("reportStatus");
        // Switches the dialog to view mode only when the caller's reportStatus equals the VIEW
        // status name; any other value, or none, keeps the default status.
        if(StringUtils.isNotEmpty(reportStatus) && OperationStatus.VIEW.toString().equals(reportStatus)){
            parameter.setStatus(OperationStatus.valueOf(reportStatus));
            parameter.setBillStatus(BillOperationStatus.valueOf(reportStatus));
        }
    }

    /**
     * 初始化语言
     */
    private void initLocale() {
        // Each enabled language becomes one combo item, captioned by its name and valued by its
        // number, so the locale field stores language numbers.
        List<EnabledLang> langList = new InteServiceImpl().getEnabledLang();
        List<ComboItem> localeList = langList.stream().map(this::enabledLang2ComboItem).collect(Collectors.toList());
        ComboEdit localeControl = (ComboEdit) this.getView().getControl("locale");
        localeControl.setComboItems(localeList);
        this.getModel().setValue("locale", Lang.get().name());
    }

    private ReportMarkInfo getReportMarkInfo() {
        String reportMarkInfoStr = (String) this.getView().getFormShowParameter().getCustomParam(REPORT_MARK);
        if (StringUtils.isNotEmpty(reportMarkInfoStr)) {
            return (ReportMarkInfo) SerializationUtils.fromJsonString(reportMarkInfoStr, ReportMarkInfo.class);
        }
        return null;
    }

    private ComboItem enabledLang2ComboItem(EnabledLang lang) {
        ComboItem stringItem = new ComboItem();
        stringItem.setCaption(new LocaleString(lang.getName()));
        stringItem.setValue(lang.getNumber());
        return stringItem;
    }

    private void initContent() {
        // Loads the stored annotation rows for the record id; with no rows, neither the editor nor
        // the cache is touched, so later steps start from an empty map.
        DynamicObject[] rptMarkContentDys = ReportManageService.getRptMarkContent((long)this.getModel().getDataEntity().getLong("id"));
        if (rptMarkContentDys != null && rptMarkContentDys.length>0){
            // Keys the map by each row's locale with its markcontent as value; Collectors.toMap
            // throws if two rows share a locale or a text is null.
            Map<String,String> contentMap = Arrays.stream(rptMarkContentDys).collect(Collectors.toMap(dy->dy.getString("locale"),dy-> dy.getString("markcontent")));
            RichTextEditor edit = (RichTextEditor) this.getView().getControl("markcontent");
            edit.setText(contentMap.get(this.getModel().getDataEntity().getString("locale")));
            this.getPageCache().put("markcontent", SerializationUtils.toJsonString(contentMap));
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // The selected language's editor text is merged last because propertyChanged saves text
        // only when the language changes. Example: cache {zh_CN: A}, user types B under en_US and
        // confirms, result {zh_CN: A, en_US: B}.
        if("enter".equals(formOperate.getOperateKey())) {
            DynamicObject dy = (DynamicObject)this.getModel().getDataEntity();
            String contentCache = this.getPageCache().get("markcontent");
            Map<String,String> contentMap = new HashMap<>(16);
            if (StringUtils.isNotEmpty(contentCache)){
                contentMap = (Map<String,String>) SerializationUtils.fromJsonString(contentCache, Map.class);
            }
            contentMap.put(dy.getString("locale"),this.getCurLocaleText());
            // The returned annotation carries the show field as a string plus the merged map, and
            // goes to the parent as JSON before the dialog closes.
            ReportMarkInfo reportMarkInfo = new ReportMarkInfo(dy.getString("show"),contentMap);
            this.getView().returnDataToParent(SerializationUtils.toJsonString(reportMarkInfo));
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changeKey = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        if (Objects.equals(changeKey,"locale")){
            String oldLocale = (String)changeData.getOldValue();
            // An empty old value means no language was selected before, so nothing is saved or
            // swapped.
            if (!StringUtils.isEmpty(oldLocale)){
                String contentCache = this.getPageCache().get("markcontent");
                Map<String, String> localeContent = Objects.nonNull(contentCache)
                    ? (Map<String,String>)SerializationUtils.fromJsonString(contentCache, Map.class)
                    : Maps.newHashMapWithExpectedSize(16);

                RichTextEditor richTextEditor = (RichTextEditor) this.getView().getControl("markcontent");
                String oldContentText = richTextEditor.getText();
                // Saves the text typed under the previous language before showing the new one.
                // Example: switching zh_CN to en_US with editor text A and cache {en_US: B} stores
                // {zh_CN: A, en_US: B} and shows B; a language with no entry shows null.
                localeContent.put(oldLocale, oldContentText);
                this.getView().getPageCache().put("markcontent",SerializationUtils.toJsonString(localeContent));

                String newContent = localeContent.get(newValue.toString());
                richTextEditor.setText(newContent);
            }

        }

    }

    private String getCurLocaleText(){
        RichTextEditor richTextEditor = (RichTextEditor) this.getView().getControl("markcontent");
        return richTextEditor.getText();
    }

    @Override
    protected List<String> getUnCheckField() {
        List<String> uncheckFieldList = super.getUnCheckField();
        // Appends to the base class's list, so its entries stay alongside show and locale.
        uncheckFieldList.add("show");
        uncheckFieldList.add("locale");
        return uncheckFieldList;
    }
}

/*
 * Edits a report's data filter condition in an HR filter control. After binding, it loads the
 * analysis object's query fields and adds enum value lists for file-source objects. It then either
 * restores the saved condition passed by the opener or only sets the field parameters. A date
 * picked in ruledate is handed to the filter, and the OK button validates the condition text and
 * returns it, possibly empty, to the opener.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.filter.control.HRFilter;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleUtil;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.control.Control;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnobjFilterUtil;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;

public class ReportManageDataFilterEditPlugin extends HRDataBaseEdit {

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[] {BTN_OK});
    }

    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);

        // View mode is recorded in the page cache under pageState, where later handlers can read
        // it.
        OperationStatus oper = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == oper) {
            this.getPageCache().put("pageState", "VIEW");
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs evt) {
        String key = evt.getProperty().getName();
        // ruledate serves only as a date input: its value is passed to the filter's setDate as a
        // yyyy-MM-dd string, and the field is then cleared.
        if (HRStringUtils.equals("ruledate", key)) {
            Date newData = (Date)evt.getChangeSet()[0].getNewValue();
            // Clearing the field below fires this handler again with a null value, and that call
            // returns here.
            if (null == newData) {
                return;
            }
            String data = HRDateTimeUtils.format(newData, "yyyy-MM-dd");
            this.getHRFilter().setDate(data);
            this.getModel().setValue("ruledate", null);
        }
    }

    private HRFilter getHRFilter() {
        return (HRFilter)this.getControl("hrfilterap");
    }

    @Override
    public void afterBindData(final EventObject eventObject) {
        super.afterBindData(eventObject);
        // anObjId is expected in the custom parameters, because the query fields and enum items
        // are all derived from it.
        Long anObjId = (Long)this.getView().getFormShowParameter().getCustomParams().get("anObjId");
        AnalyseObjectService analyseObjectService = AnalyseObjectService.getInstance();
        List<QueryFieldBo> queryFieldBos = analyseObjectService.queryAndAssembleQueryFields(anObjId);
        List<QueryFieldCommonBo> queryFieldCommonBos = queryFieldBos.stream()
            .map(queryFieldBo -> ((QueryFieldCommonBo)queryFieldBo)).collect(Collectors.toList());

        Map<String, List<String>> fileSourceEnumItemMap = Maps.newHashMapWithExpectedSize(16);
        // Enum item lists are gathered only for file-source analysis objects. Other objects pass
        // an empty map.
        if (analyseObjectService.isFileSourceAnObj(anObjId)) {
            AnObjEnumFieldHandler enumFieldHandler = new AnObjEnumFieldHandler(anObjId, new MainEntityTypeUtil());
            for (QueryFieldCommonBo queryFieldCommonBo : queryFieldCommonBos) {
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = enumFieldHandler.getEnumItems(queryFieldCommonBo);
                // Fields without enum items are skipped and get no map entry.
                if (enumItems == null) {
                    continue;
                }
                // getOrDefault followed by putIfAbsent merges items per alias. If two fields share
                // an alias, the first stores a new list and the second appends to that same list,
                // so the alias maps to both fields' values.
                List<String> items = fileSourceEnumItemMap.getOrDefault(queryFieldCommonBo.getFieldAlias(), Lists.newArrayListWithCapacity(10));
                items.addAll(enumItems.stream().map(AnObjEnumFieldHandler.AnObjEnumItem::getValue).collect(Collectors.toList()));
                fileSourceEnumItemMap.putIfAbsent(queryFieldCommonBo.getFieldAlias(), items);
            }
        }
        List<Map<String, String>> inputMap = AnobjFilterUtil.getParamList(queryFieldCommonBos, fileSourceEnumItemMap);
        HRFilter hrFilter = (HRFilter)this.getControl("hrfilterap");
        Object datafilter = this.getView().getFormShowParameter().getCustomParams().get("datafilter");
        // A saved condition is reduced to its newest value, set on the control and sent together
        // with the parameter list in a single update.
        if (Objects.nonNull(datafilter)) {
            String datafilterValue = datafilter.toString();
            if (HRStringUtils.isNotEmpty(datafilterValue)) {
                // 取最新的条件值
                datafilterValue = RuleUtil.getNewestConditionValue(datafilterValue);
                Map<String, Object> data = Maps.newHashMapWithExpectedSize(4);
                data.put("param", inputMap);
                data.put("value", datafilterValue);
                data.put("onlyUpdateWeb", "true");
                hrFilter.setValue(datafilterValue);
                hrFilter.updateControlData(data);
                // Returning here skips setParamAndUpdateControl, because updateControlData already
                // carried the parameters.
                return;
            }
        }
        // With no saved condition, or an empty one, only the field parameters are sent and the
        // filter starts blank.
        hrFilter.setParamAndUpdateControl(inputMap);
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            String hrfilterStr = ((HRFilter)this.getControl("hrfilterap")).getValue();
            // An empty condition skips validation and is returned as is, which lets the user clear
            // the filter.
            if (StringUtils.isNotEmpty(hrfilterStr)) {
                RuleValidateInfo ruleValidateInfo = RuleValidateUtil.validCondition(hrfilterStr, true);
                if (!ruleValidateInfo.isSuccess()) {
                    // When validation fails, the message list is shown and the dialog stays open.
                    this.getView().showErrorNotification(ruleValidateInfo.getMsgList().toString());
                    return;
                }
            }
            this.getView().returnDataToParent(hrfilterStr);
            this.getView().close();
        }
    }
}

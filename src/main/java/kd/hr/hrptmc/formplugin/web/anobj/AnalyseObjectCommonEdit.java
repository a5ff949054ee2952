/*
 * Drives the analysis object designer form: it builds one processor per job when the form
 * initializes and routes each designer event, operation, page callback and confirm box to the
 * processor that handles it. The page cache is the shared state, holding side bars, the current
 * bar, pivot config, calculated fields and two reply flags that mark a second pass. Save, data
 * preview and the next step from the field tab are first cancelled so the designer can be asked
 * for its data. The designer's getAllData event then runs inside the data reply flag, and a pass
 * that sees the flag completes the query fields and validates them. After a successful operation
 * the form switches tabs, previews rows or stores the whole design under the saved id.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.filter.control.HRFilter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.business.service.complexobj.HRComplexObjQueryService;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.anobj.AnObjSideBarService;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.model.anobj.AnObjPivotBo;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;
import kd.hr.hrptmc.common.model.anobj.EntityRelationBo;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.util.HRReportParamUtils;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjCopyProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjDataProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjEntityProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjFieldProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjFormProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjGroupFieldProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjInitProcessor;
import kd.hr.hrptmc.formplugin.web.anobj.processor.AnObjPivotProcessor;
import kd.hr.hrptmc.formplugin.web.util.CalculateFieldPageUtil;

/**
 * The edit plug-in of the analysis object designer (hrptmc_analyseobject). It creates the
 * processors and hands each form event to the processor method named for it; a processor of
 * another job joins by a field and a case below.
 */
public class AnalyseObjectCommonEdit extends HRDataBaseEdit {

    /** The designer's custom control: entities, relations, fields and calculated fields. */
    public static final String CUSTOM_CONTROL = "customcontrolap";

    /** Set while the designer's getAllData reply runs the operation it was asked for. */
    private static final String CACHE_DATA_REPLY = "getAllDataReply";

    /** Set while the group field control's reply of its current group field runs. */
    private static final String CACHE_GROUP_FIELD_REPLY = "currentGroupFieldReply";

    /** How many rows the data preview shows. */
    private static final int PREVIEW_ROWS = 100;

    /**
     * These eight processors are null until initialize runs, so every handler below assumes the
     * form has been initialized.
     */
    private AnObjInitProcessor initProcessor;
    private AnObjCopyProcessor copyProcessor;
    private AnObjDataProcessor dataProcessor;
    private AnObjEntityProcessor entityProcessor;
    private AnObjFieldProcessor fieldProcessor;
    private AnObjFormProcessor formProcessor;
    private AnObjGroupFieldProcessor groupFieldProcessor;
    private AnObjPivotProcessor pivotProcessor;

    @Override
    public void initialize() {
        super.initialize();
        // Each processor is given this plug-in when it is built, so all of them work against the
        // same view, model and page cache.
        initProcessor = new AnObjInitProcessor(this);
        copyProcessor = new AnObjCopyProcessor(this);
        dataProcessor = new AnObjDataProcessor(this);
        entityProcessor = new AnObjEntityProcessor(this);
        fieldProcessor = new AnObjFieldProcessor(this);
        formProcessor = new AnObjFormProcessor(this);
        groupFieldProcessor = new AnObjGroupFieldProcessor(this);
        pivotProcessor = new AnObjPivotProcessor(this);
    }

    /**
     * The data filter control of the third step.
     */
    public HRFilter getHRFilter() {
        // A valid save copies this control's value into the model field datafilter, and the pivot
        // preview reads its dimension count through that field.
        return getView().getControl("hrfilterap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // This runs before afterBindData, which asks the copy processor whether the object is a
        // copy, so the copied values are already in the model by then.
        copyProcessor.queryDataAndSetValueInModel();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Data is set first, then the designer control, the data filter and the group field
        // control, and finally button visibility for whichever tab is open.
        initProcessor.initData(copyProcessor.isCopyAnObj());
        initProcessor.initCustomControl();
        initProcessor.initDataFilter();
        groupFieldProcessor.initGroupFieldControl();
        formProcessor.setVisibleForBtn(getTab().getCurrentTab(), getView());
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        // The text form differs by event: some events parse it as JSON, and showGroupField parses
        // it as an integer, which throws on any non-numeric text.
        String eventArgs = args.getEventArgs();
        switch (args.getEventName()) {
            case "dragEntity":
                entityProcessor.dragEntity(args);
                break;
            case "delEntity":
                entityProcessor.delEntity(args);
                break;
            case "clickRelevance":
                entityProcessor.clickRelevance(args);
                break;
            case "changeDataSource":
                dataProcessor.changeDataSource(args);
                break;
            case "modifyFieldName":
                fieldProcessor.openModifyFieldPage(args);
                break;
            case "getAllData":
                // The flag lasts only while getAllData runs, so any operation run from inside it
                // counts as the reply pass. The finally block clears the flag even when getAllData
                // throws, so the next operation asks the designer for its data again.
                getPageCache().put(CACHE_DATA_REPLY, "true");
                try {
                    dataProcessor.getAllData(args);
                } finally {
                    getPageCache().remove(CACHE_DATA_REPLY);
                }
                break;
            case "addCalField":
            case "editCalField":
                // Adding and editing share one page; showCalFieldPage uses the event name to tell
                // them apart.
                showCalFieldPage(args.getEventName(), JSON.parseObject(eventArgs));
                break;
            case "addGroupField":
                List<AnObjSideBar> sideBars = getSideBars();
                // A new group field takes the position after every existing bar, so with two side
                // bars it becomes bar 3. The list handed to the processor is the one written back
                // to the cache afterwards.
                groupFieldProcessor.showGroupField(sideBars.size() + 1, sideBars, false);
                getPageCache().put("sideBar", JSON.toJSONString(sideBars));
                // With this flag set, a later save first asks the group field control for its
                // current group field.
                getPageCache().put("currentBarFlag", "groupField");
                break;
            case "showGroupField":
                // The event text is the index of the side bar to show.
                groupFieldProcessor.showGroupField(Integer.parseInt(eventArgs), getSideBars(), true);
                getPageCache().put("currentBarFlag", "groupField");
                break;
            case "currentGroupField":
                // While this flag is set, a save run from the update is not intercepted again for
                // the group field.
                getPageCache().put(CACHE_GROUP_FIELD_REPLY, "true");
                try {
                    groupFieldProcessor.updateGroupFieldsCache(eventArgs);
                } finally {
                    getPageCache().remove(CACHE_GROUP_FIELD_REPLY);
                }
                break;
            case "selectAnObjField":
                groupFieldProcessor.selectAnObjField(eventArgs);
                break;
            case "openBaseDataF7":
                groupFieldProcessor.openBaseDataF7(eventArgs);
                break;
            case "getPivotFields":
                // Map.of rejects null values, so each of the three processor results must be
                // non-null.
                sendToDesigner("pivotFields", Map.of("dims", pivotProcessor.getSelectedBaseDataOrEnumValFields(),
                        "indexes", pivotProcessor.getSelectedIndexFields(getView()), "pivot", pivotProcessor.getCachePivotConfig()));
                break;
            case "queryLatitudeItems":
                sendToDesigner("latitudeItems", Map.of("items", pivotProcessor.queryLatitudeItems(eventArgs)));
                break;
            case "pivotPreview":
                pivotPreview(JSON.parseObject(eventArgs));
                break;
            case "removeGroupField":
                JSONObject indexes = JSON.parseObject(eventArgs);
                // fastjson's getIntValue returns 0 when a key is absent, so a missing index reads
                // as 0.
                groupFieldProcessor.removeGroupField(indexes.getIntValue("sideBarIndex"),
                        indexes.getIntValue("groupFieldIndex"));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The source is taken to be an AbstractOperate; any other source makes this cast throw.
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        String currentTab = getTab().getCurrentTab();
        // Only the next step from the field definition tab needs the designer's data. Other next
        // steps only check the number and the name.
        boolean nextFromFields = "nextstep".equals(operateKey) && "definefield".equals(currentTab);
        if (nextFromFields || "previewdata".equals(operateKey) || "save".equals(operateKey)) {
            // A save while a group field shows takes that group field first: the group field
            // control's reply saves again.
            if ("save".equals(operateKey) && "groupField".equals(getPageCache().get("currentBarFlag"))
                    && getPageCache().get(CACHE_GROUP_FIELD_REPLY) == null && getPageCache().get(CACHE_DATA_REPLY) == null) {
                // The save stops here and records itself as fromOp before the current group field
                // is requested.
                args.setCancel(true);
                getPageCache().put("fromOp", "save");
                groupFieldProcessor.requestCurrentGroupField();
                return;
            }
            // The designer's data comes first: ask the control for it; its reply runs the
            // operation again.
            if (getPageCache().get(CACHE_DATA_REPLY) == null) {
                // The operation key and the tab after the current one are sent along with the
                // request.
                args.setCancel(true);
                formProcessor.sendFlagForGetAllData(operateKey, formProcessor.getNextTab(getTab()));
                return;
            }
            // On the reply pass, the query fields are completed before any validation reads them.
            completeQueryFields();
            // The checks short-circuit, so a failed number check skips the duplicate name check
            // and the field check as well.
            boolean valid = dataProcessor.validateNumber() && dataProcessor.validateDuplicateName()
                    && dataProcessor.validateFieldDefineData(operateKey);
            args.setCancel(!valid);
            if (valid && "save".equals(operateKey)) {
                // Only a save that passes validation writes the filter into the model.
                getModel().setValue("datafilter", getHRFilter().getValue());
            }
        } else if ("nextstep".equals(operateKey)) {
            args.setCancel(!(dataProcessor.validateNumber() && dataProcessor.validateDuplicateName()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed result does nothing, so saveConfig only ever runs after the bill
        // itself has been saved.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        Tab tab = getTab();
        switch (args.getOperateKey()) {
            case "nextstep":
                String nextTab = formProcessor.getNextTab(tab);
                // A null next tab means the current tab is the last one, and nothing moves.
                if (nextTab != null) {
                    tab.activeTab(nextTab);
                    formProcessor.setVisibleForBtn(nextTab, getView());
                    if ("definefield".equals(nextTab)) {
                        // Entering field definition notifies the designer, and entering the filter
                        // tab rebuilds the data filter.
                        formProcessor.sendFlagForToStep2();
                    } else if ("filterdata".equals(nextTab)) {
                        initProcessor.initDataFilter();
                    }
                }
                break;
            case "laststep":
                String lastTab = formProcessor.getLastTab(tab);
                if (lastTab != null) {
                    tab.activeTab(lastTab);
                    formProcessor.setVisibleForBtn(lastTab, getView());
                }
                break;
            case "previewdata":
                previewData();
                break;
            case "save":
                saveConfig();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        Object returnData = event.getReturnData();
        // Null return data means the page closed without returning anything, so every action is
        // skipped.
        if (returnData == null) {
            return;
        }
        switch (event.getActionId()) {
            case "hbp_setentityrelation":
                entityProcessor.updateEntityRelation(returnData);
                break;
            case "hbp_modifyfieldname":
                fieldProcessor.setFieldNewName(returnData);
                break;
            case "hrptmc_calfieldconfig":
                // The calculated field page returns its fields as JSON text.
                updateCalFields(JSON.parseArray((String) returnData, CalculateFieldBo.class));
                break;
            case "baseDataF7Back":
                // The base data F7 page returns its selected rows.
                groupFieldProcessor.backF7Data((ListSelectedRowCollection) returnData);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        MessageBoxResult result = event.getResult();
        switch (event.getCallBackId()) {
            case "changeDataSourceConfirm":
                // The result value is passed on whichever button the user pressed.
                dataProcessor.confirmChangeDataSource(result.getValue());
                break;
            case "deleteMainEntity":
            case "deleteEntity":
                // Both delete confirmations share one handler, and it only acts on Yes.
                if (result == MessageBoxResult.Yes) {
                    entityProcessor.deleteEntityCustomEvent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the calculated field page to add a field, or to edit the one sent, over the fields
     * the designer sent and its calculated fields.
     */
    private void showCalFieldPage(String eventName, JSONObject eventArgs) {
        // The field list is built from the designer's fieldNodes, and the calculated fields from
        // its calFields.
        List<Map<String, Object>> fields = initProcessor.getAllFieldsForCalFieldPage(eventArgs.get("fieldNodes"));
        List<CalculateFieldBo> calFields = initProcessor.getAllCalculateFields(eventArgs.get("calFields"));
        CloseCallBack closeCallBack = new CloseCallBack(this, "hrptmc_calfieldconfig");
        // Adding passes no current field; editing parses currentCalField from the event arguments.
        if ("addCalField".equals(eventName)) {
            CalculateFieldPageUtil.showFormForAddNewForAnObj(getView(), fields, initProcessor.getReportCalFields(),
                    calFields, null, closeCallBack);
        } else {
            CalculateFieldBo current = eventArgs.getObject("currentCalField", CalculateFieldBo.class);
            CalculateFieldPageUtil.showFormForEditForAnObj(getView(), current, fields, initProcessor.getReportCalFields(),
                    calFields, null, closeCallBack);
        }
    }

    /**
     * Keeps the calculated fields the calculated field page returned and shows them.
     */
    private void updateCalFields(List<CalculateFieldBo> calFields) {
        // The list is cached first, and the designer then receives it through setCalFields
        // together with the aliases its fields refer to.
        getPageCache().put("calculateFields", JSON.toJSONString(calFields));
        Map<String, Object> data = new HashMap<>();
        data.put("method", "setCalFields");
        data.put("calFields", calFields);
        data.put("refFieldAliasList", initProcessor.getAllRefFieldAliasByCalField(calFields));
        CustomControl customControl = getView().getControl(CUSTOM_CONTROL);
        customControl.setData(data);
    }

    /**
     * Completes the query fields the designer sent: complex types, the ids of base data, control
     * types, time zones and their orgs.
     */
    private void completeQueryFields() {
        // Whether the entity is virtual decides how base data id fields are set; the remaining
        // steps take no argument.
        fieldProcessor.setFieldComplexType();
        fieldProcessor.setBaseDataIdFields(isVirtualEntity());
        fieldProcessor.setFieldControlType();
        fieldProcessor.setZoneInfoIntoQueryField();
        fieldProcessor.addDateTimeRelateOrgFields();
    }

    /**
     * Saves what the designer configured for the saved analysis object.
     */
    private void saveConfig() {
        // The id exists at this point because afterDoOperation only calls this method after a
        // successful save.
        Long anObjId = (Long) getModel().getValue("id");
        // Relations come from the page cache key entityRelations, and every store below is keyed
        // by the same id.
        List<EntityRelationBo> relations = JSON.parseArray(getPageCache().get("entityRelations"), EntityRelationBo.class);
        AnalyseObjectService.getInstance().saveAnObjConfig(anObjId, initProcessor.getAllJoinEntity(), relations,
                initProcessor.getCacheQueryFields(false));
        CalculateFieldService.getInstance().saveAnObjCalFields(anObjId, initProcessor.getCacheCalculateFields(false));
        AnObjGroupFieldService.getInstance().saveGroupFields(anObjId, initProcessor.getCacheGroupFields());
        AnObjSideBarService.getInstance().saveSideBars(anObjId, getSideBars());
        AnalyseObjectService.getInstance().saveAnObjPivot(anObjId, initProcessor.getCachePivotConfig());
        // The saved name is cached as originName in the current locale's value.
        getPageCache().put("originName", getModel().getDataEntity().getLocaleString("name").getLocaleValue());
    }

    /**
     * Previews the pivot the designer chose: the dimension field's chosen values, each with each
     * chosen index, become the columns of the computed table. No value or no index, or more values
     * than a pivot takes, shows a tip instead.
     */
    private void pivotPreview(JSONObject pivot) {
        String dimField = pivot.getString("dimField");
        List<Map<String, Object>> dimValItems = (List) pivot.getJSONArray("dimValItems");
        List<Map<String, Object>> indexFields = (List) pivot.getJSONArray("indexFields");
        // A missing or empty list of values or indexes stops the preview with a tip.
        if (dimValItems == null || dimValItems.isEmpty() || indexFields == null || indexFields.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("分析对象行列转置配置不完整。",
                    "AnObjDataProcessor_11", "hrmp-hrptmc-formplugin"));
            return;
        }
        int thresh = HRReportParamUtils.getPivotDimCountThresh();
        // The count is taken with the model's data filter. With a threshold of 20, for example, 25
        // values show the tip and nothing is kept.
        if (pivotProcessor.getPivotDimValItemCount(dimField, (String) getModel().getValue("datafilter"), dimValItems) > thresh) {
            getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("透视的维度值不能超过%s个。",
                    "AnalyseObjectCommonEdit_0", "hrmp-hrptmc-formplugin"), thresh));
            return;
        }
        // The pivot is kept only after both checks pass.
        keepPivot(dimField, dimValItems, indexFields);
        Map<String, Object> transInfo = new HashMap<>();
        transInfo.put("transNameAlias", dimField);
        // Besides returning the column names, generateNewIndex is given transInfo, which is then
        // cached as transPositionInfo.
        List<String> columnNames = pivotProcessor.generateNewIndex(dimValItems, indexFields, transInfo);
        getPageCache().put("transPositionInfo", JSON.toJSONString(transInfo));
        // The config is built from the localized name, the number, true, an empty list and the
        // page cache.
        ReportManageConfigInfo config = pivotProcessor.buildReportManageConfigInfo(
                getModel().getDataEntity().getLocaleString("name").getLocaleValue(), (String) getModel().getValue("number"),
                true, new ArrayList<>(), getPageCache());
        sendToDesigner("pivotPreview", Map.of("columns", columnNames,
                "report", pivotProcessor.getReportInfo(config, new ArrayList<>(), getPageCache())));
    }

    /**
     * Keeps the pivot previewed as the object's pivot, which a save stores: its dimension, values
     * and indexes in the model, one item per value and index in the page cache, and a pivot side
     * bar when there is none.
     */
    private void keepPivot(String dimField, List<Map<String, Object>> dimValItems, List<Map<String, Object>> indexFields) {
        // Indexes form the outer loop and values the inner one. Two indexes and three values give
        // six items, ordered i1v1, i1v2, i1v3, i2v1, i2v2, i2v3.
        List<AnObjPivotBo> pivots = new ArrayList<>();
        for (Map<String, Object> indexField : indexFields) {
            for (Map<String, Object> dimValItem : dimValItems) {
                AnObjPivotBo pivot = new AnObjPivotBo();
                pivot.setPivotDim(dimField);
                pivot.setPivotDimVal(String.valueOf(dimValItem.get("id")));
                pivot.setPivotDimName((String) dimValItem.get("name"));
                pivot.setPivotIndex(String.valueOf(indexField.get("id")));
                pivots.add(pivot);
            }
        }
        getPageCache().put("anObjPivotConfig", JSON.toJSONString(pivots));
        getModel().setValue("pivotdim", dimField);
        // distinct keeps the first order seen, so that example stores the values as v1,v2,v3 and
        // the indexes as i1,i2.
        getModel().setValue("pivotdimval", pivots.stream().map(AnObjPivotBo::getPivotDimVal).distinct().collect(Collectors.joining(",")));
        getModel().setValue("pivotindex", pivots.stream().map(AnObjPivotBo::getPivotIndex).distinct().collect(Collectors.joining(",")));
        List<AnObjSideBar> sideBars = getSideBars();
        // A pivot bar is added only if none exists, and it takes the next zero-based position, so
        // with two bars it gets index 2.
        if (sideBars.stream().noneMatch(sideBar -> "pivot".equals(sideBar.getType()))) {
            AnObjSideBar pivotBar = new AnObjSideBar();
            pivotBar.setIndex(sideBars.size());
            pivotBar.setType("pivot");
            sideBars.add(pivotBar);
            getPageCache().put("sideBar", JSON.toJSONString(sideBars));
        }
    }

    /**
     * Shows the designer the object's rows as its cached design makes them: one column per chosen
     * field (an id field left out) and selected calculated field, under its name, the first rows
     * of the object's query (the one the pivot preview and the extraction read), with the data
     * filter applied.
     */
    private void previewData() {
        List<Map<String, Object>> columns = new ArrayList<>();
        // Query field columns are keyed by alias. Calculated fields are keyed by number, and only
        // those with an expression are shown.
        for (QueryFieldBo queryField : initProcessor.getCacheQueryFields(true)) {
            columns.add(column(queryField.getFieldAlias(), queryField.getFieldName().getLocaleValue()));
        }
        for (CalculateFieldBo calField : initProcessor.getCacheCalculateFields(true)) {
            if (calField.getExpr() != null) {
                columns.add(column(calField.getFieldNumber(), calField.getFieldName().getLocaleValue()));
            }
        }
        // Every row is fetched, but only the first PREVIEW_ROWS are sent, while total counts them
        // all: 250 rows show 100 with a total of 250.
        List<Map<String, Object>> rows = HRComplexObjQueryService.queryRows(
                pivotProcessor.buildHRComplexObjContext(getPageCache(), new ArrayList<>(), null), null);
        List<List<Object>> shown = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(0, Math.min(rows.size(), PREVIEW_ROWS))) {
            List<Object> values = new ArrayList<>(columns.size());
            // Values follow the column order, and a key the row lacks gives null.
            columns.forEach(column -> values.add(row.get((String) column.get("key"))));
            shown.add(values);
        }
        sendToDesigner("dataPreview", Map.of("columns", columns, "rows", shown, "total", rows.size()));
    }

    /**
     * The LinkedHashMap keeps key before name in the map the designer receives.
     */
    private static Map<String, Object> column(String key, String name) {
        Map<String, Object> column = new LinkedHashMap<>();
        column.put("key", key);
        column.put("name", name);
        return column;
    }

    private void sendToDesigner(String operate, Map<String, Object> data) {
        // The data is copied because Map.of maps are immutable and would throw when operate is put
        // into them.
        Map<String, Object> dataMap = new HashMap<>(data);
        dataMap.put("operate", operate);
        CustomControl control = getView().getControl(CUSTOM_CONTROL);
        control.setData(dataMap);
    }

    private boolean isVirtualEntity() {
        // The entity counts as virtual if the user confirmed a virtual source on this page or if
        // the object type is virtual.
        return "virtual".equals(getPageCache().get("changeDataSourceConfirm_dataSource"))
                || AnalyseObjectService.getInstance().isVirtualEntityAnObj((String) getModel().getValue("objecttype"));
    }

    private List<AnObjSideBar> getSideBars() {
        // The side bars are kept as JSON under sideBar, so each call parses a fresh list.
        return JSON.parseArray(getPageCache().get("sideBar"), AnObjSideBar.class);
    }

    private Tab getTab() {
        // The step tabs are held in the tabap control.
        return getView().getControl("tabap");
    }
}

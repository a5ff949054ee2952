/*
 * Lets the user resolve base-data references that failed to match, or matched inconsistently,
 * during a report import. The "baseDataBoSet" custom parameter, a JSON array of
 * ReportImportBaseDataBo, is parsed twice. The first parse fills "basedataentry" rows grouped by
 * base-data number. The second happens on the "confirmandimport" operation, where each item is
 * matched back to its row by base-data id, origin number and origin name and takes that row's
 * chosen id and id type. Clicking the match-result field opens a modal lookup list for the row's
 * base-data entity, and the callback writes the picked number, name, key and key type into that
 * row. The updated list goes into the "HRPTMC" app cache, and closing while that entry is empty
 * marks the parent page as cancelled and clears the import cache.
 */
package kd.hr.hrptmc.formplugin.web.imp;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.imp.HReportImportUtil;
import kd.hr.hrptmc.business.imp.model.ReportImportBaseDataBo;

public class ReportBaseDataImportConfirmPlugin extends AbstractFormPlugin {
    /**
     * Entry key and field keys of the confirmation grid; the methods below also use several of
     * them as literals.
     */
    private static final String ENTRY = "basedataentry";
    private static final String BASE_DATA = "basedata";
    private static final String ORIGIN_NUMBER = "originnumber";
    private static final String ORIGIN_NAME = "originname";
    private static final String MATCH_RESULT = "matchresult";
    private static final String MSG = "msg";
    private static final String MATCHED_ID = "matchedid";
    private static final String ID_TYPE = "idtype";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        TextEdit textEdit = (TextEdit)this.getControl(MATCH_RESULT);
        // Clicks on the match-result text field reach click(), which opens the lookup; click()
        // handles every click source the same way.
        textEdit.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Label tipLabel = (Label)this.getControl("tips");
        tipLabel.setText(ResManager.loadKDString("提示：本次导入的分析对象引用的以下基础资料匹配失败或结果不一致，需修改匹配结果值，点击“确认并导入”完成导入。", "ReportBaseDataImportConfirmPlugin_1", "hrmp-hrptmc-formplugin"));
        String baseDataBoSetStr = (String)this.getView().getFormShowParameter().getCustomParam("baseDataBoSet");
        if (HRStringUtils.isNotEmpty(baseDataBoSetStr)) {
            List<ReportImportBaseDataBo> noMatchBaseDataList = JSON.parseArray(baseDataBoSetStr, ReportImportBaseDataBo.class);
            // All rows are created up front, one per item, so the running index below always
            // addresses an existing row in 0..n-1.
            this.getModel().batchCreateNewEntryRow(ENTRY, noMatchBaseDataList.size());
            // groupingBy keeps items with the same base-data number adjacent, but the order of the
            // groups is not defined. Confirmation matches rows by value, not by position, so the
            // order does not matter there.
            Map<String, List<ReportImportBaseDataBo>> baseDataBoMap = noMatchBaseDataList.stream().collect(Collectors.groupingBy(ReportImportBaseDataBo::getBaseDataNum));
            // The counter lives in an AtomicInteger because the lambda cannot change a local int;
            // two groups of 2 and 1 items fill rows 0 and 1, then row 2.
            AtomicInteger index = new AtomicInteger();
            baseDataBoMap.forEach((baseDataNum, baseDataBos) -> {
                for (ReportImportBaseDataBo baseDataBo : baseDataBos) {
                    this.getModel().setValue("basedata", baseDataNum, index.get());
                    this.getModel().setValue("originnumber", baseDataBo.getOriginNumber(), index.get());
                    this.getModel().setValue("originname", baseDataBo.getOriginName(), index.get());
                    // Only items whose number matched get a prefilled result; the others keep an
                    // empty match result, which validateData rejects until the user picks one.
                    if (baseDataBo.getNumberMatched()) {
                        this.getModel().setValue("matchresult", baseDataBo.getOriginNumber() + " " + baseDataBo.getCurrentName(), index.get());
                        this.getModel().setValue("matchedid", baseDataBo.getCurrentId().toString(), index.get());
                        this.getModel().setValue("idtype", baseDataBo.getIdType(), index.get());
                    }

                    this.getModel().setValue("msg", baseDataBo.getFromFunction().getName(), index.get());
                    index.getAndIncrement();
                }

            });
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The current row is the one whose field was clicked, and the "id" of its base-data value
        // is the entity number used to open the list.
        int currentRow = this.getModel().getEntryCurrentRowIndex(ENTRY);
        DynamicObject entityDy = (DynamicObject)this.getModel().getValue(BASE_DATA, currentRow);
        String entityNum = entityDy.getString("id");
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(entityNum, false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The "baseDataF7" action id links the lookup's result to closedCallBack.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "baseDataF7"));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (HRStringUtils.equals(evt.getActionId(), "baseDataF7")) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection)evt.getReturnData();
            // Closing the list without choosing anything leaves the row unchanged.
            if (rows == null || rows.isEmpty()) {
                return;
            }

            // Only the first selected row is used, even when the user picks several.
            ListSelectedRow listSelectedRow = (ListSelectedRow)rows.get(0);
            int currentRow = this.getModel().getEntryCurrentRowIndex(ENTRY);
            this.getModel().setValue(MATCH_RESULT, listSelectedRow.getNumber() + " " + listSelectedRow.getName(), currentRow);
            Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
            this.getModel().setValue("matchedid", primaryKeyValue.toString(), currentRow);
            // Any key that is not a String is recorded as "long".
            this.getModel().setValue("idtype", primaryKeyValue instanceof String ? "string" : "long", currentRow);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "confirmandimport")) {
            // If any row still lacks a match result, the operation is cancelled and nothing is
            // cached.
            if (this.validateData()) {
                String baseDataBoSetStr = (String)this.getView().getFormShowParameter().getCustomParam("baseDataBoSet");
                // The items come from the original parameter, so every item is written back, and
                // items with no matching row keep their original values.
                List<ReportImportBaseDataBo> noMatchBaseDataList = JSON.parseArray(baseDataBoSetStr, ReportImportBaseDataBo.class);
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY);

                for (ReportImportBaseDataBo baseDataBo : noMatchBaseDataList) {
                    // A row matches on all three of base-data id, origin number and origin name.
                    // Prefilled rows the user did not change simply return their own values.
                    Optional<DynamicObject> any = entryEntity.stream().filter((row) -> {
                        return HRStringUtils.equals(row.getDynamicObject("basedata").getString("id"), baseDataBo.getBaseDataNum()) && HRStringUtils.equals(row.getString("originnumber"), baseDataBo.getOriginNumber()) && HRStringUtils.equals(row.getString("originname"), baseDataBo.getOriginName());
                    }).findAny();
                    any.ifPresent((row) -> {
                        baseDataBo.setIdType(row.getString("idtype"));
                        baseDataBo.setCurrentId(row.getString("matchedid"));
                        // Both flags are set so that every item found in the grid counts as
                        // resolved, whatever its earlier match state.
                        baseDataBo.setNameMatched(true);
                        baseDataBo.setNumberMatched(true);
                    });
                }

                IAppCache appCache = AppCache.get("HRPTMC");
                // beforeClosed reads this same key to tell a confirmed close from a cancelled one.
                appCache.put(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_baseDataIdResult"), SerializationUtils.toJsonString(noMatchBaseDataList));
            } else {
                args.setCancel(true);
            }
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IAppCache appCache = AppCache.get("HRPTMC");
        String result = (String)appCache.get(HReportImportUtil.getImportCacheKeySuffix("HR_REPORT_IMP_baseDataIdResult"), String.class);
        // no confirmed match result cached: treat closing as cancelling the import
        if (HRStringUtils.isEmpty(result)) {
            // The flag goes into the parent view's page cache, where the page that opened this
            // form can read it.
            this.getView().getParentView().getPageCache().put("cancelImport", "true");
            HReportImportUtil.clearCache();
        }

    }

    private boolean validateData() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRY);
        // noneMatch is true for an empty grid, so a form with no rows passes validation.
        boolean result = entryEntity.stream().noneMatch((row) -> {
            return HRStringUtils.isEmpty(row.getString("matchresult"));
        });
        if (!result) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择匹配结果值。", "ReportBaseDataImportConfirmPlugin_2", "hrmp-hrptmc-formplugin"));
        }

        return result;
    }
}

/*
 * Builds the page parameters for the modal hrptmc_calfieldconfig dialog, which adds or edits a
 * calculated field, and then opens that dialog from the given view. The two ForAnObj entry points
 * take field lists that are already maps and send them as they are. The two report entry points
 * take QueryFieldBo lists and dimension-count fields and reshape them through setFieldsForReport.
 * Every entry point ends with setCommonParameter and only then calls showForm, so all inputs are
 * in place before the dialog opens. Lists reach the dialog as JSON strings in custom parameters,
 * and the edit variants also send the current field and an effective status.
 */
package kd.hr.hrptmc.formplugin.web.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;

/**
 * @Description 计算字段页面参数公共工具类
 */
public class CalculateFieldPageUtil implements CalculateFieldConstants {

    /**
     * 方案引用的分析对象计算字段新增页面打开
     * @param view 主视图
     * @param fields 可引用字段集合
     * @param reportCalFields 已选字段集合
     * @param closeCallBack 设置监听事件
     */
    public static void showFormForAddNewForAnObj(IFormView view, List<Map<String, Object>> fields,
                                                 List<Map<String, Object>> reportCalFields, List<CalculateFieldBo> calFields,
                                                 Set<String> hideFields, CloseCallBack closeCallBack) {
        // The status is fixed to ADDNEW. A null fields or reportCalFields list is not sent at all,
        // so the dialog finds the key missing rather than an empty array.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_calfieldconfig");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // hideFields goes in as the Set object itself, while the other lists are converted to JSON
        // strings.
        parameter.setCustomParam("hideFields", hideFields);
        if (fields != null) {
            parameter.setCustomParam("fields", SerializationUtils.toJsonString(fields));
        }
        if (reportCalFields != null) {
            parameter.setCustomParam("reportCalFields", SerializationUtils.toJsonString(reportCalFields));
        }
        // 通用参数处理
        setCommonParameter(parameter, false, calFields, null, closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 方案引用的分析对象计算字段新编辑页面打开
     * @param view 主视图
     * @param currentCalField 当前编辑计算字段
     * @param fields 可引用字段集合
     * @param reportCalFields 已选字段集合
     * @param closeCallBack 设置监听事件
     */
    public static void showFormForEditForAnObj(IFormView view, CalculateFieldBo currentCalField,
                                               List<Map<String, Object>> fields, List<Map<String, Object>> reportCalFields,
                                               List<CalculateFieldBo> calFields, Set<String> hideFields, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_calfieldconfig");
        // The status is copied from the parent form, so a parent opened in VIEW also opens the
        // dialog in VIEW.
        parameter.setStatus(view.getFormShowParameter().getStatus());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("hideFields", hideFields);
        if (fields != null) {
            parameter.setCustomParam("fields", SerializationUtils.toJsonString(fields));
        }
        if (reportCalFields != null) {
            parameter.setCustomParam("reportCalFields", SerializationUtils.toJsonString(reportCalFields));
        }
        // The field being edited is serialized whole so the dialog can load its current
        // definition.
        parameter.setCustomParam("currentCalField", SerializationUtils.toJsonString(currentCalField));
        // Works out the effective status: if the parent is in EDIT and its record has issyspreset
        // true, the status becomes VIEW. For example, EDIT plus a preset record gives both the
        // show status VIEW and the string "VIEW". Any other status string passes through
        // unchanged.
        OperationStatus status = view.getFormShowParameter().getStatus();
        String statusParam = status.toString();
        // 系统预置数据点编辑时变查看
        if(status == OperationStatus.EDIT && (boolean) view.getModel().getValue("issyspreset")){
            statusParam = OperationStatus.VIEW.toString();
            parameter.setStatus(OperationStatus.VIEW);
        }
        // The dialog receives the effective status twice, as the show status and as this string
        // parameter, and the two values must match.
        parameter.setCustomParam("status", statusParam);
        // 通用参数处理
        setCommonParameter(parameter, false, calFields, null, closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 方案引用或多行口径的分析模型计算字段新增页面打开
     * @param view 主视图
     * @param anObjId 分析对象id
     * @param fields 可引用字段集合
     * @param closeCallBack 设置监听事件
     */
    public static void showFormForAddNew(IFormView view, boolean isReport, long anObjId, List<QueryFieldBo> fields,
                                         List<CalculateFieldBo> calFields, List<PreIndexBo> preIndexes,
                                         List<Map<String, String>> dimCountFields, Set<String> hideFields, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_calfieldconfig");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The analysis object id is sent as a string; the raw QueryFieldBo list is reshaped below
        // rather than serialized directly.
        parameter.setCustomParam("anobj", String.valueOf(anObjId));
        parameter.setCustomParam("hideFields", hideFields);
        // 字段处理
        setFieldsForReport(fields, dimCountFields, parameter);
        // 通用参数处理
        setCommonParameter(parameter, isReport, calFields, preIndexes, closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 方案引用或多行口径的分析模型计算字段编辑页面打开
     * @param view 主视图
     * @param anObjId 分析对象id
     * @param fields 可引用字段集合
     * @param currentCalField 当前选中计算字段
     * @param closeCallBack 设置监听事件
     */
    public static void showFormForEdit(IFormView view, boolean isReport, long anObjId, CalculateFieldBo currentCalField,
                                       List<QueryFieldBo> fields, List<CalculateFieldBo> calFields, List<PreIndexBo> preIndexes,
                                       List<Map<String, String>> dimCountFields, Set<String> hideFields, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_calfieldconfig");
        // This is the same status handling as the ForAnObj edit, including the downgrade of preset
        // records from EDIT to VIEW below.
        parameter.setStatus(view.getFormShowParameter().getStatus());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("currentCalField", SerializationUtils.toJsonString(currentCalField));
        OperationStatus status = view.getFormShowParameter().getStatus();
        String statusParam = status.toString();
        // 系统预置数据点编辑时变查看
        if(status == OperationStatus.EDIT && (boolean) view.getModel().getValue("issyspreset")){
            statusParam = OperationStatus.VIEW.toString();
            parameter.setStatus(OperationStatus.VIEW);
        }
        parameter.setCustomParam("status", statusParam);
        parameter.setCustomParam("hideFields", hideFields);
        parameter.setCustomParam("anobj", String.valueOf(anObjId));
        // 字段处理
        setFieldsForReport(fields, dimCountFields, parameter);
        // 通用参数处理
        setCommonParameter(parameter, isReport, calFields, preIndexes, closeCallBack);
        view.showForm(parameter);
    }


    /**
     * Converts the referencable query fields into plain maps and prefixes the dimension-count
     * field numbers before storing both as JSON parameters. A null or empty list leaves its
     * parameter unset.
     */
    private static void setFieldsForReport(List<QueryFieldBo> fields, List<Map<String, String>> dimCountFields, FormShowParameter parameter) {
        // 查询条件字段
        if (fields != null && !fields.isEmpty()) {
            // Each map always carries fieldNumber (taken from the field alias), fieldName and
            // valueType; the optional keys are added only when their conditions hold.
            List<Map<String, Object>> fieldList =  Lists.newArrayListWithCapacity(fields.size());
            fields.forEach(field -> {
                Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(6);
                // 字段编码
                fieldMap.put("fieldNumber", field.getFieldAlias());
                // 字段名称
                fieldMap.put("fieldName", field.getFieldName());
                // 值类型
                fieldMap.put("valueType", field.getValueType());
                // baseDataNum is included only when the field's complex type counts as base data.
                if(AnalyseObjectUtil.isBaseDataType(field.getComplexType())){
                    fieldMap.put("baseDataNum", field.getBaseDataNum());
                }
                // For single or multiple combo fields, enumEntityNum prefers the base data number
                // and falls back to the entity number. For example, an empty baseDataNum with
                // entityNumber "e1" gives "e1".
                if(HRStringUtils.equals(field.getControlType(), FieldControlType.COMBO.getValue())
                        || HRStringUtils.equals(field.getControlType(), FieldControlType.MUL_COMBO.getValue())){
                    if(HRStringUtils.isNotEmpty(field.getBaseDataNum())){
                        fieldMap.put("enumEntityNum", field.getBaseDataNum());
                    }else{
                        fieldMap.put("enumEntityNum", field.getEntityNumber());
                    }
                }
                fieldList.add(fieldMap);
            });
            parameter.setCustomParam("fields", SerializationUtils.toJsonString(fieldList));
        }
        // 维度计数字段
        if (dimCountFields != null && !dimCountFields.isEmpty()) {
            // The caller's maps are changed in place. A map with fieldAlias "a" gains fieldNumber
            // "rptdimcount", then the Greek delta character, then "a"; calling this again rewrites
            // the same value.
            for (Map<String, String> dimCountField : dimCountFields) {
                dimCountField.put("fieldNumber", "rptdimcount\u03b4" + dimCountField.get("fieldAlias"));
            }
            parameter.setCustomParam("dimCountFields", SerializationUtils.toJsonString(dimCountFields));
        }
    }

    /**
     * 通用参数处理
     * @param parameter 页面参数
     * @param isReport 是否报告参数
     * @param calFields 计算字段集合
     * @param preIndexes 预置数据点
     * @param closeCallBack 关闭回调事件
     */
    private static void setCommonParameter(FormShowParameter parameter, boolean isReport, List<CalculateFieldBo> calFields, List<PreIndexBo> preIndexes, CloseCallBack closeCallBack) {
        // Without a callback the dialog opens with no close listener.
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        }
        // 所有计算字段集合
        if(calFields != null && !calFields.isEmpty()) {
            // Calculated fields and preset data points are sent only when non-empty. The ForAnObj
            // callers pass null preIndexes, so only the report variants can send them.
            parameter.setCustomParam("calculateFields", SerializationUtils.toJsonString(calFields));
        }
        if(preIndexes != null && !preIndexes.isEmpty()) {
            parameter.setCustomParam("preIndexes", SerializationUtils.toJsonString(preIndexes));
        }
        // isReport is always set, even when false, and the ForAnObj variants always pass false.
        parameter.setCustomParam("isReport", isReport);
    }
}

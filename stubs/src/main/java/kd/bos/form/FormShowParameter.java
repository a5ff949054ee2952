// Stand-in for the host's kd.bos.form.FormShowParameter: what a form is opened with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/**
 * The form id, caption, custom parameters, open style and close callback of a form to open.
 */
public class FormShowParameter {
    private String formId;
    private String pageId;
    private String caption;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String parentPageId;
    private String rootPageId;
    private String parentFormId;

    /**
     * A form's parameters from a map: "formId" and the custom parameters.
     */
    public static FormShowParameter createFormShowParameter(Map<String, Object> param) {
        FormShowParameter parameter = new FormShowParameter();
        param.forEach((key, value) -> {
            if ("formId".equals(key)) {
                parameter.setFormId((String) value);
            } else {
                parameter.setCustomParam(key, value);
            }
        });
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * The form's configuration: a generated page's name, else the caption its definition names, else its id.
     */
    public FormConfig getFormConfig() {
        String defined = formId == null ? null : standin.Metadata.caption(formId);
        return new FormConfig(new kd.bos.dataentity.entity.LocaleString(defined == null ? formId : defined));
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    /**
     * A custom parameter as the opener set it.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    /**
     * The page the form was opened from; the host sets it on opening when the opener did not.
     */
    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /**
     * The form id of the opener; the host sets it on opening.
     */
    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /**
     * The top page of the chain of openers.
     */
    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    /**
     * The application the form belongs to: the prefix of its id.
     */
    public String getServiceAppId() {
        return formId == null || formId.indexOf('_') < 0 ? null : formId.substring(0, formId.indexOf('_'));
    }

    /**
     * The stand-in checks no permissions, so every form opens as if the right were granted.
     */
    public void setHasRight(boolean hasRight) {
    }

    /**
     * The application the form was opened in: the app parameter when the opener set one, else
     * the prefix of the form's id.
     */
    public String getAppId() {
        Object appId = getCustomParam("appId");
        return appId != null ? appId.toString() : getServiceAppId();
    }
}

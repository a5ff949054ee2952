// Stand-in for the host's kd.bos.form.IFormView: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * An open form: its parameters, model, cache and controls, and what it can show the user.
 */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    IFormView getParentView();

    <T extends Control> T getControl(String key);

    void returnDataToParent(Object data);

    void close();

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey);

    void invokeOperation(String operateKey, OperateOption option);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showTipNotification(String message, int duration);

    void showErrorNotification(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions);

    /**
     * A confirm box with a message, its detail and the options' buttons; the listener, if any, hears the answer.
     */
    default void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, confirmType, listener, null);
    }

    /**
     * A confirm box of a type with the message and the options' buttons; the listener hears the answer.
     */
    default void showConfirm(String message, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener) {
        showConfirm(message, null, options, confirmType, listener, null);
    }

    /**
     * A confirm box with the message and the options' buttons; the listener hears the answer.
     */
    default void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null);
    }

    /**
     * A service of the view, such as the proxy that sends actions to the client.
     */
    <T> T getService(Class<T> type);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enabled, String... keys);
    /**
     * Enables or disables the cells of these fields in one entry row.
     */
    void setEnable(Boolean enable, int row, String... keys);

    void showMessage(String message);

    /**
     * A message box with the message and its details.
     */
    void showErrMessage(String message, String detail);

    /**
     * The open form of that page id, or null.
     */
    IFormView getView(String pageId);

    void updateView();

    void updateView(String key);

    void download(String url);

    void sendFormAction(IFormView view);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void createControlIndex(List<Control> items);

    void cacheFormShowParameter();

    String getEntityId();

    void showLoading(LocaleString text);

    void hideLoading();
}

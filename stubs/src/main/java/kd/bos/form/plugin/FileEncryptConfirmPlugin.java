// Stand-in for the plug-in of the host's form bos_file_encrypt_confirm: confirms an encrypted download.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

/**
 * Asks the user to confirm the download of an encrypted file: OK hands the opener the file's url
 * (exportLogUrl), cancel closes with nothing.
 */
public class FileEncryptConfirmPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            Map<String, Object> data = new HashMap<>();
            data.put("exportLogUrl", getView().getFormShowParameter().getCustomParam("exportLogUrl"));
            getView().returnDataToParent(data);
        }
        getView().close();
    }
}

/*
 * Dialog for entering a display scheme's name and description. afterBindData copies both values
 * from the caller's custom parameters into the model; the OK button validates the name's length
 * and uniqueness, then returns a map with name and schemedesc to the parent and closes. Uniqueness
 * is checked against a Base64-serialized list of tree nodes, read from the hrptmc app cache under
 * this page's id plus _schmNodes, or else from the parent page cache entry schmNodes. pageRelease
 * removes the app cache entry so it does not outlive the dialog.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * 显示方案信息编辑插件
 *
 */
public class DisplaySchemeInfoEditPlugin extends AbstractFormPlugin {

    /** 常量 **/
    private static final String BTN_OK = "btnok";
    /**
     * Field key of the scheme name, also used as the custom-parameter key and the return-map key.
     */
    private static final String KEY_SCHEME_NAME = "name";
    private static final String KEY_SCHEME_DESC = "schemedesc";
    private static final String FORM_PLUGIN_PRJECT_ROOT = "hrmp-hrptmc-formplugin";

    /**
     * init listeners
     *
     * @see kd.bos.form.plugin.AbstractFormPlugin#registerListener(java.util.EventObject)
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Without this registration click never receives the OK button.
        addClickListeners(new String[] { BTN_OK });
    }

    /**
     * 绑定数据
     *
     * @see kd.bos.form.plugin.AbstractFormPlugin#afterBindData(java.util.EventObject)
     */
    @Override
    public void afterBindData(EventObject evt) {
        // get params
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        Object schemename = params.get(KEY_SCHEME_NAME);
        Object schemedesc = params.get(KEY_SCHEME_DESC);
        IDataModel model = this.getModel();
        model.setValue(KEY_SCHEME_NAME, schemename);
        model.setValue(KEY_SCHEME_DESC, schemedesc);
        // Refreshes both controls so the values set after binding show on screen.
        this.getView().updateView(KEY_SCHEME_NAME);
        this.getView().updateView(KEY_SCHEME_DESC);
    }

    /**
     * 单击事件
     *
     * @see kd.bos.form.plugin.AbstractFormPlugin#click(java.util.EventObject)
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case BTN_OK:
                // Checks run in order and stop at the first failure, each showing its own
                // notification while the dialog stays open.
                if (!checkNameLength()) {
                    return;
                }
                if (!checkNameExists()) {
                    return;
                }
                Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
                IDataModel model = this.getModel();
                returnData.put(KEY_SCHEME_NAME, model.getValue(KEY_SCHEME_NAME));
                returnData.put(KEY_SCHEME_DESC, model.getValue(KEY_SCHEME_DESC));
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            default:
                break;
        }
    }

    // 检查方案名称长度
    private boolean checkNameLength() {
        DynamicObject dataEntity = (DynamicObject) this.getModel().getDataEntity();
        String currName = dataEntity.getString(KEY_SCHEME_NAME);
        TextEdit nameControl = (TextEdit) this.getView().getControl(KEY_SCHEME_NAME);
        TextProp prop = (TextProp) nameControl.getProperty();
        // An empty name is rejected before the length check, which also keeps length() from
        // running on null.
        if (StringUtils.isEmpty(currName)) {
            String tip = ResManager.loadKDString("请填写“方案名称”。", "DisplaySchemeInfoEditPlugin_2",
                    FORM_PLUGIN_PRJECT_ROOT, new Object[] {});
            this.getView().showErrorNotification(tip);
            return false;
        }
        // Only the upper limit is compared; the message quotes both the minimum and maximum from
        // the text property. Example: with a maximum of 50, a 51-character name is rejected.
        if (currName.length() > prop.getMaxLenth()) {
            String tip = MessageFormat.format(ResManager.loadKDString("方案名称长度必须介于{0}和{1}之间。",
                    "DisplaySchemeInfoEditPlugin_0", FORM_PLUGIN_PRJECT_ROOT, new Object[] {}), prop.getMinLenth(),
                    prop.getMaxLenth());
            this.getView().showErrorNotification(tip);
            return false;
        }
        return true;
    }

    // 检查方案名称是否已存在
    private boolean checkNameExists() {
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        // With no id parameter String.valueOf gives "null", so a new scheme is compared with every
        // node.
        String pkId = String.valueOf(params.get("id"));
        DynamicObject dataEntity = (DynamicObject) this.getModel().getDataEntity();
        String currName = dataEntity.getString(KEY_SCHEME_NAME);
        IHRAppCache cache = HRAppCache.get("hrptmc");
        // The app cache entry keyed by this dialog's page id is tried first; the parent's page
        // cache is the fallback.
        String schmNodeStr = (String) cache.get(this.getView().getPageId() + "_schmNodes", String.class);
        if (schmNodeStr == null) {
            schmNodeStr = this.getView().getParentView().getPageCache().get("schmNodes");
        }
        // With no node list in either place the name is accepted.
        if (schmNodeStr == null) {
            return true;
        }
        List<TreeNode> schmNodes = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(schmNodeStr);
        TreeNode schmNode = null;
        for (int i = 0; i < schmNodes.size(); i++) {
            schmNode = schmNodes.get(i);
            // 方案名称与另一个关联同名且编辑的并非该方案
            if (!schmNode.getId().equals(pkId) && schmNode.getText().equals(currName)) {
                this.getView().showTipNotification(ResManager.loadKDString("方案名称已存在，请修改。",
                        "DisplaySchemeInfoEditPlugin_1", FORM_PLUGIN_PRJECT_ROOT, new Object[] {}));
                return false;
            }
        }
        return true;
    }

    /**
     * @see kd.bos.form.plugin.AbstractFormPlugin#pageRelease(java.util.EventObject)
     */
    @Override
    public void pageRelease(EventObject eventObject) {
        // Clears this page's node list from the shared app cache when the page is released.
        IHRAppCache cache = HRAppCache.get("hrptmc");
        cache.remove(this.getView().getPageId() + "_schmNodes");
    }
}

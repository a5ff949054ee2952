/*
 * Checks the display-scheme name dialog twice: once as a child of the data-filter form through
 * HostScript, and once opened directly with Forms so that the cached names of sibling schemes can
 * be seeded first.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.display;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Forms;
import standin.FormView;

class DisplaySchemeInfoEditPluginTest {

    @Test
    void aNameIsRequiredAndReturnedWithTheDescription() {
        // OK is clicked three times: with no name, with a name over twenty characters, and with a
        // valid name and description. The valid pair is returned as a map.
        String out = HostScript.run("open hrptmc_datafilter anObjId=0L", "child hrptmc_displayinfo type='new'",
                "click btnok", "set name 这个方案名称超过了二十个字的长度限制所以不能保存", "click btnok",
                "set name 按部门", "set schemedesc 部门维度", "click btnok");
        assertTrue(out.contains("error: 请填写“方案名称”。"), out);
        assertTrue(out.contains("error: 方案名称长度必须介于1和20之间。"), out);
        assertTrue(out.contains("returnData {schemedesc=部门维度, name=按部门}"), out);
    }

    @Test
    void anotherSchemesNameIsRefusedButTheEditedSchemeKeepsItsOwn() {
        List<TreeNode> nodes = new ArrayList<>(List.of(new TreeNode("0", "78001", "按部门"), new TreeNode("0", "78002", "按岗位")));
        // Existing scheme names are read from the app cache under the page id plus _schmNodes,
        // stored as a base64-serialized TreeNode list.
        HRAppCache.get("hrptmc").put("dsp78_schmNodes", SerializationUtils.serializeToBase64(nodes));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrptmc_displayinfo");
        parameter.setPageId("dsp78");
        // Editing scheme 78001 while giving it the name of 78002 is refused. Switching to 78001's
        // own cached name is accepted and returned with a null description.
        parameter.setCustomParam("id", 78001L);
        parameter.setCustomParam("name", "按岗位");
        FormView view = Forms.open(parameter, null);
        view.click("btnok");
        assertTrue(Forms.take().contains("[hrptmc_displayinfo] tip: 方案名称已存在，请修改。"));
        view.getModel().setValue("name", "按部门");
        view.click("btnok");
        assertTrue(Forms.take().contains("[hrptmc_displayinfo] returnData {schemedesc=null, name=按部门}"));
    }
}

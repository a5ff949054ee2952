// Stand-in for the host's kd.bos.ext.form.control.CustomControl: a control drawn by custom code.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.control.Control;

/**
 * Receives data from a plug-in, as JSON the client draws from.
 */
public class CustomControl extends Control {
    public void setData(Object data) {
        record("data " + JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
    }
}

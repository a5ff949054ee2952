/*
 * Opens an entity's list form as a modal F7 picker and turns the rows picked there into an
 * OpenF7CallBackInfo. openParamF7 reads the entity number, multi-select flag and index from a JSON
 * argument, narrows the list with getQFilters, and registers a close callback whose action id
 * joins the caller's action id, the index and the entity number. When the picker closes,
 * getF7CallBack takes that index and entity number and collects the id, name and number of each
 * selected row.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDException;
import kd.bos.ext.hr.ruleengine.controls.IRule;
import kd.bos.ext.hr.ruleengine.utils.FormatUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.opt.OpenF7CallBackInfo;
import kd.hr.hrptmc.business.repdesign.opt.OpenF7Info;

public interface IF7Control {
    Log logger = LogFactory.getLog(IRule.class);
    String ENABLE = "enable";
    String STATUS = "status";
    String ENABLED = "1";
    String STATUS_AUDIT = "C";
    String IS_CURRENT_VERSION = "iscurrentversion";
    String CURRENT_VERSION = "1";
    /**
     * Adds one equality filter for each of enable, status and iscurrentversion that the entity
     * actually has. An entity with none of the three gets an empty list, so the picker shows every
     * row.
     */
    default List<QFilter>getQFilters(MainEntityType mainEntityType){
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(3);
        if (null != mainEntityType.findProperty(ENABLE)){
            qFilters.add(new QFilter(ENABLE,"=",ENABLED));
        }
        if (null != mainEntityType.findProperty(STATUS)){
            qFilters.add(new QFilter(STATUS,"=",STATUS_AUDIT));
        }
        if (null != mainEntityType.findProperty(IS_CURRENT_VERSION)){
            qFilters.add(new QFilter(IS_CURRENT_VERSION,"=",CURRENT_VERSION));
        }
        return qFilters;
    }
    default void openParamF7(AbstractFormPlugin plugin, String argsJson, String actionId) {
        OpenF7Info openF7Info = SerializationUtils.fromJsonString(argsJson, OpenF7Info.class);
        String entityNumber = openF7Info.getEntityNumber();
        boolean isMulti = openF7Info.isMulti();
        try {
            ListShowParameter fsp = ShowFormHelper.createShowListForm(entityNumber, isMulti);
            // The action id carries the index and the entity number, so the plugin's closed
            // callback can route the result back to the right parameter.
            fsp.setCloseCallBack(new CloseCallBack(plugin, FormatUtil.getActionId(new String[]{actionId,openF7Info.getIndex(),entityNumber})));
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setShowTitle(false);
            fsp.setHasRight(true);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            List<QFilter> qFilters = getQFilters(mainEntityType);
            fsp.setListFilterParameter(new ListFilterParameter(qFilters,null));
            plugin.getView().showForm(fsp);
        } catch (KDException exc) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("打开实体%s列表出现异常。", "IF7Control_0", "hrmp-hrptmc-formplugin", new Object[]{entityNumber}));
        }
    }

    default OpenF7CallBackInfo getF7CallBack(String index, String entityNumber, ClosedCallBackEvent closedCallBackEvent){
        ListSelectedRowCollection selectedCol = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        // Null return data means the picker closed without a selection, so callers get null rather
        // than an empty info.
        if (null == selectedCol){return null;}
        OpenF7CallBackInfo openF7CallBackInfo = new OpenF7CallBackInfo();
        openF7CallBackInfo.setIndex(index);
        for (ListSelectedRow select:selectedCol){
            openF7CallBackInfo.addId( select.getPrimaryKeyValue().toString());
            // A row with an empty name falls back to its primary key, so each selected row adds
            // exactly one entry to the id, name and number lists.
            openF7CallBackInfo.addName(StringUtils.isEmpty(select.getName())?select.getPrimaryKeyValue().toString():select.getName());
            openF7CallBackInfo.addNumber(select.getNumber());
        }
        return openF7CallBackInfo;
    }
}

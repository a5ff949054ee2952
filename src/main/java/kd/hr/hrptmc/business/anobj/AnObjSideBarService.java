package kd.hr.hrptmc.business.anobj;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.common.model.anobj.AnObjSideBar;

/**
 * Reads and keeps the side bar of the analysis object designer: the field table, then the group
 * fields and the pivot in the order they were added.
 */
public class AnObjSideBarService {

    private static final AnObjSideBarService INSTANCE = new AnObjSideBarService();

    private static final String ENTITY_SIDE_BAR = "hrptmc_anobjsidebar";

    private AnObjSideBarService() {
    }

    public static AnObjSideBarService getInstance() {
        return INSTANCE;
    }

    /**
     * The saved side bar of an analysis object, in order.
     */
    public List<AnObjSideBar> getSideBars(Long anObjId) {
        DynamicObject[] sideBarDys = new HRBaseServiceHelper(ENTITY_SIDE_BAR).query("id,index,type",
                new QFilter[]{new QFilter("anobj", "=", anObjId)}, "index");
        List<AnObjSideBar> sideBars = new ArrayList<>(sideBarDys.length);
        for (DynamicObject sideBarDy : sideBarDys) {
            AnObjSideBar sideBar = new AnObjSideBar();
            sideBar.setId((Long) sideBarDy.getPkValue());
            sideBar.setAnObjId(anObjId);
            sideBar.setIndex((Integer) sideBarDy.get("index"));
            sideBar.setType(sideBarDy.getString("type"));
            sideBars.add(sideBar);
        }
        return sideBars;
    }

    /**
     * An analysis object saved before side bars had their own records kept its side bar as JSON
     * on its head; that is taken when nothing else was saved, and a new one starts with the field
     * table.
     */
    public void compatibleOldSideBar(Long anObjId, String oldSideBar, List<AnObjSideBar> sideBars) {
        // A list that already holds saved items is left untouched.
        if (!sideBars.isEmpty()) {
            return;
        }
        if (HRStringUtils.isNotEmpty(oldSideBar)) {
            // Items parsed from the old JSON keep their own index and type. Only the analysis
            // object id is set on them.
            sideBars.addAll(JSON.parseArray(oldSideBar, AnObjSideBar.class));
            sideBars.forEach(sideBar -> sideBar.setAnObjId(anObjId));
            return;
        }
        // With nothing saved and no old JSON, the side bar starts with the field table at index 0.
        AnObjSideBar table = new AnObjSideBar();
        table.setIndex(0);
        table.setType("table");
        sideBars.add(table);
    }

    /**
     * Removes the side bar item at that position from the page cache; the items after it move up.
     */
    public void removeSideBarFromCache(int sideBarIndex, IPageCache pageCache) {
        List<AnObjSideBar> sideBars = JSON.parseArray(pageCache.get("sideBar"), AnObjSideBar.class);
        // The item is removed by position, not by value. The indexes are then renumbered to match
        // positions, e.g. removing 1 from indexes 0,1,2 leaves 0,1.
        sideBars.remove(sideBarIndex);
        for (int i = 0; i < sideBars.size(); i++) {
            sideBars.get(i).setIndex(i);
        }
        pageCache.put("sideBar", JSON.toJSONString(sideBars));
    }

    /**
     * Saves the side bar of an analysis object in place of the one saved before.
     */
    public void saveSideBars(Long anObjId, List<AnObjSideBar> sideBars) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_SIDE_BAR);
        helper.deleteByFilter(new QFilter[]{new QFilter("anobj", "=", anObjId)});
        for (int i = 0; i < sideBars.size(); i++) {
            DynamicObject sideBarDy = helper.generateEmptyDynamicObject();
            sideBarDy.set("anobj", anObjId);
            // The saved index is the list position, not the item's own index. Every item is saved
            // as a new record.
            sideBarDy.set("index", i);
            sideBarDy.set("type", sideBars.get(i).getType());
            helper.saveOne(sideBarDy);
        }
    }
}

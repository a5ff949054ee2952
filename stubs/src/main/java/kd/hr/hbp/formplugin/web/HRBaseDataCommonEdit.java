// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit.
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;

/**
 * The HR base layer's base-data edit plug-in.
 */
public class HRBaseDataCommonEdit extends AbstractBasePlugIn {
    /**
     * The fields the base layer's checks pass over; subclasses add theirs to the list.
     */
    protected List<String> getUnCheckField() {
        return new ArrayList<>();
    }
}

/*
 * Keeps a tracking configuration's end time equal to its begin time plus the scope in minutes. A
 * new record starts at the current moment, and each later change to the begin time or the scope
 * recomputes the end time through one shared helper. For example, begin 10:00 with scope 30 gives
 * end 10:30.
 */
package kd.hr.hrptmc.formplugin.web.tracker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class HRReportTrackConfigEditPlugin extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 默认开始时间为当下
        Date beginDatetime = new Date();
        this.getModel().setValue("begindatetime", beginDatetime);
        setEndDatetime(beginDatetime);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        String propertyName = e.getProperty().getName();
        // Changes to any other field, including the end time itself, leave the computed end time
        // as it is until begin or scope changes again.
        if ("begindatetime".equals(propertyName) || "scope".equals(propertyName)) {
            Date beginDatetime = (Date) this.getModel().getValue("begindatetime");
            setEndDatetime(beginDatetime);
        }
    }

    // 设置跟踪结束时间
    private void setEndDatetime(Date beginDatetime) {
        // No begin time means no end time, so clearing the begin time also clears the end time.
        if (beginDatetime == null) {
            this.getModel().setValue("enddatetime", null);
            return;
        }
        // 取时间范围(分钟)
        BigDecimal scopeDecimal = (BigDecimal) this.getModel().getValue("scope");
        // intValue drops any fraction of the scope, so 90.7 minutes adds 90. The scope lookup has
        // no null guard, so an empty scope fails here.
        Date endDatetime = HRDateTimeUtils.addMinute(beginDatetime, scopeDecimal.intValue());
        this.getModel().setValue("enddatetime", endDatetime);
    }
}

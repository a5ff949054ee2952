/*
 * Edits the scheduled data-extraction settings of one analysis object, named by the anObjId custom
 * parameter. On bind it loads the saved settings, fills the on/off switch, cycle, time fields and
 * execute-now flag, hides the fields not in use, and caches the settings as JSON in the page
 * cache. Changes to the switch or the cycle show, require or hide and clear the time fields. On
 * the "ok" operation it validates the fields and builds a cron expression from them. It then
 * creates or reuses a schedule job and saves its plan in a new transaction, stores the settings
 * merged onto the cached copy, and may dispatch the job at once as a realtime job; any failure
 * cancels the operation.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.formplugin.CronStruct;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractService;
import kd.hr.hrptmc.business.anobj.AnObjDataExtractTask;
import kd.hr.hrptmc.business.anobj.AnObjDataStoreTaskServiceHelper;
import kd.hr.hrptmc.common.constant.dataextract.AnObjExtractConstants;
import kd.hr.hrptmc.common.model.dataextract.AnObjExtractConfigBo;

public class AnObjDataExtractConfigPlugin extends AbstractFormPlugin implements AnObjExtractConstants {

    private static final String OPEN_EXTRACT = "openextract";
    private static final String CYCLE = "cycle";
    private static final String TIME_DAY = "timeday";
    private static final String TIME_WEEK = "timeweek";
    private static final String TIME_HOUR = "timehour";
    private static final String EXECUTE_NOW = "executenow";
    private static final String OP_OK = "ok";
    /**
     * Page-cache key for the loaded settings as JSON, read back in saveConfig so values not on the
     * form, such as the job id and run status, survive a save.
     */
    private static final String KEY_CONFIG = "anObjExtractConfig";

    private static final Log LOGGER = LogFactory.getLog(AnObjDataExtractConfigPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The parent bind runs outside the try; a failure while loading the settings is logged and
        // the form opens with its defaults.
        try {
            doBeforeBindData();
        } catch (Exception exception) {
            LOGGER.error("AnObjDataExtractConfigPlugin beforeBindData: ", exception);
        }
    }

    /**
     * 根据已保存的抽取配置，渲染可用与不可用项
     **/
    private void doBeforeBindData() {
        Long anObjId = (Long)getView().getFormShowParameter().getCustomParam("anObjId");
        AnObjExtractConfigBo anObjExtractConfig = AnObjDataExtractService.getInstance().getAnObjExtractConfig(anObjId);
        // The form is filled only for saved settings that are switched on; missing or switched-off
        // settings show the switch off and hide, unrequire and clear every schedule field.
        if (anObjExtractConfig != null && anObjExtractConfig.isOpenExtract()) {
            getModel().setValue(OPEN_EXTRACT, "1");
            getModel().setValue(CYCLE, anObjExtractConfig.getCycle());
            // The saved cron is parsed back so initCron can fill the time fields from its hours,
            // day-of-month and day-of-week parts.
            CronStruct cronParser = CronStruct.parse(anObjExtractConfig.getCronExpr());
            initCron(cronParser, anObjExtractConfig.getCycle());
            getModel().setValue(EXECUTE_NOW, anObjExtractConfig.isExecuteNow());
        } else {
            getModel().setValue(OPEN_EXTRACT, "0");
            setControlVisible(CYCLE, false);
            setControlVisible(TIME_DAY, false);
            setControlVisible(TIME_WEEK, false);
            setControlVisible(TIME_HOUR, false);
            getView().setVisible(Boolean.FALSE, EXECUTE_NOW);
        }
        // The settings are cached even when switched off, so a later save keeps their stored job
        // id.
        if (anObjExtractConfig != null) {
            getPageCache().put(KEY_CONFIG, SerializationUtils.toJsonString(anObjExtractConfig));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        try {
            String prop = args.getProperty().getName();
            // Only the first change entry is read, giving the new value of the single field that
            // changed.
            if (HRStringUtils.equals(prop, CYCLE)) {
                // 调度周期
                changeCycle((String)args.getChangeSet()[0].getNewValue());
            } else if (HRStringUtils.equals(prop, OPEN_EXTRACT)) {
                // 开关
                changeOpenExtract((String)args.getChangeSet()[0].getNewValue());
            }
        } catch (Exception exception) {
            LOGGER.error("AnObjDataExtractConfigPlugin propertyChanged: ", exception);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String operateKey = op.getOperateKey();
        try {
            // Only "ok" is handled; failed validation cancels without saving, and any exception,
            // such as the one saveConfig throws when job saving fails, cancels and shows its
            // message.
            if (HRStringUtils.equals(operateKey, OP_OK)) {
                if (validateConfig()) {
                    String cronExpr = getCronExpr();
                    saveConfig(cronExpr);
                } else {
                    args.setCancel(true);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("AnObjDataExtractConfigPlugin beforeDoOperation: ", exception);
            args.setCancel(true);
            getView().showErrorNotification(exception.getMessage());
        }
    }

    private void saveConfig(String cronExpr) {
        // Starts from the cached settings so stored fields carry over; a fresh object is used when
        // nothing was cached.
        String anObjExtractConfigStr = getPageCache().get(KEY_CONFIG);
        AnObjExtractConfigBo anObjExtractConfig = new AnObjExtractConfigBo();
        if (HRStringUtils.isNotEmpty(anObjExtractConfigStr)) {
            anObjExtractConfig = SerializationUtils.fromJsonString(anObjExtractConfigStr, AnObjExtractConfigBo.class);
        }
        Long anObjId = (Long)getView().getFormShowParameter().getCustomParam("anObjId");
        anObjExtractConfig.setAnObjId(anObjId);
        String openExtract = (String)getModel().getValue(OPEN_EXTRACT);
        anObjExtractConfig.setOpenExtract(HRStringUtils.equals(openExtract, "1"));
        JobInfo scheduleJob = null;
        if (anObjExtractConfig.isOpenExtract()) {
            anObjExtractConfig.setCycle((String)getModel().getValue(CYCLE));
            anObjExtractConfig.setCronExpr(cronExpr);
            anObjExtractConfig.setExecuteNow((Boolean)getModel().getValue(EXECUTE_NOW));
            // Settings with no run status get "0"; an existing status is kept.
            if (anObjExtractConfig.getRunStatus() == null) {
                anObjExtractConfig.setRunStatus("0");
            }
            String anObjName = (String)getView().getFormShowParameter().getCustomParam("anObjName");
            String anObjNum = (String)getView().getFormShowParameter().getCustomParam("anObjNum");
            // Job and plan are saved in their own new transaction; on any error it is marked for
            // rollback and a KDBizException is thrown, so the settings below are not saved either.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    JobDao jobDao = ScheduleService.getInstance().getObjectFactory().getJobDao();
                    // A job is created when no id is stored or the stored id no longer exists;
                    // otherwise the stored job is loaded and reused, so repeated saves do not add
                    // jobs.
                    if (HRStringUtils.isEmpty(anObjExtractConfig.getScheduleJobId())
                        || !jobDao.isExist(anObjExtractConfig.getScheduleJobId())) {
                        scheduleJob = AnObjDataExtractService.getInstance()
                            .createScheduleJob(anObjExtractConfig.getAnObjId(), anObjName, anObjNum);
                        anObjExtractConfig.setScheduleJobId(scheduleJob.getId());
                    } else {
                        scheduleJob = jobDao.get(anObjExtractConfig.getScheduleJobId());
                    }
                    AnObjDataExtractService.getInstance().saveSchedulePlan(anObjExtractConfig, scheduleJob,
                        anObjExtractConfig.getCycle(), cronExpr, anObjName, anObjNum);
                } catch (Exception exception) {
                    txHandle.markRollback();
                    LOGGER.error("AnObjDataExtractConfigPlugin save scheduleJob and schedulePlan error: ", exception);
                    throw new KDBizException("save scheduleJob and schedulePlan error.");
                }
            }
        } else {
            // The switched-off path skips all job work and passes the settings to clearConfig
            // before they are saved.
            AnObjDataStoreTaskServiceHelper.clearConfig(anObjExtractConfig);
        }
        // Reached in both branches, after any job work has succeeded.
        AnObjDataExtractService.getInstance().saveAnObjExtractConfig(anObjExtractConfig);
        // An immediate run needs the switch on, execute-now checked and a job obtained in this
        // save; scheduleJob stays null when switched off.
        if (anObjExtractConfig.isOpenExtract() && anObjExtractConfig.isExecuteNow() && scheduleJob != null) {
            scheduleJob.setJobType(JobType.REALTIME);
            scheduleJob.setTaskClassname(AnObjDataExtractTask.class.getName());
            JobClient.dispatch(scheduleJob);
        }
    }

    private boolean validateConfig() {
        String openConfig = (String)getModel().getValue(OPEN_EXTRACT);
        // Only "0" skips the checks, so a null switch value is still validated.
        if (HRStringUtils.equals(openConfig, "0")) {
            return true;
        }
        String cycle = (String)getModel().getValue(CYCLE);
        if (HRStringUtils.isEmpty(cycle)) {
            getView().showTipNotification(
                ResManager.loadKDString("请填写“调度周期”。", "AnObjDataExtractConfigPlugin_0", "hrmp-hrptmc-formplugin"));
            return false;
        }
        boolean result = true;
        // Each missing field shows its own tip, e.g. a week cycle with neither weekday nor hour
        // shows two tips and returns false; an hour cycle needs no time fields.
        switch (cycle) {
            case "day":
                if (HRStringUtils.isEmpty((String)getModel().getValue(TIME_HOUR))) {
                    result = false;
                    getView().showTipNotification(ResManager
                        .loadKDString("请填写“调度时间（按小时）”。", "AnObjDataExtractConfigPlugin_1", "hrmp-hrptmc-formplugin"));
                }
                break;
            case "week":

                if (HRStringUtils.isEmpty((String)getModel().getValue(TIME_WEEK))) {
                    result = false;
                    getView().showTipNotification(ResManager
                        .loadKDString("请填写“指定时间”。", "AnObjDataExtractConfigPlugin_2", "hrmp-hrptmc-formplugin"));
                }
                if (HRStringUtils.isEmpty((String)getModel().getValue(TIME_HOUR))) {
                    result = false;
                    getView().showTipNotification(ResManager
                        .loadKDString("请填写“调度时间（按小时）”。", "AnObjDataExtractConfigPlugin_1", "hrmp-hrptmc-formplugin"));
                }
                break;
            case "month":
                if (HRStringUtils.isEmpty((String)getModel().getValue(TIME_DAY))) {
                    result = false;
                    getView().showTipNotification(ResManager
                        .loadKDString("请填写“指定时间”。", "AnObjDataExtractConfigPlugin_2", "hrmp-hrptmc-formplugin"));
                }
                if (HRStringUtils.isEmpty((String)getModel().getValue(TIME_HOUR))) {
                    result = false;
                    getView().showTipNotification(ResManager
                        .loadKDString("请填写“调度时间（按小时）”。", "AnObjDataExtractConfigPlugin_1", "hrmp-hrptmc-formplugin"));
                }
                break;
            default:
                // hour cycle not need to validate
                break;
        }
        return result;
    }

    private String getCronExpr() {
        String cycle = (String)getModel().getValue(CYCLE);
        // A null cycle gives a null expression; an unknown cycle leaves hours, day-of-month and
        // day-of-week all "*".
        if (cycle == null) {
            return null;
        }
        String hour = "*";
        String day = "*";
        String week = "*";
        switch (cycle) {
            case "hour":
                // In every listed cycle one of day-of-month and day-of-week is "?", so only the
                // other one constrains the days.
                week = "?";
                break;
            case "day":
                week = "?";
                // 指定时间
                String timeHour = (String)getModel().getValue(TIME_HOUR);
                // E.g. a day cycle with hours ",9,18," gives hours "9,18", day-of-month "*" and
                // day-of-week "?", with seconds and minutes fixed at "0" below.
                hour = getTimeListStr(timeHour);
                break;
            case "week":
                day = "?";
                // 星期
                String timeWeek = (String)getModel().getValue(TIME_WEEK);
                week = getTimeListStr(timeWeek);
                // 指定时间
                timeHour = (String)getModel().getValue(TIME_HOUR);
                hour = getTimeListStr(timeHour);
                break;
            case "month":
                week = "?";
                // 天
                String timeDay = (String)getModel().getValue(TIME_DAY);
                day = getTimeListStr(timeDay);
                // 指定时间
                timeHour = (String)getModel().getValue(TIME_HOUR);
                hour = getTimeListStr(timeHour);
                break;
            default:
                break;
        }
        CronStruct cron = new CronStruct();
        cron.setSeconds("0");
        cron.setMinutes("0");
        cron.setHours(hour);
        cron.setDayOfMonth(day);
        cron.setMonth("*");
        cron.setDayOfWeek(week);
        return cron.toString();
    }

    private void changeOpenExtract(String newVal) {
        boolean open = HRStringUtils.equals(newVal, "1");
        // Opening shows only the cycle; the time fields appear once a cycle is picked, through
        // changeCycle.
        if (open) {
            setControlVisible(CYCLE, true);
        } else {
            setControlVisible(CYCLE, false);
            setControlVisible(CYCLE, false);
            setControlVisible(TIME_DAY, false);
            setControlVisible(TIME_WEEK, false);
            setControlVisible(TIME_HOUR, false);
        }
        getView().setVisible(open, EXECUTE_NOW);
    }

    private void changeCycle(String newVal) {
        // A cleared cycle hides and clears all three time fields.
        if (newVal == null) {
            setControlVisible(TIME_DAY, false);
            setControlVisible(TIME_WEEK, false);
            setControlVisible(TIME_HOUR, false);
            return;
        }
        // Unknown cycle values leave the time fields as they are.
        switch (newVal) {
            case "hour":
                setControlVisible(TIME_DAY, false);
                setControlVisible(TIME_WEEK, false);
                setControlVisible(TIME_HOUR, false);
                break;
            case "day":
                setControlVisible(TIME_DAY, false);
                setControlVisible(TIME_WEEK, false);
                setControlVisible(TIME_HOUR, true);
                break;
            case "week":
                setControlVisible(TIME_DAY, false);
                setControlVisible(TIME_WEEK, true);
                setControlVisible(TIME_HOUR, true);
                break;
            case "month":
                setControlVisible(TIME_DAY, true);
                setControlVisible(TIME_WEEK, false);
                setControlVisible(TIME_HOUR, true);
                break;
            default:
                break;
        }
    }

    /**
     * Visibility and mandatory input change together so a hidden field never blocks saving.
     */
    private void setControlVisible(String control, boolean visible) {
        getView().setVisible(visible, control);
        // The cast means every key passed here must be a combo field on the form.
        ComboEdit cycleEdit = (ComboEdit)getView().getControl(control);
        cycleEdit.setMustInput(visible);
        getView().updateView(control);
        if (!visible) {
            // Hiding also clears the value, so a stale time never reaches the cron expression or
            // the saved settings.
            getModel().setValue(control, null);
        }
    }

    /**
     * Strips at most one leading and one trailing comma, e.g. ",1,15," becomes "1,15"; null or
     * empty input is returned as is.
     */
    private String getTimeListStr(String timeStr) {
        if (HRStringUtils.isEmpty(timeStr)) {
            return timeStr;
        }
        if (timeStr.startsWith(",")) {
            timeStr = timeStr.substring(1);
        }
        if (timeStr.endsWith(",")) {
            timeStr = timeStr.substring(0, timeStr.length() - 1);
        }
        return timeStr;
    }

    private void initCron(CronStruct cronParser, String cycle) {
        // Fills the time fields from the saved cron and hides the ones the cycle does not use; an
        // hour cycle hides all three.
        switch (cycle) {
            case "hour":
                setControlVisible(TIME_DAY, false);
                setControlVisible(TIME_WEEK, false);
                setControlVisible(TIME_HOUR, false);
                break;
            case "day":
                setControlVisible(TIME_DAY, false);
                setControlVisible(TIME_WEEK, false);
                getModel().setValue(TIME_HOUR, cronParser.getHours());
                break;
            case "week":
                setControlVisible(TIME_DAY, false);
                getModel().setValue(TIME_WEEK, cronParser.getDayOfWeek());
                getModel().setValue(TIME_HOUR, cronParser.getHours());
                break;
            case "month":
                setControlVisible(TIME_WEEK, false);
                getModel().setValue(TIME_DAY, cronParser.getDayOfMonth());
                getModel().setValue(TIME_HOUR, cronParser.getHours());
                break;
            default:
                break;
        }
    }
}

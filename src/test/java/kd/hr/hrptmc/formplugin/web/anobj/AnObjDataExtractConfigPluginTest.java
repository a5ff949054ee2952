/*
 * Seeds the store with an analysis object that joins employees to their admin orgs, then scripts
 * the extraction config form twice. The first run turns on a monthly extraction, is refused while
 * no day is set, then saves with an immediate run and waits for the extraction table and the
 * schedule. The second run reopens the saved config, turns extraction off and checks that the
 * schedule is gone and the stored config says so. The second run sees the first run's records only
 * because both go through the one shared Store.
 */
package kd.hr.hrptmc.formplugin.web.anobj;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.hr.hrptmc.formplugin.web.HostScript;
import standin.Store;

class AnObjDataExtractConfigPluginTest {

    private static final String OPEN = "open hrptmc_anobjextract anObjId=16001L anObjName=抽取测试 anObjNum=AO_X";

    @Test
    void extractionIsPlannedRunAtOnceAndSwitchedOff() {
        // The join rows make e1 (employees) the main entity at long number 0 and o1 (orgs) its
        // sub-entity at 0!1. The inner relation matches e1.adminorg.id to o1.id, so employee
        // 16202, which has no adminorg, finds no match.
        Store.get().load(JSON.parseObject("{\"haos_adminorghr\":[{\"id\":16101,\"number\":\"ORG16\"}],"
                + "\"hrpi_employee\":[{\"id\":16201,\"number\":\"E16\",\"adminorg\":16101},{\"id\":16202,\"number\":\"E16X\"}],"
                + "\"hrptmc_analyseobject\":[{\"id\":16001,\"number\":\"AO_X\",\"name\":\"抽取测试\"}],"
                + "\"hrptmc_anobjjoinentity\":[{\"id\":16002,\"anobj\":16001,\"entitynumber\":\"hrpi_employee\","
                + "\"entityalias\":\"e1\",\"type\":\"main\",\"longnumber\":\"0\"},{\"id\":16003,\"anobj\":16001,"
                + "\"entitynumber\":\"haos_adminorghr\",\"entityalias\":\"o1\",\"type\":\"sub\",\"longnumber\":\"0!1\"}],"
                + "\"hrptmc_anobjentityrel\":[{\"id\":16004,\"anobj\":16001,\"entityalias\":\"e1\",\"joinentityalias\":\"o1\","
                + "\"jointype\":\"inner\",\"conditions\":\"[{\\\"leftField\\\":\\\"e1.adminorg.id\\\",\\\"rightField\\\":\\\"o1.id\\\"}]\"}],"
                + "\"hrptmc_anobjqueryfield\":[{\"id\":16005,\"anobj\":16001,\"fieldalias\":\"e1.number\"},"
                + "{\"id\":16006,\"anobj\":16001,\"fieldalias\":\"o1.number\"}]}"));
        // The first "op ok" comes with only the hour set, which gives the missing-time tip. The
        // second follows days 1 and 15 and executenow. "wait 5" gives the background extraction
        // time to fill tk_hrptmc_ex_16001 before that table is queried.
        String out = HostScript.run(OPEN, "set openextract 1", "set cycle month", "set timehour ,6,", "op ok",
                "set timeday ,1,15,", "set executenow true", "op ok", "wait 5", "query tk_hrptmc_ex_16001",
                "query sch_schedule name 抽取测试");
        assertTrue(out.contains("tip: 请填写“指定时间”。"), out);
        // an inner join: the employee without an org is left out
        assertTrue(out.contains("field0 = E16\n    field1 = ORG16"), out);
        assertFalse(out.contains("field0 = E16X"), out);
        // Hour 6 and days ",1,15," end up as second 0, minute 0, hour 6, days 1 and 15, every
        // month and no weekday.
        assertTrue(out.contains("cronexpression = 0 0 6 1,15 * ?"), out);

        // A fresh run reopens the stored config. The days field shows without the commas around
        // it, and saving with extraction off removes the schedule named after the object.
        out = HostScript.run(OPEN, "show timeday", "set openextract 0", "op ok", "query sch_schedule name 抽取测试",
                "query hrptmc_anobjextractcfg anobj 16001");
        assertTrue(out.contains("timeday = 1,15"), out);
        assertTrue(out.contains("sch_schedule: 0 record(s)"), out);
        assertTrue(out.contains("\"openExtract\":false"), out);
    }
}

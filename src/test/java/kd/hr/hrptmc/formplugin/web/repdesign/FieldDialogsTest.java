/*
 * Drives four of the designer's field dialogs with HostScript.run, which takes script steps (open
 * with parameters, show, set, op) and returns the host's transcript as one string. Each test then
 * looks for expected substrings in that transcript. Passing the transcript as the assertion
 * message prints the whole session when a check fails.
 */
package kd.hr.hrptmc.formplugin.web.repdesign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hrptmc.formplugin.web.HostScript;

/**
 * The report designer's field dialogs, opened through the start with the JSON the designer passes.
 */
class FieldDialogsTest {

    @Test
    void moveToShowsTheSequencePlusOneAndReturnsTheTypedIndex() {
        // The dialog is opened with the zero-based selectSeq=0. The typed index of 4 comes back
        // unchanged as returnData.
        String out = HostScript.run("open hrptmc_moveto selectSeq=0", "show index", "set index 4", "op enter");
        // selectSeq 0 is displayed as index 1, so the dialog shows the sequence plus one.
        assertTrue(out.contains("index = 1"), out);
        assertTrue(out.contains("[hrptmc_moveto] returnData 4"), out);
    }

    @Test
    void displayNameKeepsUneditedPropertiesAndRoutesFilterResults() {
        String out = HostScript.run(
                "open hrptmc_setdisplayname fieldArea=col fieldInfo='{\"numberAlias\":\"age_1\",\"sort\":\"asc\",\"name\":{\"zh_CN\":\"年龄\"}}'",
                "set displayname 员工年龄", "op enter",
                "open hrptmc_setdisplayname fieldArea=filter fieldInfo='{\"data\":{\"fieldAlias\":\"d_1\",\"filterAlias\":{\"zh_CN\":\"部门\"}}}'",
                "set displayname 所在部门", "op enter");
        // The returned JSON keeps numberAlias, sort and name from fieldInfo unedited and only adds
        // displayName. The keys come out in sorted order.
        assertTrue(out.contains("returnData {\"displayName\":{\"zh_CN\":\"员工年龄\"},\"name\":{\"zh_CN\":\"年龄\"},"
                + "\"numberAlias\":\"age_1\",\"sort\":\"asc\"}"), out);
        // With fieldArea=filter, the result is wrapped for setFilterConfig with type
        // setFilterDisplayName and radNum 0. The new name replaces filterAlias inside data.
        assertTrue(out.contains("\"filterAlias\":{\"zh_CN\":\"所在部门\"}},\"method\":\"setFilterConfig\",\"radNum\":0,"
                + "\"type\":\"setFilterDisplayName\"}"), out);
    }

    @Test
    void fieldSortReturnsNothingUntilAFieldIsChosenThenTakesItsType() {
        String open = "open hrptmc_setfieldsort operateArea=row fieldList='[{\"value\":\"age_1\",\"imageKey\":\"integer\"}]'"
                + " fieldInfo='{\"groupName\":{\"numberAlias\":\"dept_1\"}}'";
        // The dialog is confirmed with no field set, so op enter must produce no returnData at
        // all.
        String unchosen = HostScript.run(open, "op enter");
        assertFalse(unchosen.contains("returnData"), unchosen);
        String chosen = HostScript.run(open, "set field age_1", "set type desc", "op enter");
        // The chosen field's imageKey "integer" becomes fieldType. The group's own sort turns into
        // "field", and the chosen field's number and direction nest under fieldSortInfo.
        assertTrue(chosen.contains("returnData {\"groupName\":{\"fieldSortInfo\":{\"fieldType\":\"integer\",\"number\":"
                + "\"age_1\",\"sort\":\"desc\"},\"numberAlias\":\"dept_1\",\"sort\":\"field\"}}"), chosen);
    }

    @Test
    void dataFormatRefusesNegativeDigitsAndCreatesAMissingFormat() {
        String out = HostScript.run("open hrptmc_setdataformat fieldInfo='{\"numberAlias\":\"sal_1\"}'", "show decimaldigits",
                "set decimaldigits -1", "op enter", "set decimaldigits 2.7", "op enter");
        // decimaldigits starts at 0. A -1 raises the tip and cancels the enter. The later 2.7 ends
        // up as 2 in the returned format.
        assertTrue(out.contains("decimaldigits = 0"), out);
        assertTrue(out.contains("tip: 小数位数不能小于0。"), out);
        assertTrue(out.contains("operation enter cancelled"), out);
        // fieldInfo carried no dataFormat, so one is built with displayMode "1", nullRule "1" and
        // roundMethod "rounding" next to the digits.
        assertTrue(out.contains("returnData {\"dataFormat\":{\"decimalDigits\":2,\"displayMode\":\"1\","
                + "\"nullRule\":\"1\",\"roundMethod\":\"rounding\"},\"numberAlias\":\"sal_1\"}"), out);
    }
}

/*
 * Declares the calls an Excel exporter can support: configuration setters, sheet index setup,
 * export of a report head and body rows into a named sheet, image drawing and a final merge step,
 * all working on an SXSSFWorkbook. Every method has a default that does nothing, with export
 * returning an empty string and getWb returning null, so an implementation overrides only the
 * calls it uses.
 */
package kd.hr.hrptmc.formplugin.web.export;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repdesign.info.ReportBodyRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public interface IHRExporter {
    /**
     * The default writes nothing; an implementation receives the head, the body rows and the
     * target sheet name.
     */
    default String export(ReportHeadInfo reportHeadInfo, List<ReportBodyRowInfo> data, String sheetName) throws IOException {
        return "";
    }

    default void setWb(SXSSFWorkbook wb){

    }

    default SXSSFWorkbook getWb(){
        return null;
    }

    default void setLoopTimes(int times){

    }

    default void setReportManageConfigInfo(ReportManageConfigInfo reportManageConfigInfo){

    }

    default void setAllIndexField(Map<String, String> allIndexField){

    }

    default void setTotal(boolean total){

    }

    default void setDataSeq(int dataSeq){

    }

    default void initIndex(String sheetName){

    }

    default void setSummaryLevel(Integer summaryLevel){

    }

    default void setShowSeq(boolean showSeq){

    }

    default void setSize(int size){

    }

    default void setCaption(String caption){

    }

    default void setMap(Map<String, Boolean> map){

    }

    default void isTreeShow(boolean isTreeShow){

    }

    default void drawPic(String sheetName, String base64Image, int col, int width, int colEnd, int widthEnd) throws IOException {
    }

    default void isMergeSameCell(boolean isMergeSameCell) {

    }

    default void mergeInTheEnd(String sheetName) {

    }
}

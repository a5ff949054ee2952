package kd.hr.hrptmc.formplugin.web.filesource.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * excel 文件处理抽象类
 *
 */
public abstract class AbstractExcelHandler {

    /**
     * 读取sheet事件
     * @param sheet
     */
    protected void startDocument(Sheet sheet){

    }

    /**
     * 读取row事件
     * @param row
     */
    protected void handle(Row row){

    }

    /**
     * excel读取完毕事件
     */
    protected void endDocument(){

    }

}

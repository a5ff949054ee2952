package kd.hr.hrptmc.business.exp;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hrptmc.business.exp.util.ExpCommonUtil;
import kd.hr.hrptmc.common.model.exp.ExpEntityBo;

/**
 * Collects the sheets of a configuration export, a title row of column keys and a row a record,
 * and writes them as one workbook to the file service.
 */
public class HReportConfExpWriter {

    /**
     * Insertion order is kept, so sheets are numbered in the order they were first started.
     */
    private final Map<String, List<String>> titles = new LinkedHashMap<>();

    private final Map<String, List<List<String>>> rows = new LinkedHashMap<>();

    /**
     * Starts the sheet with the configuration's columns as its title row; a sheet already started
     * keeps its title.
     */
    public void genSheetAndTitle(String sheetName, HReportConfExpEntityConf conf) {
        // A second configuration under the same sheet name leaves the title unchanged. Its extra
        // columns are not written.
        titles.putIfAbsent(sheetName, new ArrayList<>(conf.getColumns()));
        rows.putIfAbsent(sheetName, new ArrayList<>());
    }

    /**
     * Adds the record as a row of the sheet, its cells in the title's order.
     */
    public void genData(String sheetName, ExpEntityBo expEntityBo) {
        // The sheet must be started first, or this throws NullPointerException. Columns the record
        // lacks become "".
        rows.get(sheetName).add(titles.get(sheetName).stream()
                .map(column -> expEntityBo.getValues().getOrDefault(column, "")).collect(Collectors.toList()));
    }

    /**
     * Writes the workbook and returns its url in the file service, without a leading slash.
     */
    public String writeFile(String name) {
        String fileName = ExpCommonUtil.getTempFilename(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelWriter writer = EasyExcel.write(out).build();
        int sheetNo = 0;
        for (Map.Entry<String, List<String>> title : titles.entrySet()) {
            // In EasyExcel each column's head is a list of header cells. A one-item list gives a
            // single title row.
            List<List<String>> head = title.getValue().stream().map(Collections::singletonList).collect(Collectors.toList());
            writer.write(rows.get(title.getKey()), EasyExcel.writerSheet(sheetNo++, title.getKey()).head(head).build());
        }
        // The workbook is complete only after finish, so the bytes are read after it.
        writer.finish();
        // A fresh global id in the path keeps two exports with the same file name apart.
        String path = "hrptmc/confexport/" + DBServiceHelper.genGlobalLongId() + "/" + fileName;
        String url = FileServiceFactory.getAttachmentFileService()
                .upload(new FileItem(fileName, path, new ByteArrayInputStream(out.toByteArray())));
        // The leading slash is dropped to match the documented return form.
        return url.startsWith("/") ? url.substring(1) : url;
    }
}

/*
 * Loads the records a configuration export writes and turns each into an ExpEntityBo whose values
 * map every configured column to a cell text. Both public methods look records up by a numeric id,
 * one by primary key and one by the parent field, and pass each record through toBo. toCells calls
 * itself for entry rows with the entry's own column list, so nested rows come out as JSON lists of
 * the same cell maps.
 */
package kd.hr.hrptmc.business.exp;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.exp.ExpEntityBo;

/**
 * Reads the records a configuration export writes and turns them into cell texts.
 */
public class HReportConfExpService {

    /**
     * The record of that id; a missing record is refused.
     */
    public ExpEntityBo getExpEntityData(HReportConfExpEntityConf conf, Object pk) {
        // The id is parsed to a long before the query, so a non-numeric id throws
        // NumberFormatException instead of reaching the refusal below.
        DynamicObject[] records = new HRBaseServiceHelper(conf.getEntityNumber()).query("*",
                new QFilter(conf.getEntityType().getPrimaryKeyName(), "=", toLong(pk)).toArray());
        if (records.length == 0) {
            // The message names the entity by the part of its description before the first "#".
            throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("%1$s中不存在ID为%2$s的数据。",
                    "HReportConfExpService_0", "hrmp-hrptmc-business"), conf.getExpEnum().getName().getDescription()
                    .split("#")[0], pk));
        }
        // When more than one record matches, only the first is exported.
        return toBo(conf, records[0]);
    }

    /**
     * The child records of the parent record of that id, in the order they were saved.
     */
    public List<ExpEntityBo> getExpEntityDataList(HReportConfExpEntityConf conf, Object parentPk) {
        DynamicObject[] records = new HRBaseServiceHelper(conf.getEntityNumber()).query("*",
                new QFilter(conf.getExpEnum().getParentField(), "=", toLong(parentPk)).toArray());
        return Arrays.stream(records).map(record -> toBo(conf, record)).collect(Collectors.toList());
    }

    private static long toLong(Object pk) {
        // Trimming lets " 42 " parse as 42; a null id becomes the text "null" and fails to parse.
        return Long.parseLong(String.valueOf(pk).trim());
    }

    private static ExpEntityBo toBo(HReportConfExpEntityConf conf, DynamicObject record) {
        ExpEntityBo bo = new ExpEntityBo(conf.getEntityNumber());
        bo.getValues().putAll(toCells(conf, conf.getColumns(), record));
        return bo;
    }

    /**
     * The record's cell texts by column; an entry's cell lists its rows' cells as JSON.
     */
    private static Map<String, String> toCells(HReportConfExpEntityConf conf, List<String> columns, DynamicObject record) {
        Map<String, String> cells = new LinkedHashMap<>();
        for (String column : columns) {
            // A column such as "field.number" splits into the field and the referenced record's
            // property; a plain key gives a one-element path.
            String[] path = column.split("\\.");
            Object value = record.get(path[0]);
            if (path.length > 1) {
                // A dotted column yields null, and so an empty cell, when the field holds no
                // referenced record.
                value = value instanceof DynamicObject ? ((DynamicObject) value).getString(path[1]) : null;
            } else if (value instanceof DynamicObjectCollection) {
                value = JSON.toJSONString(((DynamicObjectCollection) value).stream()
                        .map(row -> toCells(conf, conf.getEntryColumns().get(column), row)).collect(Collectors.toList()));
            } else if (value instanceof DynamicObject) {
                // A base-data field's own column holds the referenced record's primary key.
                value = ((DynamicObject) value).getPkValue();
            } else if (value != null && !(value instanceof Date)) {
                // Other values are read back in the record's string form; dates are kept as they
                // are so toText can format them.
                value = record.getString(path[0]);
            }
            cells.put(column, toText(value));
        }
        return cells;
    }

    private static String toText(Object value) {
        if (value == null) {
            // A null value and an empty text both give an empty cell.
            return "";
        }
        if (value instanceof Date) {
            // Dates are formatted in the JVM's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }
}

/*
 * Builds the tree of ReportHeadRowInfo column headers for a report grid from the report's row and
 * column configuration and the flat array of result field names. getHead first sorts the
 * configuration into a header type with getReportHeadConfig. Column-dimension reports then go
 * through handlerHeadList, which splits the field names into per-level dimension values and
 * assembles the tree bottom-up. Header-merge and row/column-transposition reports build nested
 * heads directly from the row groups, or by parsing each field name. Separator characters inside
 * field names and code aliases (β, γ, ε, η, θ, λ, "x") carry the structure, so the parsing in
 * getColFieldNames and the alias rebuilding in setReportHeadRowChildren and setChildHeadCodeAlias
 * must agree with how those names are formed; getHeadColumnSize separately estimates the column
 * count from dimension quantities.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportQueryParamInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;

/**
 * Holds only static helpers and a logger; no instance state is kept between calls.
 */
public class ReportHeadUtils implements ReportManageConstants {

    /**
     * Used for diagnostic output in getColFieldNames and getHeadColumnSize.
     */
    private static final Log log = LogFactory.getLog(ReportHeadUtils.class);

    /**
     * 生成表头分支
     *
     * @param rows
     * @param headList
     * @param styleMap
     * @param headConfigInfo
     * @param fieldNames
     */
    private static void handlerHeadList(List<RowFieldInfo> rows, List<ReportHeadRowInfo> headList,
                                        Map<String, List<ReportStyleMapInfo>> styleMap,
                                        ReportHeadConfigInfo headConfigInfo, String[] fieldNames) {
        // Builds heads for column-dimension reports (types "1" and "5"). Leading row groups become
        // plain heads in headList, later rows become leaf heads repeated under every column value,
        // and the column tree is appended last. An empty rows list is replaced so both loops
        // simply run zero times.
        if (CollectionUtils.isEmpty(rows)) {
            rows = new ArrayList<>(10);
        }

        // ii is shared by both loops. rowDimCount counts how many leading entries of fieldNames
        // belong to row dimensions, and rowIdxCount counts how many rows repeat under each column
        // value.
        int ii = 0, rowDimCount = 0, rowIdxCount = 0;
        //存放横向表头中需合并的数据
        List<ReportHeadRowInfo> leafHead = Lists.newArrayListWithCapacity(100);

        for (; ii < rows.size(); ii++) {
            RowFieldInfo rowFieldInfo = rows.get(ii);
            // The first row whose group type is "2" ends the row-dimension heads; that row and
            // every later one are handled by the second loop.
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                break;
            }

            ReportHeadRowInfo webTabHeadRowInfo = getReportHeadRowInfo(rowFieldInfo.getGroupName(), styleMap);
            rowDimCount++;
            // A base-data group occupies two entries in fieldNames, so it adds one more to
            // rowDimCount.
            if (rowFieldInfo.getGroupName()._isBaseData()) {
                rowDimCount++;
            }
            // 合并的维度组
            if ("1".equals(rowFieldInfo.getMergeType())) {
                // A merged group takes back one of the increments above and counts its children
                // instead. Example: a non-base-data group with two plain children adds 1 - 1 + 2 =
                // 2.
                rowDimCount--;

                List<FieldInfo> childFieldInfos = rowFieldInfo._getChildFields();
                // If the first child's type is not "1", the whole group with its nested fields
                // becomes a leaf head repeated under each column value and is not added to
                // headList; its children are not counted in rowDimCount.
                if (!"1".equals(childFieldInfos.get(0).getType())) {
                    leafHead.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
                    continue;
                }

                for (FieldInfo childFieldInfo : rowFieldInfo._getChildFields()) {
                    webTabHeadRowInfo.addChildren(getReportHeadRowInfo(childFieldInfo, styleMap));
                    rowDimCount++;
                    if (childFieldInfo._isBaseData()) {
                        rowDimCount++;
                    }
                }
            }

            // 添加普通字段
            headList.add(webTabHeadRowInfo);
        }

        // rowIdxCount becomes the run length that getColFieldNames uses to step through the field
        // names.
        for (; ii < rows.size(); ii++) {
            leafHead.add(getReportHeadRow4HeaderMerge(rows.get(ii).getGroupName(), styleMap));
            rowIdxCount++;
        }

        // Receives one list per column dimension, in column order, each holding that level's
        // distinct values as synthetic FieldInfo objects.
        List<List<FieldInfo>> dimensionLvs = Lists.newArrayListWithCapacity(10);
        //表头合并
        setDimensionLvs(dimensionLvs, headConfigInfo.getColumns(), fieldNames, rowDimCount, rowIdxCount);
        // Holds the heads built for the level below the current one; it starts empty and ends as
        // the top level.
        List<ReportHeadRowInfo> childHead = Lists.newArrayListWithCapacity(100);

        //表头合并子节点,自底向上处理表头
        for (int i = dimensionLvs.size() - 1; i >= 0; i--) {
            // Levels run deepest first, so each parent can copy the finished children of the next
            // level down.
            List<FieldInfo> dimensionLv_i = dimensionLvs.get(i);
            //表头中位于中间层的表头，例如：父级表头节点
            List<ReportHeadRowInfo> headLv_i = Lists.newArrayListWithCapacity(100);

            for (FieldInfo fieldInfo : dimensionLv_i) {
                // a column value that is no total or subtotal joins its parent's value with "ε"
                ReportHeadRowInfo webTabHeadRowInfo = new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(),
                        fieldInfo.getDisplayName().getLocaleValue(), fieldInfo.getAlign(),
                        StringUtils.isNotEmpty(fieldInfo.getSummaryChar()) ? fieldInfo.getSummaryChar() : "\u03b5");

                //汇总列或最底层的维度直接挂载叶子表头
                if (StringUtils.isNotEmpty(fieldInfo.getSummaryChar()) || i == dimensionLvs.size() - 1) {
                    // Each value node gets its own list of leaf heads: grouped leaf heads are
                    // cloned and plain ones are rebuilt with their style looked up again, so the
                    // leaf list is not shared between parents.
                    List<ReportHeadRowInfo> tempChildHead = new ArrayList<>(leafHead.size());
                    leafHead.forEach(aLeafHead -> {
                        if (aLeafHead.getHasChildren()) {
                            tempChildHead.add(aLeafHead.clone());
                        } else {
                            tempChildHead.add(getReportHeadRowInfo(aLeafHead.getCode(), aLeafHead.getCodeAlias(),
                                    aLeafHead.getName(), aLeafHead.getAlign(), aLeafHead.getSeparatorPrefix(), styleMap));
                        }
                    });
                    webTabHeadRowInfo.setChildren(tempChildHead);
                } else {
                    // Middle-level nodes get a recursive copy of the level below, with code
                    // aliases rebuilt from this node's alias.
                    setReportHeadRowChildren(webTabHeadRowInfo, childHead);
                }

                // Only top-level nodes start the leaf-alias prefixing, because
                // setChildHeadCodeAlias walks the whole subtree from here.
                if (i == 0) {
                    setChildHeadCodeAlias(webTabHeadRowInfo, webTabHeadRowInfo.getCodeAlias());
                }
                headLv_i.add(webTabHeadRowInfo);
            }
            // The finished level becomes the child list for the next, shallower level.
            childHead = new ArrayList<>(headLv_i);

            headLv_i.clear();
        }
        // Only the top level is appended; deeper levels are reachable through its children. With
        // no column levels, childHead stays empty and nothing is added.
        headList.addAll(childHead);
    }

    /**
     * Classifies the configuration, builds headList for that type, then applies freeze and
     * drilling settings. Returns null for types "0", "2", "3" and "4" when there are no rows;
     * types "1" and "5" return a list even then.
     */
    public static List<ReportHeadRowInfo> getHead(ReportQueryParamInfo reportQueryParamInfo, String[] fieldNames) {
        ReportManageConfigInfo reportManageConfigInfo = reportQueryParamInfo.getReportManageConfigInfo();
        ReportHeadConfigInfo headConfigInfo = getReportHeadConfig(reportManageConfigInfo);

        List<RowFieldInfo> rows = headConfigInfo.getRows();
        List<ReportHeadRowInfo> headList = new ArrayList<>();
        String type = headConfigInfo.getType();

        //单层表头，两层表头处理
        Map<String, List<ReportStyleMapInfo>> styleMap = reportQueryParamInfo.getStyleMap();

        // Types come from getReportHeadConfig: "1" and "5" have column dimensions, "0" has no
        // columns, header merge or transposition, "2" is header merge only, "3" is transposition
        // only and "4" is header merge plus transposition.
        if ("1".equals(type) || "5".equals(type)) {
            handlerHeadList(rows, headList, styleMap, headConfigInfo, fieldNames);
        } else if ("0".equals(type) || "2".equals(type)) {
            if (CollectionUtils.isEmpty(rows)) {
                return null;
            }
            for (RowFieldInfo rowFieldInfo : rows) {
                // Each row group becomes a head with its nested fields copied as children.
                headList.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
            }
        } else if ("3".equals(type)) {
            if (CollectionUtils.isEmpty(rows)) {
                return null;
            }
            for (RowFieldInfo rowFieldInfo : headConfigInfo.getRows()) {
                // Merged groups expand into heads parsed from the field names; other groups become
                // a single head built from the group field alone.
                if (rowFieldInfo._isMerge()) {
                    getReportHeadRow4RowColTransposition(rowFieldInfo, fieldNames, headList, styleMap);
                } else {
                    headList.add(getReportHeadRowInfo(rowFieldInfo.getGroupName(), styleMap));
                }
            }
        } else if ("4".equals(type)) {
            if (CollectionUtils.isEmpty(rows)) {
                return null;
            }
            for (RowFieldInfo rowFieldInfo : headConfigInfo.getRows()) {
                // Here merge type "2" selects the transposed expansion, while other groups keep
                // their nested fields as children.
                if ("2".equals(rowFieldInfo.getMergeType())) {
                    getReportHeadRow4RowColTransposition(rowFieldInfo, fieldNames, headList, styleMap);
                } else {
                    headList.add(getReportHeadRow4HeaderMerge(rowFieldInfo.getGroupName(), styleMap));
                }
            }

        }

        //表头的冻结列处理
        if (null != reportManageConfigInfo.getReportConfig().getFreezeCol() &&
                reportManageConfigInfo.getReportConfig().getFreezeCol().getIsFreeze()) {
            // Only top-level heads are locked. The loop also stops at the list size, so a freeze
            // count larger than the number of heads locks all of them, and a count of zero locks
            // none.
            int freeze = reportManageConfigInfo.getReportConfig().getFreezeCol().getFreezeNum();
            //增加对于冻结列初始值大于实际值的特殊处理
            for (int i = 0; i < freeze && i < headList.size(); i++) {
                headList.get(i).setLock(true);
            }
        }

        // Drilling is applied only when the report config type is "0". replaceDrilling runs first,
        // so the flags are set on the heads it leaves.
        if ("0".equals(reportManageConfigInfo.getReportConfig().getType())) {
            //钻取表头处理
            DrillingUtil.replaceDrilling(reportManageConfigInfo, headList, styleMap);
            //设置钻取特征
            handlerDrillingHead(reportManageConfigInfo, headList);
        }

        return headList;
    }

    /**
     * 表头设置钻取字段
     */
    private static void handlerDrillingHead(ReportManageConfigInfo reportManageConfigInfo, List<ReportHeadRowInfo> headList) {
        // Every node in the tree, parent or leaf, has its drilling flag overwritten. It becomes
        // true only when the node's code is a drilling field and its code alias has no γ, and
        // false otherwise.
        List<String> drillingField = DrillingUtil.getDrillingField(reportManageConfigInfo);
        // 设置可钻取标识
        recursive(headList, info -> info.setDrilling(drillingField.contains(info.getCode()) && !info.getCodeAlias().contains("\u03b3")));
    }

    /**
     * Creates a head from a field definition, with its style looked up by the field's number
     * alias, and sets the separator prefix from the field type: "2" gives β, "0" gives "x", and
     * any other type leaves it null. setReportHeadRowChildren and setChildHeadCodeAlias read this
     * prefix.
     */
    private static ReportHeadRowInfo getReportHeadRowInfo(FieldInfo fieldInfo, Map<String, List<ReportStyleMapInfo>> styleMap) {
        ReportHeadRowInfo webTabHeadRowInfo = getReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(),
                fieldInfo.getDisplayName().getLocaleValue(), fieldInfo.getAlign(), styleMap);
        // 按字段类型设置分隔前缀
        if ("2".equals(fieldInfo.getType())) {
            webTabHeadRowInfo.setSeparatorPrefix("\u03b2");
        } else if ("0".equals(fieldInfo.getType())) {
            webTabHeadRowInfo.setSeparatorPrefix("x");
        }
        return webTabHeadRowInfo;
    }

    private static ReportHeadRowInfo getReportHeadRowInfo(String code, String codeAlias, String name, String align,
                                                          String separatorPrefix, Map<String, List<ReportStyleMapInfo>> styleMap) {
        // Styles are keyed by code alias; a head whose alias has no entry gets no style map.
        ReportHeadRowInfo webTabHeadRowInfo = new ReportHeadRowInfo(code, codeAlias, name, align, separatorPrefix);
        List<ReportStyleMapInfo> reportStyleMapInfos = styleMap.get(webTabHeadRowInfo.getCodeAlias());
        if (reportStyleMapInfos == null) {
            return webTabHeadRowInfo;
        }
        webTabHeadRowInfo.setRs(getRs(styleMap.get(webTabHeadRowInfo.getCodeAlias())));
        return webTabHeadRowInfo;
    }

    /**
     * Same as the overload above, with a null separator prefix.
     */
    protected static ReportHeadRowInfo getReportHeadRowInfo(String code, String codeAlias, String name, String align,
                                                            Map<String, List<ReportStyleMapInfo>> styleMap) {
        return getReportHeadRowInfo(code, codeAlias, name, align, null, styleMap);
    }

    /**
     * Applies consumer to every node in pre-order, each parent before its children; null or empty
     * lists are skipped.
     */
    private static void recursive(List<ReportHeadRowInfo> headRowInfos, Consumer<ReportHeadRowInfo> consumer) {
        if (CollectionUtils.isEmpty(headRowInfos)) {
            return;
        }

        for (ReportHeadRowInfo reportHeadRowInfo : headRowInfos) {
            consumer.accept(reportHeadRowInfo);
            if (CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
                recursive(reportHeadRowInfo.getChildren(), consumer);
            }
        }
    }

    /**
     * Replaces the children of webTabHeadRowInfo with a recursive copy of childHeads, rebuilding
     * each copy's alias from the new parent's alias. An ε or η prefix gives parent alias + prefix
     * + name, "x" gives the parent alias, and anything else keeps the child's own alias. Example:
     * under parent "a", a child named "b" with prefix ε becomes "aεb". A null list leaves the
     * children untouched.
     */
    private static void setReportHeadRowChildren(ReportHeadRowInfo webTabHeadRowInfo, List<ReportHeadRowInfo> childHeads) {
        if (childHeads != null) {
            List<ReportHeadRowInfo> tempChildHead = new ArrayList<>(childHeads.size());
            for (ReportHeadRowInfo aChildHead : childHeads) {
                ReportHeadRowInfo reportHeadRowInfo = new ReportHeadRowInfo(aChildHead.getCode(), aChildHead.getCodeAlias(),
                        aChildHead.getName(), aChildHead.getAlign(), aChildHead.getSeparatorPrefix());
                // The separator prefix must be non-null whenever the code alias is, since equals
                // is called on it.
                if (aChildHead.getCodeAlias() != null && (reportHeadRowInfo.getSeparatorPrefix().equals("\u03b5")
                        || reportHeadRowInfo.getSeparatorPrefix().equals("\u03b7"))) {
                    reportHeadRowInfo.setCodeAlias(webTabHeadRowInfo.getCodeAlias() + reportHeadRowInfo.getSeparatorPrefix() + reportHeadRowInfo.getName());
                } else if (aChildHead.getCodeAlias() != null && reportHeadRowInfo.getSeparatorPrefix().equals("x")) {
                    reportHeadRowInfo.setCodeAlias(webTabHeadRowInfo.getCodeAlias());
                }
                // Styles are taken from the source node rather than looked up again by the new
                // alias.
                reportHeadRowInfo.setRs(aChildHead.getRs());

                // Grandchildren are copied under the new node, so their aliases build on the alias
                // rebuilt here.
                setReportHeadRowChildren(reportHeadRowInfo, aChildHead.getChildren());

                tempChildHead.add(reportHeadRowInfo);
            }
            webTabHeadRowInfo.setChildren(tempChildHead);
        }
    }

    /**
     * 生成合并的表头
     *
     * @param fieldInfo
     * @return
     */
    private static ReportHeadRowInfo getReportHeadRow4HeaderMerge(FieldInfo fieldInfo, Map<String, List<ReportStyleMapInfo>> styleMap) {
        // Copies a field and its nested fields recursively into heads, each with the style and
        // separator prefix set by getReportHeadRowInfo.
        ReportHeadRowInfo webTabHeadRowInfo = getReportHeadRowInfo(fieldInfo, styleMap);

        if (CollectionUtils.isNotEmpty(fieldInfo.getFields())) {
            for (FieldInfo childFieldInfo : fieldInfo.getFields()) {
                webTabHeadRowInfo.addChildren(getReportHeadRow4HeaderMerge(childFieldInfo, styleMap));
            }
        }

        return webTabHeadRowInfo;
    }


    /**
     * Parses each result field name into dimension values and an index field, then creates or
     * extends heads in headList for this row group. A name is skipped if it does not split into
     * exactly two parts at β, if its index alias is not among the group's children, or if its
     * group code differs. Example: "gλhγAεBβs" splits into codes g and h, values A and B, and
     * index s; with one grouping field it yields head g/A holding child h/B.
     */
    private static void getReportHeadRow4RowColTransposition(RowFieldInfo rowFieldInfo, String[] fieldNames,
                                                             List<ReportHeadRowInfo> headList,
                                                             Map<String, List<ReportStyleMapInfo>> styleMap) {
        for (String fieldNumber : fieldNames) {
            if (ReportManageUtil.isExtField(fieldNumber)) {
                continue;
            }
            // The part after β is the index field alias; the part before holds the dimension codes
            // and values.
            String[] fieldNum = fieldNumber.split("\u03b2");
            if (fieldNum.length != 2) {
                continue;
            }
            String indexFieldNumber = fieldNum[1];
            FieldInfo indexFieldInfo = rowFieldInfo._getChildFields().stream().filter(fieldInfo1 -> fieldInfo1.getNumberAlias().equals(indexFieldNumber)).findAny().orElse(null);
            if (null == indexFieldInfo) {
                continue;
            }
            // A limit of 2 keeps everything after the first γ as the value part, even if it
            // contains another γ.
            String[] dimensionFields = fieldNum[0].split("\u03b3", 2);
            // The multi-level path is used when the group has grouping fields and the code part
            // lists several codes joined by λ.
            if (!CollectionUtils.isEmpty(rowFieldInfo.getGns()) && dimensionFields[0].contains("\u03bb")) {
                String[] dimensionCodes = dimensionFields[0].split("\u03bb");
                String[] dimensionNames = dimensionFields[1].split("\u03b5");
                if (!rowFieldInfo.getGroupName().getNumberAlias().equals(dimensionCodes[0])) {
                    //组不一致
                    continue;
                }
                // The top-level head is looked up by group alias and first value, so field names
                // sharing that value share one head.
                ReportHeadRowInfo webTabHeadRowInfo = getLv1Head(headList, rowFieldInfo.getGroupName(), dimensionNames[0]);
                String leafDimensionCode = dimensionCodes[dimensionCodes.length - 1];
                String leafDimensionName = dimensionNames[dimensionNames.length - 1];

                // Row type "1" hangs an index head, whose alias is the full field name, under the
                // deepest value node; type "2" turns that value node itself into the data column.
                if ("1".equals(rowFieldInfo.getType())) {
                    handleChildren(webTabHeadRowInfo, rowFieldInfo, dimensionNames);
                    // 创建表头
                    ReportHeadRowInfo childRowInfo = new ReportHeadRowInfo(indexFieldInfo.getNumber(), fieldNumber,
                            indexFieldInfo.getDisplayName().getLocaleValue(), indexFieldInfo.getAlign());
                    childRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                    // The search starts at depth 1 because the head above already matched
                    // dimensionNames[0].
                    ReportHeadRowInfo leafInfo = findReportHeadRowInfo(webTabHeadRowInfo.getChildren(), leafDimensionCode, leafDimensionName, 1, dimensionNames);
                    if (null != leafInfo) {
                        leafInfo.addChildren(childRowInfo);
                    }
                } else if ("2".equals(rowFieldInfo.getType())) {
                    handleChildren(webTabHeadRowInfo, rowFieldInfo, dimensionNames);
                    ReportHeadRowInfo leafInfo = findReportHeadRowInfo(webTabHeadRowInfo.getChildren(), leafDimensionCode, leafDimensionName, 1, dimensionNames);
                    if (null != leafInfo) {
                        leafInfo.setCodeAlias(fieldNumber);
                        leafInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                    }
                } else if ("3".equals(rowFieldInfo.getType())) {
                    // Type "3" collapses the path into the top head, named by all values followed
                    // by the index name. This changes its name and alias, so the next field name
                    // with the same first value no longer matches it and gets a new head.
                    webTabHeadRowInfo.setName(String.join("", dimensionNames) + indexFieldInfo.getDisplayName().getLocaleValue());
                    webTabHeadRowInfo.setCodeAlias(fieldNumber);
                    webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                } else if ("4".equals(rowFieldInfo.getType())) {
                    // Type "4" appends "-" and the index name to the top head's name; the renaming
                    // likewise stops later lookups from matching it.
                    webTabHeadRowInfo.setName(webTabHeadRowInfo.getName() + "-"
                            + indexFieldInfo.getDisplayName().getLocaleValue());
                    webTabHeadRowInfo.setCodeAlias(fieldNumber);
                }
            } else if (CollectionUtils.isEmpty(rowFieldInfo.getGns()) &&
                    dimensionFields[0].equals(rowFieldInfo.getGroupName().getNumberAlias())) {

                // Single-level path: the whole text after γ is the value, so "gγAβs" gives head
                // g/A.
                ReportHeadRowInfo webTabHeadRowInfo = getLv1Head(headList, rowFieldInfo.getGroupName(), dimensionFields[1]);

                if ("1".equals(rowFieldInfo.getType())) {
                    // 不存在合并项
                    ReportHeadRowInfo childRowInfo = new ReportHeadRowInfo(indexFieldInfo.getNumber(), fieldNumber,
                            indexFieldInfo.getDisplayName().getLocaleValue(), indexFieldInfo.getAlign());
                    childRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                    webTabHeadRowInfo.addChildren(childRowInfo);
                } else if ("2".equals(rowFieldInfo.getType())) {
                    webTabHeadRowInfo.setCodeAlias(fieldNumber);
                    webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                } else if ("3".equals(rowFieldInfo.getType())) {
                    webTabHeadRowInfo.setName(webTabHeadRowInfo.getName() + indexFieldInfo.getDisplayName().getLocaleValue());
                    webTabHeadRowInfo.setCodeAlias(fieldNumber);
                    webTabHeadRowInfo.setRs(getRs(styleMap.get(indexFieldInfo.getNumberAlias())));
                } else if ("4".equals(rowFieldInfo.getType())) {
                    webTabHeadRowInfo.setName(webTabHeadRowInfo.getName() + "-"
                            + indexFieldInfo.getDisplayName().getLocaleValue());
                    webTabHeadRowInfo.setCodeAlias(fieldNumber);
                }
            }
        }
    }

    /**
     * name获取第一级表头
     *
     * @param headList
     * @param fieldInfo
     * @param dimensionName
     * @return
     */
    private static ReportHeadRowInfo getLv1Head(List<ReportHeadRowInfo> headList, FieldInfo fieldInfo, String dimensionName) {
        // Finds the top-level head with this alias and name, or appends a new one, so heads appear
        // in the order their first field name arrives.
        ReportHeadRowInfo webTabHeadRowInfo = findChildrenHeadRowInfo(headList, fieldInfo.getNumberAlias(), dimensionName);
        if (webTabHeadRowInfo == null) {
            webTabHeadRowInfo = new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(), dimensionName, fieldInfo.getAlign());
            headList.add(webTabHeadRowInfo);
        }
        return webTabHeadRowInfo;
    }

    /**
     * 处理多层级维度表头
     *
     * @param webTabHeadRowInfo
     * @param rowFieldInfo
     * @param dimensionNames
     */
    private static void handleChildren(ReportHeadRowInfo webTabHeadRowInfo, RowFieldInfo rowFieldInfo, String[] dimensionNames) {
        // Walks down one level per grouping field, matching or creating a node at each. Grouping
        // field i takes value dimensionNames[i + 1], so dimensionNames needs one more entry than
        // there are grouping fields.
        ReportHeadRowInfo childrenInfo = webTabHeadRowInfo;
        for (int i = 0; i < rowFieldInfo.getGns().size(); i++) {
            FieldInfo fieldInfo = rowFieldInfo.getGns().get(i);
            childrenInfo = getChildrenHead(childrenInfo, fieldInfo, dimensionNames[i + 1]);
        }
    }

    /**
     * numberAlias dimensionName获取表头
     *
     * @param webTabHeadRowInfo
     * @param fieldInfo
     * @param dimensionName
     * @return
     */
    private static ReportHeadRowInfo getChildrenHead(ReportHeadRowInfo webTabHeadRowInfo, FieldInfo fieldInfo, String dimensionName) {
        // Does the same find-or-create as getLv1Head, one level below the given head.
        ReportHeadRowInfo childrenInfo = findChildrenHeadRowInfo(webTabHeadRowInfo.getChildren(), fieldInfo.getNumberAlias(), dimensionName);
        if (childrenInfo == null) {
            childrenInfo = new ReportHeadRowInfo(fieldInfo.getNumber(), fieldInfo.getNumberAlias(), dimensionName, fieldInfo.getAlign());
            webTabHeadRowInfo.addChildren(childrenInfo);
        }
        return childrenInfo;
    }

    /**
     * 查找表头
     *
     * @param headList
     * @param numberAlias
     * @param dimensionName
     * @return
     */
    private static ReportHeadRowInfo findChildrenHeadRowInfo(List<ReportHeadRowInfo> headList, String numberAlias, String dimensionName) {
        // Only the direct entries of the list are searched, and both code alias and name must
        // match.
        if (CollectionUtils.isEmpty(headList)) {
            return null;
        }
        for (ReportHeadRowInfo reportHeadRowInfo : headList) {
            if (reportHeadRowInfo.getCodeAlias().equals(numberAlias) && reportHeadRowInfo.getName().equals(dimensionName)) {
                return reportHeadRowInfo;
            }
        }
        return null;
    }

    /**
     * 查找表头
     *
     * @param headList
     * @param numberAlias
     * @param dimensionName
     * @return
     */
    private static ReportHeadRowInfo findReportHeadRowInfo(List<ReportHeadRowInfo> headList, String numberAlias, String dimensionName,
                                                           int i, String[] dimensionNames) {
        // Depth-first search: a node matching both alias and name is returned. Otherwise a node
        // whose name equals dimensionNames[i] is searched with i + 1, so the walk follows the
        // value path level by level. Returns null when nothing matches.
        if (CollectionUtils.isEmpty(headList)) {
            return null;
        }
        for (ReportHeadRowInfo reportHeadRowInfo : headList) {
            if (reportHeadRowInfo.getCodeAlias().equals(numberAlias) && reportHeadRowInfo.getName().equals(dimensionName)) {
                return reportHeadRowInfo;
            } else if (reportHeadRowInfo.getName().equals(dimensionNames[i]) && CollectionUtils.isNotEmpty(reportHeadRowInfo.getChildren())) {
                ReportHeadRowInfo info = findReportHeadRowInfo(reportHeadRowInfo.getChildren(), numberAlias, dimensionName, i + 1, dimensionNames);
                if (null != info) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 设置表头样式
     *
     * @param reportStyleMapInfos 报表样式设置列表
     * @return 统一修改map的key，方便表头设置样式
     */
    private static Map<String, ReportStyleInfo> getRs(List<ReportStyleMapInfo> reportStyleMapInfos) {
        //空对象判断封装
        if (CollectionUtils.isNotEmpty(reportStyleMapInfos)) {
            //过滤k为空的数据，避免NPE
            return reportStyleMapInfos.stream().filter(info -> StringUtils.isNotEmpty(info.getK())).collect(Collectors.toMap(ReportStyleMapInfo::getK, ReportStyleMapInfo::getS));
        }
        // Null or empty input yields null rather than an empty map. For non-empty input, entries
        // with an empty key are dropped, and two remaining entries with the same key make
        // Collectors.toMap throw.
        return null;
    }

    /**
     * Rewrites each leaf alias below the given node as prefix + β + its own alias. The prefix
     * starts as codeAliasPre and is replaced by the alias of each descendant group whose separator
     * prefix is not "x". θ is added under nodes that SummaryAlgorithmUtil.isTotal accepts. A null
     * node or one without children is left as it is.
     */
    public static void setChildHeadCodeAlias(ReportHeadRowInfo webTabHeadRowInfo, String codeAliasPre) {
        if (webTabHeadRowInfo == null || !webTabHeadRowInfo.getHasChildren()) {
            return;
        }

        List<ReportHeadRowInfo> children = webTabHeadRowInfo.getChildren();
        if (children != null) {
            for (ReportHeadRowInfo child : children) {
                if (child.getHasChildren()) {
                    String childAliasPre = codeAliasPre;
                    // Under a total node the prefix keeps its text but gains a leading θ for the
                    // whole subtree.
                    if (SummaryAlgorithmUtil.isTotal(webTabHeadRowInfo.getSeparatorPrefix())) {
                        childAliasPre = "\u03b8" + codeAliasPre;
                    } else if (!"x".equals(child.getSeparatorPrefix())) {
                        // Assigning codeAliasPre here also changes the prefix used by later
                        // siblings in this loop, leaves included.
                        codeAliasPre = child.getCodeAlias();
                        childAliasPre = codeAliasPre;
                    }
                    setChildHeadCodeAlias(child, childAliasPre);
                } else {
                    // Example: prefix "aεb" and leaf alias "s" give "aεbβs".
                    child.setCodeAlias(codeAliasPre + "\u03b2" + child.getCodeAlias());
                    // The contains check keeps θ from being added twice when an ancestor's prefix
                    // already carried it.
                    if (SummaryAlgorithmUtil.isTotal(webTabHeadRowInfo.getSeparatorPrefix()) && !child.getCodeAlias().contains("\u03b8")) {
                        child.setCodeAlias("\u03b8" + child.getCodeAlias());
                    }
                }
            }
        }
    }

    /**
     * 获取每一层级的列头名
     *
     * @param dimensionLvs
     * @param columns
     * @param fieldNames
     * @param rowDimCount
     * @param rowIdxCount
     */
    private static void setDimensionLvs(List<List<FieldInfo>> dimensionLvs, List<FieldInfo> columns, String[] fieldNames,
                                        int rowDimCount, int rowIdxCount) {
        // Does nothing when there are no column dimensions, or when fieldNames has no entries
        // beyond the row-dimension ones; dimensionLvs then stays empty.
        if (CollectionUtils.isEmpty(columns) || fieldNames == null || fieldNames.length <= rowDimCount) {
            return;
        }

        //去除fieldNames内的完全的行分析信息
        String[] plexFieldNames = getColAndLeafFieldNames(fieldNames, rowDimCount);

        //列维度数量
        int columnSize = columns.size();
        //获取每列维度的取值集合
        Map<Integer, LinkedHashSet<String>> colFieldNames = getColFieldNames(plexFieldNames, rowIdxCount, columnSize);
        // colFieldNames has a set for every level from 0 to columnSize - 1, so get(m) is not null
        // here.
        for (int m = 0; m < columnSize; m++) {
            LinkedHashSet<String> dimVals = colFieldNames.get(m);
            FieldInfo dimColFieldInfo = columns.get(m);
            String dimColNumberAlias = dimColFieldInfo.getNumberAlias();
            List<FieldInfo> dimFields = new ArrayList<>(10);
            for (String dimVal : dimVals) {
                FieldInfo fieldInfo = new FieldInfo();
                // A leading θ or η is moved into summaryChar, so "θx" becomes a node named "x"
                // with summaryChar "θ". handlerHeadList gives such nodes the leaf heads directly.
                if (dimVal.startsWith("\u03b8") || dimVal.startsWith("\u03b7")) {
                    fieldInfo.setSummaryChar(dimVal.substring(0, 1));
                    dimVal = dimVal.substring(1);
                }
                // number is the column field's alias, while numberAlias and the display name are
                // the value itself.
                fieldInfo.setNumber(dimColNumberAlias);
                fieldInfo.setNumberAlias(dimVal);
                fieldInfo.setDisplayName(new LocaleString(dimVal));
                dimFields.add(fieldInfo);
            }
            dimensionLvs.add(dimFields);
        }
    }

    /**
     * Copies fieldNames from index rowDimCount onward; the caller ensures the length exceeds
     * rowDimCount. Example: 5 names with rowDimCount 2 give the last 3.
     */
    private static String[] getColAndLeafFieldNames(String[] fieldNames, int rowDimCount) {
        String[] plexFieldNames = new String[fieldNames.length - rowDimCount];
        for (int i = 0; i < fieldNames.length; i++) {
            if (i >= rowDimCount) {
                plexFieldNames[i - rowDimCount] = fieldNames[i];
            }
        }
        return plexFieldNames;
    }

    /**
     * Collects the distinct values per column level, in first-seen order because each level uses a
     * LinkedHashSet. Only every rowOthCount-th name is read, treating each run of that many names
     * as one column path; a count of 0 is read as 1.
     */
    private static Map<Integer, LinkedHashSet<String>> getColFieldNames(String[] fieldNames, int rowOthCount, int ColSize) {
        Map<Integer, LinkedHashSet<String>> map = new HashMap<>(16);
        for (int i = 0; i < ColSize; i++) {
            LinkedHashSet<String> val = new LinkedHashSet<>(100);
            map.put(i, val);
        }
        if (rowOthCount == 0) {
            rowOthCount = 1;
        }
        for (int m = 0; m < fieldNames.length; m += rowOthCount) {
            String fieldName = fieldNames[m];
            // A θ name puts its whole text before the first β into level 0; for example, "θxβs"
            // adds "θx".
            if (fieldName.contains("\u03b8")) {
                // 维度字段包含汇总的情况
                map.get(0).add(fieldName.substring(0, fieldName.indexOf('\u03b2')));
            } else if (fieldName.contains("\u03b7")) {
                // 兼容行占用多个汇总维度表头
                String[] fieldStrs = fieldName.split("\u03b7");
                // The level is one more than the number of ε before η: "aηtβs" has none, so "ηt"
                // goes to level 1.
                int index = getNum(fieldStrs[0]) + 1;
                // Logs the split pieces, the level and the map state at info level for each such
                // name.
                log.info("fieldStrs:{}", SerializationUtils.toJsonString(fieldStrs));
                log.info("index:{}", index);
                log.info("map:{}", map);
                map.get(index).add("\u03b7" + fieldStrs[1].substring(0, fieldStrs[1].indexOf("\u03b2")));
            } else if (fieldName.contains("\u03b5")) {
                // ε-joined paths give one value per level, and the last piece is cut at β.
                String[] lChildren = fieldName.split("\u03b5");
                // Shorter paths are walked piece by piece. With three levels, "aεbβs" adds "a" to
                // level 0 and "b" to level 1, and level 2 is untouched.
                if (lChildren.length < ColSize) {
                    String temp = fieldName;
                    for (int i = 0; i < ColSize; i++) {
                        int index = temp.indexOf('\u03b5');
                        if (index == -1) {
                            if (temp.contains("\u03b2")) {
                                map.get(i).add(temp.substring(0, temp.indexOf('\u03b2')));
                                break;
                            } else {
                                map.get(i).add(temp);
                                break;
                            }
                        } else {
                            map.get(i).add(temp.substring(0, index));
                        }
                        temp = temp.substring(index + 1);
                    }
                } else {
                    // With two levels, "aεbβs" adds "a" and "b"; only the piece at the last level
                    // is cut at β.
                    for (int i = 0; i < lChildren.length; i++) {
                        if (i == ColSize - 1 && lChildren[i].contains("\u03b2")) {
                            map.get(i).add(lChildren[i].substring(0, lChildren[i].indexOf('\u03b2')));
                        } else {
                            map.get(i).add(lChildren[i]);
                        }
                    }
                }
            } else if (fieldName.contains("\u03b2")) {
                // A plain name goes to level 0, cut at β when present.
                map.get(0).add(fieldName.substring(0, fieldName.indexOf('\u03b2')));
            } else {
                map.get(0).add(fieldName);
            }
        }

        return map;
    }

    /**
     * Counts occurrences of ε; for example, "aεbεc" gives 2.
     */
    private static int getNum(String originStr) {
        int res = 0;
        int ii = originStr.indexOf("\u03b5");
        while (ii != -1) {
            ii = originStr.indexOf("\u03b5", ii + 1);
            res++;
        }
        return res;
    }

    /**
     * 表头行分析处理
     *
     * @param reportManageConfigInfo
     * @return
     */
    private static ReportHeadConfigInfo getReportHeadConfig(ReportManageConfigInfo reportManageConfigInfo) {
        // Derives the header type. Columns present give "1", or "5" with header merge. Otherwise
        // header merge with transposition gives "4", header merge alone gives "2", transposition
        // alone gives "3", and none of these, or a missing report config, gives "0". Columns are
        // stored only for "1" and "5".
        ReportHeadConfigInfo headConfigInfo = new ReportHeadConfigInfo();

        headConfigInfo.setRows(reportManageConfigInfo.getRows());

        String type = "0";
        List<FieldInfo> columns = reportManageConfigInfo.getColumns();
        if (CollectionUtils.isNotEmpty(columns)) {
            headConfigInfo.setColumns(columns);
            type = "1";

            //判断是否是两层表头
            if (null != reportManageConfigInfo.getReportConfig() &&
                    null != reportManageConfigInfo.getReportConfig().getHeaderMerge()) {
                headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
                type = "5";
            }
        } else if (null != reportManageConfigInfo.getReportConfig() &&
                null != reportManageConfigInfo.getReportConfig().getHeaderMerge() &&
                null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {
            //判断是否是行列转置
            headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
            headConfigInfo.setRowColTransposition(reportManageConfigInfo.getReportConfig().getRowColTransposition());
            type = "4";
        } else if (null != reportManageConfigInfo.getReportConfig() &&
                null != reportManageConfigInfo.getReportConfig().getHeaderMerge()) {
            headConfigInfo.setHeaderMerge(reportManageConfigInfo.getReportConfig().getHeaderMerge());
            type = "2";
        } else if (null != reportManageConfigInfo.getReportConfig() &&
                null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {
            headConfigInfo.setRowColTransposition(reportManageConfigInfo.getReportConfig().getRowColTransposition());
            type = "3";
        }
        headConfigInfo.setType(type);
        return headConfigInfo;
    }


    /**
     * Estimates the number of grid columns from the dimension quantities of the analysis object.
     * For report config types other than "0" and "1", both counts stay zero and the result is 0.
     */
    public static int getHeadColumnSize(ReportManageConfigInfo reportManageConfigInfo) {
        int indexSize = 0;
        // An AtomicInteger lets the lambda in the transposition branch increment the counter,
        // which a captured local int cannot be.
        AtomicInteger rowFieldSize = new AtomicInteger();
        int colFieldSize = 1;

        String type = reportManageConfigInfo.getReportConfig().getType();

        // 计算列头列数
        if ("0".equals(type) || "1".equals(type)) {
            // Maps each dimension's field alias to its quantity; a repeated alias makes
            // Collectors.toMap throw.
            Map<String, Integer> dimCountMap = reportManageConfigInfo.getAssignObj().getDimensionList()
                    .stream().collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, DimensionFieldInfo::getDimQuantity));

            if (null != reportManageConfigInfo.getReportConfig().getRowColTransposition()) {


                for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                    // Rows with merge type "0" take one column each, and "1" rows take one per
                    // FieldInfoUtil.recursive callback. Any other row multiplies colFieldSize by
                    // the quantity of each grouping field and sets indexSize to its field count,
                    // so the last such row decides indexSize.
                    if ("0".equals(rowFieldInfo.getMergeType())) {
                        rowFieldSize.getAndIncrement();
                        continue;
                    }
                    //表头合并或者列头转置时，需要增加字段列数
                    if ("1".equals(rowFieldInfo.getMergeType())) {
                        FieldInfoUtil.recursive(rowFieldInfo.getGroupName().getFields(), children -> rowFieldSize.getAndIncrement());
                        continue;
                    }

                    for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                        colFieldSize *= dimCountMap.get(fieldInfo.getNumber());
                    }
                    indexSize = rowFieldInfo.getFields().size();
                }
            } else {

                for (RowFieldInfo rowFieldInfo : reportManageConfigInfo.getRows()) {
                    // Without transposition, rows with group type "1" count as row columns and
                    // every other row counts as one index.
                    if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                        rowFieldSize.getAndIncrement();
                        continue;
                    }
                    indexSize++;
                }

                // Each column dimension multiplies the number of value combinations by its
                // quantity.
                for (FieldInfo fieldInfo : reportManageConfigInfo.getColumns()) {
                    colFieldSize *= dimCountMap.get(fieldInfo.getNumber());
                }
            }
        }
        // Example: 2 row columns, column quantities 3 and 4, and 2 indexes give 2 + 12 * 2 * 3 =
        // 74.
        int columnSize = rowFieldSize.get() + colFieldSize * indexSize * 3;

        log.info("row:{},col:{},index:{}", rowFieldSize.get(), colFieldSize, indexSize);
        log.info("columnSize:{}", columnSize);
        return columnSize;
    }


}

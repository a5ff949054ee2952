/*
 * Builds a report's list of work report sheets from stored records and tracks which sheet is shown
 * through each sheet's show flag. getWorkRpt loads the sheets and shows the first, or creates one
 * new sheet when none are stored. The two switchWorkRpt methods set the flag on by position or by
 * id and off on every other sheet, and getCurWorkRptInfo reads it back. genKey picks the smallest
 * unused positive key for a new sheet.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.WorkRptInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.formplugin.web.preindex.util.PreIndexPageUtil;

/**
 * @description 工作报告工具类
 */
public class WorkRptUtil implements ReportManageConstants {

	/**
	 * 获取工作报告
	 */
	public static List<WorkRptInfo> getWorkRpt(Long reportManageId, AnObjDetailInfo anObjDetail) {
		// With no stored sheets, one new sheet is returned; it has a generated id and its show
		// flag on, but no rows, columns or report config.
		DynamicObject[] dys = ReportManageService.getWorkRpt(reportManageId);
		List<WorkRptInfo> workRptInfoList = new ArrayList<>(dys.length);
		// 如果没有工作报告 则生成一个
		if (0 == dys.length) {
			WorkRptInfo workRptInfo = genWorkRptInfo();
			workRptInfoList.add(workRptInfo);
			return workRptInfoList;
		}
		// Only the first stored sheet starts shown; each record's id is the key for looking up
		// field names, report config and dimension maps for that sheet.
		for (int i = 0; i < dys.length; i++) {
			DynamicObject dy = dys[i];
			WorkRptInfo workRptInfo = new WorkRptInfo();
			long workRptId = dy.getLong("id");
			workRptInfo.setWorkRptId(String.valueOf(workRptId));
			// 默认展示第一个
			workRptInfo.setShow(i == 0);
			workRptInfo.setKey(dy.getInt("key"));
			// 行
			String rowStr = dy.getString("row");
			// An empty row or column JSON string leaves that side unset on the sheet.
			if (StringUtils.isNotEmpty(rowStr)) {
				List<RowFieldInfo> rows = SerializationUtils.fromJsonStringToList(rowStr, RowFieldInfo.class);
				// 设置行字段名称
				FieldInfoUtil.handleRowFieldName(workRptId, rows,
						anObjDetail);
				// 设置行的撑满问题
				FieldInfoUtil.handleRowFieldAlign(rows);
				workRptInfo.setRows(rows);
			}
			// 列
			String columnStr = dy.getString("column");
			if (StringUtils.isNotEmpty(columnStr)) {
				List<FieldInfo> columns = SerializationUtils.fromJsonStringToList(columnStr, FieldInfo.class);
				// 设置列字段名称
				FieldInfoUtil.handleColFieldName(workRptId, columns,
						anObjDetail);
				workRptInfo.setColumns(columns);
			}

			// 报表配置信息
			workRptInfo.setReportConfig(ReportManageUtil.getReportConfig(workRptId));
			workRptInfo.setDimMaps(PreIndexPageUtil.getDimMapsByReportId(workRptId));

			workRptInfoList.add(workRptInfo);
		}

		return workRptInfoList;
	}

	/**
	 * 生成新报告的key：从1开始第一个未被占用的序号
	 */
	public static int genKey(List<WorkRptInfo> workRptInfoList) {
		// Keys are sorted so the first gap can be found in one pass. For example, keys [1,2,4]
		// give 3, and [1,2,3] give 4.
		// The first sheet holds key 0, which is never a gap: only keys from 1 on are counted.
		List<Integer> keys = workRptInfoList.stream().map(WorkRptInfo::getKey).filter(key -> key > 0).sorted()
				.collect(Collectors.toList());
		// Position i holds the expected key i+1; when the loop finds no gap it ends with i equal
		// to the list size, so an empty list gives 1.
		int i;
		for (i = 0; i < keys.size(); i++) {
			if (i + 1 != keys.get(i)) {
				return i + 1;
			}
		}
		return i + 1;
	}

	/**
	 * 当前展示的报告
	 */
	public static WorkRptInfo getCurWorkRptInfo(List<WorkRptInfo> workRptInfoList) {
		// Returns null when no sheet is shown; if several are flagged, findAny may return any one
		// of them.
		return workRptInfoList.stream().filter(WorkRptInfo::getShow).findAny().orElse(null);
	}


	/**
	 * 生成工作报告
	 */
	public static WorkRptInfo genWorkRptInfo() {
		WorkRptInfo workRptInfo = new WorkRptInfo();
		workRptInfo.setShow(true);
		// The id comes from the ORM long-id generator for the work report entity and is stored as
		// a string, like the ids of loaded sheets.
		workRptInfo.setWorkRptId(String.valueOf(ORM.create().genLongId("hrptmc_workreport")));
		return workRptInfo;
	}

	/**
	 * 切换工作报告
	 */
	public static void switchWorkRpt(ReportManageConfigInfo rptMngCfgInfo, int num) {
		List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
		for (int i = 0; i < workRptInfoList.size(); i++) {
			// num is a zero-based position; an out-of-range value leaves every sheet hidden.
			workRptInfoList.get(i).setShow(i == num);
		}
	}

	/**
	 * 切换工作报告
	 */
	public static void switchWorkRpt(ReportManageConfigInfo rptMngCfgInfo, String id) {
		List<WorkRptInfo> workRptInfoList = rptMngCfgInfo.getWorkRpt();
		for (int i = 0; i < workRptInfoList.size(); i++) {
			WorkRptInfo workRptInfo = workRptInfoList.get(i);
			// An id that matches no sheet leaves every sheet hidden.
			workRptInfo.setShow(HRStringUtils.equals(workRptInfo.getWorkRptId(), id));
		}
	}


	/**
	 * True only when the report has two or more sheets.
	 */
	public static boolean isMulWorkRpt(ReportManageConfigInfo rptMngCfgInfo) {
		return !CollectionUtils.isEmpty(rptMngCfgInfo.getWorkRpt()) && rptMngCfgInfo.getWorkRpt().size() > 1;
	}
}

/*
 * Expands one date dimension of a report design into several split-date sub-dimensions and
 * supplies the fixed option lists that quarter, month and day sub-dimensions offer.
 * getSplitDateSub clones the source DimensionFieldInfo once per split key, appends "!" plus the
 * key to its path and alias, and stores the options from getComboItems on the clone as a JSON
 * string. getComboItemsByFieldPath reverses the path encoding: it reads the key after the first
 * "!" and builds the same options as ComboItem objects for a combo control. The two builders must
 * stay in step. For keys named SN_ they use the stored value as the label, and for keys named FN_
 * they use the enum's name. The class keeps no state apart from its shared instance.
 */
package kd.hr.hrptmc.formplugin.web.repdesign.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.model.report.DayTypeEnum;
import kd.hr.hbp.common.model.report.MonthTypeEnum;
import kd.hr.hbp.common.model.report.QuarterTypeEnum;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.DimensionFieldInfo;

import org.springframework.beans.BeanUtils;

/**
 * Stateless helper reached through getInstance; every method builds and returns new lists and
 * writes nothing back into shared fields.
 */
public class SplitDateUtil {

    /**
     * Created eagerly when the class loads. The class has no other fields, so every caller uses
     * this one instance without any setup order.
     */
    private static final SplitDateUtil INSTANCE = new SplitDateUtil();

    /**
     * Always returns the same instance; no instance is ever created lazily or per call.
     */
    public static SplitDateUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one sub-dimension for each entry of paras, in the same order, leaving info itself
     * unchanged. An empty paras gives an empty list, and a null paras fails at paras.size(). For
     * example, info with path "hire" and alias "h" and para "k" gives a sub-field with path
     * "hire!k", alias "h!k", original path "hire", splitDate false and splitDateSub true.
     */
    public List<DimensionFieldInfo> getSplitDateSub(DimensionFieldInfo info,List<String> paras) {
        // Sized to paras because the loop adds exactly one element per entry.
        List<DimensionFieldInfo> newDimensionList = Lists.newArrayListWithCapacity(paras.size());
        for (String para : paras) {
            // A new object per para, so the sub-dimensions never share one instance with each
            // other or with info.
            DimensionFieldInfo dimensionFieldInfo = new DimensionFieldInfo();
            // Spring's copyProperties copies every matching property from info, as a shallow copy
            // of references. Any property not overwritten below keeps the parent's value. That
            // includes data, dimQuantity, canDrag and canTrans when the key has no option list.
            BeanUtils.copyProperties(info, dimensionFieldInfo);
            // The "!" separator is the one getComboItemsByFieldPath searches for. Changing it here
            // without changing it there would make that method see the whole path and return no
            // options.
            dimensionFieldInfo.setFieldPath(info.getFieldPath() + "!" + para);
            // Alias gets the same suffix as the path, so sub-fields of one parent stay distinct by
            // alias as well as by path.
            dimensionFieldInfo.setFieldAlias(info.getFieldAlias() + "!" + para);
            // Display name is the split type's name followed by the parent's field name in
            // full-width parentheses. SplitDateTypeEnum.getEnum(para) is looked up again on the
            // next lines; all three lookups use the same para.
            dimensionFieldInfo.setFieldName(new LocaleString(SplitDateTypeEnum.getEnum(para).getName() + "（" + info.getFieldName() + "）"));
            // Keeps the parent's unsuffixed path so the sub-field can be linked back to the date
            // field it came from.
            dimensionFieldInfo.setSplitDateOriFieldPath(info.getFieldPath());

            // Clears the splitDate flag copied from the parent so the sub-field is not itself
            // treated as splittable, and marks it as a sub-field instead.
            dimensionFieldInfo.setSplitDate(false);
            dimensionFieldInfo.setSplitDateSub(true);
			// Index and type both come from the split-type enum for this para.
			dimensionFieldInfo.setSplitDateIndex(SplitDateTypeEnum.getEnum(para).getIndex());
            dimensionFieldInfo.setSplitDateType(SplitDateTypeEnum.getEnum(para));
			//如果拆分子项类型是季度/月份/日，字段要添加枚举属性
			List<ValueMapItem> list = getComboItems(para);
			if(list.size()>0){
				// Only sub-fields with a fixed option set are made draggable and transposable.
				dimensionFieldInfo.setCanDrag(true);
				dimensionFieldInfo.setCanTrans(true);
				//设置字段的基数
				dimensionFieldInfo.setDimQuantity(list.size());
				// The options are stored as a JSON string of ValueMapItem entries, in the order
				// getComboItems added them.
				dimensionFieldInfo.setData(SerializationUtils.toJsonString(list));
			}
            // Added even when no options were attached, so the result always has exactly
            // paras.size() elements.
            newDimensionList.add(dimensionFieldInfo);
        }
        return newDimensionList;
    }
    
    /**
     * Returns a new mutable list per call. A key matching none of the six branches gives an empty
     * list, and getSplitDateSub relies on that to decide whether to attach options. The capacity
     * of 32 covers the largest branch, which has 31 entries.
     */
    public List<ValueMapItem> getComboItems(String para){
    	List<ValueMapItem> list =  Lists.newArrayListWithCapacity(32);
		// In the SN_QUARTER branch the enum value is used both as stored value and as label; the
		// first ValueMapItem argument is left null throughout the method.
		if (HRStringUtils.equals(para, SplitDateTypeEnum.SN_QUARTER.getKey())) {
			list.add(new ValueMapItem(null, QuarterTypeEnum.Q1.getValue(), new LocaleString(QuarterTypeEnum.Q1.getValue())));
			list.add(new ValueMapItem(null,QuarterTypeEnum.Q2.getValue(), new LocaleString(QuarterTypeEnum.Q2.getValue())));
			list.add(new ValueMapItem(null, QuarterTypeEnum.Q3.getValue(), new LocaleString(QuarterTypeEnum.Q3.getValue())));
			list.add(new ValueMapItem(null, QuarterTypeEnum.Q4.getValue(), new LocaleString(QuarterTypeEnum.Q4.getValue())));
		} else if (HRStringUtils.equals(para, SplitDateTypeEnum.FN_QUARTER.getKey())) {
			// FN_QUARTER stores the same values as SN_QUARTER but labels them with each quarter's
			// name, so data filtered by either key uses identical stored values.
			list.add(new ValueMapItem(null,QuarterTypeEnum.Q1.getValue(), new LocaleString(QuarterTypeEnum.Q1.getName())));
			list.add(new ValueMapItem(null,QuarterTypeEnum.Q2.getValue(), new LocaleString(QuarterTypeEnum.Q2.getName())));
			list.add(new ValueMapItem(null, QuarterTypeEnum.Q3.getValue(), new LocaleString(QuarterTypeEnum.Q3.getName())));
			list.add(new ValueMapItem(null, QuarterTypeEnum.Q4.getValue(), new LocaleString(QuarterTypeEnum.Q4.getName())));
		} else if (HRStringUtils.equals(para, SplitDateTypeEnum.SN_MONTH.getKey())) {
			// SN_MONTH gives twelve entries, M01 to M12 in order, each labelled by its own value.
			list.add(new ValueMapItem(null, MonthTypeEnum.M01.getValue(), new LocaleString(MonthTypeEnum.M01.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M02.getValue(), new LocaleString(MonthTypeEnum.M02.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M03.getValue(), new LocaleString(MonthTypeEnum.M03.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M04.getValue(), new LocaleString(MonthTypeEnum.M04.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M05.getValue(), new LocaleString(MonthTypeEnum.M05.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M06.getValue(), new LocaleString(MonthTypeEnum.M06.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M07.getValue(), new LocaleString(MonthTypeEnum.M07.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M08.getValue(), new LocaleString(MonthTypeEnum.M08.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M09.getValue(), new LocaleString(MonthTypeEnum.M09.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M10.getValue(), new LocaleString(MonthTypeEnum.M10.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M11.getValue(), new LocaleString(MonthTypeEnum.M11.getValue())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M12.getValue(), new LocaleString(MonthTypeEnum.M12.getValue())));
		} else if (HRStringUtils.equals(para, SplitDateTypeEnum.FN_MONTH.getKey())) {
			// FN_MONTH keeps the SN_MONTH values and order but uses each month's name as the
			// label.
			list.add(new ValueMapItem(null, MonthTypeEnum.M01.getValue(), new LocaleString(MonthTypeEnum.M01.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M02.getValue(), new LocaleString(MonthTypeEnum.M02.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M03.getValue(), new LocaleString(MonthTypeEnum.M03.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M04.getValue(), new LocaleString(MonthTypeEnum.M04.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M05.getValue(), new LocaleString(MonthTypeEnum.M05.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M06.getValue(), new LocaleString(MonthTypeEnum.M06.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M07.getValue(), new LocaleString(MonthTypeEnum.M07.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M08.getValue(), new LocaleString(MonthTypeEnum.M08.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M09.getValue(), new LocaleString(MonthTypeEnum.M09.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M10.getValue(), new LocaleString(MonthTypeEnum.M10.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M11.getValue(), new LocaleString(MonthTypeEnum.M11.getName())));
			list.add(new ValueMapItem(null, MonthTypeEnum.M12.getValue(), new LocaleString(MonthTypeEnum.M12.getName())));
		} else if (HRStringUtils.equals(para, SplitDateTypeEnum.SN_DAY.getKey())) {
			// SN_DAY gives thirty-one entries, D01 to D31, labelled by value. All thirty-one are
			// listed whatever the month, since no date is known here.
			list.add(new ValueMapItem(null, DayTypeEnum.D01.getValue(), new LocaleString(DayTypeEnum.D01.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D02.getValue(), new LocaleString(DayTypeEnum.D02.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D03.getValue(), new LocaleString(DayTypeEnum.D03.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D04.getValue(), new LocaleString(DayTypeEnum.D04.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D05.getValue(), new LocaleString(DayTypeEnum.D05.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D06.getValue(), new LocaleString(DayTypeEnum.D06.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D07.getValue(), new LocaleString(DayTypeEnum.D07.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D08.getValue(), new LocaleString(DayTypeEnum.D08.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D09.getValue(), new LocaleString(DayTypeEnum.D09.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D10.getValue(), new LocaleString(DayTypeEnum.D10.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D11.getValue(), new LocaleString(DayTypeEnum.D11.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D12.getValue(), new LocaleString(DayTypeEnum.D12.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D13.getValue(), new LocaleString(DayTypeEnum.D13.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D14.getValue(), new LocaleString(DayTypeEnum.D14.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D15.getValue(), new LocaleString(DayTypeEnum.D15.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D16.getValue(), new LocaleString(DayTypeEnum.D16.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D17.getValue(), new LocaleString(DayTypeEnum.D17.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D18.getValue(), new LocaleString(DayTypeEnum.D18.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D19.getValue(), new LocaleString(DayTypeEnum.D19.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D20.getValue(), new LocaleString(DayTypeEnum.D20.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D21.getValue(), new LocaleString(DayTypeEnum.D21.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D22.getValue(), new LocaleString(DayTypeEnum.D22.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D23.getValue(), new LocaleString(DayTypeEnum.D23.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D24.getValue(), new LocaleString(DayTypeEnum.D24.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D25.getValue(), new LocaleString(DayTypeEnum.D25.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D26.getValue(), new LocaleString(DayTypeEnum.D26.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D27.getValue(), new LocaleString(DayTypeEnum.D27.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D28.getValue(), new LocaleString(DayTypeEnum.D28.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D29.getValue(), new LocaleString(DayTypeEnum.D29.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D30.getValue(), new LocaleString(DayTypeEnum.D30.getValue())));
			list.add(new ValueMapItem(null, DayTypeEnum.D31.getValue(), new LocaleString(DayTypeEnum.D31.getValue())));
		} else if (HRStringUtils.equals(para, SplitDateTypeEnum.FN_DAY.getKey())) {
			// FN_DAY matches SN_DAY in values, order and count; only the labels change, to each
			// day's name.
			list.add(new ValueMapItem(null, DayTypeEnum.D01.getValue(), new LocaleString(DayTypeEnum.D01.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D02.getValue(), new LocaleString(DayTypeEnum.D02.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D03.getValue(), new LocaleString(DayTypeEnum.D03.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D04.getValue(), new LocaleString(DayTypeEnum.D04.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D05.getValue(), new LocaleString(DayTypeEnum.D05.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D06.getValue(), new LocaleString(DayTypeEnum.D06.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D07.getValue(), new LocaleString(DayTypeEnum.D07.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D08.getValue(), new LocaleString(DayTypeEnum.D08.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D09.getValue(), new LocaleString(DayTypeEnum.D09.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D10.getValue(), new LocaleString(DayTypeEnum.D10.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D11.getValue(), new LocaleString(DayTypeEnum.D11.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D12.getValue(), new LocaleString(DayTypeEnum.D12.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D13.getValue(), new LocaleString(DayTypeEnum.D13.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D14.getValue(), new LocaleString(DayTypeEnum.D14.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D15.getValue(), new LocaleString(DayTypeEnum.D15.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D16.getValue(), new LocaleString(DayTypeEnum.D16.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D17.getValue(), new LocaleString(DayTypeEnum.D17.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D18.getValue(), new LocaleString(DayTypeEnum.D18.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D19.getValue(), new LocaleString(DayTypeEnum.D19.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D20.getValue(), new LocaleString(DayTypeEnum.D20.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D21.getValue(), new LocaleString(DayTypeEnum.D21.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D22.getValue(), new LocaleString(DayTypeEnum.D22.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D23.getValue(), new LocaleString(DayTypeEnum.D23.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D24.getValue(), new LocaleString(DayTypeEnum.D24.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D25.getValue(), new LocaleString(DayTypeEnum.D25.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D26.getValue(), new LocaleString(DayTypeEnum.D26.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D27.getValue(), new LocaleString(DayTypeEnum.D27.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D28.getValue(), new LocaleString(DayTypeEnum.D28.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D29.getValue(), new LocaleString(DayTypeEnum.D29.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D30.getValue(), new LocaleString(DayTypeEnum.D30.getName())));
			list.add(new ValueMapItem(null, DayTypeEnum.D31.getValue(), new LocaleString(DayTypeEnum.D31.getName())));
		}
    	// Empty for unrecognised keys. It is never null, so callers can test size() directly as
    	// getSplitDateSub does.
    	return list;
    }
    
    /**
     * 通过字段的路径 获取字段的枚举层次
     */
    public List<ComboItem> getComboItemsByFieldPath(String fieldPath){
    	// Builds a new list per call from a path made by getSplitDateSub. An unrecognised suffix
    	// gives an empty list, and a null fieldPath fails at indexOf.
    	List<ComboItem> list = new ArrayList<>(10);
    	// indexOf gives -1 when there is no "!", so the index becomes 0 and the whole path is
    	// compared against the keys. For "hire!k" the index is 4 + 1 = 5, giving "k".
    	int delimiterIndex = fieldPath.indexOf("!")+1;
    	// Everything after the first "!" is kept. A path such as "a!b!k" yields "b!k", which
    	// matches no key and gives an empty list.
    	String substring = fieldPath.substring(delimiterIndex);
		// The ComboItem constructor takes the label first and the value second, the reverse of the
		// ValueMapItem order in getComboItems. In this branch both are the quarter's value.
		if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_QUARTER.getKey())) {
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q1.getValue()), QuarterTypeEnum.Q1.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q2.getValue()), QuarterTypeEnum.Q2.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q3.getValue()), QuarterTypeEnum.Q3.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q4.getValue()), QuarterTypeEnum.Q4.getValue()));
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_QUARTER.getKey())) {
			// Same values as the SN_QUARTER branch, with each quarter's name as the label,
			// mirroring getComboItems.
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q1.getName()), QuarterTypeEnum.Q1.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q2.getName()), QuarterTypeEnum.Q2.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q3.getName()), QuarterTypeEnum.Q3.getValue()));
			list.add(new ComboItem(new LocaleString(QuarterTypeEnum.Q4.getName()), QuarterTypeEnum.Q4.getValue()));
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_MONTH.getKey())) {
			// Twelve month entries, M01 to M12, labelled by their own values. The order and values
			// match getComboItems, so a selection maps onto the stored data.
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M01.getValue()), MonthTypeEnum.M01.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M02.getValue()), MonthTypeEnum.M02.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M03.getValue()), MonthTypeEnum.M03.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M04.getValue()), MonthTypeEnum.M04.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M05.getValue()), MonthTypeEnum.M05.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M06.getValue()), MonthTypeEnum.M06.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M07.getValue()), MonthTypeEnum.M07.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M08.getValue()), MonthTypeEnum.M08.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M09.getValue()), MonthTypeEnum.M09.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M10.getValue()), MonthTypeEnum.M10.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M11.getValue()), MonthTypeEnum.M11.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M12.getValue()), MonthTypeEnum.M12.getValue()));
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_MONTH.getKey())) {
			// Month names as labels over the same twelve values, as in the FN_MONTH branch of
			// getComboItems.
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M01.getName()), MonthTypeEnum.M01.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M02.getName()), MonthTypeEnum.M02.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M03.getName()), MonthTypeEnum.M03.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M04.getName()), MonthTypeEnum.M04.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M05.getName()), MonthTypeEnum.M05.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M06.getName()), MonthTypeEnum.M06.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M07.getName()), MonthTypeEnum.M07.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M08.getName()), MonthTypeEnum.M08.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M09.getName()), MonthTypeEnum.M09.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M10.getName()), MonthTypeEnum.M10.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M11.getName()), MonthTypeEnum.M11.getValue()));
			list.add(new ComboItem(new LocaleString(MonthTypeEnum.M12.getName()), MonthTypeEnum.M12.getValue()));
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.SN_DAY.getKey())) {
			// Thirty-one day entries labelled by value. The capacity of 10 given to the list above
			// is exceeded here and the list simply grows.
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D01.getValue()), DayTypeEnum.D01.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D02.getValue()), DayTypeEnum.D02.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D03.getValue()), DayTypeEnum.D03.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D04.getValue()), DayTypeEnum.D04.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D05.getValue()), DayTypeEnum.D05.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D06.getValue()), DayTypeEnum.D06.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D07.getValue()), DayTypeEnum.D07.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D08.getValue()), DayTypeEnum.D08.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D09.getValue()), DayTypeEnum.D09.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D10.getValue()), DayTypeEnum.D10.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D11.getValue()), DayTypeEnum.D11.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D12.getValue()), DayTypeEnum.D12.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D13.getValue()), DayTypeEnum.D13.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D14.getValue()), DayTypeEnum.D14.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D15.getValue()), DayTypeEnum.D15.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D16.getValue()), DayTypeEnum.D16.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D17.getValue()), DayTypeEnum.D17.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D18.getValue()), DayTypeEnum.D18.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D19.getValue()), DayTypeEnum.D19.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D20.getValue()), DayTypeEnum.D20.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D21.getValue()), DayTypeEnum.D21.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D22.getValue()), DayTypeEnum.D22.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D23.getValue()), DayTypeEnum.D23.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D24.getValue()), DayTypeEnum.D24.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D25.getValue()), DayTypeEnum.D25.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D26.getValue()), DayTypeEnum.D26.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D27.getValue()), DayTypeEnum.D27.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D28.getValue()), DayTypeEnum.D28.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D29.getValue()), DayTypeEnum.D29.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D30.getValue()), DayTypeEnum.D30.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D31.getValue()), DayTypeEnum.D31.getValue()));
		} else if (HRStringUtils.equals(substring, SplitDateTypeEnum.FN_DAY.getKey())) {
			// Day names as labels over the same thirty-one values, matching FN_DAY in
			// getComboItems.
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D01.getName()), DayTypeEnum.D01.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D02.getName()), DayTypeEnum.D02.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D03.getName()), DayTypeEnum.D03.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D04.getName()), DayTypeEnum.D04.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D05.getName()), DayTypeEnum.D05.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D06.getName()), DayTypeEnum.D06.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D07.getName()), DayTypeEnum.D07.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D08.getName()), DayTypeEnum.D08.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D09.getName()), DayTypeEnum.D09.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D10.getName()), DayTypeEnum.D10.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D11.getName()), DayTypeEnum.D11.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D12.getName()), DayTypeEnum.D12.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D13.getName()), DayTypeEnum.D13.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D14.getName()), DayTypeEnum.D14.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D15.getName()), DayTypeEnum.D15.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D16.getName()), DayTypeEnum.D16.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D17.getName()), DayTypeEnum.D17.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D18.getName()), DayTypeEnum.D18.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D19.getName()), DayTypeEnum.D19.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D20.getName()), DayTypeEnum.D20.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D21.getName()), DayTypeEnum.D21.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D22.getName()), DayTypeEnum.D22.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D23.getName()), DayTypeEnum.D23.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D24.getName()), DayTypeEnum.D24.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D25.getName()), DayTypeEnum.D25.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D26.getName()), DayTypeEnum.D26.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D27.getName()), DayTypeEnum.D27.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D28.getName()), DayTypeEnum.D28.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D29.getName()), DayTypeEnum.D29.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D30.getName()), DayTypeEnum.D30.getValue()));
			list.add(new ComboItem(new LocaleString(DayTypeEnum.D31.getName()), DayTypeEnum.D31.getValue()));
		}		
    	// Empty when the suffix matched none of the six keys, including a path whose whole text is
    	// not a key because it has no "!".
    	return list;
    	
    }
    
}

/*
 * Backs the dialog that creates or edits one calculated field of a report or an analysis object.
 * afterCreateNewData loads the field being edited and the other calculated fields, and stores the
 * others in the page cache under calculateFields. It then builds the function editor from the
 * query fields, calculated fields and preset indexes. When the ok operation runs,
 * beforeDoOperation validates the number and name, parses the expression and pre-executes it with
 * sample values, records what each calculated field references, computes evaluation orders with
 * ring detection, and returns the list sorted by index to the parent view as JSON. Most helpers
 * branch on the isReport custom parameter.
 */
package kd.hr.hrptmc.formplugin.web.calfield;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.function.service.ReportFunctionExecuteService;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.function.ReportFunctionSubPagePlugin;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.calfield.CalculateFieldService;
import kd.hr.hrptmc.business.calfield.CollectCalculateFunctionService;
import kd.hr.hrptmc.common.constant.calfield.CalculateFieldConstants;
import kd.hr.hrptmc.common.model.calfield.CalculateFieldBo;
import kd.hr.hrptmc.common.model.calfield.PreIndexBo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

/**
 * Form plugin for creating and editing calculated fields.
 */
public class CalculateFieldPlugin extends ReportFunctionSubPagePlugin implements CalculateFieldConstants {

	/**
	 * Source of sample values used to pre-execute the expression.
	 */
	private final Random rand = new SecureRandom();

	/**
	 * Matches a number whose first character is an ASCII digit; find() succeeds on a number such
	 * as 9abc, which validateNumberAndName then rejects.
	 */
	private static final Pattern NUMBER_START_PATTERN = Pattern.compile("^[0-9]");
	/**
	 * Key of the flex control that initFuncPageView fills with the function editor.
	 */
	private static final String FUNCTION_FLEX = "functionflex";
	private static final Log LOGGER = LogFactory.getLog(CalculateFieldPlugin.class);


	/**
	 * In edit mode the currentCalField parameter holds the field as JSON. Its name, number, type
	 * and expression fill the model, with the view expression preferred over the run expression
	 * when it is non-empty, and the number control is locked. For a new field expr stays empty.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		String currentCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("currentCalField");
		String allCalFieldsStr = (String) this.getView().getFormShowParameter().getCustomParam("calculateFields");

		String expr = "";
		if (HRStringUtils.isNotEmpty(currentCalFieldStr)) {
			CalculateFieldBo currentCalField = SerializationUtils.fromJsonString(currentCalFieldStr, CalculateFieldBo.class);
			this.getModel().setValue("name", currentCalField.getFieldName());
			this.getModel().setValue("number", currentCalField.getFieldNumber());
			this.getModel().setValue("type", currentCalField.getValueType());
			expr = currentCalField.getViewExpr();
			if (HRStringUtils.isEmpty(expr)) {
				expr = currentCalField.getExpr();
			}
			this.getModel().setValue("expr", expr);
			// the field being edited is excluded from the other calculated fields
			if (HRStringUtils.isNotEmpty(allCalFieldsStr)) {
				List<CalculateFieldBo> allCalFields = JSON.parseArray(allCalFieldsStr, CalculateFieldBo.class);
				// Matching is by field number, so editing field a_x drops only the entry numbered
				// a_x, and the edited field cannot appear as its own duplicate or reference.
				allCalFields.removeIf(field -> HRStringUtils.equals(currentCalField.getFieldNumber(), field.getFieldNumber()));
				allCalFieldsStr = SerializationUtils.toJsonString(allCalFields);
			}
			this.getView().setEnable(Boolean.FALSE, new String[]{"number"});
		}
		// Written even when null; getAllSelectedFields on the next line and beforeDoOperation
		// later read this entry, so it must be stored first.
		this.getPageCache().put("calculateFields", allCalFieldsStr);
		List<Map<String, Object>> fields = getAllSelectedFields(false);
		// Writes enumItemMap, keyed by query field number, only for file-sourced analysis objects.
		this.queryEnumsItemsToCache();
		initFuncPageView(FUNCTION_FLEX, fields, ReportFunctionExecuteService.class.getName(), expr);
	}

	/**
	 * Sets the empty tip of the number control. The text depends on validateNumberByISVIsKD, and
	 * in that case the kdhr_ prefix is formatted into it, matching the prefix rule checked in
	 * validateNumberAndName.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Map<String, Object> map = new HashMap<>(1);
		Map<String, Object> item = new HashMap<>(1);
		map.put("item", item);
		if (ReportCommonUtils.validateNumberByISVIsKD()) {
			item.put("emptytip", String.format(Locale.ROOT, ResManager.loadKDString("%s\u5f00\u5934\uff0c\u652f\u6301\u82f1\u6587\u3001\u6570\u5b57\u548c\u4e0b\u5212\u7ebf\u3002", "CalculateFieldPlugin_10", "hrmp-hrptmc-formplugin"), "kdhr_"));
		} else {
			item.put("emptytip", ResManager.loadKDString("\u4ec5\u652f\u6301\u82f1\u6587\u3001\u6570\u5b57\u548c\u4e0b\u5212\u7ebf\u3002", "CalculateFieldPlugin_12", "hrmp-hrptmc-formplugin"));
		}
		this.getView().updateControlMetadata("number", map);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// In report mode the type is hidden because validateExpr sets it from the pre-execution
		// result.
		if (isReport()) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"type"});
		}
		// Clears the dirty flag raised by the values set in afterCreateNewData.
		this.getModel().setDataChanged(false);
	}

	/**
	 * Caches the enum items of the query fields when the analysis object is file-sourced.
	 */
	private void queryEnumsItemsToCache() {
		String anObjId = (String) this.getView().getFormShowParameter().getCustomParam("anobj");
		// Without an anobj parameter nothing is cached; otherwise the parameter must parse as a
		// long id.
		if (HRStringUtils.isEmpty(anObjId)) {
			return;
		}
		List<Map<String, Object>> queryFields = getQueryFields(false);
		DynamicObject anObjDy = AnalyseObjectService.getInstance().getAnObjDy(Long.valueOf(anObjId));
		// Only objects whose objecttype is filesource are handled; for other types no enumItemMap
		// entry is written.
		if (HRStringUtils.equals("filesource", anObjDy.getString("objecttype"))) {
			AnObjEnumFieldHandler anObjEnumFieldHandler = new AnObjEnumFieldHandler(anObjDy, new MainEntityTypeUtil());
			Map<String, List<String>> enumItemMap = Maps.newHashMapWithExpectedSize(16);
			for (Map<String, Object> field : queryFields) {
				String fieldAlias = (String) field.get("fieldNumber");
				List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = anObjEnumFieldHandler.getEnumItemsForFileSource(fieldAlias);
				// Fields without enum items get no key, so the map holds only enum-backed fields,
				// each mapped to its item values in handler order.
				if (enumItems != null) {
					enumItemMap.put(fieldAlias, enumItems.stream().map(AnObjEnumFieldHandler.AnObjEnumItem::getValue).collect(Collectors.toList()));
				}
			}
			this.getPageCache().put("enumItemMap", SerializationUtils.toJsonString(enumItemMap));
		}
	}

	/**
	 * Runs only for the ok operation, and only after validateNumberAndName passes. Each failure
	 * shows a tip and cancels the operation, so the dialog stays open.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate op = (AbstractOperate) args.getSource();
		String operateKey = op.getOperateKey();
		if (HRStringUtils.equals(operateKey, "ok") && validateNumberAndName(args)) {
			boolean isReport = isReport();
			StringBuilder errorMsg = new StringBuilder();
			// A null map means parsing failed and errorMsg holds the reason; otherwise the map
			// supplies expr, runExpr, viewExpr, refFieldNums and isUseFunc.
			Map<String, Object> exprMap = this.parseFunctionExpr(errorMsg);

			if (exprMap == null) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}

			String expr = (String) exprMap.get("expr");
			if (HRStringUtils.isEmpty(expr) || HRStringUtils.isBlank(expr)) {
				this.getView().showTipNotification(ResManager.loadKDString("\u8868\u8fbe\u5f0f\u4e0d\u80fd\u4e3a\u7a7a\u3002", "CalculateFieldPlugin_0", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return;
			}
			CollectCalculateFunctionService collectCalculateFunctionService =
					new CollectCalculateFunctionService((String) this.getModel().getValue("number"), isReport);
			/*calculated fields generated from aggregate functions in the expression*/
			List<CalculateFieldBo> newGenCalculateFields = Lists.newArrayListWithCapacity(10);
			// Starts a fresh buffer so that later failures report only their own message.
			errorMsg = new StringBuilder();
			CalculateFieldBo currentCalField = this.getCurrentCalField();
			String calculateStr = this.getPageCache().get("calculateFields");
			List<CalculateFieldBo> calculateFieldBos = Lists.newArrayListWithCapacity(10);
			if (HRStringUtils.isNotEmpty(calculateStr)) {
				calculateFieldBos = JSON.parseArray(calculateStr, CalculateFieldBo.class);
			}
			// When editing, the previous state of the field is passed to clearCollectCalculateFunc
			// together with the list before handleCollectCalculateFunc generates fields from the
			// expression's aggregate functions.
			if (currentCalField != null) {
				collectCalculateFunctionService.clearCollectCalculateFunc(currentCalField, calculateFieldBos);
			}
			if (!collectCalculateFunctionService.handleCollectCalculateFunc(exprMap, newGenCalculateFields, errorMsg)) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}
			Map<String, String> aggregationMap = collectCalculateFunctionService.getAggregationMap();

			// Generated fields join the list so that reference parsing and ordering later see
			// them.
			calculateFieldBos.addAll(newGenCalculateFields);
			String execExpr = (String) exprMap.get("runExpr");
			// When aggregate functions produced new fields, the view expression is pre-executed
			// instead of the run expression.
			if (!newGenCalculateFields.isEmpty()) {
				execExpr = (String) exprMap.get("viewExpr");
			}
			// refFieldNums arrives as a Set; the list copy lets handleRefField remove numbers that
			// turn out to be calculated fields or preset indexes, leaving entity fields only.
			List<String> refFieldNums = new ArrayList<>((Set) exprMap.get("refFieldNums"));
			Map<String, Object> defaultValMap = getDefaultValMap(refFieldNums);
			Object executeResult = preExecuteExpr(execExpr, defaultValMap, errorMsg);
			// A null result with an empty errorMsg is let through, and validateExpr decides on it;
			// in report mode null fails the numeric check there.
			if (executeResult == null && errorMsg.length() > 0) {
				this.getView().showTipNotification(errorMsg.toString());
				args.setCancel(true);
				return;
			}

			// validateExpr shows its own tip and cancels, so only a return is needed here.
			if (!validateExpr(args, executeResult)) {
				return;
			}
			currentCalField = setCurrentCalculateField(currentCalField, calculateFieldBos, newGenCalculateFields, exprMap);
			handleCalculateRefFieldAndOrder(args, currentCalField, calculateFieldBos,
					newGenCalculateFields, refFieldNums);

			currentCalField.setAggregationMap(aggregationMap);
			// A field that references any summary field becomes summary itself. Otherwise a field
			// without generated fields is normal, and one with them keeps the summary set in
			// setCurrentCalculateField.
			if (currentCalField.getRefCalculateFields().stream()
					.anyMatch(refCalField -> HRStringUtils.equals(refCalField.getCalMethod(), "summary"))) {
				currentCalField.setCalMethod("summary");
			} else if (newGenCalculateFields.isEmpty()) {
				currentCalField.setCalMethod("normal");
			}
			// In report mode, fields whose source is anobj are left out of the returned list.
			if (isReport) {
				calculateFieldBos.removeIf(field -> HRStringUtils.equals(field.getSource(), "anobj"));
			}
			// The list is sorted by index, not by evaluation order.
			calculateFieldBos = calculateFieldBos.stream()
					.sorted(Comparator.comparingInt(CalculateFieldBo::getIndex)).collect(Collectors.toList());
			this.getView().returnDataToParent(SerializationUtils.toJsonString(calculateFieldBos));
			closeConfirmStatus = true;
		}

	}

	/**
	 * Generated fields are parsed first so that their orders already hold when the current field's
	 * expression picks the highest referenced order. The current field is then added to the list,
	 * and addCalFieldOrder walks every field that depends on it, with a link that starts at its
	 * name. Any ring found shows a tip and cancels the operation.
	 */
	@ExcludeFromJacocoGeneratedReport
	private void handleCalculateRefFieldAndOrder(BeforeDoOperationEventArgs args, CalculateFieldBo currentCalField,
												 List<CalculateFieldBo> calculateFieldBos,
												 List<CalculateFieldBo> newGenCalculateFields, List<String> refFieldNums) {
		String preIndexStr = (String) this.getView().getFormShowParameter().getCustomParam("preIndexes");
		List<PreIndexBo> preIndexBos = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(preIndexStr)) {
			preIndexBos = JSON.parseArray(preIndexStr, PreIndexBo.class);
		}
		for (CalculateFieldBo newGenCalculateField : newGenCalculateFields) {
			this.parseCalFieldRef(newGenCalculateField.getExpr(), newGenCalculateField, calculateFieldBos,
					preIndexBos, refFieldNums);
		}
		this.parseCalFieldRef(currentCalField.getExpr(), currentCalField, calculateFieldBos,
				preIndexBos, refFieldNums);
		List<String> refLinks = Lists.newArrayListWithCapacity(10);
		refLinks.add(currentCalField.getFieldName().getLocaleValue());
		List<List<String>> rings = Lists.newArrayListWithCapacity(10);
		// The cached list no longer holds the field being edited, because afterCreateNewData
		// removed it, so adding it here leaves one entry per number.
		calculateFieldBos.add(currentCalField);
		this.addCalFieldOrder(refLinks, currentCalField, calculateFieldBos, rings);
		this.handleRefPreIndexOrder(calculateFieldBos);
		// Each ring prints as its list of names, e.g. [A, B, A], joined by commas with the
		// trailing comma cut off.
		if (rings.size() > 0) {
			StringBuilder ringSb = new StringBuilder();
			for (List<String> ring : rings) {
				ringSb.append(ring).append(",");
			}
			String msg = String.format(Locale.ROOT, ResManager.loadKDString("%s\u5b58\u5728\u5faa\u73af\u8ba1\u7b97\uff0c\u8bf7\u4fee\u6539\u540e\u91cd\u8bd5\u3002", "CalculateFieldPlugin_1", "hrmp-hrptmc-formplugin"),
					ringSb.substring(0, ringSb.length() - 1));
			this.getView().showTipNotification(msg);
			args.setCancel(true);
			return;
		}
		// Orders are shifted so that the smallest becomes zero; orders 2, 3 and 5 become 0, 1 and
		// 3.
		Optional<Integer> minOrder = calculateFieldBos.stream().map(CalculateFieldBo::getOrder)
				.min(Comparator.naturalOrder());
		if (minOrder.isPresent() && minOrder.get() > 0) {
			calculateFieldBos.forEach(field -> field.setOrder(field.getOrder() - minOrder.get()));
		}
	}

	/**
	 * A new field is marked selected, gets source report or anobj, and gets an index one above the
	 * largest in the list, or 0 when the list is empty. An existing field first has references to
	 * its old number rewritten, then takes the new name and number and a title of the form name |
	 * number.
	 */
	private CalculateFieldBo setCurrentCalculateField(CalculateFieldBo currentCalField,
															 List<CalculateFieldBo> calculateFieldBos,
															 List<CalculateFieldBo> newGenCalculateFields,
															 Map<String, Object> exprMap) {
		OrmLocaleValue name = (OrmLocaleValue) this.getModel().getValue("name");
		String number = (String) this.getModel().getValue("number");
		String valueType = (String) this.getModel().getValue("type");
		if (currentCalField == null) {
			currentCalField = new CalculateFieldBo(AnalyseObjectUtil.getLocaleString(name), number);
			currentCalField.setSelected(true);
			// Example: with indexes 0, 2 and 4 in the list, the new field gets index 5.
			Optional<Integer> maxIndex = calculateFieldBos.stream().map(CalculateFieldBo::getIndex)
					.max(Comparator.naturalOrder());
			if (maxIndex.isPresent()) {
				currentCalField.setIndex(maxIndex.get() + 1);
			} else {
				currentCalField.setIndex(0);
			}
			if (this.isReport()) {
				currentCalField.setSource("report");
			} else {
				currentCalField.setSource("anobj");
			}
		} else {
			/*references to the old number are updated before renaming*/
			this.modifyRefNumbers(currentCalField.getFieldNumber(), calculateFieldBos);
			currentCalField.setFieldName(AnalyseObjectUtil.getLocaleString(name));
			currentCalField.setFieldNumber(number);
			currentCalField.setTitle(currentCalField.getFieldName().getLocaleValue() + " | "
					+ currentCalField.getFieldNumber());
		}
		// Generated aggregate fields make the current field summary; beforeDoOperation may still
		// set calMethod again later.
		if (newGenCalculateFields.size() > 0) {
			currentCalField.setCalMethod("summary");
		}
		String runExpr = (String) exprMap.get("runExpr");
		String viewExpr = (String) exprMap.get("viewExpr");
		// isUseFunc must be present in exprMap, because unboxing a missing value throws.
		boolean isUseFunc = (boolean) exprMap.get("isUseFunc");
		currentCalField.setValueType(valueType);
		currentCalField.setExpr(runExpr);
		currentCalField.setViewExpr(viewExpr);

		if (isUseFunc) {
			currentCalField.setType("complex");
		} else {
			currentCalField.setType("simple");
		}
		String controlType = CalculateFieldService.getInstance().getControlTypeByValueType(valueType);
		currentCalField.setControlType(controlType);
		return currentCalField;
	}

	/**
	 * There are three cases. In report mode a result that is not Integer, Long, Float, Double or
	 * BigDecimal is rejected. Outside report mode the result type must equal the chosen type, or
	 * both must be numeric. In report mode a numeric result writes its own type into the model.
	 */
	@ExcludeFromJacocoGeneratedReport
	private boolean validateExpr(BeforeDoOperationEventArgs args, Object executeResult) {
		if (isReport() && !(executeResult instanceof Integer || executeResult instanceof Long
				|| executeResult instanceof Float || executeResult instanceof Double
				|| executeResult instanceof BigDecimal)) {
			this.getView().showTipNotification(ResManager.loadKDString("\u4ec5\u652f\u6301\u521b\u5efa\u6307\u6807\u7c7b\u578b\u5b57\u6bb5\uff0c\u8bf7\u4fee\u6539\u540e\u91cd\u8bd5\u3002", "CalculateFieldPlugin_4", "hrmp-hrptmc-formplugin"));
			args.setCancel(true);
			return false;
		} else if (!isReport()) {
			String type = (String) this.getModel().getValue("type");
			String executeResultType = getExecuteResultType(executeResult);
			boolean sameNumberType = isNumberType(type) && isNumberType(executeResultType);
			if (!HRStringUtils.equals(type, executeResultType) && !sameNumberType) {
				this.getView().showTipNotification(ResManager.loadKDString("\u5f53\u524d\u8ba1\u7b97\u7ed3\u679c\u7c7b\u578b\u4e0e\u5df2\u9009\u5b57\u6bb5\u7c7b\u578b\u4e0d\u4e00\u81f4\uff0c\u8bf7\u4fee\u6539\u540e\u91cd\u8bd5\u3002", "CalculateFieldPlugin_5", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			}
		} else {
			String executeResultType = getExecuteResultType(executeResult);
			this.getModel().setValue("type", executeResultType);
		}
		return true;
	}

	/**
	 * Only the integer, long and bigdecimal keys count as numeric, so an Integer result is
	 * accepted for a long field.
	 */
	private boolean isNumberType(String type) {
		return HRStringUtils.equals(type, DataTypeEnum.INTEGER.getDataTypeKey())
				|| HRStringUtils.equals(type, DataTypeEnum.LONG.getDataTypeKey())
				|| HRStringUtils.equals(type, DataTypeEnum.BIGDECIMAL.getDataTypeKey());
	}

	/**
	 * Double and Float map to bigdecimal. Any unmatched class, and null, gives null.
	 */
	@ExcludeFromJacocoGeneratedReport
	private String getExecuteResultType(Object executeResult) {
		String type = null;
		if (executeResult instanceof Integer) {
			type = DataTypeEnum.INTEGER.getDataTypeKey();
		} else if (executeResult instanceof Long) {
			type = DataTypeEnum.LONG.getDataTypeKey();
		} else if (executeResult instanceof Double || executeResult instanceof Float
				|| executeResult instanceof BigDecimal) {
			type = DataTypeEnum.BIGDECIMAL.getDataTypeKey();
		} else if (executeResult instanceof CharSequence) {
			type = DataTypeEnum.STRING.getDataTypeKey();
		} else if (executeResult instanceof Boolean) {
			type = DataTypeEnum.BOOLEAN.getDataTypeKey();
		} else if (executeResult instanceof Date) {
			type = DataTypeEnum.DATETIME.getDataTypeKey();
		}
		return type;
	}


	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		super.beforeClosed(event);
	}

	/**
	 * Checks the number format first, then uniqueness against every query field (selected or not),
	 * calculated field, preset index and report calculated field, then forbids a leading digit.
	 * The first check that fails shows its tip and cancels the operation.
	 */
	@ExcludeFromJacocoGeneratedReport
	private boolean validateNumberAndName(BeforeDoOperationEventArgs args) {
		// name must be an ILocaleString and number must be non-null, or the cast and the
		// startsWith calls fail.
		String name = ((ILocaleString) this.getModel().getValue("name")).getLocaleValue();
		String number = (String) this.getModel().getValue("number");
		List<Map<String, Object>> fields = getAllSelectedFields(true);
		// When validateNumberByISVIsKD holds, the number must start with kdhr_ and pass
		// validateNumber; otherwise it must not start with kdhr_ and must still pass
		// validateNumber.
		if (ReportCommonUtils.validateNumberByISVIsKD()) {
			if (!(number.startsWith("kdhr_") && ReportCommonUtils.validateNumber(number))) {
				this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("\u7f16\u7801\u4ee5%s\u5f00\u5934\uff0c\u4ec5\u652f\u6301\u82f1\u6587\u5927\u5c0f\u5199\u3001\u6570\u5b57\u4e0e\u4e0b\u5212\u7ebf\uff0c\u4e0d\u533a\u5206\u5927\u5c0f\u5199\u3002", "CalculateFieldPlugin_6", "hrmp-hrptmc-formplugin"), "kdhr_"));
				args.setCancel(true);
				return false;
			}
		} else if (number.startsWith("kdhr_") || !ReportCommonUtils.validateNumber(number)) {
			this.getView().showTipNotification(String.format(Locale.ROOT, ResManager.loadKDString("\u7f16\u7801\u7981\u6b62\u4ee5%s\u5f00\u5934\uff0c\u4ec5\u652f\u6301\u82f1\u6587\u5927\u5c0f\u5199\u3001\u6570\u5b57\u4e0e\u4e0b\u5212\u7ebf\uff0c\u4e0d\u533a\u5206\u5927\u5c0f\u5199\u3002", "CalculateFieldPlugin_8", "hrmp-hrptmc-formplugin"), "kdhr_"));
			args.setCancel(true);
			return false;
		}
		for (Map<String, Object> field : fields) {
			String fieldName = getFieldNameStr(field.get("fieldName"));
			String fieldNumber = (String) field.get("fieldNumber");
			boolean nameRepeat = fieldName != null && HRStringUtils.equals(name, fieldName);
			// Numbers compare case-insensitively and names exactly in the request language; e.g.
			// Amt clashes with amt.
			boolean numberRepeat = fieldNumber != null
					&& HRStringUtils.equals(number.toLowerCase(), fieldNumber.toLowerCase());
			// The first clashing field decides the message, and a field that clashes on both name
			// and number gets the combined message.
			if (nameRepeat && numberRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("\u7f16\u7801\u6216\u540d\u79f0\u5df2\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u3002", "CalculateFieldPlugin_14", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			} else if (nameRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("\u540d\u79f0\u5df2\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u3002", "CalculateFieldPlugin_2", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			} else if (numberRepeat) {
				this.getView().showTipNotification(ResManager.loadKDString("\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u8bf7\u4fee\u6539\u3002", "CalculateFieldPlugin_3", "hrmp-hrptmc-formplugin"));
				args.setCancel(true);
				return false;
			}
		}
		// Runs after the uniqueness loop, so a number such as 1abc that also clashes reports the
		// clash first.
		if (NUMBER_START_PATTERN.matcher(number).find()) {
			this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u4fee\u6539\u7f16\u7801\uff0c\u4e0d\u80fd\u4ee5\u6570\u5b57\u5f00\u5934\u3002", "CalculateFieldPlugin_16", "hrmp-hrptmc-formplugin"));
			args.setCancel(true);
			return false;
		}
		return true;
	}

	/**
	 * Reads the fields parameter. In analysis-object mode, unless the call is for validation, only
	 * entries whose isSelected is true are kept, and entries without that flag are dropped.
	 */
	private List<Map<String, Object>> getQueryFields(boolean forValidateNumberAndName) {
		String fieldStr = (String) this.getView().getFormShowParameter().getCustomParam("fields");
		List<Map<String, Object>> fields = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(fieldStr)) {
			fields = SerializationUtils.fromJsonString(fieldStr, List.class);
			if (!isReport()) {
				/*validation checks against all fields, otherwise only the selected ones are used*/
				if (!forValidateNumberAndName) {
					fields = fields.stream()
							.filter(field -> field.get("isSelected") != null && (Boolean) field.get("isSelected"))
							.collect(Collectors.toList());
				}
			}
		}
		return fields;
	}

	/**
	 * Reads the page cache entry written in afterCreateNewData. In report mode, fields with any
	 * refPreIndexes are left out; otherwise only entries whose selected flag is true remain.
	 */
	private List<Map<String, Object>> getCalculateFields() {
		String calculateStr = this.getPageCache().get("calculateFields");
		List<Map<String, Object>> calculateFields = Lists.newArrayListWithCapacity(10);
		if (HRStringUtils.isNotEmpty(calculateStr)) {
			calculateFields = SerializationUtils.fromJsonString(calculateStr, List.class);
			if (isReport()) {
				/*calculated fields that reference preset indexes are left out*/
				calculateFields = calculateFields.stream().filter(calField -> {
					List<Map<String, Object>> refPreIndexes = (List<Map<String, Object>>) calField.get("refPreIndexes");
					return refPreIndexes == null || refPreIndexes.isEmpty();
				}).collect(Collectors.toList());
			} else {
				calculateFields = calculateFields.stream().filter(calField -> (Boolean) calField.get("selected"))
						.collect(Collectors.toList());
			}
		}
		return calculateFields;
	}

	/**
	 * Preset indexes are read only in report mode; otherwise the result is empty.
	 */
	private List<Map<String, Object>> getPresetIndexes() {
		List<Map<String, Object>> preIndexes = Lists.newArrayListWithCapacity(10);
		if (isReport()) {
			String preIndexStr = (String) this.getView().getFormShowParameter().getCustomParam("preIndexes");
			if (HRStringUtils.isNotEmpty(preIndexStr)) {
				preIndexes = SerializationUtils.fromJsonString(preIndexStr, List.class);
			}
		}
		return preIndexes;
	}

	/**
	 * Extends the list returned by getQueryFields in place. Entries whose fieldNumber is listed in
	 * hideFields get hide set to "true", and that list is what afterCreateNewData passes to
	 * initFuncPageView.
	 */
	private List<Map<String, Object>> getAllSelectedFields(boolean forValidateNumberAndName) {
		List<Map<String, Object>> fields = getQueryFields(forValidateNumberAndName);
		fields.addAll(getCalculateFields());
		fields.addAll(getPresetIndexes());
		if (forValidateNumberAndName) {
			// reportCalFields are added only for name and number validation, not to the editor's
			// field list.
			String reportCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("reportCalFields");
			if (HRStringUtils.isNotEmpty(reportCalFieldStr)) {
				List<Map<String, Object>> reportCalFields = SerializationUtils
						.fromJsonString(reportCalFieldStr, List.class);
				fields.addAll(reportCalFields);
			}
		}
		List<String> hideFields = (List<String>) this.getView().getFormShowParameter().getCustomParam("hideFields");
		if (hideFields != null) {
			for (Map<String, Object> field : fields) {
				String fieldNum = (String) field.get("fieldNumber");
				if (hideFields.contains(fieldNum)) {
					field.put("hide", "true");
				}
			}
		}
		return fields;
	}

	/**
	 * A name may be a plain string or a map keyed by language name. For a map, the entry for the
	 * request language's enum name is returned, which is null when absent.
	 */
	private String getFieldNameStr(Object fieldName) {
		if (fieldName == null) {
			return null;
		}
		if (fieldName instanceof JSONObject) {
			String language = RequestContext.get().getLang().name();
			return ((JSONObject) fieldName).getString(language);
		} else if (fieldName instanceof Map) {
			String language = RequestContext.get().getLang().name();
			return (String) ((Map<?, ?>) fieldName).get(language);
		}
		return (String) fieldName;
	}

	/**
	 * Updates references to the old number in other calculated fields when the number changes.
	 */
	@ExcludeFromJacocoGeneratedReport
	private void modifyRefNumbers(String oldNumber, List<CalculateFieldBo> calculateFieldBos) {
		String newNumber = (String) this.getModel().getValue("number");
		if (HRStringUtils.equals(oldNumber, newNumber)) {
			return;
		}
		for (CalculateFieldBo calculateFieldBo : calculateFieldBos) {
			List<CalculateFieldBo> refCalculateFields = calculateFieldBo.getRefCalculateFields();
			for (CalculateFieldBo refCalculateField : refCalculateFields) {
				if (HRStringUtils.equals(refCalculateField.getFieldNumber(), oldNumber)) {
					refCalculateField.setFieldNumber(newNumber);
				}
			}
		}
	}

	/**
	 * Builds sample values for the referenced fields so the expression can be pre-executed.
	 */
	@ExcludeFromJacocoGeneratedReport
	private Map<String, Object> getDefaultValMap(List<String> refFieldNums) {
		if (refFieldNums == null || refFieldNums.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, Object> defaultValMap = Maps.newHashMapWithExpectedSize(16);
		String fieldMapStr = this.getPageCache().get("fieldMapKey");
		Map<String, Map<String, Object>> fieldMap = SerializationUtils.fromJsonString(fieldMapStr, Map.class);
		for (String refFieldNum : refFieldNums) {
			if (refFieldNum.endsWith(".id")) {
				// id values are filled in together with the base data name/number
				continue;
			}
			Map<String, Object> field = fieldMap.get(refFieldNum);
			String type = (String) field.get("valueType");
			String baseDataNum = (String) field.get("baseDataNum");
			DataTypeEnum typeEnum = DataTypeEnum.of(type);
			// For x.name or x.number on a base data field, the sibling x.id also gets a value;
			// e.g. org.name yields org.id. The value is the string testID for string primary keys
			// and a random long otherwise.
			boolean isBaseData = HRStringUtils.isNotEmpty(baseDataNum)
					&& (refFieldNum.endsWith(".name") || refFieldNum.endsWith(".number"));
			if (isBaseData) {
				String idType = getBaseDataIdType(baseDataNum);
				DataTypeEnum idTypeEnum = DataTypeEnum.of(idType);
				String idNum = refFieldNum.substring(0, refFieldNum.lastIndexOf(".") + 1) + "id";
				if (idTypeEnum == DataTypeEnum.STRING) {
					defaultValMap.put(idNum, "testID");
				} else {
					defaultValMap.put(idNum, rand.nextLong());
				}
			}
			switch (typeEnum) {
				case INTEGER:
					defaultValMap.put(refFieldNum, rand.nextInt());
					break;
				case LONG:
					defaultValMap.put(refFieldNum, rand.nextLong());
					break;
				case DATETIME:
					defaultValMap.put(refFieldNum, new Date());
					break;
				// BIGDECIMAL samples are Doubles, so getExecuteResultType reports results built
				// from them as bigdecimal.
				case BIGDECIMAL:
					defaultValMap.put(refFieldNum, rand.nextDouble());
					break;
				// String and locale string fields get a fixed date-like string, and boolean fields
				// get the string 1; other types get no entry.
				case STRING:
				case LOCALESTRING:
					defaultValMap.put(refFieldNum, "2023-02-03");
					break;
				case BOOLEAN:
					defaultValMap.put(refFieldNum, "1");
					break;
				default:
					break;
			}
		}
		return defaultValMap;
	}

	/**
	 * Returns long for a primary key of type long or Long and string otherwise; getDefaultValMap
	 * passes the result to DataTypeEnum.of.
	 */
	private String getBaseDataIdType(String baseDataNum) {
		Class<?> propertyType = EntityMetadataCache.getDataEntityType(baseDataNum).getPrimaryKey().getPropertyType();
		if (propertyType == long.class || propertyType == Long.class) {
			return "long";
		}
		return "string";
	}

	/**
	 * Scans the expression one character at a time and cuts tokens at the characters in
	 * specialChar. A token wrapped in $ goes to handleRefField unless it precedes an opening
	 * parenthesis, counts as quoted, or matches numberPattern. The field's order becomes one more
	 * than the highest order among the calculated fields it references: references of order 0 and
	 * 2 give 3, and no references give 1.
	 */
	@ExcludeFromJacocoGeneratedReport
	private void parseCalFieldRef(String parsedExpr, CalculateFieldBo currentCalField,
			List<CalculateFieldBo> calculateFieldBos, List<PreIndexBo> preIndexBos, List<String> refFieldNums) {
		// When there is nothing to match against, the field keeps its previous references and
		// order.
		if (calculateFieldBos.isEmpty() && preIndexBos.isEmpty() && refFieldNums.isEmpty()) {
			return;
		}
		// toMap throws on duplicate field numbers, so each list must hold at most one entry per
		// number.
		Map<String, CalculateFieldBo> calFieldMap = calculateFieldBos.stream()
				.collect(Collectors.toMap(CalculateFieldBo::getFieldNumber, field -> field));
		Map<String, PreIndexBo> preIndexMap = preIndexBos.stream()
				.collect(Collectors.toMap(PreIndexBo::getFieldNumber, field -> field));
		int currentOrder = 0;
		List<CalculateFieldBo> refCalFields = Lists.newArrayListWithExpectedSize(16);
		List<PreIndexBo> refPreIndexes = Lists.newArrayListWithExpectedSize(16);

		char[] exprArr = parsedExpr.toCharArray();
		/*token collected between special characters*/
		StringBuilder fieldSb = new StringBuilder();
		/*whether the scan is inside a quoted string*/
		boolean isQuotation = false;
		boolean isReport = isReport();
		for (char chr : exprArr) {
			if (specialChar.contains(chr)) {
				if (chr == '"') {
					isQuotation = !isQuotation;
				}
				if (fieldSb.length() > 0) {
					/* function names, quoted text and numbers are not field references */
					if (chr == '(' || isQuotation || numberPattern.matcher(fieldSb.toString()).matches()) {
						fieldSb = new StringBuilder();
						continue;
					}
					/* field references are wrapped in $...$ */
					if (!(fieldSb.toString().startsWith("$") && fieldSb.toString().endsWith("$"))) {
						fieldSb = new StringBuilder();
						continue;
					}
					currentOrder = this.handleRefField(fieldSb, currentOrder, calFieldMap, preIndexMap,
							refCalFields, refPreIndexes, refFieldNums, isReport);
					fieldSb = new StringBuilder();
				}
			} else {
				fieldSb.append(chr);
			}
		}
		/* token left at the end of the expression */
		if (fieldSb.length() > 0 && !numberPattern.matcher(fieldSb.toString()).matches()) {
			if (fieldSb.toString().startsWith("$") && fieldSb.toString().endsWith("$")) {
				currentOrder = this.handleRefField(fieldSb, currentOrder, calFieldMap, preIndexMap,
						refCalFields, refPreIndexes, refFieldNums, isReport);
			}
		}
		// Stores the shared list that handleRefField has narrowed during every parse so far.
		currentCalField.setRefEntityFields(refFieldNums);
		currentCalField.setRefCalculateFields(refCalFields);
		currentCalField.setRefPreIndexes(refPreIndexes);

		currentOrder++;
		currentCalField.setOrder(currentOrder);
	}

	/**
	 * Report mode only. Fields that reference preset indexes are shifted up when the highest order
	 * among the other fields reaches their lowest order. For example, others at most 5 and
	 * referencing fields at least 3 give an offset of 2, equal orders give 1, and a maximum of 2
	 * below a minimum of 3 leaves the orders unchanged.
	 */
	private void handleRefPreIndexOrder(List<CalculateFieldBo> calculateFieldBos) {
		if (!isReport()) {
			return;
		}
		List<CalculateFieldBo> refPreIndexCalFields = calculateFieldBos.stream()
				.filter(calField -> calField.getRefPreIndexes() != null && !calField.getRefPreIndexes().isEmpty())
				.collect(Collectors.toList());
		if (refPreIndexCalFields.isEmpty()) {
			return;
		}
		Integer minOrder = refPreIndexCalFields.stream().map(CalculateFieldBo::getOrder).min(Integer::compareTo).get();
		calculateFieldBos.stream()
				.filter(calField -> calField.getRefPreIndexes() == null || calField.getRefPreIndexes().isEmpty())
				.max(Comparator.comparing(CalculateFieldBo::getOrder))
				.ifPresent(maxOrderCalFiled -> {
					Integer maxOrder = maxOrderCalFiled.getOrder();
					int offset = 1;
					// shift the referencing fields behind the highest order of the non-referencing ones
					if (maxOrder >= minOrder) {
						if (maxOrder.equals(minOrder)) {
							offset = 1;
						} else {
							offset = maxOrder - minOrder;
						}
						for (CalculateFieldBo refPreIndexCalField : refPreIndexCalFields) {
							refPreIndexCalField.setOrder(refPreIndexCalField.getOrder() + offset);
						}
					}
				});
	}

	/**
	 * Strips the $ delimiters, so $a_x$ looks up a_x. A calculated field match is recorded and
	 * raises currentOrder to its order, and in report mode a preset index match is recorded too.
	 * Either match removes the number from refFieldNums, and a repeated reference is added once
	 * per occurrence.
	 */
	@ExcludeFromJacocoGeneratedReport
	private int handleRefField(StringBuilder fieldSb, int currentOrder, Map<String, CalculateFieldBo> calFieldMap,
			Map<String, PreIndexBo> preIndexMap,
			List<CalculateFieldBo> refCalFields, List<PreIndexBo> refPreIndexes,
			List<String> refFieldNums, boolean isReport) {
		String newFieldNum = fieldSb.substring(1, fieldSb.length() - 1);
		CalculateFieldBo calField = calFieldMap.get(newFieldNum);
		if (calField != null) {
			refCalFields.add(calField);
			currentOrder = calField.getOrder() > currentOrder ? calField.getOrder() : currentOrder;
			/*calculated fields are not entity field references*/
			refFieldNums.remove(newFieldNum);
		}
		if (isReport) {
			PreIndexBo preIndexBo = preIndexMap.get(newFieldNum);
			if (preIndexBo != null) {
				refPreIndexes.add(preIndexBo);
				/*preset indexes are not entity field references*/
				refFieldNums.remove(newFieldNum);
			}
		}
		return currentOrder;
	}

	/**
	 * Raises the order of fields that depend on the current field and collects reference rings.
	 */
	@ExcludeFromJacocoGeneratedReport
	private void addCalFieldOrder(List<String> refLinks, CalculateFieldBo currentField,
			List<CalculateFieldBo> calculateFields, List<List<String>> rings) {
		for (CalculateFieldBo calField : calculateFields) {
			List<CalculateFieldBo> refCalculateFields = calField.getRefCalculateFields();
			if (refCalculateFields == null || refCalculateFields.isEmpty()) {
				continue;
			}
			if (HRStringUtils.equals(currentField.getFieldNumber(), calField.getFieldNumber())) {
				continue;
			}

			Optional<CalculateFieldBo> refFieldOp = refCalculateFields.stream()
					.filter(field -> HRStringUtils.equals(field.getFieldNumber(), currentField.getFieldNumber()))
					.findAny();
			if (refFieldOp.isPresent()) {
				/* a referencing field must be calculated after the field it references */
				int order = calField.getOrder();
				if (order <= currentField.getOrder()) {
					calField.setOrder(currentField.getOrder() + 1);
				}
				// A link that already repeats a name is not extended, which stops the recursion
				// once a ring is reached.
				if (refLinks.stream().distinct().count() != refLinks.size()) {
					continue;
				}
				List<String> nextLinks = new ArrayList<>(refLinks);
				nextLinks.add(calField.getFieldName().getLocaleValue());
				// Names are compared, not numbers; e.g. link [A, B] plus A records the ring [A, B,
				// A].
				if (nextLinks.stream().distinct().count() != nextLinks.size()) {
					/*a repeated name in the link means a ring*/
					rings.add(nextLinks);
					continue;
				}
				addCalFieldOrder(nextLinks, calField, calculateFields, rings);
			}
		}
	}

	/**
	 * Parsed afresh on each call, so the result is a different object from the one
	 * afterCreateNewData filled the model from.
	 */
	private CalculateFieldBo getCurrentCalField() {
		String currentCalFieldStr = (String) this.getView().getFormShowParameter().getCustomParam("currentCalField");
		if (HRStringUtils.isEmpty(currentCalFieldStr)) {
			return null;
		}
		return SerializationUtils.fromJsonString(currentCalFieldStr, CalculateFieldBo.class);
	}

	/**
	 * The isReport custom parameter must be set, because unboxing a missing value throws.
	 */
	private boolean isReport() {
		return (Boolean) getView().getFormShowParameter().getCustomParams().get("isReport");
	}


}

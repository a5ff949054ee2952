// Stand-in for the HR base layer's kd.hr.hbp.formplugin.web.function.ReportFunctionSubPagePlugin.
package kd.hr.hbp.formplugin.web.function;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * The function editor of a calculated field: it lists the fields ($number$ in an expression) and
 * the functions of an execute service, parses the expression in the "expr" field and runs it on
 * sample values (the expression language is JEXL's, the functions are the service's methods).
 */
public class ReportFunctionSubPagePlugin extends HRDataBaseEdit {
    private static final Pattern FIELD_REF = Pattern.compile("\\$([^$]+)\\$");
    private static final Pattern FUNCTION_CALL = Pattern.compile("\\b([A-Z][A-Z_]*)\\s*\\(");
    private static final String CACHE_FIELDS = "fieldMapKey";
    private static final String CACHE_SERVICE = "funcExecuteService";

    /**
     * Set once the page returned what it made: "ok" then closes it.
     */
    protected boolean closeConfirmStatus;

    /**
     * Shows the editor in the flex panel: the fields, the service's functions and the expression.
     */
    protected void initFuncPageView(String flexKey, List<Map<String, Object>> fields, String executeServiceClass,
            String expr) {
        Map<String, Map<String, Object>> fieldMap = new LinkedHashMap<>();
        fields.forEach(field -> fieldMap.put((String) field.get("fieldNumber"), field));
        getPageCache().put(CACHE_FIELDS, SerializationUtils.toJsonString(fieldMap));
        getPageCache().put(CACHE_SERVICE, executeServiceClass);
        List<String> functions = new ArrayList<>();
        for (Method method : serviceClass(executeServiceClass).getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                functions.add(method.getName());
            }
        }
        functions.sort(null);
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> shown = new ArrayList<>();
        fields.stream().filter(field -> !"true".equals(field.get("hide"))).forEach(field -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("number", field.get("fieldNumber"));
            item.put("name", field.get("fieldName"));
            item.put("valueType", field.get("valueType"));
            shown.add(item);
        });
        data.put("fields", shown);
        data.put("functions", functions);
        data.put("expr", expr);
        CustomControl flex = getView().getControl(flexKey);
        flex.setData(data);
    }

    /**
     * The expression of the "expr" field: "expr", "runExpr" and "viewExpr" (all as written),
     * "refFieldNums" (the numbers of the fields it refers to) and "isUseFunc"; null, with a
     * message, when it is longer than the field allows or refers to a field the editor does not
     * list.
     */
    protected Map<String, Object> parseFunctionExpr(StringBuilder errorMsg) {
        String expr = (String) getModel().getValue("expr");
        expr = expr == null ? "" : expr.trim();
        Object property = getModel().getDataEntityType().getProperty("expr");
        if (property instanceof TextProp && expr.length() > ((TextProp) property).getMaxLenth()) {
            errorMsg.append(String.format("表达式长度不能超过%d个字符。", ((TextProp) property).getMaxLenth()));
            return null;
        }
        Map<String, Object> fieldMap = SerializationUtils.fromJsonString(getPageCache().get(CACHE_FIELDS), Map.class);
        Set<String> refFieldNums = new LinkedHashSet<>();
        Matcher ref = FIELD_REF.matcher(expr);
        while (ref.find()) {
            if (fieldMap == null || !fieldMap.containsKey(ref.group(1))) {
                errorMsg.append(String.format("字段“%s”不存在。", ref.group(1)));
                return null;
            }
            refFieldNums.add(ref.group(1));
        }
        Map<String, Object> exprMap = new HashMap<>();
        exprMap.put("expr", expr);
        exprMap.put("runExpr", expr);
        exprMap.put("viewExpr", expr);
        exprMap.put("refFieldNums", refFieldNums);
        exprMap.put("isUseFunc", FUNCTION_CALL.matcher(expr).find());
        return exprMap;
    }

    /**
     * The expression's value with the fields it refers to taking the given values; null, with a
     * message, when it does not run.
     */
    protected Object preExecuteExpr(String expr, Map<String, Object> values, StringBuilder errorMsg) {
        MapContext context = new MapContext();
        Map<String, String> variables = new HashMap<>();
        StringBuilder script = new StringBuilder();
        Matcher ref = FIELD_REF.matcher(expr);
        while (ref.find()) {
            String variable = variables.computeIfAbsent(ref.group(1), number -> "v" + variables.size());
            context.set(variable, values.get(ref.group(1)));
            ref.appendReplacement(script, variable);
        }
        ref.appendTail(script);
        Map<String, Object> namespaces = new HashMap<>();
        Class<?> service = serviceClass(getPageCache().get(CACHE_SERVICE));
        try {
            namespaces.put(null, service.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JexlEngine engine = new JexlBuilder().namespaces(namespaces).strict(true).silent(false)
                .permissions(JexlPermissions.RESTRICTED.compose(service.getPackage().getName() + ".*")).create();
        try {
            return engine.createExpression(script.toString()).evaluate(context);
        } catch (JexlException e) {
            errorMsg.append("表达式错误：").append(e.getMessage());
            return null;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("ok".equals(args.getOperateKey()) && closeConfirmStatus) {
            getView().close();
        }
    }

    private static Class<?> serviceClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no function service " + className, e);
        }
    }
}

// The start: opens the project's forms in the host stand-in and sends them typed commands.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;

/**
 * Reads one command a line, from the file named as the argument or from standard input, runs it
 * as the host would and prints what it caused. Commands: open FORMID [name=value ...],
 * set FIELD VALUE (ENTRY[ROW].FIELD for entry rows), op OPERATION, show [FIELD], close, forms,
 * switch FORMID. A parameter value that is a whole number or true/false is passed as one; quote a
 * value that holds spaces with single quotes.
 */
public final class FormHost {
    private static final Pattern ENTRY_FIELD = Pattern.compile("(\\w+)\\[(\\d+)]\\.(\\w+)");
    private static final Pattern PARAM = Pattern.compile("(\\w+)=('([^']*)'|\\S*)");

    private final PrintStream out;

    public FormHost(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        try (Reader reader = args.length > 0 ? new FileReader(args[0], StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
            new FormHost(new PrintStream(System.out, true, StandardCharsets.UTF_8)).run(reader);
        }
    }

    /**
     * Runs every command of the script.
     */
    public void run(Reader script) throws IOException {
        BufferedReader reader = new BufferedReader(script);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(line);
            } catch (RuntimeException e) {
                Forms.take().forEach(recorded -> out.println("  " + recorded));
                out.println("  ! " + e);
                continue;
            }
            Forms.take().forEach(recorded -> out.println("  " + recorded));
        }
    }

    private void command(String line) {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "open":
                open(rest);
                break;
            case "set":
                set(words[1], words.length > 2 ? words[2] : null);
                break;
            case "op":
                view().invokeOperation(words[1]);
                break;
            case "show":
                show(words.length > 1 ? words[1] : null);
                break;
            case "close":
                view().close();
                break;
            case "forms":
                Forms.openForms().forEach(view -> out.println("  " + view.getFormShowParameter().getFormId()
                        + (view == Forms.current() ? " (current)" : "")));
                break;
            case "switch":
                Forms.switchTo(words[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static FormView view() {
        FormView view = Forms.current();
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    private void open(String rest) {
        String[] words = rest.split("\\s+", 2);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(words[0]);
        Matcher matcher = PARAM.matcher(words.length > 1 ? words[1] : "");
        while (matcher.find()) {
            String value = matcher.group(3) != null ? matcher.group(3) : matcher.group(2);
            parameter.setCustomParam(matcher.group(1), parameterValue(value));
        }
        Forms.open(parameter, null);
    }

    private static Object parameterValue(String value) {
        if (value.matches("-?\\d{1,9}")) {
            return Integer.valueOf(value);
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    private void set(String field, String value) {
        Matcher entryField = ENTRY_FIELD.matcher(field);
        if (entryField.matches()) {
            view().getModel().setValue(entryField.group(3), value, Integer.parseInt(entryField.group(2)));
        } else {
            view().getModel().setValue(field, value);
        }
    }

    private void show(String field) {
        FormView view = view();
        DynamicObject data = view.getModel().getDataEntity();
        if (field != null) {
            out.println("  " + field + " = " + format(view.getModel().getValue(field)));
            return;
        }
        out.println("  form " + view.getFormShowParameter().getFormId() + ", data changed: "
                + view.getModel().getDataChanged());
        describe(data, "  ");
        out.println("  page cache = " + view.pageCacheEntries());
    }

    private void describe(DynamicObject data, String indent) {
        for (DynamicProperty property : data.getDataEntityType().getProperties()) {
            Object value = data.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                List<DynamicObject> rows = new ArrayList<>((DynamicObjectCollection) value);
                out.println(indent + property.getName() + ": " + rows.size() + " row(s)");
                for (int i = 0; i < rows.size(); i++) {
                    out.println(indent + "  [" + i + "]");
                    describe(rows.get(i), indent + "    ");
                }
            } else {
                out.println(indent + property.getName() + " = " + format(value));
            }
        }
    }

    private static String format(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            return record.getDataEntityType().getName() + "#" + record.getPkValue()
                    + (record.containsProperty("name") ? " " + record.getString("name") : "");
        }
        return String.valueOf(value);
    }
}

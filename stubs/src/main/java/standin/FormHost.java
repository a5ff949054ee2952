// The start: opens the project's forms in the host stand-in and sends them typed commands.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.form.field.FieldEdit;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.es.SearchServer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Reads one command a line, from the file named as the argument or from standard input, runs it
 * as the host would and prints what it caused. Commands: open FORMID [name=value ...], child (the
 * same, opened from the current form),
 * set FIELD VALUE (ENTRY[ROW].FIELD for entry rows), op OPERATION, show [FIELD], close, forms,
 * switch FORMID, load FILE, f7 FIELD, select ID ..., row CONTROL N ..., query ENTITY [FIELD VALUE],
 * click KEY, upload CONTROL FILE, wait [SECONDS], node TREE ID, search CONTROL TEXT,
 * cache KEY VALUE (into the current form's page cache), item TOOLBAR ITEM, event CONTROL NAME ARGS,
 * confirm yes|no|cancel, xlsx [FILE] (prints a workbook, the last download when no file is named),
 * keep NAME FIELD (the current form's value of the field, a base-data value's id, for which $NAME
 * stands in later commands and loaded files).
 * A parameter value that is a whole number (a long when it ends in L) or true/false is passed as
 * one unless quoted, name:=JSON passes parsed JSON, and pkId opens the record of that id; quote a
 * value that holds spaces with single quotes.
 */
public final class FormHost {
    private static final Pattern ENTRY_FIELD = Pattern.compile("(\\w+)\\[(\\d+)]\\.(\\w+)");
    private static final Pattern PARAM = Pattern.compile("(\\w+)(:?)=('([^']*)'|\\S*)");

    private static final Pattern KEPT = Pattern.compile("\\$([a-z]+)");

    private final PrintStream out;

    private final Map<String, String> kept = new HashMap<>();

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
        try {
            runCommands(script);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void runCommands(Reader script) throws IOException, InterruptedException {
        BufferedReader reader = new BufferedReader(script);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(withKept(line));
            } catch (RuntimeException e) {
                Forms.take().forEach(recorded -> out.println("  " + recorded));
                out.println("  ! " + e);
                if (System.getProperty("standin.trace") != null) {
                    e.printStackTrace(out);
                }
                continue;
            }
            Forms.take().forEach(recorded -> out.println("  " + recorded));
        }
    }

    private void command(String line) throws InterruptedException, IOException {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "open":
                open(rest, null);
                break;
            case "child":
                open(rest, view());
                break;
            case "cache":
                view().getPageCache().put(words[1], words.length > 2 ? words[2] : null);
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
            case "load":
                load(rest);
                break;
            case "f7":
                Forms.f7(view(), words[1]);
                break;
            case "select":
                view().select(Arrays.stream(rest.split("\\s+")).map(id -> id.matches("-?\\d+") ? (Object) Long.valueOf(id) : id)
                        .collect(Collectors.toList()));
                break;
            case "click":
                view().click(words[1]);
                break;
            case "upload":
                upload(words[1], words[2]);
                break;
            case "wait":
                if (!Forms.waitForTasks(words.length > 1 ? Integer.parseInt(words[1]) : 120)) {
                    out.println("  background tasks still running");
                }
                break;
            case "node":
            case "search":
                view().getControl(words[1]).input(words.length > 2 ? words[2] : "");
                break;
            case "query":
                query(rest);
                break;
            case "item":
                view().itemClick(words[1], words[2]);
                break;
            case "event":
                String[] event = rest.split("\\s+", 3);
                view().customEvent(event[0], event[1], event.length > 2 ? event[2] : "");
                break;
            case "confirm":
                view().answerConfirm("yes".equals(words[1]) ? MessageBoxResult.Yes
                        : "no".equals(words[1]) ? MessageBoxResult.No : MessageBoxResult.Cancel);
                break;
            case "row":
                view().getControl(words[1]).input(words.length > 2 ? words[2] : "");
                break;
            case "keep":
                Matcher entryField = ENTRY_FIELD.matcher(words[2]);
                Object value = entryField.matches()
                        ? view().getModel().getValue(entryField.group(3), Integer.parseInt(entryField.group(2)))
                        : view().getModel().getValue(words[2]);
                kept.put(words[1], String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
                out.println("  $" + words[1] + " = " + kept.get(words[1]));
                break;
            case "xlsx":
                xlsx(words.length > 1 ? Path.of(words[1]) : Forms.lastDownload());
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /**
     * Prints each sheet of a workbook: its rows, cells split by " | ", then its merged regions.
     */
    private void xlsx(Path file) throws IOException {
        if (file == null) {
            throw new IllegalStateException("nothing was downloaded");
        }
        DataFormatter formatter = new DataFormatter();
        try (Workbook workbook = new XSSFWorkbook(Files.newInputStream(file))) {
            for (Sheet sheet : workbook) {
                out.println("  sheet " + sheet.getSheetName());
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        cells.add(row.getCell(i) == null ? "" : formatter.formatCellValue(row.getCell(i)).trim());
                    }
                    out.println("    " + (row.getRowNum() + 1) + ": " + String.join(" | ", cells));
                }
                List<String> merged = sheet.getMergedRegions().stream().map(CellRangeAddress::formatAsString)
                        .sorted().collect(Collectors.toList());
                out.println("    merged " + merged);
            }
        }
    }

    private static FormView view() {
        FormView view = Forms.current();
        if (view == null) {
            throw new IllegalStateException("no form is open");
        }
        return view;
    }

    /**
     * Opens a form, top-level or as the child of the form a plug-in would open it from.
     */
    private void open(String rest, FormView parent) {
        String[] words = rest.split("\\s+", 2);
        String kind = Metadata.form(words[0]).getString("kind");
        FormShowParameter parameter = "base".equals(kind) ? new BaseShowParameter()
                : "bill".equals(kind) ? new BillShowParameter() : "list".equals(kind) ? new ListShowParameter()
                : new FormShowParameter();
        parameter.setFormId(words[0]);
        Matcher matcher = PARAM.matcher(words.length > 1 ? words[1] : "");
        while (matcher.find()) {
            String value = matcher.group(4) != null ? matcher.group(4) : matcher.group(3);
            Object parsed = !matcher.group(2).isEmpty() ? JSON.parse(value)
                    : matcher.group(4) != null ? value : parameterValue(value);
            if ("pkId".equals(matcher.group(1)) && parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(parsed);
            } else {
                parameter.setCustomParam(matcher.group(1), parsed);
            }
        }
        Forms.open(parameter, parent);
    }

    private void upload(String key, String file) {
        try {
            Forms.upload(view(), key, Path.of(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void load(String file) {
        try {
            String text = withKept(Files.readString(Path.of(file), StandardCharsets.UTF_8));
            JSONObject records = JSON.parseObject(text, Feature.OrderedField);
            JSONObject indexes = (JSONObject) records.remove("searchindex");
            int count = Store.get().load(records);
            out.println("  loaded " + count + " record(s)");
            if (indexes != null) {
                out.println("  indexed " + SearchServer.get().load(indexes) + " document(s)");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The text with each $NAME a keep command named replaced by the value it kept.
     */
    private String withKept(String text) {
        return KEPT.matcher(text).replaceAll(name -> Matcher.quoteReplacement(
                kept.getOrDefault(name.group(1), name.group())));
    }

    /**
     * Prints the stored records of an entity, all or those whose field equals a value.
     */
    private void query(String rest) {
        String[] words = rest.split("\\s+", 3);
        QFilter[] filters = words.length > 2 ? new QFilter[]{new QFilter(words[1], "=", words[2])} : null;
        List<DynamicObject> records = Store.get().query(words[0], filters);
        out.println("  " + words[0] + ": " + records.size() + " record(s)");
        for (DynamicObject record : records) {
            out.println("  [" + record.getPkValue() + "]");
            describe(record, "    ");
        }
    }

    private static Object parameterValue(String value) {
        if (value.matches("-?\\d{1,9}")) {
            return Integer.valueOf(value);
        }
        if (value.matches("-?\\d{10,18}")) {
            return Long.valueOf(value);
        }
        if (value.matches("-?\\d{1,18}L")) {
            return Long.valueOf(value.substring(0, value.length() - 1));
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
        } else if (view().getFormModel().hasField(field) && !(view().getControl(field) instanceof FieldEdit)) {
            view().getModel().setValue(field, value);
        } else if (view().getControl(field) != null) {
            view().getControl(field).input(value);
        } else {
            throw new IllegalArgumentException("the form has no field or control " + field);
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

// Stand-in for the host's form service: opens forms, runs their operations, keeps what they showed.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.url.UrlService;
import kd.bos.form.operate.FormOperate;

/**
 * The open forms, the current one, and the lines the forms recorded since they were last taken.
 */
public final class Forms {
    /** A field of an entry row: ENTRY[ROW].FIELD. */
    static final Pattern ENTRY_FIELD = Pattern.compile("(\\w+)\\[(\\d+)]\\.(\\w+)");
    private static final List<FormView> OPEN = new ArrayList<>();
    private static final List<String> RECORDED = new ArrayList<>();
    private static FormView current;
    private static int pageSequence;
    private static volatile Path lastDownload;

    private Forms() {
    }

    /**
     * Opens a form as the child of parent (null for a top-level form) and makes it current.
     */
    public static synchronized FormView open(FormShowParameter parameter, FormView parent) {
        JSONObject definition = Metadata.form(parameter.getFormId());
        FormView view = parameter instanceof ListShowParameter || "list".equals(definition.getString("kind"))
                ? new ListView(parameter, definition, parent) : new FormView(parameter, definition, parent);
        return show(view, parameter, parent);
    }

    private static synchronized FormView show(FormView view, FormShowParameter parameter, FormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(parameter.getFormId() + "-" + (++pageSequence));
        }
        // The host sends the parameters through the client: a list of the project's beans arrives as JSON.
        parameter.getCustomParams().replaceAll((key, value) -> value instanceof Collection && !(value instanceof JSONArray)
                && ((Collection<?>) value).stream().anyMatch(item -> item != null
                && item.getClass().getName().startsWith("kd.hr.hrptmc.")) ? JSON.toJSON(value) : value);
        if (parameter.getParentPageId() == null && parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parent != null) {
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
        }
        if (parameter.getRootPageId() == null) {
            parameter.setRootPageId(parent == null ? parameter.getPageId() : parent.getFormShowParameter().getRootPageId());
        }
        OPEN.add(view);
        current = view;
        view.record("opened");
        view.open();
        return view;
    }

    /**
     * Removes the form and closes the forms it opened; the opener's close callback hears what it
     * returned.
     */
    static void closed(FormView view) {
        openForms().stream().filter(child -> child.getParentView() == view).forEach(FormView::close);
        synchronized (Forms.class) {
            OPEN.remove(view);
            if (current == view) {
                current = view.getParentView() instanceof FormView ? (FormView) view.getParentView()
                        : OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
            }
        }
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        Object plugin = callBack == null ? null : callBack.getPlugin();
        if (plugin instanceof String && view.getParentView() instanceof FormView) {
            // A callback named by class reaches the opener's plug-in of that class.
            plugin = ((FormView) view.getParentView()).getPlugins().stream()
                    .filter(p -> p.getClass().getName().equals(callBack.getPlugin())).findFirst().orElse(null);
        }
        if (plugin instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugin).closedCallBack(
                    new ClosedCallBackEvent(view, callBack.getActionId(), view.getReturnData()));
        }
    }

    /**
     * Runs what an operation does beyond its plug-ins' events.
     */
    static OperationResult execute(FormView view, FormOperate operate) {
        OperationResult result = new OperationResult();
        // Only close and save act here. Any other operation type, such as delete or submit, does
        // nothing and returns an empty result, whereas the host runs that operation's service.
        if ("close".equals(operate.getType())) {
            view.close();
        } else if ("save".equals(operate.getType())) {
            DynamicObject data = view.getModel().getDataEntity();
            Store.get().save(data);
            view.getModel().setDataChanged(false);
            view.record("saved " + data.getDataEntityType().getName() + "#" + data.getPkValue());
        }
        return result;
    }

    /**
     * Opens the lookup list of a base-data field of the form (ENTRY[ROW].FIELD for one of an entry row): the list form its definition names
     * under "f7", else the host's bos_listf7. The field's listeners hear of it first (as a click on
     * the lookup button) and may filter the list or cancel it; null when cancelled.
     */
    public static FormView f7(FormView view, String field) {
        Matcher entryField = ENTRY_FIELD.matcher(field);
        String key = entryField.matches() ? entryField.group(3) : field;
        Object property = entryField.matches()
                ? ((EntryProp) view.getModel().getDataEntityType().getProperty(entryField.group(1))).getItemType()
                        .getProperty(key)
                : view.getModel().getDataEntityType().getProperty(field);
        if (!(property instanceof BasedataProp)) {
            throw new IllegalArgumentException(field + " is no base-data field");
        }
        Object spec = view.getDefinition().getJSONObject("fields") == null ? null
                : view.getDefinition().getJSONObject("fields").get(field);
        String listForm = spec instanceof JSONObject
                ? ((JSONObject) spec).getString("f7") : null;
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listForm == null ? "bos_listf7" : listForm);
        parameter.setBillFormId(((BasedataProp) property).getBaseEntityId());
        if (entryField.matches() && view.getControl(entryField.group(1)) instanceof EntryGrid) {
            // clicking the row's cell focuses the row
            view.getControl(entryField.group(1)).input(entryField.group(2));
        }
        BasedataEdit edit = view.getControl(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, (BasedataProp) property, parameter, "click");
        if (!edit.fireBeforeF7Select(event)) {
            view.record(field + ": lookup cancelled");
            return null;
        }
        parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        FormView list = new ListView(parameter, Metadata.form(parameter.getFormId()), view);
        list.setF7Field(field);
        return show(list, parameter, view);
    }

    /**
     * The user uploads a local file to an attachment panel: the file service keeps it and the
     * panel's listeners hear of it.
     */
    public static void upload(FormView view, String key, Path file) throws IOException {
        AttachmentPanel panel = view.getControl(key);
        String name = file.getFileName().toString();
        String url;
        try (InputStream in = Files.newInputStream(file)) {
            url = FileServiceFactory.getAttachmentFileService()
                    .upload(new FileItem(name, "upload/" + Store.get().nextId() + "/" + name, in));
        }
        Map<String, Object> attachment = new LinkedHashMap<>();
        attachment.put("uid", "rc-upload-" + Store.get().nextId());
        attachment.put("name", name);
        attachment.put("url", url);
        attachment.put("size", Files.size(file));
        panel.uploaded(attachment);
    }

    /**
     * Saves the file of a download link, as a browser would, in the folder the system property
     * standin.downloads names (else target/downloads); null when the link names no kept file.
     */
    static Path saveDownload(String url) {
        Path saved = save(url);
        if (saved != null) {
            lastDownload = saved;
        }
        return saved;
    }

    /**
     * The file the last download saved, or null.
     */
    public static Path lastDownload() {
        return lastDownload;
    }

    private static Path save(String url) {
        int at = url.indexOf("path=");
        String path = at < 0 ? url : URLDecoder.decode(url.substring(at + 5).split("&")[0], StandardCharsets.UTF_8);
        if (path.contains("path=")) {
            // A link made for a download link: the host follows it to the file.
            return save(path);
        }
        String domain = UrlService.getDomainContextUrl();
        path = path.startsWith(domain) ? path.substring(domain.length()) : path;
        Path target = Path.of(System.getProperty("standin.downloads", "target/downloads"))
                .resolve(path.substring(path.lastIndexOf('/') + 1));
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException | UncheckedIOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Starts the dispatched tasks and ticks the running progress bars of the open forms until
     * none runs and no background task is left, or the seconds run out (at least once: 0 ticks them once); true if all finished.
     */
    public static boolean waitForTasks(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            Tasks.startDispatched();
            boolean running = Tasks.running() > 0;
            for (FormView view : openForms()) {
                for (ProgressBar bar : view.startedProgressBars()) {
                    bar.tick();
                    running |= bar.isStarted() && !view.isClosed();
                }
            }
            if (!running) {
                return true;
            }
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static synchronized List<FormView> openForms() {
        return new ArrayList<>(OPEN);
    }

    public static synchronized FormView current() {
        return current;
    }

    /**
     * Makes the open form of that id current.
     */
    public static synchronized FormView switchTo(String formId) {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            if (OPEN.get(i).getFormShowParameter().getFormId().equals(formId)) {
                current = OPEN.get(i);
                return current;
            }
        }
        throw new IllegalArgumentException("no open form " + formId);
    }

    static synchronized void record(String line) {
        RECORDED.add(line);
    }

    /**
     * Records a message the platform sends the user outside any form.
     */
    public static void notice(String line) {
        record("[notice] " + line);
    }

    /**
     * The lines recorded since the last call.
     */
    public static synchronized List<String> take() {
        List<String> lines = new ArrayList<>(RECORDED);
        RECORDED.clear();
        return lines;
    }
}

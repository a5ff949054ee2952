// Stand-in for the host's form view: an open form, its plug-ins, controls and page cache.
package standin;

import kd.bos.dataentity.entity.LocaleString;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * An open form. It runs its plug-ins' events and records what they show the user.
 */
public class FormView implements IFormView {
    private static final int PAGE_SIZE = 100;
    private final FormShowParameter showParameter;
    private final JSONObject definition;
    private final FormView parent;
    private final FormModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> itemClickListeners = new HashMap<>();
    private ConfirmCallBackListener pendingConfirm;
    private final Map<String, Boolean> visibility = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final IPageCache cache = new IPageCache() {
        @Override
        public String get(String key) {
            return pageCache.get(key);
        }

        @Override
        public void put(String key, String value) {
            pageCache.put(key, value);
        }

        @Override
        public void remove(String key) {
            pageCache.remove(key);
        }
    };
    private Object returnData;
    private boolean closed;
    private String f7Field;
    private DynamicObjectCollection listRows;
    private String listEntity;
    private String listNumberField;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public FormView(FormShowParameter showParameter, JSONObject definition, FormView parent) {
        this.showParameter = showParameter;
        this.definition = definition;
        this.parent = parent;
        this.model = new FormModel(this, Metadata.formEntityType(showParameter.getFormId()));
    }

    JSONObject getDefinition() {
        return definition;
    }

    /**
     * The keys of the items of a container, as the definition lists them under "items".
     */
    public List<String> items(String key) {
        JSONObject items = definition.getJSONObject("items");
        return items == null || items.getJSONArray(key) == null ? List.of()
                : items.getJSONArray(key).toJavaList(String.class);
    }

    /**
     * The opener's base-data field that a lookup list fills.
     */
    void setF7Field(String f7Field) {
        this.f7Field = f7Field;
    }

    List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    FormModel getFormModel() {
        return model;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * What the page cache holds, for the start to print.
     */
    public Map<String, String> pageCacheEntries() {
        synchronized (pageCache) {
            return new LinkedHashMap<>(pageCache);
        }
    }

    public void addClickListeners(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    /**
     * The user clicks the control: the plug-ins that listen to it hear the click.
     */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("the form has no control " + key);
        }
        List<AbstractFormPlugin> listeners = clickListeners.getOrDefault(key, List.of());
        listeners.forEach(plugin -> plugin.click(new EventObject(control)));
    }

    public void addItemClickListeners(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            itemClickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    /**
     * The user clicks an item of a toolbar: its listeners hear beforeItemClick, any of which may
     * cancel the click, then itemClick.
     */
    public void itemClick(String toolbar, String itemKey) {
        Control control = getControl(toolbar);
        if (control == null) {
            throw new IllegalArgumentException("the form has no toolbar " + toolbar);
        }
        List<AbstractFormPlugin> listeners = itemClickListeners.getOrDefault(toolbar, List.of());
        BeforeItemClickEvent before = new BeforeItemClickEvent(control, itemKey);
        listeners.forEach(plugin -> plugin.beforeItemClick(before));
        if (before.isCancel()) {
            record("item " + itemKey + " cancelled");
            return;
        }
        listeners.forEach(plugin -> plugin.itemClick(new ItemClickEvent(control, itemKey)));
        JSONObject deleteItems = definition.getJSONObject("deleteitems");
        String entry = deleteItems == null ? null : deleteItems.getString(itemKey);
        if (entry != null) {
            // the item's own delete: the selected rows of the entry it names, last first
            int[] rows = ((EntryGrid) getControl(entry)).getSelectRows();
            DynamicObjectCollection entryRows = getModel().getEntryEntity(entry);
            Arrays.stream(rows).boxed().sorted(Collections.reverseOrder()).forEach(row -> entryRows.remove((int) row));
            record("deleted rows " + Arrays.toString(rows) + " of " + entry);
        }
    }

    /**
     * A custom control sends an event from the client: every plug-in hears it.
     */
    public void customEvent(String key, String eventName, String eventArgs) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("the form has no control " + key);
        }
        fire(plugin -> plugin.customEvent(new CustomEventArgs(control, key, eventName, eventArgs)));
    }

    /**
     * The user answers the confirm box the form shows: the plug-in it names hears the answer.
     */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        if (listener == null) {
            throw new IllegalStateException("the form shows no confirm box that waits for an answer");
        }
        pendingConfirm = null;
        if (listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(
                    new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
        }
    }

    /**
     * The progress bars that are running.
     */
    List<ProgressBar> startedProgressBars() {
        List<ProgressBar> bars = new ArrayList<>();
        controls.values().forEach(control -> {
            if (control instanceof ProgressBar && ((ProgressBar) control).isStarted()) {
                bars.add((ProgressBar) control);
            }
        });
        return bars;
    }

    /**
     * The rows the user picked in this list.
     */
    protected ListSelectedRowCollection selectedRows() {
        return selectedRows;
    }

    public Object getReturnData() {
        return returnData;
    }

    /**
     * Records what the form showed, for the start to print.
     */
    public void record(String what) {
        Forms.record("[" + showParameter.getFormId() + "] " + what);
    }

    /**
     * Runs an event on every plug-in in order.
     */
    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(plugin -> plugin.propertyChanged(args));
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return cache;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    /**
     * The control of that key: of the class the definition names, else the editor of the field of
     * that key; null when the form has neither.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(plugin -> plugin.onGetControl(args));
            control = args.getControl();
        }
        if (control == null) {
            JSONObject classes = definition.getJSONObject("controls");
            String className = classes == null ? null : classes.getString(key);
            try {
                if (className != null) {
                    control = (Control) Class.forName(className).getDeclaredConstructor().newInstance();
                } else if (model.getDataEntityType().getProperty(key) != null) {
                    Object property = model.getDataEntityType().getProperty(key);
                    control = property instanceof ComboProp ? new ComboEdit() : property instanceof BasedataProp ? new BasedataEdit()
                            : property instanceof TextProp ? new TextEdit() : new FieldEdit();
                } else {
                    return null;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + className, e);
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        record("returnData " + data);
    }

    /**
     * Closes the form unless a plug-in cancels it in beforeClosed.
     */
    @Override
    public void close() {
        if (!closed) {
            BeforeClosedEvent before = new BeforeClosedEvent(this);
            fire(plugin -> plugin.beforeClosed(before));
            if (before.isCancel()) {
                record("close cancelled");
                return;
            }
            closed = true;
            record("closed");
            Forms.closed(this);
            fire(plugin -> plugin.pageRelease(new EventObject(this)));
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Forms.open(parameter, this);
    }

    /**
     * Runs an operation: beforeDoOperation (which may cancel it), the operation, then
     * afterDoOperation with its result.
     */
    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs the operation with the variables given.
     */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        JSONObject operations = definition.getJSONObject("operations");
        String type = operations == null ? null : operations.getString(operateKey);
        FormOperate operate = new FormOperate(operateKey, type == null ? "donothing" : type);
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            record("operation " + operateKey + " cancelled");
            return;
        }
        if (closed) {
            return;
        }
        OperationResult result = Forms.execute(this, operate);
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
    }

    @Override
    public void showTipNotification(String message) {
        record("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success: " + message);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration is ignored in this stub, so this records the same line as the one-argument
        // form; the platform keeps the tip on screen for that many milliseconds.
        record("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error: " + message);
    }


    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        // Only the message, detail and listener are used here; the options, confirm type and
        // button captions are ignored, whereas the platform uses them to build the box and its
        // buttons.
        record("confirm: " + message + (detail == null ? "" : "\n" + detail));
        pendingConfirm = listener;
    }

    /**
     * Records what the form shows when it changed, as a client redraws only that.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!visible.equals(visibility.put(key, visible))) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            record("visible " + String.join(",", changed) + "=" + visible);
        }
    }

    /**
     * Records which controls the user may edit when that changed.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!enable.equals(enabled.put(key, enable))) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            record("enabled " + String.join(",", changed) + "=" + enable);
        }
    }

    /**
     * Records the cells whose state changed, as a client redraws only those.
     */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String key : keys) {
            if (!enable.equals(enabled.put(row + ":" + key, enable))) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            record((enable ? "enabled" : "disabled") + " row " + row + " " + String.join(",", changed));
        }
    }

    @Override
    public void showMessage(String message) {
        record("message: " + message);
    }

    @Override
    public void showErrMessage(String message, String detail) {
        record("error message: " + message + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")"));
    }

    @Override
    public IFormView getView(String pageId) {
        return Forms.openForms().stream().filter(view -> view.getPageId().equals(pageId)).findFirst().orElse(null);
    }

    @Override
    public void download(String url) {
        record("download " + url);
        Path saved = Forms.saveDownload(url);
        if (saved != null) {
            record("saved " + saved);
        }
    }

    /**
     * An empty body in this stub: nothing is sent, whereas the platform pushes the given view's
     * pending client actions out with the current response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * The client proxy records the actions it is sent.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, value) -> record("action " + action + " " + value);
        }
        throw new IllegalArgumentException("no view service " + type.getName());
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        record(key + ": metadata " + metadata);
    }

    /**
     * An empty body in this stub: nothing is refreshed or recorded, whereas the platform sends the
     * current values of the form's controls to the client.
     */
    @Override
    public void updateView() {
    }

    /**
     * An empty body in this stub, whereas the platform refreshes the control of that key on the
     * client.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * Starts the plug-ins and runs the opening life cycle: a list queries its rows, a form opened
     * on a record's id loads it, any other starts a new data object.
     */
    void open() {
        String listEntity = showParameter instanceof ListShowParameter
                && ((ListShowParameter) showParameter).getBillFormId() != null
                ? ((ListShowParameter) showParameter).getBillFormId() : definition.getString("list");
        JSONObject listed = listEntity == null ? null : Metadata.resource("metadata/" + listEntity + ".json");
        List<Object> classNames = new ArrayList<>(definition.getJSONArray("plugins"));
        if (listed != null && listed.containsKey("listplugins")) {
            classNames.addAll(listed.getJSONArray("listplugins"));
        }
        listNumberField = listed != null && listed.containsKey("numberfield") ? listed.getString("numberfield") : "number";
        for (Object className : classNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className.toString())
                        .getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        fire(AbstractFormPlugin::initialize);
        // The form's runtime controls and entity type come before the plug-ins register listeners.
        fire(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(showParameter)));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(showParameter);
        fire(plugin -> plugin.loadCustomControlMetas(metas));
        metas.getItems().forEach(meta -> record("custom controls " + meta.get("id") + ": " + meta.get("items")));
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(model.getDataEntityType());
        fire(plugin -> plugin.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            model.setDataEntityType(typeArgs.getNewEntityType());
        }
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        if (listEntity != null) {
            model.beginInit();
            model.createNewData();
            model.endInit();
            fire(plugin -> plugin.beforeBindData(new EventObject(this)));
            fire(plugin -> plugin.afterBindData(new EventObject(this)));
            this.listEntity = listEntity;
            openList(listEntity);
            return;
        }
        Object pkId = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        if (pkId != null) {
            DynamicObject record = Store.get().find(model.getDataEntityType().getName(), Long.parseLong(pkId.toString()));
            if (record == null) {
                throw new IllegalArgumentException("no " + model.getDataEntityType().getName() + " " + pkId);
            }
            model.load(record);
            if (showParameter.getStatus() == OperationStatus.ADDNEW) {
                showParameter.setStatus(OperationStatus.EDIT);
            }
            fire(plugin -> plugin.afterLoadData(new EventObject(model)));
        } else {
            BizDataEventArgs dataArgs = new BizDataEventArgs();
            fire(plugin -> plugin.createNewData(dataArgs));
            model.beginInit();
            model.createNewData();
            model.endInit();
            fire(plugin -> plugin.afterCreateNewData(new EventObject(model)));
        }
        // what the plug-ins set before the data is bound raises no change events
        model.beginInit();
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        model.endInit();
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    /**
     * The user searches in the list's filter panel: its list plug-ins hear the values, then the
     * list fetches its rows again.
     */
    public void searchList(Control panel, List<Map<String, List<Object>>> fastFilterValues) {
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(panel,
                new SearchClickEvent(panel, fastFilterValues));
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerSearchClick(args);
            }
        });
        refreshList();
    }

    /**
     * Fetches a list's rows again, once it has shown them.
     */
    public void refreshList() {
        if (listRows != null) {
            openList(listEntity);
        }
    }

    private void openList(String listEntity) {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        if (showParameter instanceof ListShowParameter) {
            filterEvent.getQFilters().addAll(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
        }
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(filterEvent);
            }
        });
        if (showParameter instanceof ListShowParameter) {
            filterEvent.getQFilters().add(((ListShowParameter) showParameter).getListFilterParameter().getFilter());
        }
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(providerArgs);
            }
        });
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setQuery(listEntity, filterEvent.getQFilters().toArray(new QFilter[0]));
        listRows = provider.getData(0, PAGE_SIZE);
        BeforePackageDataEvent packageEvent = new BeforePackageDataEvent(this, listRows);
        fire(plugin -> {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforePackageData(packageEvent);
            }
        });
        record(listEntity + ": " + listRows.size() + " row(s)");
        for (DynamicObject row : listRows) {
            List<String> values = new ArrayList<>();
            for (DynamicProperty property : row.getDataEntityType().getProperties()) {
                Object value = row.get(property.getName());
                if (!"id".equals(property.getName()) && !(value instanceof DynamicObjectCollection)) {
                    values.add(property.getName() + "=" + (value instanceof DynamicObject
                            ? ((DynamicObject) value).getPkValue() : value));
                }
            }
            record("row " + row.getPkValue() + ": " + String.join(", ", values));
        }
    }

    /**
     * The user picks rows of a list by id: a lookup fills the opener's field with the first, any
     * other list returns them all; then the list closes.
     */
    public void select(List<Object> ids) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (Object id : ids) {
            DynamicObject row = listRows.stream().filter(item -> id.equals(item.getPkValue())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("the list shows no row " + id));
            selected.add(new ListSelectedRow(id, row.containsProperty(listNumberField) ? row.getString(listNumberField) : null,
                    row.containsProperty("name") ? row.getString("name") : null));
        }
        selectedRows = selected;
        Matcher entryField = f7Field == null ? null : Forms.ENTRY_FIELD.matcher(f7Field);
        if (entryField != null && entryField.matches()) {
            parent.getModel().setValue(entryField.group(3), ids.isEmpty() ? null : ids.get(0),
                    Integer.parseInt(entryField.group(2)));
        } else if (f7Field != null && parent.getModel().getDataEntityType().getProperty(f7Field) instanceof MulBasedataProp) {
            parent.getModel().setValue(f7Field, ids);
        } else if (f7Field != null) {
            parent.getModel().setValue(f7Field, ids.isEmpty() ? null : ids.get(0));
        } else {
            returnDataToParent(selected);
        }
        close();
    }

    /**
     * Makes the controls that a plug-in built at runtime known to the form by their keys.
     */
    @Override
    public void createControlIndex(List<Control> items) {
        for (Control item : items) {
            if (item.getKey() != null && !controls.containsKey(item.getKey())) {
                Control control = getControl(item.getKey());
                controls.put(item.getKey(), control == null ? item : control);
            }
            if (item instanceof Container) {
                createControlIndex(((Container) item).getItems());
            }
        }
    }

    /**
     * Keeps the show parameter's changes for the next requests; one JVM keeps them already.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * The entity of the form's data.
     */
    @Override
    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    @Override
    public void showLoading(LocaleString text) {
        record("loading " + (text == null ? "" : text.getLocaleValue()));
    }

    @Override
    public void hideLoading() {
        record("loading done");
    }
}

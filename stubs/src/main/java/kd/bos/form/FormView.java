// Stand-in for the host platform: the view of a form, made by the host with its controls by key.
// It keeps the page cache and what the form shows, returns and closes, and records client actions.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class FormView implements IClientViewProxy {

    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Object> actions = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    public FormView(Control... controls) {
        for (Control control : controls) {
            this.controls.put(control.getKey(), control);
        }
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public Object getService(Class<?> type) {
        return this;
    }

    @Override
    public void addAction(String action, Object param) {
        actions.put(action, param);
    }

    public Map<String, Object> getActions() {
        return actions;
    }

    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(message + "\n" + detail);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}

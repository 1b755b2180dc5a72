// Stand-in for the host platform: the base of a form plug-in; the host hands it the view, calls
// registerListener and fires the controls' events.
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

public abstract class AbstractFormPlugin {

    private FormView view;

    public FormView getView() {
        return view;
    }

    public void setView(FormView view) {
        this.view = view;
    }

    public Map<String, String> getPageCache() {
        return view.getPageCache();
    }

    public Control getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Button) getControl(key)).addClickListener(this::click);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void click(EventObject evt) {
    }
}

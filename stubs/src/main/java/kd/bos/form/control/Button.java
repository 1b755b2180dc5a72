// Stand-in for the host platform: a button; the host clicks it and its listeners get the event.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

public class Button extends Control {

    private final List<Consumer<EventObject>> clickListeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(Consumer<EventObject> listener) {
        clickListeners.add(listener);
    }

    public void click() {
        clickListeners.forEach(listener -> listener.accept(new EventObject(this)));
    }
}

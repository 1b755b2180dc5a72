// Stand-in for the host platform: the panel that files are uploaded to and removed from; each url
// is a map with the key "url".
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {

    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public void upload(Object[] urls) {
        uploadListeners.forEach(listener -> listener.upload(new UploadEvent(this, urls)));
    }

    public void remove(Object[] urls) {
        uploadListeners.forEach(listener -> listener.afterRemove(new UploadEvent(this, urls)));
    }
}

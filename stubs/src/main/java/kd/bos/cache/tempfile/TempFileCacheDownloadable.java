// Stand-in for the host platform: keeps files in memory, each reached by a url whose query holds
// configKey and id.
package kd.bos.cache.tempfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCacheDownloadable {

    private static final String CONFIG_KEY = "tempfile";

    private final Map<String, Content> files = new ConcurrentHashMap<>();

    /** Keeps the file and gives its download url. */
    public String saveAsUrl(String filename, byte[] data) {
        String id = UUID.randomUUID().toString();
        files.put(CONFIG_KEY + "/" + id, new Content(filename, data));
        return "http://localhost/tempfile/download.do?configKey=" + CONFIG_KEY + "&id=" + id;
    }

    public Content get(String configKey, String id) {
        return files.get(configKey + "/" + id);
    }

    public static class Content {

        private final String filename;
        private final byte[] data;

        Content(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        public String getFilename() {
            return filename;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(data);
        }
    }
}

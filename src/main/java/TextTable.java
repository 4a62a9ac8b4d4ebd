import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Numbered texts read from a resource: one entry a line, written as id=text.
 */
public final class TextTable {

    private Hashtable entries = new Hashtable();

    /**
     * Replaces the entries with those read from in. A null encoding reads UTF-8; size and count
     * only size the buffers, so a longer stream or more entries are still read whole.
     */
    public void load(String encoding, InputStream in, int size, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        byte[] buffer = new byte[512];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        String data = new String(bytes.toByteArray(), encoding == null ? "UTF-8" : encoding);
        entries = new Hashtable(count);
        int start = 0;
        while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end == -1) {
                end = data.length();
            }
            String line = data.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int separator = line.indexOf('=');
            if (separator > 0) {
                entries.put(Integer.valueOf(line.substring(0, separator).trim()), line.substring(separator + 1));
            }
            start = end + 1;
        }
    }

    /** The text with this id, or null when there is none. */
    public String get(int id) {
        return (String) entries.get(new Integer(id));
    }
}

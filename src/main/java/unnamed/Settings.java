package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Values of a layout file read without building it: one KeyValueConfig per line, found by the
 * line's name.
 */
public final class Settings {
    private ObjectQueue lines;

    /**
     * Parses each line of the layout file name (relative names start at the class path root) into a
     * KeyValueConfig. Blank lines and lines starting with '#' are skipped; the two characters "\n"
     * in a value stand for a line break.
     */
    public static ObjectQueue readLayout(String name) {
        ObjectQueue out = new ObjectQueue(16, "Settings.lines");
        InputStream in = Settings.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        StringBuffer file = new StringBuffer();
        try {
            int b;
            while ((b = in.read()) != -1) file.append((char) b);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String text = file.toString();
        TextBuffer line = TextBuffer.obtain();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) end = text.length();
            line.setString(text.substring(start, end));
            line.trim();
            if (line.length > 0 && line.charAt(0) != '#') {
                line.replace("\\n", "\n");
                KeyValueConfig config = new KeyValueConfig();
                config.parse(line);
                out.add(config);
            }
            start = end + 1;
        }
        line.free();
        return out;
    }

    public final void load(String path) {
        lines = readLayout(path);
    }

    /** The int value of prop on the line named widget, or 0 when either is missing. */
    public final int getInt(String widget, String prop) {
        for (int i = 0; i < lines.count; i++) {
            KeyValueConfig config = (KeyValueConfig) lines.get(i);
            TextBuffer name = config.get("name");
            if (name != null && name.contentEquals(widget)) {
                return config.getInt(prop, 0);
            }
        }
        return 0;
    }

    public final void release() {
        for (int i = 0; i < lines.count; i++) {
            ((KeyValueConfig) lines.get(i)).clear();
        }
        lines.release();
    }
}

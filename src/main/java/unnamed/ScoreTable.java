package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The score table: entries with a name, a score and a timestamp, best first and at most maxEntries
 * long. A persistent table is kept in the RMS record store "scores", one entry per record.
 */
public final class ScoreTable {
    private static final String STORE = "scores";
    private static ObjectQueue entries;
    private static int maxEntries;
    private static boolean persistent;

    public static void init(int max, boolean keep) {
        maxEntries = max;
        persistent = keep;
        entries = new ObjectQueue(max + 1, "ScoreTable.entries");
        if (!persistent) return;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                TextBuffer record = TextBuffer.obtainFrom(new String(records.nextRecord()));
                KeyValueConfig entry = new KeyValueConfig();
                entry.parse(record);
                record.free();
                insert(entry);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private static int score(int index) {
        return ((KeyValueConfig) entries.get(index)).getInt("score", 0);
    }

    /** Puts the entry after every entry with an equal or higher score and cuts the table to size. */
    private static void insert(KeyValueConfig entry) {
        entries.add(entry);
        Object[] items = entries.items;
        for (int i = entries.count - 1; i > 0 && score(i - 1) < score(i); i--) {
            Object swap = items[entries.offset + i];
            items[entries.offset + i] = items[entries.offset + i - 1];
            items[entries.offset + i - 1] = swap;
        }
        while (entries.count > maxEntries) {
            ((KeyValueConfig) entries.get(entries.count - 1)).clear();
            entries.removeAt(entries.count - 1);
        }
    }

    /** True when a positive score would enter the table. */
    public static boolean isHighScore(int score) {
        return score > 0 && (entries.count < maxEntries || score > score(entries.count - 1));
    }

    /** Adds an entry stamped with today's date; key and value, when given, are stored with it. */
    public static void addScore(String name, int score, String key, String value) {
        Calendar now = Calendar.getInstance();
        // Parsing sets the separators that serialize writes the entry with.
        TextBuffer line = TextBuffer.obtainFrom("score:" + score + ", timestamp:" + now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR));
        KeyValueConfig entry = new KeyValueConfig();
        entry.parse(line);
        line.free();
        entry.put("name", name);
        if (key != null) entry.put(key, value);
        insert(entry);
        if (persistent) save();
    }

    private static void save() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                store.deleteRecord(records.nextRecordId());
            }
            for (int i = 0; i < entries.count; i++) {
                TextBuffer record = ((KeyValueConfig) entries.get(i)).serialize();
                byte[] bytes = record.toString().getBytes();
                store.addRecord(bytes, 0, bytes.length);
                record.free();
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the table into a new bitmap of the box's size: a header row of headers, then one row
     * per place with the entry's values of keys, in textColor. The header row is filled with
     * headerColor, the rows alternate rowColor and altRowColor, and lineColor separates them and fills
     * the rest of the box.
     */
    public static void fillScoreBox(Widget box, String[] keys, String[] headers, int textColor, int headerColor, int rowColor, int altRowColor, int lineColor) {
        Bitmap bitmap = new Bitmap(box.width, box.height, false);
        Graphics g = bitmap.graphics;
        Font font = DesktopCanvas.font;
        g.setFont(font);
        int rowHeight = font.getHeight() + 2;
        int columnWidth = box.width / keys.length;
        g.setColor(lineColor);
        g.fillRect(0, 0, box.width, box.height);
        for (int row = 0; row <= maxEntries; row++) {
            int y = row * rowHeight;
            g.setColor(row == 0 ? headerColor : (row & 1) != 0 ? rowColor : altRowColor);
            g.fillRect(0, y, box.width, rowHeight);
            g.setColor(lineColor);
            g.drawLine(0, y + rowHeight - 1, box.width, y + rowHeight - 1);
            g.setColor(textColor);
            for (int column = 0; column < keys.length; column++) {
                String text = row == 0 ? headers[column] : row <= entries.count ? ((KeyValueConfig) entries.get(row - 1)).get(keys[column]).toString() : "";
                g.drawString(text, column * columnWidth + 2, y + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        box.bitmap = bitmap;
    }
}

/*
 * Maps pooled TextBuffer keys to TextBuffer values parsed from text such as key:value,key:value,
 * splitting with quotes respected. The table owns its buffers: it frees them when an entry is
 * replaced and when it is cleared. The typed getters find a value through one shared lookup
 * buffer, trim it in place and parse it. serialize writes the entries back out with the separators
 * from the last parse.
 */
package unnamed;

import java.util.Enumeration;

final public class KeyValueConfig extends ObjectHashtable {
    public char entrySeparator;
    public char pairSeparator;
    /**
     * Both statics are shared by every instance, so lookups and parses on different instances
     * reuse the same buffers.
     */
    static private TextBuffer lookupKey = TextBuffer.obtain();
    static private TextBuffer[] parts = new TextBuffer[64];

    public KeyValueConfig() {
        super(128);
    }

    final public void parse(TextBuffer in) {
        parseWith(in, ',', ':');
    }

    /**
     * The separators are stored before the early return, so text with no pair separator still
     * changes what serialize uses. Each split part is freed once its key and value have been
     * copied out.
     */
    private void parseWith(TextBuffer in, char entrySep, char pairSep) {
        int numParts;
        entrySeparator = entrySep;
        pairSeparator = pairSep;
        if (in.indexOf(pairSeparator) == -1) return;
        numParts = StringSplitter.splitInto(in, entrySeparator, pairSeparator, '"', parts);
        for (int i = 0; i < numParts; i++) {
            TextBuffer key = TextBuffer.obtain();
            TextBuffer value = TextBuffer.obtain();
            StringSplitter.splitAtCharBuf(parts[i], pairSeparator, key, value);
            putEntry(key, value);
            parts[i].free();
        }
    }

    /**
     * Every key and value buffer is freed before the table itself is emptied.
     */
    final public void clear() {
        Enumeration keys = keys();
        while (keys.hasMoreElements()) {
            TextBuffer key = (TextBuffer) keys.nextElement();
            TextBuffer value = (TextBuffer) get(key);
            key.free();
            value.free();
        }
        lookupKey.recycle();
        super.clear();
    }

    /**
     * Entries come out in the table's enumeration order. Values already trimmed by a getter are
     * written trimmed. The caller owns the returned buffer.
     */
    final public TextBuffer serialize() {
        TextBuffer result = TextBuffer.obtain();
        Enumeration keys = keys();
        boolean first = true;
        while (keys.hasMoreElements()) {
            TextBuffer key = (TextBuffer) keys.nextElement();
            TextBuffer value = (TextBuffer) get(key);
            if (!first) {
                result.append(entrySeparator);
            }
            result.append(key);
            result.append(pairSeparator);
            result.append(value);
            first = false;
        }
        return result;
    }

    final public void put(String key, String value) {
        TextBuffer keyBuffer = TextBuffer.obtainFrom(key);
        TextBuffer valueBuffer = TextBuffer.obtainFrom(value);
        putEntry(keyBuffer, valueBuffer);
    }

    /**
     * For a duplicate key, the old value and the incoming key buffer are freed and the new value
     * is stored. Parsing "a:1,a:2" therefore leaves a mapped to 2.
     */
    private void putEntry(TextBuffer key, TextBuffer value) {
        TextBuffer oldValue;
        if (containsKey(key)) {
            oldValue = (TextBuffer) get(key);
            put(key, value);
            oldValue.free();
            key.free();
        } else {
            put(key, value);
        }
    }

    /**
     * Trimming changes the stored value itself, so later reads and serialize see it without
     * surrounding quotes.
     */
    final public TextBuffer get(String key) {
        lookupKey.setString(key);
        TextBuffer value = (TextBuffer) get(lookupKey);
        if (value == null) return null;
        else {
            trim(value, true);
            return value;
        }
    }

    /**
     * Any nonzero integer counts as true, so "(0)" gives false and "2" gives true.
     */
    final public boolean getBoolean(String key, boolean defaultValue) {
        lookupKey.setString(key);
        TextBuffer value = (TextBuffer) get(lookupKey);
        if (value == null) return defaultValue;
        else {
            trim(value, false);
            return value.parseInt() != 0;
        }
    }

    final public int getInt(String key, int defaultValue) {
        lookupKey.setString(key);
        TextBuffer value = (TextBuffer) get(lookupKey);
        if (value == null) return defaultValue;
        else {
            trim(value, false);
            return value.parseInt();
        }
    }

    final public float getFloat(String key, float defaultValue) {
        lookupKey.setString(key);
        TextBuffer value = (TextBuffer) get(lookupKey);
        if (value == null) return defaultValue;
        else {
            trim(value, false);
            return Float.parseFloat(value.toString());
        }
    }

    final public int getHexInt(String key, int defaultValue) {
        lookupKey.setString(key);
        TextBuffer value = (TextBuffer) get(lookupKey);
        if (value == null) return defaultValue;
        else {
            trim(value, false);
            return value.parseColor();
        }
    }

    // strips blanks and quotes (strings) or parentheses (numbers) from both ends
    private static void trim(TextBuffer in, boolean isString) {
        int length;
        if ((length = in.length) == 0) return;
        int i;
        for (i = 0; i < length; ++i) {
            if (isString) {
                if (in.charAt(i) != ' ' && in.charAt(i) != '\t' && in.charAt(i) != '"') break;
            } else if (in.charAt(i) != ' ' && in.charAt(i) != '\t' && in.charAt(i) != '(') {
                break;
            }
        }

        if (i > 0) in.delete(0, i);
        length = in.length;
        for (i = length - 1; i >= 0; --i) {
            if (isString) {
                if (in.charAt(i) != ' ' && in.charAt(i) != '\t' && in.charAt(i) != '"') break;
            } else if (in.charAt(i) != ' ' && in.charAt(i) != '\t' && in.charAt(i) != ')') {
                break;
            }
        }
        in.setLength(1 + i);
    }
}

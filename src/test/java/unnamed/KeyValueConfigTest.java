/*
 * Checks KeyValueConfig on comma-separated key:value text: trimming, quoted values that contain
 * dividers, (r;g;b) colours, typed getters that fall back to defaults, and repeated keys or
 * pairless lines adding no entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyValueConfigTest {

    @Test
    public void parsesTypedValuesQuotesAndColours() {
        KeyValueConfig c = new KeyValueConfig();
        c.parse(TextBuffer.obtainFrom("type:text, name: txtScore , text:\"a, b: c\", color:(10;20;30), visible:1, size:1.5"));
        assertEquals("txtScore", c.get("name").toString());
        assertEquals("a, b: c", c.get("text").toString());
        // (10;20;30) packs to 0x0A141E, since 10, 20 and 30 are 0x0A, 0x14 and 0x1E.
        assertEquals(0x0A141E, c.getHexInt("color", -1));
        assertTrue(c.getBoolean("visible", false));
        assertEquals(1.5f, c.getFloat("size", 0), 0f);
        assertEquals(7, c.getInt("missing", 7));
        assertNull(c.get("missing"));
    }

    @Test
    public void laterValueReplacesEarlierAndLineWithoutPairIsIgnored() {
        KeyValueConfig c = new KeyValueConfig();
        c.parse(TextBuffer.obtainFrom("x:1, x:2"));
        c.parse(TextBuffer.obtainFrom("no pairs here"));
        assertEquals(2, c.getInt("x", 0));
        // A count of 1 shows that the second x replaced the first instead of adding an entry.
        assertEquals(1, c.count);
        c.clear();
        assertEquals(0, c.count);
    }
}

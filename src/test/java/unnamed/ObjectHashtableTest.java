/*
 * Puts 100 keys into an ObjectHashtable created with size 4, so it has to grow past that. Then it
 * checks get, put returning the replaced value, remove and the count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ObjectHashtableTest {

    @Test
    public void putGetRemoveSurviveRehash() {
        ObjectHashtable t = new ObjectHashtable(4);
        for (int i = 0; i < 100; i++) {
            assertNull(t.put("k" + i, Integer.valueOf(i)));
        }
        assertEquals(100, t.count);
        assertEquals(Integer.valueOf(42), t.get("k42"));
        // put on an existing key returns the old value without adding an entry, as the count of 99
        // after the remove shows.
        assertEquals(Integer.valueOf(42), t.put("k42", Integer.valueOf(-1)));
        assertEquals(Integer.valueOf(-1), t.remove("k42"));
        assertNull(t.get("k42"));
        assertEquals(99, t.count);
    }
}

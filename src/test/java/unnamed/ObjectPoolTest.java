package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void doneObjectsAreReclaimedAndTheRestStayUsed() {
        ObjectPool pool = new ObjectPool(TextBuffer.class, 2);
        TextBuffer a = (TextBuffer) pool.obtain();
        TextBuffer b = (TextBuffer) pool.obtain();
        a.free();
        TextBuffer c = (TextBuffer) pool.obtain();
        assertSame(a, c);
        assertEquals("", c.toString());
        // b is still in use, so the pool grows instead of handing it out.
        assertNotSame(b, pool.obtain());
        assertEquals(3, pool.usedObjs.count);
    }
}

/*
 * Checks TextBuffer on number writing and parsing, colour and float-triple parsing, replace, and
 * path handling together with StringSplitter's path helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextBufferTest {

    private static TextBuffer text(String s) {
        return TextBuffer.obtainFrom(s);
    }

    @Test
    public void numbersRoundTrip() {
        TextBuffer t = TextBuffer.obtain();
        t.setInt(-45);
        assertEquals("-45", t.toString());
        // MIN_VALUE must round-trip, although its magnitude does not fit in a positive int.
        t.setInt(Integer.MIN_VALUE);
        assertEquals(Integer.MIN_VALUE, t.parseInt());
        // A leading '+' is accepted.
        assertEquals(123, text("+123").parseInt());
    }

    @Test(expected = NumberFormatException.class)
    public void parseIntRejectsNonDigits() {
        text("12a").parseInt();
    }

    @Test
    public void coloursNeedThreeComponents() {
        assertEquals(0x0A141E, text("10;20;30").parseColor());
        // Only two components give -1 instead of a colour.
        assertEquals(-1, text("10;20").parseColor());
        Vector3 v = new Vector3();
        text("1.5;-2;3").parseFloatTriple(v);
        assertEquals(-2f, v.y, 0f);
    }

    @Test
    public void replaceGrowsAndShrinks() {
        TextBuffer t = text("a-b-c");
        // A longer replacement grows the buffer, and a shorter or empty one shrinks it.
        t.replace("-", "--");
        assertEquals("a--b--c", t.toString());
        t.replace("--", "");
        assertEquals("abc", t.toString());
    }

    @Test
    public void pathsResolveParentsAndDoubleSlashes() {
        TextBuffer t = text("/a/b/../c");
        // Each ".." removes the directory before it.
        t.resolveParentDirs();
        assertEquals("/a/c", t.toString());
        assertEquals("/levels/x.gif", StringSplitter.joinPath(text("/levels/a/"), text("../x.gif")).toString());
        // parentPath keeps the trailing slash and drops the file name.
        assertEquals("a/b/", StringSplitter.parentPath("a/b/c.png"));
    }
}

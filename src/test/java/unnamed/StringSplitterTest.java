/*
 * Checks StringSplitter: a quote keeps dividers inside a segment, a segment without the column
 * character joins the one before, and text with no divider comes back as one copy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSplitterTest {

    @Test
    public void escapedDividersStayInTheSegment() {
        TextBuffer[] out = new TextBuffer[4];
        // Arguments: text, divider ',', column character, quote character and the output array. n
        // is the number of segments written.
        int n = StringSplitter.splitInto(TextBuffer.obtainFrom("a:1, b:\"x,y\""), ',', '\0', '"', out);
        assertEquals(2, n);
        assertEquals("b:\"x,y\"", out[1].toString());
    }

    @Test
    public void segmentWithoutColumnCharSpillsIntoACopyOfThePreviousOne() {
        TextBuffer[] out = new TextBuffer[4];
        // "2" has no ':', so it joins the previous segment as "a:1,2". The space before "b:3" is
        // not kept.
        int n = StringSplitter.splitInto(TextBuffer.obtainFrom("a:1,2, b:3"), ',', ':', '\0', out);
        assertEquals(2, n);
        assertEquals("a:1,2", out[0].toString());
        assertEquals("b:3", out[1].toString());
    }

    @Test
    public void noDividerGivesACopyOfTheWhole() {
        TextBuffer[] out = StringSplitter.split(TextBuffer.obtainFrom("abc"), ',');
        assertEquals(1, out.length);
        assertEquals("abc", out[0].toString());
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPainter {

    /**
     * Draws text word-wrapped to width w, line by line from y, in the current colour; '\n' starts
     * a new line. flags takes Graphics.HCENTER or Graphics.RIGHT for the alignment of each line.
     * With a null Graphics nothing is drawn. Returns the height of the wrapped text.
     */
    public static int drawText(Graphics g, TextBuffer text, SizedFont font, int x, int y, int w, int h, int flags) {
        Font f = font.font;
        if (g != null) g.setFont(f);
        char[] c = text.chars;
        int offset = text.offset;
        int length = text.length;
        int lineHeight = f.getHeight();
        int lines = 0;
        int start = 0;
        while (start < length) {
            int end = start;
            int lastSpace = -1;
            int width = 0;
            while (end < length && c[offset + end] != '\n') {
                width += f.charWidth(c[offset + end]);
                if (width > w && end > start) break;
                if (c[offset + end] == ' ') lastSpace = end;
                end++;
            }
            if (end < length && c[offset + end] != '\n' && lastSpace > start) end = lastSpace;
            if (g != null) {
                int lineWidth = f.charsWidth(c, offset + start, end - start);
                int lx = (flags & Graphics.HCENTER) != 0 ? x + (w - lineWidth) / 2 : (flags & Graphics.RIGHT) != 0 ? x + w - lineWidth : x;
                g.drawChars(c, offset + start, end - start, lx, y + lines * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
            lines++;
            start = end;
            if (start < length && (c[offset + start] == ' ' || c[offset + start] == '\n')) start++;
        }
        return lines * lineHeight;
    }
}

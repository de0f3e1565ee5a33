package unnamed;

import com.dorrenix.minifc.miniawt.Page;

import javax.microedition.lcdui.Graphics;

/**
 * An item of a GuiScene, built from one layout line: a text, a button, a sprite, a radio group or
 * one of the group's options. x and y are relative to the scene's origin; sizes are in pixels.
 */
public final class Widget extends AbstractResource {
    public static final int TEXT = 0;
    public static final int BUTTON = 1;
    public static final int SPRITE = 2;
    public static final int RADIO = 3;
    public static final int OPTION = 4;
    private static final String[] KINDS = { "text", "button", "sprite", "radio", "option" };

    public int kind;
    public TextBuffer text = TextBuffer.obtain();
    public int width;
    public int height;
    public boolean visible;
    /** 1 while the widget has the focus, else 0. */
    public int state;
    public int color;
    public int background;
    /** 0, Graphics.HCENTER or Graphics.RIGHT. */
    public int align;
    public SizedFont font;
    public Texture image;
    public Bitmap bitmap;
    /** Layout file loaded when the widget is triggered. */
    public String link;
    public boolean focusable;
    /** 1 or 2 when a soft key triggers the widget. */
    public int softkey;
    /** The radio group of an option. */
    public Widget group;
    /** Every key of the layout line; a radio group keeps its choice under "selected". */
    public KeyValueConfig props;

    /**
     * Reads type, x, y, w, h (design units), visible, color, bg, align (0 left, 1 centre, 2 right),
     * font, text, src, link, focus and softkey from the layout line.
     */
    public Widget(KeyValueConfig props, Page container) {
        this.props = props;
        String type = props.get("type").toString();
        for (kind = KINDS.length - 1; kind > 0 && !type.equals(KINDS[kind]); kind--) { }
        x = DesktopCanvas.scale(props.getInt("x", 0));
        y = DesktopCanvas.scale(props.getInt("y", 0));
        visible = kind != RADIO && props.getBoolean("visible", true);
        color = props.getHexInt("color", 0xFFFFFF);
        background = props.getHexInt("bg", -1);
        int alignment = props.getInt("align", kind == BUTTON ? 1 : 0);
        align = alignment == 1 ? Graphics.HCENTER : alignment == 2 ? Graphics.RIGHT : 0;
        TextBuffer fontName = props.get("font");
        font = fontName != null ? container.getFont(fontName.toString()) : DesktopCanvas.defaultFont;
        TextBuffer value = props.get("text");
        if (value != null) text.setFrom(value);
        value = props.get("src");
        if (value != null) image = container.imageCache.getOrCreate(value.toString(), true);
        value = props.get("link");
        if (value != null) link = value.toString();
        focusable = props.getBoolean("focus", false);
        softkey = props.getInt("softkey", 0);
        width = props.get("w") != null ? DesktopCanvas.scale(props.getInt("w", 0)) : image != null ? image.width : 0;
        height = props.get("h") != null ? DesktopCanvas.scale(props.getInt("h", 0)) : image != null ? image.height
                : TextPainter.drawText(null, text, font, 0, 0, width, 0, 0);
    }

    public final void setText(String value) {
        text.setString(value);
    }

    public final void setText(TextBuffer value) {
        text.setFrom(value);
    }

    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /** Draws the widget with the scene's origin at (ox, oy). */
    public final void paint(Bitmap target, int ox, int oy) {
        Graphics g = target.graphics;
        int px = ox + x;
        int py = oy + y;
        if (background != -1) {
            g.setColor(background);
            g.fillRect(px, py, width, height);
        }
        Bitmap picture = image != null ? image.getBitmap() : bitmap;
        if (picture != null) {
            Bitmap.draw(target, picture, px, py, -1, -1, -1, -1);
        }
        g.setColor(color);
        int textX = px;
        if (kind == OPTION) {
            g.drawRect(px + 1, py + 3, 8, 8);
            if (group.props.getInt("selected", 0) == props.getInt("index", 0)) {
                g.fillRect(px + 3, py + 5, 5, 5);
            }
            textX += 12;
        }
        if ((kind == BUTTON && picture == null) || state == 1) {
            if (state == 1) g.setColor(0xFFFF00);
            g.drawRect(px, py, width - 1, height - 1);
        }
        int textY = kind == TEXT ? py : py + (height - font.font.getHeight()) / 2;
        TextPainter.drawText(g, text, font, textX, textY, width - (textX - px), height, align);
    }

    public void close() {
        if (text != null) {
            text.free();
            text = null;
            props.clear();
        }
        super.close();
    }
}

package unnamed;

/**
 * A scene of widgets. A modal scene, while visible, keeps focus and pointer to its own widgets.
 */
public final class GuiScene extends Scene {
    public boolean modal;

    public final Widget findWidget(String name) {
        return (Widget) getItem(name);
    }

    /** Paints the background, then every visible widget in load order. */
    public final void paint() {
        paintBackground();
        Bitmap target = getSurface();
        int ox = page.x + originX;
        int oy = page.y + originY;
        for (int i = 0; i < groups.count; i++) {
            Widget w = (Widget) groups.get(i);
            if (w.visible) w.paint(target, ox, oy);
        }
    }
}

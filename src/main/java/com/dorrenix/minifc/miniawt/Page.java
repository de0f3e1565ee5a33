package com.dorrenix.minifc.miniawt;

import unnamed.AbstractResource;
import unnamed.Bitmap;
import unnamed.Desktop;
import unnamed.DesktopCanvas;
import unnamed.FrameTimer;
import unnamed.GuiScene;
import unnamed.ImageCache;
import unnamed.KeyValueConfig;
import unnamed.LightSource;
import unnamed.ObjectHashtable;
import unnamed.ObjectQueue;
import unnamed.RenderScene;
import unnamed.ResourceRegistry;
import unnamed.Scene;
import unnamed.Settings;
import unnamed.SizedFont;
import unnamed.Sound;
import unnamed.TextBuffer;
import unnamed.Texture;
import unnamed.Timer;
import unnamed.Vector3Math;
import unnamed.Widget;
import unnamed.Window;

import javax.microedition.lcdui.Graphics;

/**
 * A full-screen window that loads a layout file into scenes, widgets, sounds and fonts, and drives
 * the callbacks of its handler: update and afterPaint every frame while it is the active window,
 * onTimer every timer period, handleCommand(1) when a control is triggered.
 *
 * A layout file has one object per line, as key:value pairs (see KeyValueConfig): type is scene,
 * scene3d, light, text, button, sprite, radio, option, sound or font. Widgets belong to the scene
 * above them; positions and sizes are in the 176 x 220 design units.
 */
public class Page extends Window {
    public Desktop handler;
    /** The layout file last loaded. */
    public String scenePath;
    /** Scenes in load order, which is painting order. */
    public ObjectQueue scenes;
    public ImageCache imageCache;
    public ResourceRegistry registry;
    public FrameTimer frameClock;
    /** Calls onTimer every frameClock.timeout milliseconds while running. */
    public Timer timer;
    public Texture overlay;
    /** Keys held or pressed since the last pollKeys: 1 up, 2 down, 4 left, 8 right, 0x10 fire. */
    public int keyState;
    private ObjectHashtable sounds;
    private ObjectHashtable fonts;
    private int keysDown;
    private int keysLatched;
    private boolean running;
    private boolean gamePaused;
    private Widget focused;
    private AbstractResource activeControl;
    private float frameTime;

    /** Makes the window full-screen and creates its caches; nothing is loaded yet. */
    public void initialize() {
        setFullScreen();
        scenes = new ObjectQueue(4, "Page.scenes");
        imageCache = new ImageCache();
        registry = new ResourceRegistry();
        sounds = new ObjectHashtable(16);
        fonts = new ObjectHashtable(4);
        frameClock = new FrameTimer();
        timer = new Timer();
    }

    /**
     * Replaces the scenes with those of the layout file name (relative names start at the class
     * path root), then calls updateScene.
     */
    public void load(Object name) {
        unloadScenes();
        scenePath = (String) name;
        ObjectQueue lines = Settings.readLayout(scenePath);
        Scene scene = null;
        for (int i = 0; i < lines.count; i++) {
            scene = build((KeyValueConfig) lines.get(i), scene);
        }
        lines.release();
        handler.updateScene();
    }

    /** Builds one layout line and returns the scene that the following widgets belong to. */
    private Scene build(KeyValueConfig props, Scene scene) {
        String type = props.get("type").toString();
        String name = props.get("name").toString();
        int w = DesktopCanvas.scale(props.getInt("w", 0));
        int h = DesktopCanvas.scale(props.getInt("h", 0));
        if (type.equals("scene") || type.equals("scene3d")) {
            int background = props.getHexInt("bg", -1);
            if (type.equals("scene")) {
                GuiScene gui = new GuiScene();
                gui.modal = props.getBoolean("modal", false);
                gui.width = w;
                gui.height = h;
                gui.backgroundColor = background;
                scene = gui;
            } else {
                RenderScene scene3D = new RenderScene(w, h, DesktopCanvas.scale(props.getInt("layerW", 0)), DesktopCanvas.scale(props.getInt("layerH", 0)), background, null);
                scene3D.ambientColor = props.getHexInt("ambient", 0);
                scene = scene3D;
            }
            scene.page = this;
            scene.baseSurface = canvas;
            scene.resources.setString(name);
            scene.originX = DesktopCanvas.scale(props.getInt("x", 0));
            scene.originY = DesktopCanvas.scale(props.getInt("y", 0));
            scene.visible = props.getBoolean("visible", true);
            scenes.add(scene);
            props.clear();
        } else if (type.equals("light")) {
            Vector3Math direction = new Vector3Math();
            props.get("dir").parseFloatTriple(direction);
            ((RenderScene) getScene(props.get("scene").toString())).addLight(name, new LightSource(direction, props.getHexInt("color", 0xFFFFFF), props.getHexInt("fill", 0xFFFFFF)));
            props.clear();
        } else if (type.equals("sound")) {
            sounds.put(name, registry.obtain(props.get("src").toString(), props.getBoolean("loop", false)));
            props.clear();
        } else if (type.equals("font")) {
            fonts.put(name, new SizedFont(props.getInt("size", DesktopCanvas.lineHeight)));
            props.clear();
        } else {
            Widget widget = new Widget(props, this);
            TextBuffer group = props.get("group");
            if (group != null) widget.group = ((GuiScene) scene).findWidget(group.toString());
            scene.addItem(name, widget);
        }
        return scene;
    }

    private void unloadScenes() {
        clearFocus();
        running = false;
        for (int i = 0; i < scenes.count; i++) {
            ((Scene) scenes.get(i)).dispose();
        }
        scenes.clear();
    }

    public final Scene getScene(String name) {
        return (Scene) scenes.getByName(name);
    }

    public final Sound getSound(String name) {
        return (Sound) sounds.get(name);
    }

    public final SizedFont getFont(String name) {
        return (SizedFont) fonts.get(name);
    }

    /** Ends loading a page: focuses its first control, lets it run and starts its music. */
    public final void finishSceneInit() {
        ObjectQueue list = focusables();
        setFocus(list.count > 0 ? (Widget) list.get(0) : null);
        list.release();
        running = true;
        frameClock.reset();
        registry.startAll();
        invalidate();
    }

    /** Sets the choice of the radio group widget in scene. */
    public final void setWidgetProperty(String widget, String scene, int value) {
        ((GuiScene) getScene(scene)).findWidget(widget).props.put("selected", Integer.toString(value));
    }

    /** The control triggered last. */
    public final AbstractResource getFocusedResource() {
        return activeControl;
    }

    /** Stops the page's updates and callbacks until the next load. */
    public final void stopScene() {
        running = false;
    }

    public final void clearFocus() {
        setFocus(null);
        activeControl = null;
    }

    /** Drops the page's scenes; the window can load another page later. */
    public final void closeDesktop() {
        unloadScenes();
    }

    /** Makes this the window that gets input, frames and timer ticks. */
    public final void activate() {
        Application.desktop.active = this;
        handler.configureTiming();
        frameClock.reset();
        keyState = keysDown = keysLatched = 0;
        gamePaused = false;
        registry.startAll();
        timer.start(frameClock.timeout);
        invalidate();
    }

    public final void deactivate() {
        if (Application.desktop.active == this) Application.desktop.active = null;
        timer.stop();
        registry.stopAll();
    }

    public final void unload() {
        dispose();
    }

    /** Drops scenes, sounds, fonts and images. */
    public void dispose() {
        unloadScenes();
        registry.releaseAll();
        sounds.clear();
        fonts.clear();
        imageCache.clear();
    }

    public final void repaint() {
        invalidate();
    }

    /** Paints every window now. */
    public final void repaintAll() {
        invalidate();
        Application.desktop.refresh();
    }

    /** While paused, frames are painted but update, afterPaint and onTimer are not called. */
    public final void pauseGame() {
        gamePaused = true;
    }

    public final void resumeGame() {
        gamePaused = false;
        frameClock.reset();
        keyState = keysDown = keysLatched = 0;
    }

    public final void stopGame() {
        pauseGame();
        timer.stop();
        registry.stopAll();
    }

    /** Draws title and a bar of percent on the screen at once. */
    public final void showProgress(String title, int percent) {
        Graphics g = getGraphics();
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        g.setFont(DesktopCanvas.font);
        g.drawString(title, x + width / 2, y + height / 2 - DesktopCanvas.lineHeight - 4, Graphics.TOP | Graphics.HCENTER);
        int barWidth = width * 3 / 4;
        int barX = x + (width - barWidth) / 2;
        g.drawRect(barX, y + height / 2, barWidth, 6);
        g.fillRect(barX, y + height / 2, barWidth * percent / 100, 6);
        Application.desktop.flush();
        frameClock.reset();
    }

    public final void pollKeys() {
        keyState = keysDown | keysLatched;
        keysLatched = 0;
    }

    /** One frame: the handler's update and, when due, its onTimer. */
    public final void frame() {
        frameClock.tick();
        frameTime = frameClock.deltaTime;
        if (visible && running && !gamePaused) {
            handler.update(frameTime);
            if (timer.poll()) handler.onTimer();
        }
        invalidate();
    }

    /** Paints the visible scenes in order, then calls afterPaint with this frame's time. */
    public void paint() {
        super.paint();
        for (int i = 0; i < scenes.count; i++) {
            Scene scene = (Scene) scenes.get(i);
            if (!scene.visible) continue;
            if (scene.hasTransition()) {
                scene.updateTransition(frameTime);
            } else if (scene instanceof GuiScene) {
                ((GuiScene) scene).paint();
            }
        }
        if (overlay != null) {
            Bitmap.draw(canvas, overlay.getBitmap(), x, y, -1, -1, -1, -1);
        }
        if (running && !gamePaused && Application.desktop.active == this) {
            handler.afterPaint(frameTime);
        }
        frameTime = 0;
    }

    /**
     * A press moves the focus (up and left back, down and right on), triggers the focused control
     * (fire) or the control of a soft key. The first press after the focus was lost only focuses.
     */
    public void handleKey(int bit, boolean pressed) {
        if (!pressed) {
            keysDown &= ~bit;
            return;
        }
        keysDown |= bit;
        keysLatched |= bit;
        ObjectQueue list = focusables();
        int n = list.count;
        int index = list.indexOf(focused);
        if (bit >= 0x20) {
            trigger(softkeyWidget(bit == 0x20 ? 1 : 2));
        } else if (index == -1) {
            setFocus(n > 0 ? (Widget) list.get(0) : null);
        } else if (bit == 0x10) {
            trigger(focused);
        } else if (bit == 1 || bit == 4) {
            setFocus((Widget) list.get((index + n - 1) % n));
        } else {
            setFocus((Widget) list.get((index + 1) % n));
        }
        list.release();
    }

    /** A release (code 0) on a control triggers it. */
    public void handlePointer(int code, int px, int py) {
        if (code != 0) return;
        for (int i = scenes.count - 1; i >= 0; i--) {
            if (!takesInput(i)) continue;
            GuiScene scene = (GuiScene) scenes.get(i);
            for (int j = 0; j < scene.groups.count; j++) {
                Widget w = (Widget) scene.groups.get(j);
                if (w.visible && w.enabled && (w.focusable || w.softkey != 0 || w.kind == Widget.OPTION)
                        && w.contains(px - x - scene.originX, py - y - scene.originY)) {
                    trigger(w);
                    return;
                }
            }
        }
    }

    /** True for a visible GuiScene, and while a modal scene is visible only for modal ones. */
    private boolean takesInput(int index) {
        boolean modal = false;
        for (int i = 0; i < scenes.count; i++) {
            Scene s = (Scene) scenes.get(i);
            modal |= s.visible && s instanceof GuiScene && ((GuiScene) s).modal;
        }
        Scene scene = (Scene) scenes.get(index);
        return scene.visible && scene instanceof GuiScene && (!modal || ((GuiScene) scene).modal);
    }

    private ObjectQueue focusables() {
        ObjectQueue list = new ObjectQueue(8, "Page.focusables");
        for (int i = 0; i < scenes.count; i++) {
            if (!takesInput(i)) continue;
            ObjectQueue widgets = ((Scene) scenes.get(i)).groups;
            for (int j = 0; j < widgets.count; j++) {
                Widget w = (Widget) widgets.get(j);
                if (w.visible && w.enabled && w.focusable) list.add(w);
            }
        }
        return list;
    }

    private Widget softkeyWidget(int key) {
        for (int i = 0; i < scenes.count; i++) {
            if (!takesInput(i)) continue;
            ObjectQueue widgets = ((Scene) scenes.get(i)).groups;
            for (int j = 0; j < widgets.count; j++) {
                Widget w = (Widget) widgets.get(j);
                if (w.visible && w.enabled && w.softkey == key) return w;
            }
        }
        return null;
    }

    private void setFocus(Widget w) {
        if (focused != null) focused.state = 0;
        focused = w;
        if (w != null) w.state = 1;
    }

    /**
     * An option becomes its group's choice; a control with a link loads that page; any other
     * control becomes the active control for handleCommand(1).
     */
    private void trigger(Widget w) {
        if (w == null) return;
        if (w.kind == Widget.OPTION) {
            w.group.props.put("selected", Integer.toString(w.props.getInt("index", 0)));
            handler.applySettings();
        } else if (w.link != null) {
            load(w.link);
        } else {
            activeControl = w;
            handler.handleCommand(1);
        }
    }

    public boolean updateScene() {
        finishSceneInit();
        return true;
    }

    public boolean applySettings() {
        return true;
    }

    public void update(float dt) {
    }

    public void afterPaint(float dt) {
    }

    public void handleCommand(int code) {
    }

    public void onTimer() {
    }

    public void configureTiming() {
    }

    public void onScoreEntered(String text, boolean ok) {
    }

    public void startLevel() {
    }
}

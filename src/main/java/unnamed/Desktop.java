package unnamed;

/**
 * Callbacks of a window's owner. The container calls them on the loop thread: updateScene after a
 * layout is loaded, applySettings when an option is chosen, update and afterPaint every frame,
 * handleCommand(1) when a control is triggered, onTimer every timer period.
 */
public interface Desktop {
    public boolean updateScene();
    public boolean applySettings();
    public void update(float dt);
    public void afterPaint(float dt);
    public void handleCommand(int code);
    public void onTimer();
    public void configureTiming();
    public void onScoreEntered(String text, boolean ok);
    public void startLevel();
}

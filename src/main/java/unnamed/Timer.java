package unnamed;

/**
 * Fires once per period while running; the owner asks it with poll() every frame.
 */
public final class Timer {
    public boolean running;
    private long period;
    private long next;

    public final void start(long periodMillis) {
        period = periodMillis;
        next = System.currentTimeMillis() + period;
        running = true;
    }

    public final void stop() {
        running = false;
    }

    /** True when a period has passed since the start or the last true answer. */
    public final boolean poll() {
        long now = System.currentTimeMillis();
        if (!running || now < next) return false;
        next = now + period;
        return true;
    }
}

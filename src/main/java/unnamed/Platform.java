/*
 * Sends sound commands to the registry of whichever page is active at call time: pause stops all,
 * resume starts all, stop stops then resets.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/**
 * Sound control of the page that has the input.
 */
public final class Platform {

    public static void pause() {
        Application.desktop.active.registry.stopAll();
    }

    public static void resume() {
        Application.desktop.active.registry.startAll();
    }

    public static void stop() {
        ResourceRegistry registry = Application.desktop.active.registry;
        registry.stopAll();
        registry.resetAll();
    }
}

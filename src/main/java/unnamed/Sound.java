package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A sound resource played through an MMAPI Player. state is 0 without a player, 1 when ready and 2
 * while playing. When sound is disabled, or the host has no audio device, nothing plays.
 */
public final class Sound implements PlayerListener {
    private static boolean enabled = true;

    public int state;
    private Player player;
    private boolean looping;

    /** src is a class path resource, a .mid file or a WAV file; loop marks background music. */
    public Sound(String src, boolean loop) {
        looping = loop;
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream(src), src.endsWith(".mid") ? "audio/midi" : "audio/x-wav");
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            state = 1;
        } catch (Throwable e) {
            // Without an audio device the sound stays silent and the game goes on.
            player = null;
        }
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public final void play() {
        begin(1);
    }

    public final void loop() {
        begin(-1);
    }

    private void begin(int count) {
        if (!enabled || player == null) return;
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(count);
            player.start();
            state = 2;
        } catch (Throwable e) {
            state = 1;
        }
    }

    public final void stop() {
        if (state != 2) return;
        try {
            player.stop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        state = 1;
    }

    /** Starts background music again; other sounds wait to be played. */
    public final void start() {
        if (looping) loop();
    }

    /** Stops and rewinds. */
    public final void reset() {
        stop();
        if (player == null) return;
        try {
            player.setMediaTime(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void release() {
        if (player != null) player.close();
        player = null;
        state = 0;
    }

    public void playerUpdate(Player p, String event, Object data) {
        if (event == PlayerListener.END_OF_MEDIA && state == 2) state = 1;
    }
}

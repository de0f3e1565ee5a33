package unnamed;

import com.dorrenix.minifc.miniawt.Application;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text input through an lcdui TextBox. The answer is handed to the listener on the loop thread.
 */
public final class TextInput implements CommandListener {
    private static Desktop listener;
    private static TextBox box;
    private static Command ok;
    private static String answer;
    private static boolean accepted;
    private static boolean answered;

    public static void setInputListener(Desktop inputListener) {
        listener = inputListener;
    }

    /**
     * Shows a TextBox holding text, at most maxSize characters, titled title or, when that is null,
     * prompt. id names the request.
     */
    public static void showInput(String id, String title, String text, String prompt, int maxSize, boolean password) {
        box = new TextBox(title != null ? title : prompt, text, maxSize, password ? TextField.PASSWORD : TextField.ANY);
        ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("Cancel", Command.CANCEL, 2));
        box.setCommandListener(new TextInput());
        Display.getDisplay(Application.instance).setCurrent(box);
    }

    public void commandAction(Command command, Displayable displayable) {
        synchronized (TextInput.class) {
            answer = box.getString();
            accepted = command == ok;
            answered = true;
        }
        Display.getDisplay(Application.instance).setCurrent(Application.desktop);
    }

    /** Hands an answer, if one came, to the listener; the loop calls this every frame. */
    public static void deliver() {
        String text;
        boolean isOk;
        synchronized (TextInput.class) {
            if (!answered) return;
            answered = false;
            text = answer;
            isOk = accepted;
        }
        listener.onScoreEntered(text, isOk);
    }
}

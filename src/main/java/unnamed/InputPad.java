package unnamed;

/**
 * Images of the on-screen key pad: the pad, a pad button and a key.
 */
public final class InputPad {
    public static String inputPad;
    public static String inputPadBtn;
    public static String inputKey;
}

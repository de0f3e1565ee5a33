package unnamed;

/**
 * Device settings of the renderers.
 */
public final class Config {
    /** Draw the background in eight strips instead of one. */
    public static boolean slicedDraw = false;
    /** The device's fog uses negated depth. */
    public static boolean invertDepth = false;
    /** Check the device model for high-end rendering. */
    public static boolean checkDevice = true;
    /** The platform name, empty when the host gives none. */
    public static String model = System.getProperty("microedition.platform") != null ? System.getProperty("microedition.platform") : "";
}

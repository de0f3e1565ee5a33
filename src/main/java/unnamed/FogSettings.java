package unnamed;

/**
 * Linear fog of a scene: colour, and the view distances where it starts and where it is full.
 */
public final class FogSettings {
    public int color;
    public float start;
    public float end;
}

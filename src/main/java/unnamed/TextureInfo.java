package unnamed;

/**
 * Load state of a Texture: ready once its frames are decoded; id tells textures apart.
 */
public final class TextureInfo {
    public boolean ready;
    public int id;
}

package unnamed;

/**
 * Scene graph label that also holds an image and 
 * sprite drawing settings.
 */
public final class SpriteNode extends Label {
    
    /** Both faces are drawn: no back-face culling. */
    public boolean doubleSided;
    
    /** 
     * Alpha value of sprite. Valid values are between 
     * 0-255. 
     */ 
    public int alpha = 0xFF;
    
    /** Flat shading instead of smooth. */
    public boolean flatShading;
    
    /** Vertical flip flag */
    public boolean flipVertical;
    
    /** Flag to use additive blending instead of alpha blending. */
    public boolean additive;
    
    /** Coordinate mask of sprite */
    public int mask = 7;
    
    // internal texture holder
    public Texture image;

    /** 0 opaque .. 255 invisible. */
    public int transparency;

    /** Texture offsets in 16.16 fixed point. */
    public int uOffset;
    public int vOffset;

    /** Grey level of the specular colour. */
    public int specular;

    /** ARGB colour the surface glows in. */
    public int emissive;

    public SpriteNode() {
        // Default shading is 3, and callers may change it after construction.
        shading = 3;
    }
    
    /** Copy geometry, only copies image reference */
    public SpriteNode copy() {
        // The text is copied by content. The image and both targets are shared references, so
        // clearText on either node releases objects the other still holds.
        SpriteNode n = new SpriteNode();
        n.text.setFrom(text);
        n.color = color;
        n.x = x;
        n.y = y;
        n.pendingTarget = pendingTarget;
        n.activeTarget = activeTarget;
        n.activated = activated;
        n.activeValue = activeValue;
        n.width = width;
        n.height = height;
        n.shading = shading;
        n.alpha = alpha;
        n.flatShading = flatShading;        
        n.flipVertical = flipVertical;        
        n.mask = mask;
        n.image = image;
        n.additive = additive;
        n.doubleSided = doubleSided;
        return n;
    }
    
    /**
     * Each reference is released and then nulled, so a repeated call does not release it again.
     */
    public void clearText() {
        super.clearText();
        if (pendingTarget != null) {
            pendingTarget.release();
            pendingTarget = null;
        }
        if (activeTarget != null) {
            activeTarget.release();
            activeTarget = null;
        }
        if (image != null) {
            image.release();
            image = null;
        }
    }
}

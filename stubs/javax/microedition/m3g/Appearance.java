/*
 * Stand-in for the M3G (JSR-184) API, which no served package provides: it keeps the state it is
 * given and draws nothing.
 */
package javax.microedition.m3g;

public class Appearance {
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private Material material;
    private Fog fog;
    private Texture2D[] textures = new Texture2D[2];

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}

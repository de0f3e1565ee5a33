package unnamed;

/**
 * A vertex of the software renderer. x, y, z are the model position and nx, ny, nz the unit normal,
 * all 16.16 fixed point; u and v run 0..255 over the texture. The renderer writes the camera-space
 * position cx, cy, cz, the screen position sx, sy, the clip flags and the shading coordinates.
 * Pooled vertices live for one frame: the drawer marks them done when the next frame begins.
 */
public final class Vertex implements Poolable {
    public int x;
    public int y;
    public int z;
    public int nx;
    public int ny;
    public int nz;
    public int u;
    public int v;
    public int cx;
    public int cy;
    public int cz;
    public int sx;
    public int sy;
    public int flags;
    public int shadeU;
    public int shadeV;
    public int depthKey;
    public boolean done;

    public boolean isDone() {
        return done;
    }

    public void reset() {
        done = false;
    }
}

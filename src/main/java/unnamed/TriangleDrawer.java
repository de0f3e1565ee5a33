/*
 * Rasterises the software renderer's triangles into a colour buffer and a depth buffer, then shows
 * the result on screen. Each frame follows one order: begin sizes and clears the buffers,
 * setSurface loads a surface's texture, colour, shading and transparency, and drawSlot fills
 * triangles with that state until the next setSurface, calling shade for each pixel that passes
 * the depth test. flush then draws the buffer at the scene's origin. The buffers persist between
 * frames and are reallocated only when the screen's pixel count changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rasteriser of the software renderer. It fills the renderer's screen-space triangles into a
 * colour buffer the size of the camera's screen, keeping 1/z per pixel as the depth buffer, with
 * perspective-correct texturing, an alpha test, the baked light tables and transparency; flush shows
 * the buffer at the scene's origin, letting whatever lies below show through where nothing was
 * drawn.
 */
public final class TriangleDrawer {
    /** Depth writes, on for opaque surfaces. */
    public boolean fastPath = true;
    private OmniRenderer owner;
    private int width;
    private int height;
    private int[] colors;
    private float[] depths;
    private int[] texels;
    private int texelOffset;
    private int textureWidth;
    private int textureHeight;
    private int color;
    private int shading;
    private int transparency;
    private boolean alphaTest;
    /**
     * Five attributes for each of the three corners, stored at 5 * corner + attribute: scaled 1/z,
     * u/z, v/z, shadeU, shadeV.
     */
    private float[] q = new float[15];
    private float[] gradientX = new float[5];
    private float[] gradientY = new float[5];
    private float[] value = new float[5];

    public TriangleDrawer(OmniRenderer owner) {
        this.owner = owner;
    }

    /** Starts a frame: sizes and clears the buffers, and ends last frame's pooled vertices. */
    public final void begin() {
        SceneCamera camera = owner.scene.camera;
        width = camera.screenWidth;
        height = camera.screenHeight;
        // The buffers are kept while the pixel count stays the same, so a change of shape with an
        // equal area reuses them.
        if (colors == null || colors.length != width * height) {
            colors = new int[width * height];
            depths = new float[width * height];
        }
        int background = owner.scene.backgroundColor;
        // A background of -1 clears to zero alpha, so flush lets what lies below show through. Any
        // other colour is made opaque.
        MathUtil.fillInts(colors, 0, colors.length, background == -1 ? 0 : 0xFF000000 | background);
        // Depth 0 means empty. A larger 1/z is nearer, so any positive iz beats an empty pixel.
        for (int i = 0; i < depths.length; i++) {
            depths[i] = 0;
        }
        ObjectQueue used = OmniRenderer.vertexPool.usedObjs;
        for (int i = 0; i < used.count; i++) {
            ((Vertex) used.get(i)).done = true;
        }
    }

    public final void setSurface(SpriteNode surface) {
        Texture texture = surface.pendingTarget;
        Bitmap bitmap = texture != null ? texture.getBitmap() : null;
        texels = bitmap != null ? bitmap.pixels : null;
        if (texels != null) {
            texelOffset = bitmap.offset;
            textureWidth = bitmap.width;
            textureHeight = bitmap.height;
        }
        color = surface.color;
        shading = surface.shading;
        // Shading modes 1 and 3 are drawn opaque whatever the surface's transparency.
        transparency = shading == 1 || shading == 3 ? 0 : surface.transparency;
        alphaTest = surface.activated || surface.activeTarget != null;
    }

    private Vertex vertex(Mesh mesh, int index) {
        // A negative index selects a patch vertex: -1 gives slot 0, -2 gives slot 1.
        return (Vertex) (index >= 0 ? mesh.vertices.get(index) : owner.patchVertexBuf.get(-index - 1));
    }

    /** Loads 1/z, u/z, v/z and the shading coordinates of corner k. */
    private void corner(int k, Vertex v) {
        // 1/z, u/z and v/z vary linearly across the screen, so dividing the interpolated u/z by
        // 1/z per pixel gives perspective-correct texture coordinates. The shading coordinates are
        // interpolated without that correction.
        float iz = 65536.0F / v.cz;
        q[5 * k] = iz;
        q[5 * k + 1] = v.u * iz;
        q[5 * k + 2] = v.v * iz;
        q[5 * k + 3] = v.shadeU;
        q[5 * k + 4] = v.shadeV;
    }

    /** Fills the triangle of the slot's three vertices; pixels are sampled at their centres. */
    public final void drawSlot(Mesh mesh, NodeSlot slot) {
        Vertex a = vertex(mesh, slot.tag);
        Vertex b = vertex(mesh, slot.column);
        Vertex c = vertex(mesh, slot.row);
        // This is twice the signed area. Both windings are filled, because the gradients divide by
        // the signed value. A zero area means a degenerate triangle.
        float area = (b.sx - a.sx) * (float) (c.sy - a.sy) - (c.sx - a.sx) * (float) (b.sy - a.sy);
        if (area == 0) return;
        corner(0, a);
        corner(1, b);
        corner(2, c);
        for (int i = 0; i < 5; i++) {
            float db = q[5 + i] - q[i];
            float dc = q[10 + i] - q[i];
            // These come from solving the plane through the three corners' attribute values: the
            // change in each attribute per pixel in x and in y.
            gradientX[i] = (db * (c.sy - a.sy) - dc * (b.sy - a.sy)) / area;
            gradientY[i] = (dc * (b.sx - a.sx) - db * (c.sx - a.sx)) / area;
        }
        int top = Math.max(0, Math.min(a.sy, Math.min(b.sy, c.sy)));
        int bottom = Math.min(height, Math.max(a.sy, Math.max(b.sy, c.sy)));
        Vertex[] edge = { a, b, b, c, c, a };
        for (int y = top; y < bottom; y++) {
            float fy = y + 0.5F;
            float left = Float.MAX_VALUE;
            float right = -Float.MAX_VALUE;
            for (int e = 0; e < 6; e += 2) {
                Vertex p = edge[e];
                Vertex r = edge[e + 1];
                // The half-open test counts a vertex shared by two edges only once. Horizontal
                // edges never match.
                if ((p.sy <= fy && fy < r.sy) || (r.sy <= fy && fy < p.sy)) {
                    float x = p.sx + (fy - p.sy) * (r.sx - p.sx) / (r.sy - p.sy);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            // This gives the first pixel whose centre lies at or right of the edge. For example, a
            // left edge at 3.2 gives ceil(2.7) = 3, whose centre 3.5 is inside. x1 is exclusive.
            int x0 = Math.max(0, (int) Math.ceil(left - 0.5F));
            int x1 = Math.min(width, (int) Math.ceil(right - 0.5F));
            for (int i = 0; i < 5; i++) {
                // The attributes are evaluated at x0's pixel centre relative to corner a, then
                // stepped by gradientX for each pixel.
                value[i] = q[i] + gradientX[i] * (x0 + 0.5F - a.sx) + gradientY[i] * (fy - a.sy);
            }
            for (int x = x0, pixel = y * width + x0; x < x1; x++, pixel++) {
                float iz = value[0];
                // The test is strict, so a later triangle at equal depth does not overwrite.
                if (iz > depths[pixel]) {
                    shade(pixel, iz, value[1] / iz, value[2] / iz, (int) value[3], (int) value[4]);
                }
                for (int i = 0; i < 5; i++) {
                    value[i] += gradientX[i];
                }
            }
        }
    }

    private void shade(int pixel, float iz, float u, float v, int shadeU, int shadeV) {
        int rgb = color;
        if (texels != null) {
            int tx = MathUtil.clampInt((int) (u * textureWidth / 256), 0, textureWidth - 1);
            int ty = MathUtil.clampInt((int) (v * textureHeight / 256), 0, textureHeight - 1);
            rgb = texels[texelOffset + ty * textureWidth + tx];
            if (alphaTest && (rgb >>> 24) < 0x80) return;
        }
        if (shading > 2) {
            // This indexes a 64x64 light table by shadeV/4 and shadeU/4. For example, U 130 and V
            // 70 give (17 << 6) | 32 = 1120.
            int index = (MathUtil.clampInt(shadeV, 0, 255) >> 2 << 6) | (MathUtil.clampInt(shadeU, 0, 255) >> 2);
            int light = owner.lightBaker.ambientLit[index];
            rgb = ColorUtil.rgb(ColorUtil.r(rgb) * ColorUtil.r(light) / 255, ColorUtil.g(rgb) * ColorUtil.g(light) / 255, ColorUtil.b(rgb) * ColorUtil.b(light) / 255);
            if (shading >= 4) rgb = add(rgb, owner.lightBaker.directLit[index]);
            // Shading 5 glows in the material colour.
            if (shading == 5) rgb = add(rgb, color);
        }
        if (transparency != 0) {
            int under = colors[pixel];
            // A transparency of 255 keeps the pixel underneath unchanged and 0 covers it fully. At
            // 128, about half of each comes through.
            int w = 255 - transparency;
            rgb = ColorUtil.rgb((ColorUtil.r(under) * transparency + ColorUtil.r(rgb) * w) / 255,
                    (ColorUtil.g(under) * transparency + ColorUtil.g(rgb) * w) / 255,
                    (ColorUtil.b(under) * transparency + ColorUtil.b(rgb) * w) / 255);
        }
        colors[pixel] = 0xFF000000 | (rgb & 0xFFFFFF);
        // With fastPath off, pixels leave the depth buffer untouched, so surfaces behind them
        // still draw afterwards.
        if (fastPath) depths[pixel] = iz;
    }

    private static int add(int c1, int c2) {
        return ColorUtil.rgb(ColorUtil.r(c1) + ColorUtil.r(c2), ColorUtil.g(c1) + ColorUtil.g(c2), ColorUtil.b(c1) + ColorUtil.b(c2));
    }

    /**
     * Shows the frame at the scene's origin on the renderer's target. It goes through an image,
     * which the host blends with what lies below.
     */
    public final void flush() {
        RenderScene scene = owner.scene;
        // The alpha channel is processed, so the zero-alpha background pixels stay see-through.
        Image frame = Image.createRGBImage(colors, width, height, true);
        owner.renderState.graphics.drawImage(frame, scene.page.x + scene.originX, scene.page.y + scene.originY, Graphics.TOP | Graphics.LEFT);
    }

    public final void dispose() {
        owner = null;
        colors = null;
        depths = null;
    }
}

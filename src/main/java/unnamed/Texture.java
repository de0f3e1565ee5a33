package unnamed;

import java.io.InputStream;

/**
 * An image decoded from a GIF resource: one frame, or every frame of an animation. bitmap is the
 * current frame and is null once the texture is released.
 */
public final class Texture {
    private static int nextId;

    public Bitmap bitmap;
    public Bitmap[] frames;
    public int frameCount;
    public int width;
    public int height;
    /** Set while the animation runs. */
    public boolean dirty;
    public TextureInfo info = new TextureInfo();
    private int frame;
    private float frameTime;
    private int lastStamp;

    /**
     * Loads the GIF at path from the class path; asAnimation keeps every frame, otherwise only the
     * first.
     */
    public Texture(String path, boolean asAnimation) {
        InputStream in = Texture.class.getResourceAsStream(path);
        if (asAnimation) {
            GifDecoder.addGifFrame(in, null);
            frames = GifDecoder.getFrames();
        } else {
            frames = new Bitmap[] { new Bitmap(1, 1, true) };
            GifDecoder.addGifFrame(in, frames[0]);
        }
        frameCount = frames.length;
        info.id = ++nextId;
        info.ready = frameCount > 0;
        if (info.ready) {
            setFrame(0);
            width = bitmap.width;
            height = bitmap.height;
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setFrame(int index) {
        frame = index;
        frameTime = 0;
        bitmap = frames[index];
    }

    /**
     * Advances a running animation by dt seconds, once per frame stamp however many users share
     * the texture.
     */
    public final void animate(float dt, int stamp) {
        if (!dirty || frameCount < 2 || stamp == lastStamp || bitmap == null) return;
        lastStamp = stamp;
        frameTime += dt;
        if (frameTime >= bitmap.delay) {
            setFrame((frame + 1) % frameCount);
        }
    }

    /**
     * Scales every frame to width x height.
     */
    public final void resize(int width, int height) {
        for (int i = 0; i < frameCount; i++) {
            Bitmap src = frames[i];
            Bitmap dst = new Bitmap(width, height, true);
            MathUtil.scaleCopyInts(dst.pixels, dst.offset, width, height, src.pixels, src.offset, src.width, src.height);
            dst.delay = src.delay;
            dst.hasAlpha = src.hasAlpha;
            dst.transparentColor = src.transparentColor;
            src.releasePixels(true);
            frames[i] = dst;
        }
        this.width = width;
        this.height = height;
        setFrame(frame);
    }

    /**
     * Frees the frames. Safe to call again.
     */
    public final void release() {
        for (int i = 0; frames != null && i < frameCount; i++) {
            frames[i].releasePixels(true);
        }
        frames = null;
        bitmap = null;
    }
}

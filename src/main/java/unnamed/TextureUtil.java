/*
 * Moves engine images and matrices into M3G. setTransform copies a Matrix4 into a Transform in row
 * order through one shared array. uploadTexture turns each frame still lacking a Texture2D into
 * one, in alpha-only or RGBA form, then releases its pixels, so each frame is uploaded once.
 * blendFrames rewrites alpha in pixel memory and skips frames already uploaded, so it has to run
 * before uploadTexture.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class TextureUtil {
	public static void setTransform(Transform transform, Matrix4 source) {
		// txArray is shared by all calls and filled row by row, with m03, m13 and m23 at the ends
		// of the first three rows.
		float fl[] = txArray;
		fl[0] = source.m00;
		fl[1] = source.m01;
		fl[2] = source.m02;
		fl[3] = source.m03;
		fl[4] = source.m10;
		fl[5] = source.m11;
		fl[6] = source.m12;
		fl[7] = source.m13;
		fl[8] = source.m20;
		fl[9] = source.m21;
		fl[10] = source.m22;
		fl[11] = source.m23;
		fl[12] = source.m30;
		fl[13] = source.m31;
		fl[14] = source.m32;
		fl[15] = source.m33;
		transform.set(fl);
	}

	private static float txArray[] = new float[16];

	public static void uploadTexture(Texture texture, boolean alphaOnly) {
		uploadTexture(texture, alphaOnly ? Image2D.ALPHA : Image2D.RGBA);
	}

	public static void uploadTexture(Texture texture, int m3gImageFormat) {
		if (texture == null) return;
		// A single-frame texture keeps its image in bitmap; an animation keeps frameCount frames
		// in frames.
		if (texture.frameCount == 1) {
			Bitmap frame = texture.bitmap;
			if (frame.texture == null) {
				uploadImage(frame, m3gImageFormat);
			}
		} else {
			Bitmap frames[] = texture.frames;
			int length  = texture.frameCount;
			for (int j = 0; j < length; j++) {
				Bitmap frame = frames[j];
				if (frame.texture == null) {
					uploadImage(frame, m3gImageFormat);
				}
			}
		}
	}

	/**
	 * Allocates a byte array for uploading as an M3G Image2D.
	 */
	private static byte[] allocBytes(int size) {
		return new byte[size];
	}

	private static void uploadImage(Bitmap frame, int m3gImageFormat) {
		if (frame.texture == null) {
			Image2D image = null;
			Image anImage = null;
			int pixels[] = frame.pixels;
			int length = frame.length;
			int offset = frame.offset;
			int end = offset + length;
			byte bytes[] = null;

			// Store the low byte of each pixel in a byte array
			// and upload it using Image2D.
			if (m3gImageFormat == Image2D.ALPHA) {
				// One byte per pixel, taken from the low byte of each int; blendFrames with only a
				// second texture stores its alpha there.
				int index = 0;
				bytes = allocBytes(length);
				for (int i = offset; i < end; i++) {
					int color = pixels[i];
					bytes[index++] = (byte) color;
				}
				// Create an Image 2D object and upload to video card:
				image = new Image2D(m3gImageFormat, frame.width, frame.height, bytes);
			} else {
				// Opaque bitmaps are drawn into an lcdui Image with processAlpha false and a
				// scanlength equal to the width.
				if (!frame.hasAlpha) {
					anImage = Image.createImage(frame.width, frame.height);
					anImage.getGraphics().drawRGB(pixels, offset, frame.width, 0, 0, frame.width, frame.height, false);
					image = new Image2D(m3gImageFormat, anImage);
				} else {
					// Repack the ARGB pixels as RGBA bytes.
					int index = 0;
					// Four bytes per pixel, ARGB reordered to RGBA: 0x80FF0000 becomes FF, 00, 00,
					// 80.
					bytes = allocBytes(length << 2);
					for (int i = offset; i < end; i++) {
						int color = pixels[i];
						bytes[index++] = (byte) (color >> 16);
						bytes[index++] = (byte) (color >> 8);
						bytes[index++] = (byte) (color);
						bytes[index++] = (byte) (color >> 24);
					}
					// Create an Image 2D object and upload to video card:
					image = new Image2D(m3gImageFormat, frame.width, frame.height, bytes);
				}
			}


			// A non-null texture marks the frame as uploaded; its pixels are released afterwards.
			frame.texture = new Texture2D(image);
			frame.releasePixels(true);
		}
	}


	public static void blendFrames(Texture t1, Texture t2, int alpha) {
		if (t1 != null && t2 != null) {
			// Blend two frames together.
			Bitmap f0 = t1.getBitmap();
			if (f0.texture != null) return;
			Bitmap f1 = t2.getBitmap();

			int length  = f0.length;
			int offset0 = f0.offset;
			int offset1 = f1.offset;
			int p0[]  = f0.pixels;
			int p1[]  = f1.pixels;
			// Both textures: the first keeps its colors and takes the second's alpha scaled by
			// (255 - alpha) / 256, so with alpha 55 a fully opaque pixel gets 255 * 200 >> 8 =
			// 199. The second bitmap must hold at least f0.length pixels past its offset.
			int mult1 = 255 - alpha;

			for (int i = offset0, j = offset1, end = offset0 + length; i < end; i++, j++) {
				int A0 = ColorUtil.getAlpha(p1[j]);
				int A = (A0 * mult1) >> 8;

			    p0[i] = (p0[i] & 0x00FFFFFF) | (A << 24);
			}
			f0.hasAlpha = true;
		} else if (t1 != null && t2 == null) {
			// Fade the first frame.
			Bitmap f0 = t1.getBitmap();
			if (alpha == 0) return;
			if (f0.texture != null) return;

			int length  = f0.length;
			int offset0 = f0.offset;
			int p0[]    = f0.pixels;

			// Only the first texture: every pixel's alpha becomes alpha; 0 returns early and
			// leaves the pixels as they are.
			int mask = alpha << 24;
			for (int i = offset0, end = offset0 + length; i < end; i++) {
				p0[i] = p0[i] & 0x00FFFFFF | mask;
			}
			f0.hasAlpha = true;
		} else if (t1 == null && t2 != null) {
			// Only use the second frame.
			Bitmap f0 = t2.getBitmap();
			if (f0.texture != null) return;

			int length  = f0.length;
			int offset0 = f0.offset;
			int p0[]    = f0.pixels;

			// Only the second texture: each pixel is replaced by its scaled alpha alone, in the
			// low byte that the alpha-only upload reads.
			int mult1 = 255 - alpha;
			for (int i = offset0, end = offset0 + length; i < end; i++) {
				int A0 = ColorUtil.getAlpha(p0[i]);
				int A = (A0 * mult1) >> 8;

				p0[i] = A;
			}
			f0.hasAlpha = true;
		}
	}
}

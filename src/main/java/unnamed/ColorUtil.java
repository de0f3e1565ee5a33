package unnamed;

/**
 * Colours are packed ints: 0xRRGGBB, with alpha in the top byte where one is used.
 */
public final class ColorUtil {

	/** Packs three channels, each clamped to 0..255. */
	public static int rgb(int r, int g, int b) {
		return MathUtil.clampInt(r, 0, 255) << 16 | MathUtil.clampInt(g, 0, 255) << 8 | MathUtil.clampInt(b, 0, 255);
	}

	public static int r(int c) {
		return (c >> 16) & 255;
	}

	public static int g(int c) {
		return (c >> 8) & 255;
	}

	public static int b(int c) {
		return c & 255;
	}

	public static int getAlpha(int c) {
		return c >>> 24;
	}

	public static int withAlpha(int rgb, int alpha) {
		return alpha << 24 | (rgb & 0xFFFFFF);
	}

	/** Per channel c1 - c2, not below 0. */
	public static int subtract(int c1, int c2) {
		return rgb(r(c1) - r(c2), g(c1) - g(c2), b(c1) - b(c2));
	}

	/** The brightest channel, 0..255. */
	public static int brightness(int c) {
		return Math.max(r(c), Math.max(g(c), b(c)));
	}

	/** The grey of the same luminance. */
	public static int toGray(int c) {
		int l = (77 * r(c) + 151 * g(c) + 28 * b(c)) >> 8;
		return rgb(l, l, l);
	}

	/** Per channel c1 * c2 / 255. */
	public static int modulate(int c1, int c2) {
		return rgb(r(c1) * r(c2) / 255, g(c1) * g(c2) / 255, b(c1) * b(c2) / 255);
	}

	/** Per channel c * weight / 255. */
	public static int scale(int c, int weight) {
		return rgb(r(c) * weight / 255, g(c) * weight / 255, b(c) * weight / 255);
	}

	/** Adds over, weighted by 255 - weight, to base; base is expected to be scaled by weight already. */
	public static int blend(int base, int over, int weight) {
		int w = 255 - weight;
		return rgb(r(base) + r(over) * w / 255, g(base) + g(over) * w / 255, b(base) + b(over) * w / 255);
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
	/**
	 * Supplies the palette array; readChunks releases its slot before returning a result.
	 */
	private static IntBlock pool = new IntBlock(2);


	/**
	 * Returns null when the stream cannot be decoded.
	 */
	public static Image createImage(InputStream is) {
		Image image = null;
		
		try {
			// Load the image.
			image = Image.createImage(is);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return image;
	}

	
	/**
	 * Reads the chunks of a PNG stream to find its transparent color.
	 * The color is packed into the lower 32 bits of the result; the upper 32 bits
	 * are non-zero when a transparent color was found.
	 * 
	 * @param ds
	 * @return
	 * 		0 if the stream is not a PNG; otherwise the packed transparency information.
	 */
	public static /*DWORD*/long readChunks(DataInputStream ds) {
		final int TYPE_IHDR = 0x49484452;	// 'IHDR'
		final int TYPE_PLTE = 0x504C5445;
		final int TYPE_tRNS = 0x74524E53;	// 't','R','N','S'
		final int TYPE_IEND = 0x49454E44;
		final long HEADER = 0x89504E470D0A1A0AL;	// PNG signature

		long data, chunkType;
		int palette[] = null;
		int alphaColor = 0;
		boolean colorFound = false;
		int colorType = 3;		// according to PNG specs, type 3 is the default

		try {
			// verify that the stream is of a PNG
			data = ds.readLong();
			// The 8-byte PNG signature is compared as one big-endian long.
			if (data == HEADER) {

				// Runs until IEND, or until a transparent color is found and, for indexed images,
				// the palette has been read.
				do {
					// read the length
					int length = ds.readInt();

					// get the chunk type
					chunkType = ds.readInt();

					// validate chunk type
					if (chunkType == TYPE_IHDR) {
						// skip width and height (8 bytes) and bit depth (1 byte)
						ds.skip(9);

						colorType = ds.readByte();
						ds.skip(3);
					}
					else if (chunkType == TYPE_IEND) {
						break;
					}
					else if (chunkType == TYPE_PLTE) {
						// Each palette entry takes 3 bytes, so a 768-byte chunk gives 256 colors.
						int count = length / 3;
						pool.grow(count);
						palette = (int[])pool.array;

						for (int ii=pool.offset; ii<pool.offset + count; ii++) {
							palette[ii] = ColorUtil.rgb(ds.readUnsignedByte(), ds.readUnsignedByte(), ds.readUnsignedByte());
						}
					}
					else if (chunkType == TYPE_tRNS) {
						// Truecolor tRNS holds one 16-bit sample per channel.
						if (colorType == 2) {
							colorFound = true;
							alphaColor = ColorUtil.rgb(ds.readShort(), ds.readShort(), ds.readShort());
						}
						else if (colorType == 3) {
							// An indexed tRNS chunk of one byte gives the palette index of the
							// transparent entry.
							if (length == 1) {
								colorFound = true;
								alphaColor = ds.readUnsignedByte();
							}
							else {
								// more than one alpha channel is specified!
								// we do not know which one to use right now!
								ds.skip(length);
							}
						}
						else {
							// some other color usage we do not support for now
							ds.skip(length);
						}
					}
					else {
						// everything else does not matter
						// skip everything in this chunk for now
						ds.skip(length);
					}

					// skip CRC for now
					ds.readInt();
				}
				while (!colorFound || (palette == null && colorType == 3));

				ds.close();
			}
			else {
				// not a PNG
				return 0L;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// only remaining logic
		if (colorType == 3 && palette != null) {
			// indexed color; so we use alphaColor as an index into the palette array
			alphaColor = palette[pool.offset + alphaColor];
		}

		// The pool is released whether or not a palette was allocated.
		pool.release();

		// pack the return value.
		// the color goes into bits 00..31; more significant bits 32..63 will be non-zero for success.
		return ((long)(colorFound ? 1 : 0) << 32) | alphaColor;
	}

}

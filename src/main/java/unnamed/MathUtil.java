/*
 * Static numeric helpers. Sine and cosine read 4096-entry tables filled once at class load, and
 * arcsine and arccosine binary-search the first quarter of the sine table. The other methods cover
 * clamping, integer powers, integer square roots, bounded random numbers, and fast fills and
 * nearest-neighbour scaled copies of arrays. The fills double the copied span on each pass through
 * System.arraycopy instead of setting elements one at a time.
 */
package unnamed;

import java.util.Random;

public final class MathUtil
{
    private static int TABLE_SIZE = 4096;
    /**
     * Table entries per radian, so index i holds the value at angle i / RADIANS_TO_INDEX.
     */
    private static final float RADIANS_TO_INDEX = TABLE_SIZE / 6.2831855F;
    /**
     * The offset equals 128 full turns, so adding it moves no angle to a different table entry.
     */
    private static float ANGLE_OFFSET = 804.24774F; // Shifts negative angles into the positive range
    private static float[] SIN_TABLE = new float[TABLE_SIZE];
    private static float[] COS_TABLE = new float[TABLE_SIZE];
    /**
     * Seeded from the clock, so the sequence differs between runs.
     */
    private static final Random RANDOM  = new Random(System.currentTimeMillis());

    static
    {
        float dt = 1f / RADIANS_TO_INDEX;
        float angle;
        for (int i = 0; i < TABLE_SIZE; ++i)
        {
            angle = i * dt;
            SIN_TABLE[i] = (float) Math.sin(angle);
            COS_TABLE[i] = (float) Math.cos(angle);
        }
    }

    public static float toRadians      (float a)                   { return a * 0.017453292F;        }
    public static float sin(float a)
    {
        // Returns an exact 0 for this angle instead of the table entry.
        if (a == 3.1415927F)
        {
            return 0;
        }

        // Rounds to the nearest entry and wraps with the mask, which works because the table
        // length is a power of two.
        int i = (int) ((a + ANGLE_OFFSET) * RADIANS_TO_INDEX + 0.5f);
        return SIN_TABLE[i & (TABLE_SIZE - 1)];
    }

    public static float cos(float a)
    {
        if (a == 1.5707964F)
        {
            return 0;
        }

        if (a == 4.712389F) // 3*pi/2
        {
            return 0;
        }

        int i = (int) ((a + ANGLE_OFFSET) * RADIANS_TO_INDEX + 0.5f);
        return COS_TABLE[i & (TABLE_SIZE - 1)];
    }

    public static int   clampInt  (int a,   int min, int max) { return a  < min ? min : a  > max ? max : a;  }
    public static float clampFloat(float a, float min, float max) { return a < min ? min : a > max ? max : a;  }

    /**
     * Returns the exponent of the power of two nearest to x, taking the lower one on a tie: 7
     * gives 3, while 5 and 6 give 2.
     */
    public static int log2Ceil(int x)
    {
        int result  = 0;
        int current = 1;

        while (current < x)
        {
            current <<= 1;
            ++result;
        }

        return (Math.abs(current - x) < Math.abs((current >> 1) - x)) ? result : result - 1;
    }

    /**
     * Clearing the sign bit keeps the remainder non-negative, so the result lies in min..max
     * inclusive. For min 3 and max 5, the value is taken modulo 3 and then 3 is added.
     */
    public static int randomInt(int min, int max) { return (RANDOM.nextInt() & 0x7FFFFFFF) % (max - min + 1) + min; }

    public static final void fillObjects(Object[] dst, int offset, int length, Object fill)
    {
        if (length == 0)
        {
            return;
        }

        // Doubling copy: with length 10, after the first element it copies 1, 2 and 4 elements,
        // filling 8, and the final copy supplies the last 2.
        int remaining     = length - 1;
        int numToCopy     = 1;
        int copyToOffset  = offset + numToCopy;
        dst[offset]       = fill; // A[offset] = fill = the subarray to copy

        while (numToCopy < remaining)
        {
            System.arraycopy(dst, offset, dst, copyToOffset, numToCopy);
            remaining -= numToCopy;
            copyToOffset     += numToCopy;
            numToCopy      <<= 1;
        }

        if (remaining != 0)
        {
            System.arraycopy(dst, offset, dst, copyToOffset, remaining);
        }
    }

    public static final void fillInts(int[] dst, int offset, int length, int fill)
    {
        if (length == 0)
        {
            return;
        }

        // Same doubling scheme as fillObjects, for int arrays.
        int remaining    = length - 1;
        int numToCopy    = 1;
        int copyToOffset = offset + numToCopy;
        dst[offset]      = fill;  // A[offset] = fill = the subarray to copy

        while (numToCopy < remaining)
        {
            System.arraycopy(dst, offset, dst, copyToOffset, numToCopy);
            remaining -= numToCopy;
            copyToOffset += numToCopy;
            numToCopy <<= 1;
        }

        if (remaining != 0)
        {
            System.arraycopy(dst, offset, dst, copyToOffset, remaining);
        }
    }

    public static final void copyInts(int[] dst, int dstOffset, int[] src, int srcOffset, int length)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    /**
     * Nearest-neighbour scale of a srcW by srcH image into dstW by dstH, both stored row by row.
     * Equal sizes reduce to a plain copy.
     */
    public static final void scaleCopyInts(int[] dst, int dstOffset, int dstW, int dstH, int[] src, int srcOffset, int srcW, int srcH)
    {
        if (dstW == srcW && dstH == srcH)
        {
            copyInts(dst, dstOffset, src, srcOffset, dstW * dstH);
            return;
        }

        // Source step per destination pixel in 10-bit fixed point. Scaling 2 pixels to 4 gives
        // 512, so each source pixel is used twice.
        int xScale    = (srcW << 10) / dstW;
        int yScale    = (srcH << 10) / dstH;
        int currDstRow = dstOffset;
        int currSrcRow = srcOffset;
        int srcSum    = 0;
        int lastSrcRow = -1;

        int dstY,bufIndex = currDstRow,srcX,length;
        for (dstY = 0; dstY < dstH;)
        {
            if (lastSrcRow != currSrcRow)
            {
                // Draw scaled row
                length = currDstRow + dstW;
                // srcX holds the source row start plus the fractional x position, so srcX >> 10 is
                // the element index.
                srcX = currSrcRow << 10;

                for (bufIndex = currDstRow; bufIndex < length;)
                {
                    dst[bufIndex++] = src[srcX >> 10];
                    srcX += xScale;
                }

                lastSrcRow = currSrcRow;
            }
            else
            {
                // Repeat the previous row
                System.arraycopy(dst, bufIndex - dstW, dst, currDstRow, dstW);
            }

            // Get current row offsets
            srcSum += yScale;

            // Each full 1024 accumulated advances the source by one row. When a downscale crosses
            // several rows in one step, the rows in between are skipped.
            for (; srcSum >= (1 << 10); srcSum -= (1 << 10))
            {
                currSrcRow += srcW;
            }

            currDstRow += dstW;
            ++dstY;
        }
    }

    private static float asinLookup(float a)
    {
        if (a == 0)
        {
            return 0;
        }        // asin(0) = 0
        else if (a == -1)
        {
            return -1.5707964F;
        }        // asin(-1) = -pi/2
        else if (a == 1)
        {
            return 1.5707964F;
        }        // asin(1) = pi/2

        int sign = 1;

        if (a < 0)
        {
            a    = -a;
            sign = -1;
        }

        // Searches indices 0 to 1023, the quarter turn where the sine rises from 0 to almost 1.
        int l = 0, r = (TABLE_SIZE >> 2) - 1, m = (r - l) >> 1;
        float v;

        while ((r - l) > 1)
        {
            // Stops early once an entry is within about 3e-5 of a. Otherwise the bracket halves
            // until l and r are adjacent.
            if (Math.abs((v = SIN_TABLE[m]) - a) < 3.05e-05F)
            {
                break;
            }

            if (a > v)
            {
                l = m;
            }
            else
            {
                r = m;
            }

            m = (r + l) >> 1;
        }

        // Converts the index back to radians and restores the sign removed above.
        return sign * (m / RADIANS_TO_INDEX);
    }

    public static float acos(float x)
    {
        return 1.5707964F - asinLookup(x);
    }

    /**
     * Splits y into the largest power of two m not above it plus a rest. x^m comes from repeated
     * squaring and the rest recurses, so y = 5 gives x^4 * x.
     */
    public static float pow(float x, int y)
    {
        if (y == 0)
        {
            return 1;
        }
        else if (y == 1)
        {
            return x;
        }

        int m = 1;
        float pow1 = x;

        while (m * 2 <= y)
        {
            pow1 *= pow1;
            m *= 2;
        }

        float pow2 = pow(x, y - m);
        return pow1 * pow2;
    }

    // Integer square root, one result bit per step
    public static int highestBit(int a)
    {
        int rt = 0; // Twice the root found so far

        for (int shift = 15; shift >= 0; --shift)
        {
            int trial = rt + (1 << shift);

            // Tests whether the next bit 1 << shift fits. Since rt is twice the root, trial <<
            // shift equals 2*root*2^shift + 2^(2*shift). For a = 10, the bits at shifts 1 and 0
            // are kept, giving 3.
            if (a >= trial << shift)
            {
                a -= trial << shift;
                rt |= 2 << shift;
            }
        }

        return rt >> 1;
    }


    /**
     * Returns the square root of a, cut down to a multiple of 1 / 2^(bits / 2). With bits 8, a = 2
     * becomes 512, whose integer root 22 gives 1.375.
     */
    public static float quantize(float a, int bits)
    {
        int shift = bits >> 1;
        return highestBit((int) (a * (1 << shift << shift))) / (float) (1 << shift);
    }
}

/*
 * Draws a debug overlay onto the desktop back buffer: the stored text lines stacked from the top,
 * each present block heap with a size label, a scrolling line graph of used Java heap, and a
 * total-heap label at the top right. Static fields carry the previous graph point and draw time
 * between calls, so each draw adds one segment to the graph. readScreenSize must run before draw,
 * because the graph's scale and its wrap point come from the screen size it copies.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MemoryMonitor {

	private static boolean isEnabled;

	private static int screenWidth;

	private static int screenHeight;

	/**
	 * Time of the previous draw; the elapsed time since then sets how far the graph moves right.
	 */
	private static long lastTimeMillis;

	/**
	 * X position of the graph's newest point; 0 means the graph starts over from the left edge.
	 */
	private static int scrollOffset;

	/**
	 * Graph height of the previous sample, used as the start of the next segment.
	 */
	private static int lastHeight;

	private static TextBuffer labelBuffer;

	private static int lineCount;

	private static TextBuffer[] lines;

	public static void readScreenSize() {
		screenWidth = DesktopCanvas.screenWidth;
		screenHeight = DesktopCanvas.screenHeight;
	}

	public static boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * Restarts the graph at the left edge; the next draw then begins a fresh line instead of
	 * joining the old point.
	 */
	private static void resetTiming() {
		lastTimeMillis = System.currentTimeMillis();
		scrollOffset = 0;
	}

	public final void draw() {
		if (!isEnabled) {
			return;
		}
		DesktopCanvas screen=Application.desktop;
		Graphics g = screen.backBuffer.graphics;
		final int lh = DesktopCanvas.lineHeight;
		 g.setFont(DesktopCanvas.font);

		if (labelBuffer == null) {
			labelBuffer = TextBuffer.obtainWithCapacity(33);
		}

		g.setColor(0xff00);

		int y = 0;
		for (int i = 0; i < lineCount; i++) {
			final TextBuffer line = lines[i];
			final int len = line.length;
			if (len != 0) {
				 g.drawChars(line.chars, line.offset, line.length, 0, y, Graphics.TOP | Graphics.LEFT);
			}
			y += lh;
		}

		  for (int heapType =0 ; heapType < 5; heapType++)
			{
				BlockHeap heap =Application.xBufHeap[heapType];
				if (heap != null)
				{
					// Stacks heaps 16 pixels apart by type, e.g. type 0 at 16 and type 1 at 32,
					// with each label drawn 14 pixels above its block.
					int blockY = (heap.type+1) << 4;
					heap.paint(g, 0, blockY);
					// Shifts the heap's size by the type's entry in TYPE_SIZES, then divides by
					// 1024 to show kilobytes.
					labelBuffer.setInt(heap.size << BlockHeap.TYPE_SIZES[heapType] >> 10);
					labelBuffer.append("k ");
					labelBuffer.append(BlockHeap.TYPE_NAMES[heapType]);
					  g.drawChars(labelBuffer.chars, labelBuffer.offset, labelBuffer.length,2,-14 + blockY, Graphics.TOP | Graphics.LEFT);
				}
			} 


		final Runtime runtime = Runtime.getRuntime();

		g.setColor(0xff00);

		final int totalKb = (int) (runtime.totalMemory() >> 10);
		final int usedKb = totalKb - (int) (runtime.freeMemory() >> 10);

		final long nowMillis = System.currentTimeMillis();
		final int deltaMillis = (int) (nowMillis - lastTimeMillis);
		lastTimeMillis = nowMillis;

		// Moves one pixel per 16 ms and at least one, e.g. 50 ms gives 3 pixels.
		final int moveDelta = Math.max(1, deltaMillis >> 4);

		// Used heap plotted as a scrolling graph over 15/16 of the screen height
		final int heightUnit = screenHeight * ((1 << 4) - 1) >> 4;
		// e.g. a screen height of 320 gives heightUnit 300, and 1024k used of 2048k gives 150,
		// drawn at 320 - 150 = 170.
		y = usedKb * heightUnit / totalKb;

		// On a fresh graph, the segment starts at the current height, so no jump is drawn from a
		// stale value.
		if (scrollOffset == 0) {
			lastHeight = y;
		}

		scrollOffset += moveDelta;

		g.drawLine(scrollOffset - moveDelta, -lastHeight + screenHeight, scrollOffset, - y + screenHeight);

		labelBuffer.setInt(usedKb);
		labelBuffer.append("k");

		  g.drawChars(labelBuffer.chars, labelBuffer.offset, labelBuffer.length, scrollOffset, -y - 2 + screenHeight, Graphics.BOTTOM | Graphics.LEFT);

		lastHeight = y;

		if (scrollOffset > screenWidth) {
			resetTiming();
		}

		labelBuffer.setInt(totalKb);
		labelBuffer.append("k Heap");

		final int labelWidth = DesktopCanvas.font.charsWidth(labelBuffer.chars, labelBuffer.offset, labelBuffer.length);
		final int labelX = screenWidth - 5;
		g.setColor(0);
		// Blanks the area behind the label so graph lines under it do not show through.
		g.fillRect(labelX - labelWidth, 1, labelWidth, lh);
		g.setColor(0xff00);
		  g.drawChars(labelBuffer.chars, labelBuffer.offset, labelBuffer.length, labelX - labelWidth, 1, Graphics.TOP | Graphics.LEFT);
	}
}

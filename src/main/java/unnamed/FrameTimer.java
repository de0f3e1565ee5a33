package unnamed;

public final class FrameTimer {

	public int fps = 30; // desired framerate
	public float deltaTime; // duration of the last frame in seconds
	public float measuredFps; // last fps reading
	public long reportInterval = 2 * 1000; // measure fps every 2 seconds
	public long elapsedAccum; // elapsed time since last interval
	private long currentTime, lastTime, frameElapsed;
	private int frameCount;
	private long frameLength, sleepOffset;
	public long sleepCredit; // extra sleep time per frame
	public long timeout = 1000; // period of the owner's timer in milliseconds
	public int maxFrames; // longest frame counted, in frame periods; 0 for no limit
	public int minFrames; // fewest frames in an fps reading

	// 0 = no sleep, 1 = sleep toward the desired fps, 2 = clamp frame duration to the desired fps
	public int mode;

	public FrameTimer() {
		reset();
	}

	/**
	 * Completes a frame.
	 * Calculates deltaTime, delays if needed.
	 * 
	 * @return True when a new fps reading was taken
	 */
	public final boolean tick() {
		currentTime = System.currentTimeMillis();

		frameElapsed = currentTime - lastTime;

		lastTime = currentTime;

		// fps must be positive. Integer division gives 33 ms at 30 fps.
		frameLength = 1000 / fps;

		if (mode == 0) {
			sleepOffset = 0;
		} else if (mode == 2 && frameElapsed > frameLength) {
			frameElapsed = frameLength;
		}
		if (maxFrames > 0 && frameElapsed > frameLength * maxFrames) {
			frameElapsed = frameLength * maxFrames;
		}

		deltaTime = frameElapsed * .001f;

		if (deltaTime < 1.e-10f) {
			deltaTime = 1.e-10f; // don't allow zero
		}

		elapsedAccum += frameElapsed;
		frameCount++;

		if (sleepCredit + sleepOffset != 0) {
			// sleep
			SystemUtil.sleep(sleepCredit + sleepOffset);
		}

		// determine average fps once per interval
		if (elapsedAccum > reportInterval && frameCount >= minFrames) {
			measuredFps = 1000.0f * frameCount / elapsedAccum;
			// With 60 frames of 33 ms expected (1980) and 2100 ms measured, the average is -2, so
			// the sleep is cut by 2 ms.
			long averageOvershoot = (frameLength * frameCount - elapsedAccum) / frameCount;
			sleepOffset += averageOvershoot;
			// Mode 2 never adds corrective sleep, and the offset never goes negative.
			if (mode == 2 || sleepOffset < 0) {
				sleepOffset = 0;
			}
			frameCount = 0;
			elapsedAccum = 0;
			return true;
		}
		return false;
	}

	public final void reset() {
		lastTime = System.currentTimeMillis();
		elapsedAccum = 0;
		if (mode == 1) {
			// Mode 1 starts by sleeping a full frame period, and tick adjusts this later.
			sleepOffset = 1000 / fps;
		}
	}
}

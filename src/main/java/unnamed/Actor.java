package unnamed;

public abstract class Actor {
	
	public int depth;
	public int phase;
	
	public Actor(int depth) {
		this.depth = depth;
		
		phase = 0;
	}
	
	
	/** Resets the state of the object. */
	public void reset() {
		// no member variables to initialize for default implementation.
	}
	
	
	/**
	 * delta is the elapsed time since the previous update.
	 */
	public abstract void update(float delta);

}

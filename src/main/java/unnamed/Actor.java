package unnamed;

public abstract class Actor {
	
	public int type;
	public int phase;
	
	public Actor(int type) {
		this.type = type;
		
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

package unnamed;

public interface Tickable {
	public void reset();
	public boolean isDone();
}

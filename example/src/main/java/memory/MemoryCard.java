package memory;

/** A card of the memory game, face down until the panel flips it up. */
public class MemoryCard {
	private final String face;
	private boolean up;

	public MemoryCard(String face) {
		this.face = face;
	}

	public String flipUp() {
		up = true;
		return face;
	}

	public void flipDown() {
		up = false;
	}

	public boolean isUp() {
		return up;
	}

	public boolean matches(MemoryCard other) {
		return face.equals(other.face);
	}

	@Override
	public String toString() {
		return face;
	}
}

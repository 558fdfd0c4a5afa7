package memory;

import java.util.ArrayList;
import java.util.List;

/** The panel of the memory game: it deals the cards, flips them up and compares a pair. */
public class MemoryPanel {
	private final List<MemoryCard> cards = new ArrayList<MemoryCard>();

	public MemoryPanel(String... faces) {
		for (String face : faces) {
			cards.add(new MemoryCard(face));
		}
	}

	public List<MemoryCard> getCards() {
		return cards;
	}

	public void start() {
		System.out.println("Panel deals " + cards.size() + " cards face down");
	}

	public void flip(MemoryCard card) {
		System.out.println("Panel flips up " + card.flipUp());
	}

	public void compare(MemoryCard first, MemoryCard second) {
		if (first.matches(second)) {
			System.out.println("Panel finds a pair of " + first);
		} else {
			System.out.println("Panel flips " + first + " and " + second + " down again");
			first.flipDown();
			second.flipDown();
		}
	}
}

/*
 * Tracks one turn of the memory game as a scenario over three lifelines (panel, first card, second
 * card) and tells a coordinator which calls the turn expects next. The three advice methods pass
 * the panel's start, each flipUp a panel makes and each matches a panel makes to changeCutState.
 * changeActiveMUSDCutState then binds instances to lifelines and moves a copy's cut.
 * getActiveMUSDCutState reads those bound instances and the cut back to fill the expected and
 * hot-violation sets, so it depends on start having bound the panel.
 */
package memory;

import java.util.ArrayList;

import musd.runtime.lib.MUSDAspect;
import musd.runtime.lib.MUSDMethod;
import musd.runtime.lib.MUSDMethodSet;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * The scenario of one turn: the panel starts, flips up a first card and a second one, then
 * compares them. Lifelines: panel, first card, second card. Once two cards are up the pair must
 * be compared: flipping up a card there is a hot violation.
 */
@Aspect
public class MUSDAspectTurn extends MUSDAspect {
	public static final int MEMORYPANEL_START = 1;
	public static final int MEMORYPANEL_MEMORYCARD_MATCHES = 3;
	/**
	 * Lifeline indices, which are also the positions in each cut triple (panel, first, second).
	 */
	private static final int PANEL = 0;
	private static final int FIRST = 1;
	private static final int SECOND = 2;

	public MUSDAspectTurn() {
		numberOfLifeLines = 3;
		numberOfInstances = 3;
		numberOfVariables = 0;
		addMinimalEvent(MEMORYPANEL_START);
		// The cut where both cards are up and no compare has happened yet is the hot one.
		setHotCut(3, 1, 1);
	}

	@After("call(void memory.MemoryPanel.start()) && target(panel)")
	public void start(MemoryPanel panel) {
		changeCutState(MEMORYPANEL_START, null, panel, null);
	}

	/**
	 * this(panel) only matches flips called from inside a MemoryPanel, as MemoryPanel.flip does,
	 * and that panel becomes the source object.
	 */
	@After("call(String memory.MemoryCard.flipUp()) && this(panel) && target(card)")
	public void flipUp(MemoryPanel panel, MemoryCard card) {
		changeCutState(MUSDMethod.MEMORYPANEL_MEMORYCARD_FLIPUP, panel, card, null);
	}

	@After("call(boolean memory.MemoryCard.matches(memory.MemoryCard)) && this(panel) && target(card) && args(other)")
	public void matches(MemoryPanel panel, MemoryCard card, MemoryCard other) {
		changeCutState(MEMORYPANEL_MEMORYCARD_MATCHES, panel, card, getArgsList(other));
	}

	@Override
	protected void changeActiveMUSDCutState(int musdMethod, Object sourceObject, Object targetObject, ActiveMUSDAspect curCopy, ArrayList args) {
		// Only start on an untouched copy binds the panel, which moves the copy from (0,0,0) to
		// (1,0,0).
		if (musdMethod == MEMORYPANEL_START && curCopy.isInCut(0, 0, 0)) {
			curCopy.setLineInstance(PANEL, targetObject);
			curCopy.setCut(1, 0, 0);
		} else if (musdMethod == MUSDMethod.MEMORYPANEL_MEMORYCARD_FLIPUP && curCopy.instancesEquals(PANEL, sourceObject)) {
			if (curCopy.isInCut(1, 0, 0)) {
				curCopy.setLineInstance(FIRST, targetObject);
				curCopy.setCut(2, 1, 0);
			} else if (curCopy.isInCut(2, 1, 0) && !curCopy.instancesEquals(FIRST, targetObject)) {
				curCopy.setLineInstance(SECOND, targetObject);
				curCopy.setCut(3, 1, 1);
			} else {
				// Any other flip by the bound panel ends up here, including a flip at the hot cut
				// (3,1,1) while the pair is still up.
				curCopy.checkViolation();
			}
		} else if (musdMethod == MEMORYPANEL_MEMORYCARD_MATCHES && curCopy.isInCut(3, 1, 1)
				&& curCopy.instancesEquals(FIRST, targetObject) && curCopy.instancesEquals(SECOND, args.get(0))) {
			curCopy.setCut(4, 2, 1);
			curCopy.completion();
		}
	}

	@Override
	protected void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV, ActiveMUSDAspect curCopy) {
		MemoryPanel panel = (MemoryPanel) curCopy.getLineInstance(PANEL);
		// The cut is (3,1,1) only after two distinct cards have been flipped and before they are
		// compared.
		boolean pairUp = curCopy.isInCut(3, 1, 1);
		if (pairUp) {
			EE.add(new MUSDMethod(panel, curCopy.getLineInstance(FIRST), MEMORYPANEL_MEMORYCARD_MATCHES,
					getArgsList(curCopy.getLineInstance(SECOND))));
		}
		for (MemoryCard card : panel.getCards()) {
			MUSDMethod flipUp = new MUSDMethod(panel, card, MUSDMethod.MEMORYPANEL_MEMORYCARD_FLIPUP, null);
			// While the pair is up, every flip counts as hot, even a flip of a card that is
			// already up. Otherwise only face-down cards are offered.
			if (pairUp) {
				HV.add(flipUp);
			} else if (!card.isUp()) {
				EE.add(flipUp);
			}
		}
	}
}

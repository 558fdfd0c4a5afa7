/*
 * Plays one turn under a coordinator. Each round rebuilds the turn's cut state into fresh sets,
 * lets the strategy pick a call, and performs that call through the panel, whose advice then moves
 * the scenario forward. The loop stops when the strategy returns null.
 */
package memory;

import musd.runtime.lib.CoordinatorStrategyNaiveImpl;
import musd.runtime.lib.ICoordinatorStrategy;
import musd.runtime.lib.MUSDAspect;
import musd.runtime.lib.MUSDMethod;
import musd.runtime.lib.MUSDMethodSet;

import org.aspectj.lang.Aspects;

/** Starts the game, then lets the coordinator play the turn that the scenario expects. */
public class Main {
	public static void main(String[] args) {
		MemoryPanel panel = new MemoryPanel("sun", "moon", "sun", "moon");
		// Start has to come first, because it is the only minimal event and so creates the copy
		// that the loop reads.
		panel.start();

		MUSDAspect turn = Aspects.aspectOf(MUSDAspectTurn.class);
		ICoordinatorStrategy strategy = new CoordinatorStrategyNaiveImpl();
		while (true) {
			MUSDMethodSet ME = new MUSDMethodSet(), EE = new MUSDMethodSet(), CV = new MUSDMethodSet(), HV = new MUSDMethodSet();
			turn.getCutState(ME, EE, CV, HV);
			MUSDMethod next = strategy.chooseMethod(ME, EE, CV, HV);
			if (next == null) {
				break;
			}
			System.out.println("Coordinator: " + EE.size() + " expected, " + HV.size() + " hot, chooses message " + next.messageID);
			MemoryPanel source = (MemoryPanel) next.sourceInstance;
			// Only flipUp and matches are ever offered, so any call that is not a flip is the
			// compare, and its one argument is the second card.
			if (next.messageID == MUSDMethod.MEMORYPANEL_MEMORYCARD_FLIPUP) {
				source.flip((MemoryCard) next.targetInstance);
			} else {
				source.compare((MemoryCard) next.targetInstance, (MemoryCard) next.args.get(0));
			}
		}
		System.out.println("Coordinator: nothing more expected, the turn is over");
	}
}

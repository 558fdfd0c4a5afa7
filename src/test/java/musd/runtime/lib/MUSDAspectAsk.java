package musd.runtime.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller's scenario for the tests: a client asks a server (ASK), the server answers (ANSWER).
 * Two lifelines, the server bound as instance 0; the cut (1,1) between the two messages is hot.
 */
public class MUSDAspectAsk extends MUSDAspect {
	static final int ASK = 1;
	static final int ANSWER = 2;

	/** The copies that the last getCutState went through. */
	private final List<ActiveMUSDAspect> copies = new ArrayList<ActiveMUSDAspect>();

	MUSDAspectAsk() {
		numberOfLifeLines = 2;
		numberOfInstances = 1;
		numberOfVariables = 1;
		addMinimalEvent(ASK);
		addConstantLoop(2);
		setHotCut(1, 1);
	}

	@Override
	protected void changeActiveMUSDCutState(int musdMethod, Object sourceObject, Object targetObject, ActiveMUSDAspect curCopy, ArrayList args) {
		if (musdMethod == ASK && curCopy.isInCut(0, 0)) {
			curCopy.setLineInstance(0, targetObject);
			curCopy.setCut(1, 1);
		} else if (musdMethod == ANSWER && curCopy.isInCut(1, 1) && curCopy.instancesEquals(0, sourceObject)) {
			curCopy.completion();
		}
	}

	@Override
	protected void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV, ActiveMUSDAspect curCopy) {
		copies.add(curCopy);
		if (curCopy.isInCut(1, 1)) {
			EE.add(new MUSDMethod(curCopy.getLineInstance(0), null, ANSWER, null));
			HV.add(new MUSDMethod(null, null, ASK, null));
		}
	}

	List<ActiveMUSDAspect> copies() {
		copies.clear();
		getCutState(new MUSDMethodSet(), new MUSDMethodSet(), new MUSDMethodSet(), new MUSDMethodSet());
		return copies;
	}

	/** Plays the scenario once; with "hot", checks for a violation at the hot cut first. */
	public static void main(String[] args) {
		MUSDAspectAsk scenario = new MUSDAspectAsk();
		Object server = new Object();
		scenario.changeCutState(ASK, null, server, null);
		if (args.length > 0 && args[0].equals("hot")) {
			scenario.copies().get(0).checkViolation();
		}
		scenario.changeCutState(ANSWER, server, null, null);
	}
}

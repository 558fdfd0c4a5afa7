/*
 * Drives MUSDAspectAsk, the ask/answer scenario, directly through its event methods. It checks
 * when copies start, advance and are dropped, the rules enforced on a single copy, and that cut
 * state merges all copies. A hot violation is checked in a child JVM started by runScenario.
 */
package musd.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import musd.runtime.lib.MUSDAspect.ActiveMUSDAspect;

import org.junit.Test;

public class MUSDAspectTest {
	private static final int ASK = MUSDAspectAsk.ASK;
	private static final int ANSWER = MUSDAspectAsk.ANSWER;

	@Test
	public void eventsStartAdvanceAndDropCopies() {
		MUSDAspectAsk scenario = new MUSDAspectAsk();
		Object server = new String("server");
		Object equalServer = new String("server");

		// An ANSWER with no copy does nothing, and an ASK through changeCutStateConstructor does
		// not start one either.
		scenario.changeCutState(ANSWER, server, null, null);
		scenario.changeCutStateConstructor(ASK, null, server, null);
		assertEquals("only a minimal event starts a copy", 0, scenario.copies().size());

		scenario.changeCutState(ASK, null, server, null);
		// Each ASK starts its own copy, even when both copies bind the same server.
		scenario.changeCutState(ASK, null, server, null);
		List<ActiveMUSDAspect> copies = scenario.copies();
		assertEquals(2, copies.size());
		assertTrue(copies.get(0).isInCut(1, 1));
		assertTrue(copies.get(1).isInCut(1, 1));

		// equalServer equals server but is a different object, so neither copy advances.
		scenario.changeCutState(ANSWER, equalServer, null, null);
		assertEquals("an instance is matched by identity", 2, scenario.copies().size());

		scenario.changeCutState(ANSWER, server, null, null);
		assertEquals("both copies completing on one event are dropped", 0, scenario.copies().size());
	}

	@Test
	public void copyRules() {
		MUSDAspectAsk scenario = new MUSDAspectAsk();
		scenario.changeCutState(ASK, null, "server", null);
		ActiveMUSDAspect copy = scenario.copies().get(0);

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The failure messages go to standard output, so they are captured here and the original
		// stream is restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			// Both calls pass a cut with the wrong number of values for two lifelines: isInCut
			// returns false, and setCut leaves the cut where it was.
			assertFalse(copy.isInCut(1));
			copy.setCut(0, 0, 0);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("isInCut Failed!"));
		assertTrue(printed.toString().contains("setCut Failed!"));
		assertTrue("a wrong count changes nothing", copy.isInCut(1, 1));

		copy.setPrivateVariable(0, new String("key"));
		assertTrue("a variable is matched by equals", copy.variableEquals(0, "key"));

		// Loop 0 was given a limit of 2 in the constructor: two counts succeed, the third fails,
		// and the next count succeeds again.
		assertTrue(copy.countLoop(0));
		assertTrue(copy.countLoop(0));
		assertFalse(copy.countLoop(0));
		assertTrue(copy.countLoop(0));
		assertFalse("a loop without a limit is exhausted", copy.countLoop(1));
	}

	@Test
	public void hotCutAbortsTheProcess() throws Exception {
		MUSDAspectAsk scenario = new MUSDAspectAsk();
		scenario.changeCutState(ASK, null, "server", null);
		ActiveMUSDAspect copy = scenario.copies().get(0);
		// Moving away from the hot cut (1,1) makes checkViolation return true and go on. At the
		// hot cut it ends the JVM instead, which is why that case runs in a child process.
		copy.setCut(0, 1);
		assertTrue(copy.checkViolation());

		Process child = runScenario(new File("."), "hot");
		// With "hot", MUSDAspectAsk.main calls checkViolation at (1,1), and the child exits with
		// status 1.
		assertEquals(1, child.waitFor());
		String stderr = new String(child.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(stderr, stderr.contains("HotViolationException. Program aborts"));
	}

	@Test
	public void cutStateIsTheUnionOfAllCopies() {
		MUSDAspectAsk scenario = new MUSDAspectAsk();
		Object first = new Object();
		Object second = new Object();
		scenario.changeCutState(ASK, null, first, null);
		scenario.changeCutState(ASK, null, second, null);

		MUSDMethodSet ME = new MUSDMethodSet(), EE = new MUSDMethodSet(), CV = new MUSDMethodSet(), HV = new MUSDMethodSet();
		scenario.getCutState(ME, EE, CV, HV);
		assertTrue(EE.contains(new MUSDMethod(first, null, ANSWER, null)));
		assertTrue(EE.contains(new MUSDMethod(second, null, ANSWER, null)));
		assertEquals(2, EE.size());
		// Both copies add the same ASK method, which is equal by value, so HV keeps only one.
		assertEquals(1, HV.size());
		assertTrue(ME.isEmpty() && CV.isEmpty());
	}

	/** Plays MUSDAspectAsk in a child JVM on this test's class path, working in dir. */
	static Process runScenario(File dir, String... args) throws Exception {
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = MUSDAspectAsk.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// The child uses this JRE and class path and runs in dir so that it picks up any settings
		// file there. Standard output is discarded, while standard error stays readable.
		return new ProcessBuilder(command).directory(dir).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
	}
}

/*
 * Runs MUSDAspectAsk in a child JVM, each time in a fresh folder that holds a
 * musdmonitor.properties. It checks what ends up in the log file for different monitor levels,
 * interaction lists and outputs.
 */
package musd.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MUSDMonitorTest {
	private static final String NAME = MUSDAspectAsk.class.getName();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsListedInteractionsOnly() throws Exception {
		// These are the expected log lines in order: static initialization, the cut (0,0), the cut
		// (1,1), then completion. In the log, each line carries a number followed by a space
		// before this text.
		String[] expected = { "Ask Static initialization.", NAME + "[0] (0,0)", NAME + "[0] (1,1)", NAME + "[0] Completed." };
		// Both "*" and a semicolon-separated list that names Ask turn logging on for the scenario.
		for (String interactions : new String[] { "*", "Other; Ask" }) {
			List<String> log = playScenario("1", "monitor.log", interactions);
			assertEquals(interactions, expected.length, log.size());
			for (int i = 0; i < expected.length; i++) {
				assertTrue(log.get(i), log.get(i).matches("\\d+ " + Pattern.quote(expected[i])));
			}
		}
		// No log appears when the list does not name Ask, or when the level is not a number.
		assertTrue(playScenario("1", "monitor.log", "Other").isEmpty());
		assertTrue(playScenario("one", "monitor.log", "*").isEmpty());
	}

	@Test
	public void outputThatCannotBeOpenedTurnsMonitoringOff() throws Exception {
		// With the folder itself as output, no log is written, and the scenario still exits with
		// status 0.
		assertTrue(playScenario("1", ".", "*").isEmpty());
	}

	/** Plays MUSDAspectAsk in a fresh folder with these settings and returns its log, empty when none. */
	private List<String> playScenario(String level, String output, String interactions) throws Exception {
		File dir = folder.newFolder();
		Files.writeString(new File(dir, "musdmonitor.properties").toPath(),
				"monitorLevel=" + level + "\nmonitorOutput=" + output + "\ninteractions=" + interactions + "\n");
		// Status 0 means the settings never made the scenario fail.
		assertEquals(0, MUSDAspectTest.runScenario(dir).waitFor());
		File log = new File(dir, "monitor.log");
		return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
	}
}

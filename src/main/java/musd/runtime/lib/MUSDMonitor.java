/*
 * Writes lifecycle events of MUSDAspect and its ActiveMUSDAspect instances to a log file through
 * AspectJ annotation-style advice. The constructor reads musdmonitor.properties from the working
 * directory into shared static state: the level, the output path, the list of interactions to
 * watch, and the append flag. It then opens the shared writer. Each pointcut's if() body lets the
 * after-advice run only while monitorLevel is positive. The advice filters by class name through
 * isInteractionLogged, builds a message, and passes it to out, which prefixes a timestamp.
 */
package musd.runtime.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import musd.runtime.lib.MUSDAspect.ActiveMUSDAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class MUSDMonitor {

	private final static String PROPERTIES_FILE_NAME = "musdmonitor.properties";
	private final static String MONITOR_LEVEL = "monitorLevel";
	private final static String MONITOR_OUTPUT = "monitorOutput";
	private final static String TO_MONITOR_INTERACTIONS = "interactions";
	private final static String APPEND = "append";

	/**
	 * Zero turns off every advice; it stays zero when the properties file is absent and is reset
	 * to zero on any loading failure.
	 */
	private static int monitorLevel = 0;
	private static String monitorOutput;
	private static PrintWriter out;
	/**
	 * Holds the raw pieces of the semicolon-separated interactions property.
	 */
	private static String[] toMonitorInterations;
	/**
	 * Defaults to true; only a value that trims to exactly "false" makes the writer overwrite the
	 * output file.
	 */
	private static boolean append = true;

	MUSDMonitor() {
		File file = new File(PROPERTIES_FILE_NAME);
		if (file.isFile()) {
			Properties properties = new Properties();
			try {
				FileInputStream in = new FileInputStream(PROPERTIES_FILE_NAME);
				properties.load(in);
				in.close();

				// A missing monitorLevel property makes parseInt throw NumberFormatException,
				// which the first catch turns into level 0.
				monitorLevel = Integer.parseInt(properties.getProperty(MONITOR_LEVEL));
				monitorOutput = properties.getProperty(MONITOR_OUTPUT);
				// A missing interactions property causes a NullPointerException here, which the
				// general catch handles by setting the level back to 0.
				toMonitorInterations = properties.getProperty(TO_MONITOR_INTERACTIONS).split(";");

				String appendString = properties.getProperty(APPEND);
				if (appendString != null) {
					if (appendString.trim().equals("false")) {
						append = false;
					}
				}
				// The writer is opened last. A positive monitorLevel therefore survives only if
				// every earlier step and this open succeeded, which is what keeps out non-null
				// whenever advice runs.
				out = new PrintWriter(new FileWriter(monitorOutput, append));
			}
			catch (NumberFormatException ex) {
				monitorLevel = 0;
			}
			catch (Exception e) {
				monitorLevel = 0;
				e.printStackTrace();
			}
		}
	}

	private boolean isInteractionLogged(String interName) {
		if (toMonitorInterations == null || toMonitorInterations.length == 0) {
			return false;
		}

		// The wildcard counts only as the first entry and is not trimmed, so " *" or "Foo;*" do
		// not match everything.
		if (toMonitorInterations[0].equals("*")) {
			return true;
		}

		String s = getInteractionName(interName);

		for (int i = 0; i < toMonitorInterations.length; i++) {
			// Entries are trimmed before comparing, so "Foo; Bar" matches both Foo and Bar.
			if (toMonitorInterations[i].trim().equals(s)) {
				return true;
			}
		}

		return false;
	}

	private String getInteractionName(String name) {
		int last = name.lastIndexOf(".");
		if (last == -1) {
			return name;
		}
		else {
			// Drops everything up to the last dot plus the length of "." and MUSDAspect's simple
			// name, so the class name is assumed to start with that name. For example,
			// "pkg.MUSDAspectFoo" has its dot at index 3, and substring(3 + 11) gives "Foo". A
			// name without a dot is returned whole.
			return name.substring(last + ("." + MUSDAspect.class.getSimpleName()).length());
		}
	}

	/**
	 * if() is decided by the body, so the advice runs only while monitorLevel > 0.
	 */
	@Pointcut(value = "if()" +
					" && execution(musd.runtime.lib.MUSDAspect.new(..))" + // static creation
					" && target(musdAspect)",
					argNames = "musdAspect")
	public static boolean aspectStaticCreation(MUSDAspect musdAspect) { return monitorLevel > 0; }

	@After(value = "aspectStaticCreation(musdAspect)",
			argNames = "musdAspect")
	public void afterAspectStaticCreation(MUSDAspect musdAspect) {
		String name = musdAspect.getClass().getName();
		if (isInteractionLogged(name)) {
			out(getInteractionName(name) + " Static initialization.");
		}
	}

	@Pointcut(value = "if()" +
					" && execution(musd.runtime.lib.MUSDAspect$ActiveMUSDAspect.new(..))" + // active aspect creation
					" && target(activeMUSD)",
					argNames = "activeMUSD")
	public static boolean activeAspectCreation(ActiveMUSDAspect activeMUSD) { return monitorLevel > 0; }

	@After(value = "activeAspectCreation(activeMUSD)",
			argNames = "activeMUSD")
	public void afterActiveAspectCreation(ActiveMUSDAspect activeMUSD, JoinPoint thisJoinPoint) {
		String name = activeMUSD.getOwner().getClass().getName();
		if (isInteractionLogged(name)) {
			// The second constructor argument is read as the count of zeros to print. For example,
			// 3 gives "(0,0,0)"; 0 or 1 still gives "(0)".
			Integer num = (Integer)thisJoinPoint.getArgs()[1];
			long id = activeMUSD.getId();

			StringBuffer str = new StringBuffer();
			// Log lines carry the full class name and the instance id, while filtering uses the
			// shortened name.
			str.append(name).append("[").append(id).append("] (0");
			for (int i = 1; i < num; i++) {
				str.append(",0");
			}
			str.append(")");

			out(str.toString());
		}
	}

	@Pointcut(value = "if()" +
					" && execution(void musd.runtime.lib.MUSDAspect$ActiveMUSDAspect._setCut(..))" + // _setCut
					" && args(setLocations)" +
					" && target(activeMUSD)",
			argNames = "setLocations,activeMUSD")
	public static boolean setCut(ArrayList setLocations, ActiveMUSDAspect activeMUSD) { return monitorLevel > 0; }

	@After(value = "setCut(setLocations, activeMUSD)",
			argNames = "setLocations,activeMUSD")
	public void afterSetCut(ArrayList setLocations, ActiveMUSDAspect activeMUSD) {
		String name = activeMUSD.getOwner().getClass().getName();
		if (isInteractionLogged(name)) {
			long id = activeMUSD.getId();

			StringBuffer str = new StringBuffer();
			// The raw list is iterated as Integers and joined with commas. For example, [2, 5]
			// logs "(2,5)" and an empty list logs "()".
			Iterator<Integer> it = setLocations.iterator();

			str.append(name).append("[").append(id).append("] (");
			boolean first = true;
			while (it.hasNext()) {
				if (first) {
					str.append(it.next());
				}
				else {
					str.append(",").append(it.next());
				}
				// Clearing the flag after the first element makes every later element get a
				// leading comma.
				first = false;
			}
			str.append(")");

			out(str.toString());
		}
	}

	@Pointcut(value = "if()" +
					" && execution(void musd.runtime.lib.MUSDAspect$ActiveMUSDAspect.completion())" + // active completion
					" && target(activeMUSD)",
			argNames = "activeMUSD")
	public static boolean activeCompleted(ActiveMUSDAspect activeMUSD) { return monitorLevel > 0; }

	@After(value = "activeCompleted(activeMUSD)",
			argNames = "activeMUSD")
	public void afterActiveCompleted(ActiveMUSDAspect activeMUSD) {
		String name = activeMUSD.getOwner().getClass().getName();
		if (isInteractionLogged(name)) {
			long id = activeMUSD.getId();

			StringBuffer str = new StringBuffer();
			str.append(name).append("[").append(id).append("] Completed.");

			out(str.toString());
		}
	}

	private void out(String s) {
		// Each line starts with the current time in epoch milliseconds and is flushed at once, so
		// the file stays current even if the program stops abruptly.
		out.print(System.currentTimeMillis() + " ");
		out.println(s);
		out.flush();
	}
}

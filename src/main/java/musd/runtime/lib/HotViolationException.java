/*
 * Creating this exception prints an abort message to standard error and exits the JVM with status
 * 1, so no throw of it ever completes.
 */
package musd.runtime.lib;

public class HotViolationException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public HotViolationException(){
		System.err.println("HotViolationException. Program aborts");
		System.exit(1);
	}
}

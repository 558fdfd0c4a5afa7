/*
 * A hash set of MUSDMethod values with fixed-arity add overloads for two to eight methods, so
 * callers can register several methods in one statement. Every overload passes each argument to
 * the inherited single add, so repeated methods collapse according to MUSDMethod's equals and
 * hashCode.
 */
package musd.runtime.lib;

import java.util.HashSet;

public class MUSDMethodSet extends HashSet<MUSDMethod> {

	private static final long serialVersionUID = 1L;

	/**
	 * maximum add bind.
	 */
	public final static int MAX_ADD = 8;

	public MUSDMethodSet() {
		super();
	}

	/**
	 * Builds an independent set holding the same elements, so later adds to either set do not
	 * change the other's membership.
	 */
	public MUSDMethodSet(MUSDMethodSet set) {
		super(set);
	}

	/**
	 * The boolean results of the inner adds are dropped, so callers cannot tell whether any
	 * argument was already present.
	 */
	public void add(MUSDMethod me1, MUSDMethod me2) {
		this.add(me1); this.add(me2);
	}

	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3) {
		this.add(me1); this.add(me2); this.add(me3);
	}

	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3, MUSDMethod me4) {
		this.add(me1); this.add(me2); this.add(me3); this.add(me4);
	}

	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3, MUSDMethod me4, MUSDMethod me5) {
		this.add(me1); this.add(me2); this.add(me3); this.add(me4); this.add(me5);
	}

	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3, MUSDMethod me4, MUSDMethod me5,
			MUSDMethod me6) {
		this.add(me1); this.add(me2); this.add(me3); this.add(me4); this.add(me5);
		this.add(me6);
	}

	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3, MUSDMethod me4, MUSDMethod me5,
			MUSDMethod me6, MUSDMethod me7) {
		this.add(me1); this.add(me2); this.add(me3); this.add(me4); this.add(me5);
		this.add(me6); this.add(me7);
	}

	/**
	 * The largest overload takes eight methods, matching MAX_ADD; longer lists need several calls.
	 */
	public void add(MUSDMethod me1, MUSDMethod me2, MUSDMethod me3, MUSDMethod me4, MUSDMethod me5,
			MUSDMethod me6, MUSDMethod me7, MUSDMethod me8) {
		this.add(me1); this.add(me2); this.add(me3); this.add(me4); this.add(me5);
		this.add(me6); this.add(me7); this.add(me8);
	}
}

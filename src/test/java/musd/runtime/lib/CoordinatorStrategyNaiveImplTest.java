/*
 * Checks the order in which the naive strategy chooses among the method sets, and the MUSDMethod
 * equality that those sets depend on.
 */
package musd.runtime.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CoordinatorStrategyNaiveImplTest {

	@Test
	public void choosesOutsideHotThenOutsideHotOnly() {
		MUSDMethod cold = new MUSDMethod(null, null, 1, null);
		MUSDMethod free = new MUSDMethod(null, null, 2, null);
		MUSDMethod hot = new MUSDMethod(null, null, 3, null);
		MUSDMethodSet EE = new MUSDMethodSet(), CV = new MUSDMethodSet(), HV = new MUSDMethodSet();
		EE.add(cold, free, hot);
		CV.add(cold);
		HV.add(hot);
		ICoordinatorStrategy strategy = new CoordinatorStrategyNaiveImpl();

		// free is in neither CV nor HV, so it is chosen ahead of cold, which is a cold violation.
		assertEquals(free, strategy.chooseMethod(new MUSDMethodSet(), EE, CV, HV));
		EE.remove(free);
		// When only a cold violation and a hot one are left, the cold one is chosen. Once only the
		// hot one remains, the result is null.
		assertEquals(cold, strategy.chooseMethod(new MUSDMethodSet(), EE, CV, HV));
		EE.remove(cold);
		assertNull(strategy.chooseMethod(new MUSDMethodSet(), EE, CV, HV));
	}

	@Test
	public void methodEquality() {
		Object target = new String("target");
		MUSDMethod method = new MUSDMethod(null, target, 1, new ArrayList<Object>(Arrays.asList("x", null)));

		// This is equal even though the first argument is a different String instance, because
		// arguments are compared with equals, element by element, and null matches null.
		assertEquals(method, new MUSDMethod(null, target, 1, new ArrayList<Object>(Arrays.asList(new String("x"), null))));
		// An equal target that is a different object does not match, because targets are compared
		// by identity.
		assertFalse(method.equals(new MUSDMethod(null, new String("target"), 1, new ArrayList<Object>(Arrays.asList("x", null)))));
		assertFalse(method.equals(new MUSDMethod(null, target, 1, new ArrayList<Object>(Arrays.asList("x", "y")))));
		assertFalse(method.equals(new MUSDMethod(null, target, 1, new ArrayList<Object>(Arrays.asList(null, "x")))));
	}
}

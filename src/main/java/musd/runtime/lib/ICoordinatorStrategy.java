/*
 * Contract for picking a single method out of the four given method sets.
 */
package musd.runtime.lib;

public interface ICoordinatorStrategy {
	MUSDMethod chooseMethod(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV);
}

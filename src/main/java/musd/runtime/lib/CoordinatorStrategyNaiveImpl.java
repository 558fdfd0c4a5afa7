/*
 * Returns an element of EE that is in neither HV nor CV, else one that is outside HV alone, else
 * null. Which element counts as first depends on the order that the set's toArray gives.
 */
package musd.runtime.lib;

public class CoordinatorStrategyNaiveImpl implements ICoordinatorStrategy{
	public MUSDMethod chooseMethod(MUSDMethodSet ME, MUSDMethodSet EE,
			MUSDMethodSet CV, MUSDMethodSet HV) {
		
		MUSDMethodSet EENV = new MUSDMethodSet(EE);
		EENV.removeAll(HV);
		EENV.removeAll(CV);
		if(!EENV.isEmpty()){
			return (MUSDMethod) EENV.toArray()[0];
		}
		
		EENV = new MUSDMethodSet(EE);
		EENV.removeAll(HV);
		
		if(!EENV.isEmpty()){
			return (MUSDMethod) EENV.toArray()[0];
		}
		
		return null;
	}
}

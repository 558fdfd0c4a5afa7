/*
 * Tracks running instances of a scenario as cuts, which hold one location per lifeline, and
 * advances them on each observed event. Subclasses set the lifeline, instance and variable counts,
 * register minimal events, hot cuts and loop limits, and implement two hooks that move or query a
 * single instance. changeCutState starts a fresh instance when the event is minimal, passes the
 * event to every live instance, then drops those that called completion during that pass.
 * getCutState hands the four caller-supplied method sets to each live instance in turn. Loop
 * limits must be registered before the first instance exists, since each instance sizes its loop
 * counters from them.
 */
package musd.runtime.lib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public abstract class MUSDAspect {
	/**
	 * These three counts are read each time an active instance is created and fix the lengths of
	 * its cut, line-instance and private-variable lists; a count of zero instances or variables
	 * leaves that list null.
	 */
	protected int numberOfLifeLines;  
	protected int numberOfInstances;  
	protected int numberOfVariables;  
	
	/**
	 * Live instances in creation order; both cut-state passes walk this list by index.
	 */
	private ArrayList<ActiveMUSDAspect> activeMUSDArray;
	/**
	 * Instances that called completion during the current pass; the set is cleared at the start of
	 * each pass and its members are removed from activeMUSDArray at the end.
	 */
	private HashSet<ActiveMUSDAspect> completedActiveMUSDs;
	/**
	 * Each entry holds one location per lifeline; checkViolation compares the current cut against
	 * every entry.
	 */
	private ArrayList<ArrayList<Integer>> hotCuts;
	/**
	 * Message ids that start a new active instance when they are observed.
	 */
	private ArrayList<Integer> minimalEvents;
	/**
	 * Per-loop iteration limits, indexed by loop number; each instance creates one zeroed counter
	 * per entry present at the moment it is created.
	 */
	private ArrayList<Integer> constantLoopsLimits;	
	
	/**
	 * Next id given to a new instance; it starts at 0 and rises by one per creation.
	 */
	private long idCounter;

	protected MUSDAspect(){
		idCounter = 0;
		this.activeMUSDArray = new ArrayList<ActiveMUSDAspect>();
		this.completedActiveMUSDs = new HashSet<ActiveMUSDAspect>();
		this.hotCuts = new ArrayList<ArrayList<Integer>>();
		this.minimalEvents = new ArrayList<Integer>();
		this.constantLoopsLimits = new ArrayList<Integer>();
		
	}
	
	/**
	 * Duplicate entries do no harm, because the list is only queried with contains.
	 */
	protected void addMinimalEvent(int constant){
		minimalEvents.add(new Integer(constant));
	}
	
	protected void addConstantLoop(int loopsNumber) {
		constantLoopsLimits.add(loopsNumber);
	}
	
	protected abstract void changeActiveMUSDCutState(int musdMethod, Object sourceObject, Object targetObject, ActiveMUSDAspect curCopy, ArrayList args);
	
	/**
	 * Handles one observed event. Any new instance is appended before the loop, so the same
	 * minimal event also advances it. Example: with no live instances and a minimal event, an
	 * instance with id 0 is created and receives that event in the same pass.
	 */
	protected void changeCutState(int musdMethod, Object sourceObject, Object targetObject, ArrayList args) {
		this.completedActiveMUSDs.clear();
		//create new active MUSD if needed
		if(minimalEvents.contains(new Integer(musdMethod))){
			ActiveMUSDAspect newCopy = new ActiveMUSDAspect(numberOfLifeLines, numberOfInstances, numberOfVariables, idCounter++, this);
			activeMUSDArray.add(newCopy);
		}

		//for each active MUSD change the next cut if possible
		ActiveMUSDAspect curCopy;
		// Index loop that re-reads size on each step; completed instances stay in the list here,
		// because removing them during the walk would shift later elements and skip one.
		for (int i = 0; i < activeMUSDArray.size(); i++) {
			curCopy = activeMUSDArray.get(i);
			changeActiveMUSDCutState(musdMethod, sourceObject, targetObject, curCopy, args);
		}

		//remove completed active MUSDs
		Iterator it = completedActiveMUSDs.iterator();
		while(it.hasNext()){
			activeMUSDArray.remove(it.next());
		}
	}

	/**
	 * Same pass as changeCutState, but it never creates an instance, so a constructor event only
	 * advances instances that already exist.
	 */
	protected void changeCutStateConstructor(int musdMethod, Object sourceObject, Object targetObject, ArrayList args) {
		this.completedActiveMUSDs.clear();

		//for each active MUSD change the next cut if possible
		ActiveMUSDAspect curCopy;
		for (int i = 0; i < activeMUSDArray.size(); i++) {
			curCopy = activeMUSDArray.get(i);
			changeActiveMUSDCutState(musdMethod, sourceObject, targetObject, curCopy, args);
		}

		//remove completed active MUSDs
		Iterator it = completedActiveMUSDs.iterator();
		while(it.hasNext()){
			activeMUSDArray.remove(it.next());
		}
	}

	protected abstract void getActiveMUSDCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV, ActiveMUSDAspect curCopy);
	/**
	 * Passes the same four sets to each live instance in turn; this method itself neither clears
	 * nor reads them.
	 */
	public void getCutState(MUSDMethodSet ME, MUSDMethodSet EE, MUSDMethodSet CV, MUSDMethodSet HV) {
		ActiveMUSDAspect curCopy;
		for (int i = 0; i < activeMUSDArray.size(); i++) {
			curCopy = activeMUSDArray.get(i);
			getActiveMUSDCutState(ME, EE, CV, HV, curCopy);
		}
	}

	/**
	 * Packs event arguments, in order, into a new list for the args parameter of changeCutState;
	 * the overloads cover one to eight arguments.
	 */
	protected ArrayList<Object> getArgsList(Object o1){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3, Object o4){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		arr.add(o4);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3, Object o4, Object o5){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		arr.add(o4);
		arr.add(o5);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		arr.add(o4);
		arr.add(o5);
		arr.add(o6);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		arr.add(o4);
		arr.add(o5);
		arr.add(o6);
		arr.add(o7);
		return arr;	
	}
	
	protected ArrayList<Object> getArgsList(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7, Object o8){
		ArrayList<Object> arr = new ArrayList<Object>();
		arr.add(o1);
		arr.add(o2);
		arr.add(o3);
		arr.add(o4);
		arr.add(o5);
		arr.add(o6);
		arr.add(o7);
		arr.add(o8);
		return arr;	
	}
	
	/**
	 * Registers a cut that checkViolation treats as fatal, given as one location per lifeline in
	 * lifeline order; the overloads cover one to seven lifelines.
	 */
	protected void setHotCut(int loc){
		hotCuts.add(getCut(loc));
	}
	
	protected void setHotCut(int loc , int loc2){
		hotCuts.add(getCut(loc , loc2));
	}
	
	protected void setHotCut(int loc ,int loc2, int loc3){
		hotCuts.add(getCut(loc , loc2, loc3));
	}
	
	protected void setHotCut(int loc ,int loc2, int loc3, int loc4){
		hotCuts.add(getCut(loc , loc2, loc3, loc4));
	}
	
	protected void setHotCut(int loc ,int loc2, int loc3, int loc4, int loc5){
		hotCuts.add(getCut(loc , loc2, loc3, loc4, loc5));
	}
	
	protected void setHotCut(int loc ,int loc2, int loc3, int loc4, int loc5 , int loc6){
		hotCuts.add(getCut(loc , loc2, loc3, loc4, loc5 , loc6));
	}
	
	protected void setHotCut(int loc ,int loc2, int loc3, int loc4, int loc5 , int loc6, int loc7){
		hotCuts.add(getCut(loc , loc2, loc3, loc4, loc5 , loc6, loc7));
	}
	

	/**
	 * Builds a location list in argument order; setHotCut and the inner class's setCut both use
	 * it.
	 */
	private ArrayList<Integer> getCut(int loc){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc, int loc2){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc ,int loc2, int loc3){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		arr.add(new Integer(loc3));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc ,int loc2, int loc3, int loc4){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		arr.add(new Integer(loc3));
		arr.add(new Integer(loc4));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc ,int loc2, int loc3, int loc4, int loc5){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		arr.add(new Integer(loc3));
		arr.add(new Integer(loc4));
		arr.add(new Integer(loc5));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc ,int loc2, int loc3, int loc4, int loc5, int loc6){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		arr.add(new Integer(loc3));
		arr.add(new Integer(loc4));
		arr.add(new Integer(loc5));
		arr.add(new Integer(loc6));
		return arr;
	}

	private ArrayList<Integer> getCut(int loc ,int loc2, int loc3, int loc4, int loc5, int loc6, int loc7){
		ArrayList<Integer> arr = new ArrayList<Integer>(1);
		arr.add(new Integer(loc));
		arr.add(new Integer(loc2));
		arr.add(new Integer(loc3));
		arr.add(new Integer(loc4));
		arr.add(new Integer(loc5));
		arr.add(new Integer(loc6));
		arr.add(new Integer(loc7));
		return arr;
	}


	
	/**
	 * One running scenario instance, holding its current cut, bound lifeline objects, private
	 * variables and loop counters. It reads the owner's hotCuts, constantLoopsLimits and
	 * completedActiveMUSDs directly.
	 */
	protected class ActiveMUSDAspect {
		private ArrayList<Integer> linesLocations;
		private ArrayList<Object> linesInstances;
		private ArrayList<Object> privateVariables;
		private ArrayList<Integer> loopsCounter;  
		private long id;
		private MUSDAspect owner;

		ActiveMUSDAspect(int numberOfLifeLines, int numberOfInstances, int numberOfPrivateVaraibles, long id, MUSDAspect owner) {
			this.linesLocations = initializeLinesLocations(numberOfLifeLines);
			this.linesInstances = initializeLinesInstances(numberOfInstances);
			this.privateVariables = initializePrivateVariables(numberOfPrivateVaraibles);
			// Sized from constantLoopsLimits as it stands at this moment.
			this.loopsCounter = initializeLoop();
			this.id = id;
			this.owner = owner;
		}
		
		/**
		 * return: true if limit has not been reached.
		 * 			false otherwise.
		 */
		public boolean countLoop(int loopNumber){
			// A loop number with no registered limit reports the limit as reached.
			if(loopNumber >= constantLoopsLimits.size()){
				return false;
			}
			
			int max = constantLoopsLimits.get(loopNumber).intValue();
			int cur = loopsCounter.get(loopNumber).intValue();
			
			// Example with a limit of 2: successive calls return true (counter 1), true (counter
			// 2), then false with the counter reset to 0. A loop therefore gets exactly max
			// passes, and its next entry starts fresh.
			if(cur == max){
				//reset the counter and return false
				loopsCounter.set(loopNumber, 0);
				return false;
			}else{
				//increment the Counter and return true. 
				loopsCounter.set(loopNumber, ++cur);
				return true;
			}
		}
		
		/**
		 * Returns true when no hot cut matches. A match constructs HotViolationException, whose
		 * constructor exits the process, so this method never returns false.
		 */
		public boolean checkViolation(){
			for(ArrayList<Integer> hotCut : hotCuts){
				if(currentCutEquals(hotCut)){
					throw new HotViolationException();
				}
			}
			return true;
		}
		
		public void setLineInstance(int index , Object obj){
			linesInstances.set(index, obj);
		}
		
		public Object getLineInstance(int index){
			return linesInstances.get(index);
		}
		
		public void setPrivateVariable(int index , Object obj){
			privateVariables.set(index, obj);
		}
		
		public Object getPrivateVariable(int index){
			return privateVariables.get(index);
		}
		
		/**
		 * Compares by reference identity rather than equals, so an equal but distinct object does
		 * not match.
		 */
		public boolean instancesEquals(int instanceConstant , Object obj){
			if(obj == getLineInstance(instanceConstant)){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Calls obj.equals, so obj must be non-null; a stored null is unequal to any non-null obj.
		 */
		public boolean variableEquals(int varConst , Object obj){
			return obj.equals(privateVariables.get(varConst));
		}
		
		/**
		 * Walks the cut and the hot cut in step for as many entries as there are lifelines. Extra
		 * hot-cut entries are ignored, and a shorter hot cut makes it2.next throw
		 * NoSuchElementException.
		 */
		private boolean currentCutEquals(ArrayList<Integer> hotCut){
			Iterator<Integer> it1 = linesLocations.iterator();
			Iterator<Integer> it2 = hotCut.iterator();
			while(it1.hasNext()){
				if(it1.next().intValue() != it2.next().intValue()){
					return false;
				}
			}
			return true;
		}
		
		private ArrayList<Integer> initializeLinesLocations(int num){
			ArrayList<Integer> arr = new ArrayList<Integer>(num);
			for(int i = 0 ; i < num ; i++){
				arr.add(new Integer(0));
			}
			return arr;
		}
		
		/**
		 * Returns null rather than an empty list when num is 0, so setLineInstance and
		 * getLineInstance then throw NullPointerException; completion checks for this null.
		 */
		private ArrayList<Object> initializeLinesInstances(int num){
			if(num == 0){
				return null;
			}
			ArrayList<Object> arr = new ArrayList<Object>(num);
			for(int i = 0 ; i < num ; i++){
				arr.add(null);
			}
			return arr;
		}
		
		/**
		 * Same shape as the line instances: num nulls, or null itself when num is 0.
		 */
		private ArrayList<Object> initializePrivateVariables(int num){
			return initializeLinesInstances(num);
		}
		
		private ArrayList<Integer> initializeLoop(){
			int num = constantLoopsLimits.size();
			
			ArrayList<Integer> arr = new ArrayList<Integer>(num);
			
			for(int i = 0 ; i < num ; i++){
				arr.add(new Integer(0));
			}
			return arr;
		}
		
		/**
		 * Unlike currentCutEquals, this checks sizes first; a null or wrong-length query prints a
		 * message and counts as not in the cut.
		 */
		private boolean _isInCut(ArrayList queryLocations) {
			if (queryLocations == null || linesLocations == null || queryLocations.size() != linesLocations.size()) {
				System.out.println("isInCut Failed!");
				return false;
			}

			Iterator it = linesLocations.iterator();
			Iterator it2 = queryLocations.iterator();
			Integer loc1;
			Integer loc2;
			while(it.hasNext()){
				loc1 = (Integer) it.next();
				loc2 = (Integer) it2.next();
				if(loc1.intValue() != loc2.intValue()){
					return false;
				}
			}
			
			return true;
		}
		
		/**
		 * Copies locations in place, so the list keeps its identity; a null or wrong-length input
		 * prints a message and leaves the cut unchanged.
		 */
		private void _setCut(ArrayList<Integer> setLocations) {
			if (setLocations == null || linesLocations == null || setLocations.size() != linesLocations.size()) {
				System.out.println("setCut Failed!");
				return;
			}

			for (int i = 0 ; i < linesLocations.size() ; i++) {
				linesLocations.set(i, setLocations.get(i));
			}
		}
		
		
		/**
		 * Resets every location to 0 and clears bound line instances, but keeps private variables
		 * and loop counters. The instance is only queued in completedActiveMUSDs; the outer pass
		 * removes it after every instance has seen the event.
		 */
		public void completion(){
			if(linesLocations != null){
				for(int i = 0 ; i < linesLocations.size() ; i++){
					linesLocations.set(i, new Integer(0));			
				}
			}

			if (linesInstances != null) {
				for(int i = 0 ; i < linesInstances.size() ; i++){
					linesInstances.set(i, null);
				}
			}		

			completedActiveMUSDs.add(this);
		}
		
		/**
		 * The overloads wrap one to seven locations into a query list; the count must equal the
		 * number of lifelines, or the query returns false.
		 */
		public boolean isInCut(int loc){
			ArrayList<Integer> arr = new ArrayList<Integer>(1);
			arr.add(new Integer(loc));
			return _isInCut(arr);
		}
		
		public boolean isInCut(int loc ,int loc2){
			ArrayList<Integer> arr = new ArrayList<Integer>(2);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			return _isInCut(arr);
		}
		
		public boolean isInCut(int loc ,int loc2, int loc3){
			ArrayList<Integer> arr = new ArrayList<Integer>(3);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			arr.add(new Integer(loc3));
			return _isInCut(arr);
		}

		public boolean isInCut(int loc ,int loc2, int loc3, int loc4){
			ArrayList<Integer> arr = new ArrayList<Integer>(4);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			arr.add(new Integer(loc3));
			arr.add(new Integer(loc4));
			return _isInCut(arr);
		}
		
		public boolean isInCut(int loc ,int loc2, int loc3, int loc4, int loc5){
			ArrayList<Integer> arr = new ArrayList<Integer>(5);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			arr.add(new Integer(loc3));
			arr.add(new Integer(loc4));
			arr.add(new Integer(loc5));
			return _isInCut(arr);
		}
	
		public boolean isInCut(int loc ,int loc2, int loc3, int loc4, int loc5, int loc6){
			ArrayList<Integer> arr = new ArrayList<Integer>(6);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			arr.add(new Integer(loc3));
			arr.add(new Integer(loc4));
			arr.add(new Integer(loc5));
			arr.add(new Integer(loc6));
			return _isInCut(arr);
		}
		
		public boolean isInCut(int loc ,int loc2, int loc3, int loc4, int loc5, int loc6, int loc7){
			ArrayList<Integer> arr = new ArrayList<Integer>(7);
			arr.add(new Integer(loc));
			arr.add(new Integer(loc2));
			arr.add(new Integer(loc3));
			arr.add(new Integer(loc4));
			arr.add(new Integer(loc5));
			arr.add(new Integer(loc6));
			arr.add(new Integer(loc7));
			return _isInCut(arr);
		}

		
		/**
		 * The overloads replace the whole cut at once; _setCut rejects a location count that
		 * differs from the number of lifelines.
		 */
		public void setCut(int loc){
			_setCut(getCut(loc));
		}
		
		public void setCut(int loc , int loc2){
			_setCut(getCut(loc , loc2));
		}
		
		public void setCut(int loc , int loc2 , int loc3){
			_setCut(getCut(loc , loc2 , loc3));
		}
		
		public void setCut(int loc , int loc2 , int loc3 , int loc4){
			_setCut(getCut(loc , loc2 , loc3 , loc4));
		}
		
		public void setCut(int loc , int loc2 , int loc3 , int loc4 , int loc5){
			_setCut(getCut(loc , loc2 , loc3 , loc4 , loc5));
		}
		
		public void setCut(int loc , int loc2 , int loc3 , int loc4 , int loc5 , int loc6){
			_setCut(getCut(loc , loc2 , loc3 , loc4 , loc5 , loc6));
		}
		
		public void setCut(int loc , int loc2 , int loc3 , int loc4 , int loc5 , int loc6, int loc7){
			_setCut(getCut(loc , loc2 , loc3 , loc4 , loc5 , loc6, loc7));
		}

		
		public long getId() {
			return id;
		}

		public MUSDAspect getOwner() {
			return owner;
		}
	}

}

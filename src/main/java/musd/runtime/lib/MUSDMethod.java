/*
 * Value object for one message occurrence: sender, receiver, message id and argument list.
 * Equality needs the same id, the same sender and receiver objects by identity, and pairwise-equal
 * arguments. The hash uses the id alone, so equal objects always share a hash.
 */
package musd.runtime.lib;

import java.util.ArrayList;
import java.util.Iterator;

public class MUSDMethod {
	public static final int MEMORYPANEL_MEMORYCARD_FLIPUP = 2;
	public Object sourceInstance;
	public Object targetInstance;
	public ArrayList args;
	public int messageID;

	public MUSDMethod(Object sourceObject, Object targetObject, int messageId, ArrayList argList){
		this.sourceInstance = sourceObject;
		this.targetInstance = targetObject;
		this.messageID = messageId;
		this.args = argList;
	}

	@Override
	public boolean equals(Object o) {

		MUSDMethod other = (MUSDMethod)o;

		if(other.messageID == this.messageID && other.sourceInstance == this.sourceInstance && other.targetInstance == this.targetInstance && paramsEqual(other.args , this.args)){
			return true;
		}

		return false;
	}

	/**
	 * The same list, or both null, counts as equal. Otherwise the sizes must match, and each pair
	 * must be both null or equal by equals. Example: [1, null] matches [1, null] but not [1, 2].
	 */
	private boolean paramsEqual(ArrayList args , ArrayList otherArgs){

		if(args == otherArgs){
			return true;
		}

		if(args == null || otherArgs == null){
			return false;
		}
		
		if(args.size() != otherArgs.size()){
			return false;
		}


		Object otherArg;
		Object curArg;
		for(Iterator curIt = args.iterator() , otherIt = otherArgs.iterator() ; curIt.hasNext() ;){
			curArg = curIt.next();
			otherArg = otherIt.next();
			if((otherArg == null) && (curArg != null) || (curArg == null) && (otherArg != null)){
				return false;
			}

			if(otherArg == null || curArg == null){
				continue;
			}

			if(!curArg.equals(otherArg)){
				return false;
			}

		}

		return true;
	}

	@Override
	public int hashCode() {
		return messageID;
	}

}

/*
 * Contract for business logic that processes parameters and reports a result string.
 */
package belvorix.handlerProcess;

import java.util.Map;

public interface BusinessLogicalInterface {

	public boolean process(Map<String,String> params, DBEntranceInterface dbEntrance,
			 LoginUser loginUser);
	
	public String getResultString();
}

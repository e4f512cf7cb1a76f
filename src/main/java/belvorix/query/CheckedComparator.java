/*
 * Custom field interface whose compare turns a map of named values into a boolean result.
 */
package belvorix.query;

import java.util.Map;

public interface CheckedComparator extends CustomiseFieldInterface{
	public boolean compare(Map<String,?> datas);
	
	public boolean checkedParent();
}

/*
 * A custom field that computes a String from a map of source values.
 */
package belvorix.query;

import java.util.Map;

public interface CustomiseStringFieldInterface extends CustomiseFieldInterface{

	String getValue(Map<String, ?> source);
	
}

/*
 * A custom field that computes a Boolean from a map of source values.
 */
package belvorix.query;

import java.util.Map;

public interface CustomiseBooleanFieldInterface extends CustomiseFieldInterface{

	Boolean getValue(Map<String, ?> source);
	
}

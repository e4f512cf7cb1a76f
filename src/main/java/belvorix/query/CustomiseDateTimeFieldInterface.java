/*
 * A custom field that computes a Timestamp from a map of source values.
 */
package belvorix.query;

import java.sql.Timestamp;
import java.util.Map;

public interface CustomiseDateTimeFieldInterface extends CustomiseFieldInterface{

	Timestamp getValue(Map<String, ?> source);
	
}

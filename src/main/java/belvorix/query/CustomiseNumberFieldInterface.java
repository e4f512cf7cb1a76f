/*
 * A custom field that computes a BigDecimal from a map of source values.
 */
package belvorix.query;

import java.math.BigDecimal;
import java.util.Map;

public interface CustomiseNumberFieldInterface extends CustomiseFieldInterface{

	BigDecimal getValue(Map<String, ?> source);
	
}

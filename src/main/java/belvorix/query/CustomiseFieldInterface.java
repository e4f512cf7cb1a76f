/*
 * Base for custom fields; supplies the output name that typed subinterfaces compute values for.
 */
package belvorix.query;

public interface CustomiseFieldInterface {

	String outFieldName();
	
}

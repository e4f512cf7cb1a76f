/*
 * Field type for binary values that adds nothing to the base field behaviour.
 */
package belvorix.query;

public class BinaryField extends AbstractDBField {

	public BinaryField(Field field,AbstractorDBQuery query) {
		super(field,query);
	}
	
}

/*
 * Turns a BooleanField's underlying field into a case field for then or else branches.
 */
package belvorix.query;

public class BooleanCaseField extends AbstractCaseField {

	public BooleanCaseField(BooleanField stringField) {
		super(stringField.field);
	}

}

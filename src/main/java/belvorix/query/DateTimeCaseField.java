/*
 * Builds a case field from the underlying Field held by a DateTimeField.
 */
package belvorix.query;

public class DateTimeCaseField extends AbstractCaseField {
    /**
     * 传递归并后此字段
     *
     * @param stringField
     */
    public DateTimeCaseField(DateTimeField stringField) {
        super(stringField.field);
    }


}

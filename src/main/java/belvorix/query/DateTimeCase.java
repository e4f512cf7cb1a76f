/*
 * Wraps a case builder and lazily creates one DateTimeCondition over its condition builder, reused
 * on later getCondition calls.
 */
package belvorix.query;

public class DateTimeCase extends AbstractCase {

    private DateTimeCondition condition;

    public DateTimeCase(CaseBuilder caseBuilder) {
			super(caseBuilder);
    }

    public DateTimeCondition getCondition() {
        if(condition == null) {
            condition = new DateTimeCondition(this.caseBuilder.getConditionBuilder());
        }
        return condition;
    }


}

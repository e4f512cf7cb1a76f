/*
 * Boolean case wrapper whose condition is built on first request from the case builder's condition
 * builder and reused after that.
 */
package belvorix.query;

public class BooleanCase extends AbstractCase {

	private BooleanCondition condition;
	public BooleanCase(CaseBuilder caseBuilder) {
		super(caseBuilder);
	}

	public BooleanCondition getCondition() {
		if(condition==null){
			condition = new BooleanCondition(caseBuilder.getConditionBuilder());
		}
		return condition;
	}
}

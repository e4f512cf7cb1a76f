/*
 * Gives a case builder a string-typed condition, created on first request from the case builder's
 * own ConditionBuilder and reused afterwards.
 */
package belvorix.query;

public class StringCase extends AbstractCase{

	private StringCondition condition;
	public StringCase(CaseBuilder caseBuilder) {
		super(caseBuilder);
	} 
	public StringCondition getCondition(){
		if(condition == null){
			condition = new StringCondition(caseBuilder.getConditionBuilder());
		}
		return condition;
	}
}

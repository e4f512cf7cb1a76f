/*
 * Case whose condition is a NumberCondition, created on the first getCondition call from the
 * builder's condition builder and reused afterwards.
 */
package belvorix.query;

public class NumberCase extends AbstractCase{
    private NumberCondition condition;
    public NumberCase(CaseBuilder caseBuilder) {
        super(caseBuilder);
    } 
    public NumberCondition getCondition(){
        if(condition==null)condition=new NumberCondition(caseBuilder.getConditionBuilder());
        return condition;
    }           
}

/*
 * Base for condition types, passing the null checks to the shared ConditionBuilder.
 */
package belvorix.query;

@SuppressWarnings("unchecked")
public abstract class AbstractCondition{
	protected ConditionBuilder conditionBuilder;
	
	public AbstractCondition(ConditionBuilder cb){
		conditionBuilder=cb;
	}
	
	public void setIsNull(){
		conditionBuilder.setIsNull();
	}
	public void setNotNull(){
		conditionBuilder.setNotNull();
	}
}
